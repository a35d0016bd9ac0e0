package com.amazon.connectivitydiag.backend;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.util.Log;

import com.amazon.android.service.AmazonWifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class analyzes nearby AP information to make a WiFi channel recommendation.
 */
public class ChannelRec {
    private final String TAG = "SevenOneOne - ChannelRec";
    private static final boolean DBG = false;     // debug logging flag

    private final AmazonWifiManager mWifiManager; // for querying wifi info

    private WifiInfo mWifiInfo = null;      // wifi info
    private List<ScanResult> mScanResults = null;   // scan result info

    // Channel list holds the adjusted RSSI values for each channel,
    // based on the number and RSSI of nearby APs.
    private WifiChanRssi[] mChanList = null;    // channel list

    // constructor
    public ChannelRec(Context context) {
        // The cast throws ClassCastException if the wifi service is not an AmazonWifiManager.
        mWifiManager = (AmazonWifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Update based on new wifi and scan result info
     */
    public void update(WifiInfo wifiInfo, List<ScanResult> scanResults) {
        mWifiInfo = wifiInfo;
        mScanResults = scanResults;
        // Clears the cached list so the next recommendation rebuilds it from the new data.
        mChanList = null;   // for lazy processing
    }

    /**
     * Calculate the current channel number, based on frequency.
     */
    public int calcCurrentChannel() {
        // -1 means no wifi info has been supplied yet.
        int currentChan = -1;
        if (mWifiInfo != null) {
            // uses WifiInfo frequency
            currentChan = Framework.convertFreqToChannel(mWifiInfo.getFrequency());
        }
        return currentChan;
    }

    /**
     * Calculate recommended 2.4 GHz channel number.
     */
    public int calcRecChannel24() {
        // The list is built once per update() and reused by both bands. A null build result is
        // retried on every call.
        if (mChanList == null) {
            mChanList = buildChannelRssiList();
        }
        return findBestChannel24(mChanList);
    }

    /**
     * Calculate recommended 5 GHz channel number.
     */
    public int calcRecChannel5() {
        if (mChanList == null) {
            mChanList = buildChannelRssiList();
        }
        return findBestChannel5(mChanList);
    }

    /*
     * Static helper method to check for 5GHz band
     */
    public static boolean is5GHzChan(int chanNum) {
        return !is24GHzChan(chanNum);
    }

    /**
     * Helper method- given a channel number, return the corresponding
     * array index in a WifiChanList.
     */
    private int convertChanToIndex(int chanNum, WifiChanRssi[] wifiChanList) {
        for (int i = 0; i < wifiChanList.length; i++) {
            if (wifiChanList[i].channelNum == chanNum) {
                return i;
            }
        }
        return -1;  // invalid channel number
    }

    /**
     * Helper method- create the entire channel list.
     */
    private ArrayList<WifiChanRssi> createFullChannelList() {
        ArrayList<WifiChanRssi> retChanList = null;

        // query for the available channels from the WifiManager
        int[] chanNums = mWifiManager.getAvailableChannels();

        // if there are channels, then populate the arraylist
        if (null != chanNums && chanNums.length > 0) {
            // Returns null when the manager reports no channels, which leaves later
            // recommendations at -1.
            retChanList = new ArrayList<WifiChanRssi>(chanNums.length);
            for (int i = 0; i < chanNums.length; i++) {
                retChanList.add(new WifiChanRssi(chanNums[i]));
            }
        }
        return retChanList;
    }

    /**
     *  Helper method- create the initialized channel list.
     */
    private WifiChanRssi[] createChannelList() {
        ArrayList<WifiChanRssi> arrayList = createFullChannelList();
        if (null != arrayList && arrayList.size() > 0) {

            // remove any invalid channels (if necessary)
            // iterate through the entire arraylist to find invalid channels
            for (WifiChanRssi chan : arrayList) {
                // TODO: determine if any processing is needed...
            }

            // lastly, return an arraylist converted to array
            if (!arrayList.isEmpty()) {
                // Keeps the manager's channel order, which the neighbour weighting relies on.
                return arrayList.toArray(new WifiChanRssi[arrayList.size()]);
            }
            Log.e(TAG, "empty channel list!");
        }
        return null;
    }

    // Helper method- build channel RSSI values
    private WifiChanRssi[] buildChannelRssiList() {

        // Right now, this is a heuristic formula. The thought is to add a particular
        // dB value to the corresponding channel whenever an overlapping AP is found.
        // (The connected AP is skipped.)

        // Set up the channel list (with added dB values, initialized to 0).
        WifiChanRssi[] WifiChanList = createChannelList();
        if (null == WifiChanList) {
            return null;
        }

        // channel of the current scan result
        int scanChan = 0;

        // Calculate the overlap effects for all "other" APs
        // (ie. do not including connected AP).
        if (null != mWifiInfo && null != mScanResults) {
            for (ScanResult scanResult : mScanResults) {
                // check if BSSID, ie. unique AP identifier, is connected AP
                if (scanResult.BSSID.equals(mWifiInfo.getBSSID())) {
                    continue;
                }

                // add rssi value, measured in dB
                scanChan = mWifiManager.convertFrequencyToChannel(scanResult.frequency);
                int index = convertChanToIndex(scanChan, WifiChanList);
                // convertChanToIndex returns -1 for a channel the manager did not list, so those
                // APs are logged and skipped.
                if (index >= 0 && index < WifiChanList.length) {
                    // increment the base value
                    WifiChanList[index].rssi += scanResult.level;

                    // then add heuristic values for channels that overlap this AP's channel.
                    if (is24GHz(scanResult.frequency)) {
                        // Add heuristic values for 2.4 GHz.
                        // TODO: finalize numbers or 'caps'...

                        // Lower index?
                        if (index > 0) {
                            // Neighbours are found by array index, not channel number, so this
                            // assumes the manager lists 2.4 GHz channels in adjacent order. Java
                            // division truncates toward zero: a level of -60 adds -40 one slot
                            // away and -20 two slots away.
                            WifiChanList[index - 1].rssi += scanResult.level * 2 / 3;
                            if (index > 1) {
                                WifiChanList[index - 2].rssi += scanResult.level / 3;
                            }
                        }

                        // Higher index?
                        if (index < WifiChanList.length - 1 && WifiChanList[index + 1].is24GHz()) {
                            WifiChanList[index + 1].rssi += scanResult.level * 2 / 3;
                            if (index < WifiChanList.length - 2 && WifiChanList[index + 2].is24GHz()) {
                                WifiChanList[index + 2].rssi += scanResult.level / 3;
                            }
                        }
                    }
                    // 5 GHz channels are not treated as overlapping
                } else {
                    Log.e(TAG, "channel not found in list: " + scanChan);
                }
            }

            // A list is returned only when both wifi info and scan results are set. Otherwise null
            // makes both recommendations return -1.
            return WifiChanList;
        }

        return null;
    }

    // Helper method- find the best 2.4 GHz channel.
    private int findBestChannel24(WifiChanRssi[] chanList) {
        if (chanList == null) {
            return -1;
        }

        // initialize with first valid channel.
        int chanIndex = 0;
        // Ties keep the earlier channel because the comparison is strict. Index 0 seeds the
        // search, so the list is expected to start with a 2.4 GHz channel.
        int bestChan = chanList[chanIndex].channelNum;

        // Iterate through the channel list to find the best (ie. highest value) channel.
        // Don't bother with anything other than 2.4 GHz channels.
        for (int i = 0; i < chanList.length; i++) {
            if (chanList[i].is24GHz()) {
                // Scan levels are negative dBm, so each nearby AP lowers a channel's sum. The
                // highest sum has the least interference, and a channel with no nearby APs stays
                // at 0, the best value.
                if (chanList[i].rssi > chanList[chanIndex].rssi) {
                    bestChan = chanList[i].channelNum;
                    chanIndex = i;
                }
            }
        }

        return bestChan;
    }

    // Helper method- find best 5GHz channel.
    private int findBestChannel5(WifiChanRssi[] chanList) {
        if (chanList == null) {
            return -1;
        }

        // initialize with last valid channel.
        int chanIndex = chanList.length - 1;
        int bestChan = -1;

        // Iterate through the channel list to find the best (ie. highest value) channel.
        // Don't bother with anything other than 5 GHz channels.
        for (int i = 0; i < chanList.length; i++) {
            if (chanList[i].is5GHz()) {
                if ((chanList[i].rssi > chanList[chanIndex].rssi) ||
                        (i == chanIndex && bestChan == -1)) {
                    bestChan = chanList[i].channelNum;
                    chanIndex = i;
                }
            }
        }

        return bestChan;
    }

    /*
     * Static helper method to check for 2.4GHz band
     */
    private static boolean is24GHz(int frequency) {
        // Both bounds are exclusive, in MHz.
        return (frequency > 2400 && frequency < 2500);
    }
    /**
     * Static helper method to check for 2.4GHz band
     * @param chanNum Channel to check
     * @return boolean of whether the channel is in the 2.4 GHz band
     */
    public static boolean is24GHzChan(int chanNum) {
        // Any number up to 14, including zero or negative values, counts as 2.4 GHz. Everything
        // else is treated as 5 GHz.
        return (chanNum <= 14);
    }

    /**
     * Simple integer range holder.
     */
    private static class IntRange {
        public int low;
        public int high;
        public IntRange(int low, int high) {
            this.low = low;
            this.high = high;
        }
    }

    /** Private helper class to hold channel number and RSSI value */
    private class WifiChanRssi {
        public int channelNum = 0;
        /**
         * A long holds the sum of levels from every scanned AP on and near this channel.
         */
        public long rssi = 0;

        public WifiChanRssi() {
            // do nothing
        }

        public WifiChanRssi(int chanNum) {
            channelNum = chanNum;
            rssi = 0;
        }

        // simple public helper methods
        public boolean is5GHz() {
            return !is24GHz();
        }
        public boolean is24GHz() {
            return channelNum <= 14;
        }
    }
}
