/*
 * Stand-in for the device's client-metrics library (com.amazon.client.metrics): a metric event
 * that also carries the click-stream usage information.
 */
package com.amazon.client.metrics;

import com.amazon.client.metrics.clickstream.UsageInfo;

public class ClickStreamMetricsEvent extends MetricEvent {
    private UsageInfo mUsageInfo;

    public ClickStreamMetricsEvent(String program, String source) {
        super(program, source);
    }

    public void setUsageInfo(UsageInfo usageInfo) {
        mUsageInfo = usageInfo;
    }

    public UsageInfo getUsageInfo() {
        return mUsageInfo;
    }

    /** A click-stream event is valid once its usage information names the page and the hit. */
    public boolean validateMetricEvent() {
        return mUsageInfo != null && mUsageInfo.getPageType() != null && mUsageInfo.getHitType() != null;
    }

    @Override
    public String toString() {
        return super.toString() + " " + mUsageInfo;
    }
}
