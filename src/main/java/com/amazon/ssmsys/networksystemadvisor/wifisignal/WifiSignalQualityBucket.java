/*
 * Four quality levels declared from POOR to EXCELLENT, so ordinal() rises in that order.
 */
package com.amazon.ssmsys.networksystemadvisor.wifisignal;

// Wifi signal quality buckets
public enum WifiSignalQualityBucket {
    WIFI_SIGNAL_QUALITY_POOR,
    WIFI_SIGNAL_QUALITY_FAIR,
    WIFI_SIGNAL_QUALITY_GOOD,
    WIFI_SIGNAL_QUALITY_EXCELLENT
}
