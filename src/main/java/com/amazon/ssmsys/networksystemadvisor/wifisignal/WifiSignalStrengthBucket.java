/*
 * Five strength levels declared from POOREST to EXCELLENT, with ordinal() following that order
 * from zero.
 */
package com.amazon.ssmsys.networksystemadvisor.wifisignal;

// Wifi signal strength buckets
public enum WifiSignalStrengthBucket {
    WIFI_SIGNAL_STRENGTH_POOREST,
    WIFI_SIGNAL_STRENGTH_POOR,
    WIFI_SIGNAL_STRENGTH_FAIR,
    WIFI_SIGNAL_STRENGTH_GOOD,
    WIFI_SIGNAL_STRENGTH_EXCELLENT
}
