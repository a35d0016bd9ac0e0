/*
 * Stand-in for the device's client-metrics library (com.amazon.client.metrics): a metric event of
 * a program and source holding named counters.
 */
package com.amazon.client.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {
    private final String mProgram;
    private final String mSource;
    private final Map<String, Double> mCounters = new LinkedHashMap<>();

    public MetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    public String getProgram() {
        return mProgram;
    }

    public String getSource() {
        return mSource;
    }

    /** Adds to the counter of that name. */
    public synchronized void addCounter(String name, double value) {
        mCounters.merge(name, value, Double::sum);
    }

    public synchronized Map<String, Double> getCounters() {
        return new LinkedHashMap<>(mCounters);
    }

    synchronized void clear() {
        mCounters.clear();
    }

    @Override
    public String toString() {
        return mProgram + "/" + mSource + " " + getCounters();
    }
}
