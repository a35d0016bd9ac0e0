/*
 * Stand-in for the device's client-metrics library (com.amazon.client.metrics): the application's
 * metrics factory. Where the device uploads the records, this keeps them in memory (readable with
 * getRecords) and logs them.
 */
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static final String TAG = "ClientMetrics";
    private static AndroidMetricsFactoryImpl sInstance;
    private final Context mApplication;
    private final List<MetricEvent> mRecords = Collections.synchronizedList(new ArrayList<>());

    private AndroidMetricsFactoryImpl(Context application) {
        mApplication = application;
    }

    /** The factory of the context's application. */
    public static synchronized MetricsFactory getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new AndroidMetricsFactoryImpl(application);
        }
        return sInstance;
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public ClickStreamMetricsEvent createClickStreamMetricEvent(String program, String source) {
        return new ClickStreamMetricsEvent(program, source);
    }

    @Override
    public void record(MetricEvent event) {
        MetricEvent copy = event instanceof ClickStreamMetricsEvent
                ? new ClickStreamMetricsEvent(event.getProgram(), event.getSource())
                : new MetricEvent(event.getProgram(), event.getSource());
        event.getCounters().forEach(copy::addCounter);
        if (event instanceof ClickStreamMetricsEvent) {
            ((ClickStreamMetricsEvent) copy).setUsageInfo(((ClickStreamMetricsEvent) event).getUsageInfo());
        }
        event.clear();
        mRecords.add(copy);
        Log.i(TAG, "record " + copy);
    }

    /** The events recorded so far, oldest first. */
    public List<MetricEvent> getRecords() {
        synchronized (mRecords) {
            return new ArrayList<>(mRecords);
        }
    }
}
