/*
 * Defines the Wi-Fi diagnostics contract: a refresh call, then queries for signal, channel
 * quality, throughput and a text report. Each answer is wrapped in a response object whose result
 * field says whether the other fields hold a value. In Wifi711Data, signal and channel-quality
 * queries made before updateNetworkData report WIFI_RESULT_ERROR_NOT_INITED.
 */
package com.amazon.connectivitydiag.api;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

public interface IWifi711Data {

    /**
     * Status carried by every response; Wifi711Data maps framework results onto OK,
     * FEATURE_NOT_AVAILABLE, ERROR_NOT_CONNECTED and ERROR, and sets ERROR_NOT_INITED itself when
     * no snapshot exists.
     */
    enum WifiResult {
        @FireOsSdk
        WIFI_RESULT_OK,
        @FireOsSdk
        WIFI_RESULT_FEATURE_NOT_AVAILABLE,
        @FireOsSdk
        WIFI_RESULT_ERROR_NOT_CONNECTED,
        @FireOsSdk
        WIFI_RESULT_ERROR_NOT_INITED,
        @FireOsSdk
        WIFI_RESULT_ERROR
    }

    /**
     * Five RSSI levels, weakest first; Wifi711Data picks one by comparing RSSI against four
     * thresholds.
     */
    enum WifiSignalStrengthBucket {
        @FireOsSdk
        WIFI_SIGNAL_STRENGTH_POOREST,
        @FireOsSdk
        WIFI_SIGNAL_STRENGTH_POOR,
        @FireOsSdk
        WIFI_SIGNAL_STRENGTH_FAIR,
        @FireOsSdk
        WIFI_SIGNAL_STRENGTH_GOOD,
        @FireOsSdk
        WIFI_SIGNAL_STRENGTH_EXCELLENT
    }

    /**
     * Four levels derived from RSSI minus noise, weakest first.
     */
    enum WifiSignalQualityBucket {
        @FireOsSdk
        WIFI_SIGNAL_QUALITY_POOR,
        @FireOsSdk
        WIFI_SIGNAL_QUALITY_FAIR,
        @FireOsSdk
        WIFI_SIGNAL_QUALITY_GOOD,
        @FireOsSdk
        WIFI_SIGNAL_QUALITY_EXCELLENT
    }

    class WifiSignalStrength {
        @FireOsSdk
        public WifiSignalStrengthBucket level;
        @FireOsSdk
        public WifiSignalQualityBucket quality;
        /**
         * Noise stays 0 when it cannot be read, so the ratio then equals the RSSI itself.
         */
        @FireOsSdk
        public int rssi;
        @FireOsSdk
        public int noise;

        /**
         * Prints level and quality by name; either prints as null when unset, which happens on a
         * result that is not OK.
         */
        @FireOsSdk
        public String toString() {
            return "level: " + level + ", quality: " + quality +
                    ", rssi: " + rssi + ", noise: " + noise;
        }

    }

    class SigStrengthRsp {
        @FireOsSdk
        public WifiResult result;
        @FireOsSdk
        public WifiSignalStrength signal;

        /**
         * Allocates signal up front so the implementation can fill its fields, and toString can
         * read them, whatever the result.
         */
        @FireOsSdk
        public SigStrengthRsp() {
            signal = new WifiSignalStrength();
        }
        @FireOsSdk
        public String toString() {
            return "result: " + result + "," + signal.toString();
        }
    }

    class IntRsp {
        @FireOsSdk
        public WifiResult result;
        @FireOsSdk
        public int data;
    }

    class BooleanRsp {
        @FireOsSdk
        public WifiResult result;
        @FireOsSdk
        public boolean data;
    }

    class ThroughputRsp {
        @FireOsSdk
        public WifiResult result;
        @FireOsSdk
        public float avgTime;
        @FireOsSdk
        public float devTime;
        /**
         * Divides both figures by 1024 before printing: avgTime 2048 and devTime 512 print as
         * "2.00 +/- 0.50 Mbps".
         */
        @FireOsSdk
        public String toString() {
            return String.format("%.2f", avgTime / 1024)
                    + " +/- " + String.format("%.2f", devTime / 1024) + " Mbps";
        }
        public String iperfLayer2Result;
        public String iperfLayer3Result;
        public String iperfLayer4Result;
    }

    /**
     * Takes the snapshot that the signal and channel-quality queries read; call it first, and
     * again whenever newer data is wanted.
     */
    @FireOsSdk
    void updateNetworkData();

    @FireOsSdk
    SigStrengthRsp getSignalStrength();

    /**
     * Wifi711Data throws a RuntimeException from all three deprecated queries instead of
     * returning.
     */
    @Deprecated
    @FireOsSdk
    BooleanRsp isChannelChangeRecommended();

    @Deprecated
    @FireOsSdk
    IntRsp getBestChannel24();

    @Deprecated
    @FireOsSdk
    IntRsp getBestChannel5();

    @FireOsSdk
    BooleanRsp isBadChannelQuality();
    @FireOsSdk
    ThroughputRsp calcThroughputStats();

    @FireOsSdk
    String get711Data();

}
