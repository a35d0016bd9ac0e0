/*
 * Stand-in for the device's Minerva metrics client (com.amazon.minerva.client.api). Where the
 * device queues events for upload to the region, this keeps them per application in memory
 * (readable with getRecordedEvents) and logs them.
 */
package com.amazon.minerva.client.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AmazonMinerva {
    private static final String TAG = "Minerva";
    private static final Map<Context, List<MetricEvent>> RECORDED = new WeakHashMap<>();
    private final Context mApplication;
    private final String mRegion;
    private boolean mShutdown;

    AmazonMinerva(Context application, String region) {
        mApplication = application;
        mRegion = region;
    }

    public void record(MetricEvent event) {
        synchronized (RECORDED) {
            if (mShutdown) {
                throw new IllegalStateException("Minerva client is shut down");
            }
            RECORDED.computeIfAbsent(mApplication, k -> new ArrayList<>()).add(event);
        }
        Log.i(TAG, mRegion + " record " + event);
    }

    public void shutdown() {
        synchronized (RECORDED) {
            mShutdown = true;
        }
    }

    /** The events the context's application recorded, oldest first. */
    public static List<MetricEvent> getRecordedEvents(Context context) {
        synchronized (RECORDED) {
            return new ArrayList<>(RECORDED.getOrDefault(context.getApplicationContext(), new ArrayList<>()));
        }
    }
}
