/*
 * Stand-in for the device's Minerva metrics client (com.amazon.minerva.client.api): one event of a
 * metric group and schema with its predefined and custom fields.
 */
package com.amazon.minerva.client.api;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MetricEvent {
    private final String mGroupId;
    private final String mSchemaId;
    private final int mSamplingRate;
    private final Set<Predefined> mPredefined = EnumSet.noneOf(Predefined.class);
    private final Map<String, Object> mFields = new LinkedHashMap<>();

    public MetricEvent(String groupId, String schemaId, int samplingRate) {
        mGroupId = groupId;
        mSchemaId = schemaId;
        mSamplingRate = samplingRate;
    }

    public synchronized void addPredefined(Predefined predefined) {
        mPredefined.add(predefined);
    }

    public synchronized void addString(String key, String value) {
        mFields.put(key, value);
    }

    public synchronized void addDouble(String key, double value) {
        mFields.put(key, value);
    }

    /** The custom fields, by key. */
    public synchronized Map<String, Object> getFields() {
        return new LinkedHashMap<>(mFields);
    }

    @Override
    public synchronized String toString() {
        return mGroupId + "/" + mSchemaId + "@" + mSamplingRate + " " + mPredefined + " " + mFields;
    }
}
