/*
 * Static helpers that classify Wi-Fi and connectivity state: they turn a frequency in MHz into a
 * band and channel, bucket RSSI and SNR readings, map buckets and setup states to integer codes,
 * read shell command output, and query ConnectivityManager for internet, captive portal, interface
 * and IPv6 facts. The three lookup maps are filled by the static initializer when the class loads,
 * before any method can use them. setBandAndChannel chains getBand, prettyPrintBand and
 * convertFrequencyToChannel to write its results into a ScanResultsNsaData.
 */
package com.amazon.ssmsys.networksystemadvisor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.amazon.ssmsys.networksystemadvisor.NsaData;
import com.amazon.ssmsys.networksystemadvisor.ScanResultsNsaData;
import com.amazon.ssmsys.networksystemadvisor.wifisignal.WifiSignalQualityBucket;
import com.amazon.ssmsys.networksystemadvisor.wifisignal.WifiSignalStrengthBucket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkUtil {
    private static final String TAG = "SystemStatusMonitorSys_" + NetworkUtil.class.getSimpleName();
    private static final String EMPTY_STRING = "";

    /**
     * Band values in GHz that getBand returns and prettyPrintBand formats; BAND_UOM is appended
     * after formatting.
     */
    public static final float TWO_POINT_FOUR_GHZ = 2.4f;
    public static final float FIVE_GHZ = 5.0f;
    public static final float SIX_GHZ = 6.0f;
    public static final String BAND_UOM = "GHz";

    /**
     * Inclusive upper bounds of the SNR buckets checked by calcChannelQualityBucket.
     */
    private static final int SNR_POOR_BUCKET_MAX = 10;
    private static final int SNR_FAIR_BUCKET_MAX = 20;
    private static final int SNR_GOOD_BUCKET_MAX = 40;
    private static final int SNR_EXCELLENT_BUCKET_MAX = 100;

    /**
     * RSSI thresholds in dBm for calcSignalStrengthBucket: the POOREST bound is compared with <,
     * the others with <=.
     */
    private static final int SIG_POOREST_BUCKET_MAX = -75;
    private static final int SIG_POOR_BUCKET_MAX = -71;
    private static final int SIG_FAIR_BUCKET_MAX = -68;
    private static final int SIG_GOOD_BUCKET_MAX = -61;

    /**
     * The lower and upper range for 2.4GHz.
     */
    private static final int TWO_POINT_FOUR_GHZ_START = 2412;
    /**
     * Centre frequencies of channels 1 to 13, inclusive and 5 MHz apart.
     */
    private static final int TWO_POINT_FOUR_GHZ_END = 2472;

    private static final int TWO_POINT_FOUR_GHZ_CH_ADJ = 1;
    private static final int TWO_POINT_FOUR_GHZ_CH14_FREQ = 2484;
    private static final int CHANNEL_14 = 14;

    /**
     * The lower and upper range for 5GHz.
     */
    private static final int FIVE_GHZ_START = 5170;
    /**
     * Frequencies between 5825 and 5955 fall in no channel range and map to -1.
     */
    private static final int FIVE_GHZ_END = 5825;

    private static final int FIVE_GHZ_CH_ADJ = 34;

    /**
     * The lower and upper range for 6GHz.
     */
    private static final int FIVE_GHZ_OVERLAP_SIX_GHZ_START = 5945;
    /**
     * getBand reports this 5945 to 5995 span as 6 GHz, while channel numbering starts only at
     * SIX_GHZ_START.
     */
    private static final int FIVE_GHZ_OVERLAP_SIX_GHZ_END = 5995;
    private static final int SIX_GHZ_START = 5955;
    private static final int SIX_GHZ_END = 7115;

    private static final int SIX_GHZ_CH_ADJ = 1;

    private static final int FREQ_TO_CHAN_CONV_DIVISOR = 5;

    /**
     * getBand limits on freq modulo 5000 and modulo 2400; with 2115, the values 5001 to 7115 pass
     * while 7116 to 9999 do not.
     */
    private static final int FIVE_SIX_GHZ_BAND_REMAINDER_LIMIT = 2115;
    private static final int TWO_POINT_FOUR_BAND_REMAINDER_LIMIT = 100;
    private static final int FIVE_GHZ_INT = 5000;
    private static final int SIX_GHZ_INT = 6000;
    private static final int BAND_MULTIPLICATION_FACTOR = 1000;

    /**
     * The getters unbox values from these maps, so a null or unmapped key throws
     * NullPointerException.
     */
    private static Map<WifiSignalStrengthBucket, Integer> sSignalStrengthMapping = null;
    private static Map<WifiSignalQualityBucket, Integer> sChannelQualityMapping = null;
    private static Map<NsaData.NetworkSetupState, Integer> sNetworkSetupStateMapping = null;

    static {
        // Each setter fills its map only while it is null, so repeated calls keep the first
        // contents.
        setSignalStrengthMapping();
        setChannelQualityMapping();
        setNetworkSetupStateMapping();
    }

    /**
     * Maps a centre frequency in MHz to a channel, or -1 outside every range; integer division
     * drops remainders, so 2414 still gives channel 1.
     */
    private static int convertFrequencyToChannel(final int frequency) {
        int channel = -1;

        // Example: 2437 gives (2437 - 2412) / 5 + 1 = 6; in the later branches 5180 gives (5180 -
        // 5170) / 5 + 34 = 36 and 5955 gives 1.
        if ((frequency >= TWO_POINT_FOUR_GHZ_START) && (frequency <= TWO_POINT_FOUR_GHZ_END)) {
            //the starting point for 2.4 GHZ is Ch 1, and 5 Mhz space between each Ch
            channel = ((frequency - TWO_POINT_FOUR_GHZ_START) / FREQ_TO_CHAN_CONV_DIVISOR) + TWO_POINT_FOUR_GHZ_CH_ADJ;
        } else if (frequency == TWO_POINT_FOUR_GHZ_CH14_FREQ) {
            // 2484 is 12 MHz above channel 13, off the 5 MHz grid, so it is matched exactly.
            channel = CHANNEL_14;
        } else if ((frequency >= FIVE_GHZ_START) && (frequency <= FIVE_GHZ_END)) {
            //the starting point for 5 GHZ is Ch 34, and 5 Mhz space between each Ch
            channel = ((frequency - FIVE_GHZ_START) / FREQ_TO_CHAN_CONV_DIVISOR) + FIVE_GHZ_CH_ADJ;
        } else if ((frequency >= SIX_GHZ_START) && (frequency <= SIX_GHZ_END)) {
            //the starting point for 6 GHZ is Ch 1, and 5 Mhz space between each Ch
            channel = ((frequency - SIX_GHZ_START) / FREQ_TO_CHAN_CONV_DIVISOR) + SIX_GHZ_CH_ADJ;
        }

        // Stays -1 when no range matches, for example at 5900.
        return channel;
    }

    /**
     * Levels run from 0 for POOREST to 4 for EXCELLENT, rising with strength.
     */
    private static void setSignalStrengthMapping() {
        if (sSignalStrengthMapping == null) {
            sSignalStrengthMapping = new HashMap<>();

            sSignalStrengthMapping.put(WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_POOREST, 0);
            sSignalStrengthMapping.put(WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_POOR, 1);
            sSignalStrengthMapping.put(WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_FAIR, 2);
            sSignalStrengthMapping.put(WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_GOOD, 3);
            sSignalStrengthMapping.put(WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_EXCELLENT, 4);
        }
    }

    /**
     * Levels run from 0 for POOR to 3 for EXCELLENT.
     */
    private static void setChannelQualityMapping() {
        if (sChannelQualityMapping == null) {
            sChannelQualityMapping = new HashMap<>();

            sChannelQualityMapping.put(WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_POOR, 0);
            sChannelQualityMapping.put(WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_FAIR, 1);
            sChannelQualityMapping.put(WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_GOOD, 2);
            sChannelQualityMapping.put(WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_EXCELLENT, 3);
        }
    }

    /**
     * Assigns each setup state a fixed code: UNKNOWN gets -1 and the others 0 to 18 in the order
     * listed.
     */
    private static void setNetworkSetupStateMapping() {
        if (sNetworkSetupStateMapping == null) {
            sNetworkSetupStateMapping = new HashMap<>();

            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.UNKNOWN, -1);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.NO_CONNECTION, 0);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.NO_ISSUES_DETECTED, 1);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.LOW_WIFI_CONNECTION, 2);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.AVERAGE_WIFI_CONNECTION, 3);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.NO_INTERNET_ACCESS, 4);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.CAPTIVE_PORTAL_DETECTED, 5);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.BAD_PASSWORD, 6);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.PROLONGED_DISCONNECT, 7);

            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.SPEED_SUPPORT_4K, 8);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.SPEED_SUPPORT_1080P, 9);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.SPEED_SUPPORT_1080P_INTERNET_BOTTLENECK, 10);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.SPEED_SUPPORT_720P, 11);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.SPEED_SUPPORT_720P_INTERNET_BOTTLENECK, 12);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.LOW_SPEED, 13);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.LOW_SPEED_INTERNET_BOTTLENECK, 14);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.SPEED_TEST_ERROR, 15);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.LOW_WIFI_SIGNAL_STRENGTH, 16);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.BAD_WIFI_CHANNEL_QUALITY, 17);
            sNetworkSetupStateMapping.put(NsaData.NetworkSetupState.LOCAL_SPEED_TEST_WARNING, 18);
        }
    }

    public static boolean isConnectedToNetwork(NetworkInfo networkInfo) {
        // Null info counts as not connected instead of throwing.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns the ConnectivityManager type of a connected network, or -1 for null or disconnected
     * info.
     */
    public static int getConnectionType(NetworkInfo networkInfo) {
        if (isConnectedToNetwork(networkInfo)) {
            return networkInfo.getType();
        } else {
            return -1;
        }
    }

    public static int getSignalStrengthLevel(WifiSignalStrengthBucket strength) {
        // Example: WIFI_SIGNAL_STRENGTH_FAIR returns 2.
        return sSignalStrengthMapping.get(strength);
    }

    public static int getChannelQualityMapping(WifiSignalQualityBucket channelQuality) {
        return sChannelQualityMapping.get(channelQuality);
    }

    public static Long getLongSystemProperty(String propertyCmd) {
        String systemOutput = NetworkUtil.getSystemProperty(propertyCmd);
        if (systemOutput != null && !systemOutput.isEmpty()) {
            try {
                return Long.parseLong(systemOutput);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException could not parse long system property", e);
            }
        }

        return null;
    }

    /**
     * Runs the string as a process command and returns its stdout. It returns the empty string if
     * the exit code is nonzero, nothing was printed, or an IOException or interruption occurs.
     */
    public static String getSystemProperty(String propertyCmd) {
        String property = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(propertyCmd);
            String line;
            StringBuilder cmdOut = new StringBuilder();
            // Output is read to the end of the stream before waitFor, so the process cannot stall
            // on a full pipe; try-with-resources closes the reader.
            try (BufferedReader procReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                while ((line = procReader.readLine()) != null) {
                    // readLine strips line terminators, so lines are joined with no separator.
                    cmdOut.append(line);
                }
            }

            if ((process.waitFor() == 0) && (cmdOut.length() > 0)) {
                property = cmdOut.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the interrupt flag, so it is restored here for
            // callers to see.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } finally {
            if (process != null) {
                // Destroying the process in finally releases it even when reading or waiting
                // failed.
                process.destroy();
            }
        }

        return property;
    }

    /**
     * Whole-number bands print without decimals and others with one: 5.0 gives 5, 2.4 gives 2.4,
     * and -1.0 gives -1.
     */
    public static String prettyPrintBand(float band) {
        if (band == (int) band) {
            return String.format("%d", (int) band);
        } else {
            return String.format("%.01f", band);
        }
    }

    /**
     * Only Wi-Fi types write a channel and band derived from mFrequency; other types leave
     * scanResult unchanged. Example: 5180 gives channel 36 and band 5GHz, while an unmatched
     * frequency gives -1 and -1GHz.
     */
    public static void setBandAndChannel(int type, ScanResultsNsaData scanResult) {

        if (type == ConnectivityManager.TYPE_WIFI) {
            float band = getBand(scanResult.mFrequency);
            scanResult.mChannel = convertFrequencyToChannel(scanResult.mFrequency);
            scanResult.mBand = prettyPrintBand(band).concat(BAND_UOM);
        }
    }

    /**
     * Returns -1 when there is no ConnectivityManager or no active network; unlike
     * getConnectionType, it does not check isConnected.
     */
    public static int getNetworkConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                return activeNetwork.getType();
            }
        }
        return -1;
    }

    public static boolean isCaptivePortalLoginPending(final ConnectivityManager cm) {
        // Below API 23 the method returns false without querying capabilities.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Network network = cm.getActiveNetwork();
            final NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            if (nc != null) {
                return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
            }
        }
        return false;
    }

    /**
     * True only when the active network's capabilities include internet; missing capabilities give
     * false.
     */
    public static boolean isConnectedToInternet(final ConnectivityManager cm) {
        final Network network = cm.getActiveNetwork();
        final NetworkCapabilities nc = cm.getNetworkCapabilities(network);

        if (nc != null) {
            return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }

        return false;
    }

    /**
     * Finds the active network among getAllNetworks by comparing NetworkInfo strings, then reads
     * its interface name from the link properties. No active info, no match or no link properties
     * yields null.
     */
    public static String getActiveInterfaceName(final ConnectivityManager cm) {
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null) {
            for (Network network : cm.getAllNetworks()) {
                NetworkInfo activeNInfo = cm.getNetworkInfo(network);
                if (activeNInfo != null && activeNInfo.toString().equals(networkInfo.toString())) {
                    LinkProperties linkProperties = cm.getLinkProperties(network);
                    return linkProperties != null ? linkProperties.getInterfaceName() : null;
                }
            }
        }

        return null;
    }

    /**
     * True only when the active interface has a non-loopback IPv6 address and no non-loopback IPv4
     * address; a missing interface name or interface gives false.
     */
    public static boolean isIpV6(final ConnectivityManager cm) {
        NetworkInterface networkInterface;
        String activeInterfaceName = getActiveInterfaceName(cm);
        if (activeInterfaceName == null) {
            return false;
        }

        boolean isIpv6 = false;
        try {
            networkInterface = NetworkInterface.getByName(activeInterfaceName);
            if (networkInterface != null) {
                List<InetAddress> addrs = Collections.list(networkInterface.getInetAddresses());

                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        if (addr instanceof Inet6Address) {
                            isIpv6 = true;
                        } else if (addr instanceof Inet4Address) {
                            isIpv6 = false;
                            // Any IPv4 address settles the answer as false, whatever order the
                            // addresses come in.
                            break;
                        }
                    }
                }
            }

        } catch (SocketException e) {
            // The flag is still false here, so the method returns false.
            Log.e(TAG, "SocketException occurred when trying to determine IP Address", e);
        }

        return isIpv6;
    }

    /**
     * Below -75 is POOREST, -75 to -71 POOR, -70 to -68 FAIR, -67 to -61 GOOD, and above -61
     * EXCELLENT; for example, -70 is FAIR.
     */
    public static WifiSignalStrengthBucket calcSignalStrengthBucket(final int rssi) {
        if (rssi < SIG_POOREST_BUCKET_MAX) {
            return WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_POOREST;
        } else if (rssi <= SIG_POOR_BUCKET_MAX) {
            return WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_POOR;
        } else if (rssi <= SIG_FAIR_BUCKET_MAX) {
            return WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_FAIR;
        } else if (rssi <= SIG_GOOD_BUCKET_MAX) {
            return WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_GOOD;
        } else {
            return WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_EXCELLENT;
        }
    }

    /**
     * Up to 10 is POOR, 11 to 20 FAIR, 21 to 40 GOOD, and above 40 EXCELLENT; for example, 25 is
     * GOOD.
     */
    public static WifiSignalQualityBucket calcChannelQualityBucket(final int snr) {
        if (snr <= SNR_POOR_BUCKET_MAX){
            return WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_POOR;
        } else if (snr <= SNR_FAIR_BUCKET_MAX) {
            return WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_FAIR;
        } else if (snr <= SNR_GOOD_BUCKET_MAX) {
            return WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_GOOD;
        } else {
            return WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_EXCELLENT;
        }
    }

    /**
     * Classifies a frequency in MHz as 2.4, 5 or 6 GHz using remainders instead of the channel
     * ranges; non-positive or unmatched values give -1.0.
     */
    public static float getBand(final int freq) {
        float f = -1.00F;
        if (freq > 0) {
            if (freq > FIVE_GHZ_INT) {
                //That means it is >= 5 GHz.
                if (freq%FIVE_GHZ_INT <= FIVE_SIX_GHZ_BAND_REMAINDER_LIMIT) {
                    // Example: 5180 gives 5 GHz, 5955 and 6115 give 6 GHz, and 7200 never gets
                    // here because its remainder 2200 exceeds 2115.
                    f = ((freq >= FIVE_GHZ_OVERLAP_SIX_GHZ_START && freq <= FIVE_GHZ_OVERLAP_SIX_GHZ_END)
                            || freq >= SIX_GHZ_INT)
                            ? SIX_GHZ : FIVE_GHZ;
                }
            } else {
                // Remainders below 100 pass, so 2400 to 2499 give 2.4 GHz (2437 leaves 37); 5000
                // leaves 200 and returns -1.
                if (freq%2400 < TWO_POINT_FOUR_BAND_REMAINDER_LIMIT) {
                    f = TWO_POINT_FOUR_GHZ;
                }
            }
        }

        return f;
    }
}
