/*
 * Stand-in for the device's client-metrics library (com.amazon.client.metrics): the factory that
 * creates metric events and records them.
 */
package com.amazon.client.metrics;

public interface MetricsFactory {
    MetricEvent createMetricEvent(String program, String source);

    ClickStreamMetricsEvent createClickStreamMetricEvent(String program, String source);

    /** Records the event's counters as one entry and clears them, so the event can be reused. */
    void record(MetricEvent event);
}
