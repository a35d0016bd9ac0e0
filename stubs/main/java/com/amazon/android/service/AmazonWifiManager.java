/*
 * Stand-in for the TV device's vendor Wi-Fi manager (the WIFI_SERVICE object of the device). It is the
 * platform WifiManager with the vendor's extra readings, computed here from the platform Wi-Fi state
 * (connection info, scan results, allowed channels) and, for the noise floor, from the kernel's
 * wireless statistics in the /proc/net/wireless format (file set by the property below).
 */
package com.amazon.android.service;

import android.content.Context;
import android.net.wifi.IWifiManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiAvailableChannel;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiScanner;
import android.os.Looper;
import android.os.SystemProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class AmazonWifiManager extends WifiManager {
    /** System property naming the wireless-statistics file; the device's is /proc/net/wireless. */
    public static final String WIRELESS_STATS_PROPERTY = "amazon.wifi.wireless_stats";
    private static final String ERROR = "ERROR";

    public AmazonWifiManager(Context context, IWifiManager service, Looper looper) {
        super(context, service, looper);
    }

    private boolean isAssociated(WifiInfo info) {
        return info != null && info.getBSSID() != null && info.getRssi() != WifiInfo.INVALID_RSSI;
    }

    /** RSSI of the associated access point in dBm, as text; "ERROR" when not associated. */
    public String getRssi() {
        WifiInfo info = getConnectionInfo();
        return isAssociated(info) ? String.valueOf(info.getRssi()) : ERROR;
    }

    /** Noise floor in dBm of the Wi-Fi interface, as text; "ERROR" when it can't be read. */
    public String getNoise() {
        if (!isAssociated(getConnectionInfo())) {
            return ERROR;
        }
        String path = System.getProperty(WIRELESS_STATS_PROPERTY, "/proc/net/wireless");
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // "  wlan0: 0000   54.  -56.  -92.  0 0 0 0 0  0": status, link, level, noise, ...
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String[] fields = line.substring(colon + 1).trim().split("\\s+");
                if (fields.length > 3) {
                    return String.valueOf(Integer.parseInt(fields[3].replace(".", "")));
                }
            }
        } catch (IOException | NumberFormatException e) {
            return ERROR;
        }
        return ERROR;
    }

    /**
     * Busy percentage (0..100) of the current channel, from the BSS Load element of the connected
     * access point's scan result; -1 when unknown.
     */
    public int getCongestion() {
        WifiInfo info = getConnectionInfo();
        List<ScanResult> results = getScanResults();
        if (!isAssociated(info) || results == null) {
            return -1;
        }
        for (ScanResult result : results) {
            if (!info.getBSSID().equalsIgnoreCase(result.BSSID) || result.informationElements == null) {
                continue;
            }
            for (ScanResult.InformationElement element : result.informationElements) {
                if (element.id == ScanResult.InformationElement.EID_BSS_LOAD && element.bytes.length >= 3) {
                    // station count (2 bytes), then channel utilization (0..255)
                    int utilization = element.bytes[2] & 0xff;
                    return Math.round(utilization * 100f / 255f);
                }
            }
        }
        return -1;
    }

    /** Throughput to the access point in Mbps, estimated from the current link rate; null when unknown. */
    public Float runLocalThroughputTest() {
        WifiInfo info = getConnectionInfo();
        return isAssociated(info) && info.getLinkSpeed() > 0 ? (float) info.getLinkSpeed() : null;
    }

    /** The regulatory country code (two upper-case letters), or null when unknown. */
    @Override
    public String getCountryCode() {
        String code = SystemProperties.get("ro.boot.wificountrycode", "");
        return code.length() == 2 ? code.toUpperCase(Locale.ROOT) : null;
    }

    /** Channels allowed for a station, ascending (2.4 GHz first); null when unknown or Wi-Fi is off. */
    public int[] getAvailableChannels() {
        if (!isWifiEnabled()) {
            return null;
        }
        List<WifiAvailableChannel> allowed;
        try {
            allowed = getAllowedChannels(WifiScanner.WIFI_BAND_24_GHZ | WifiScanner.WIFI_BAND_5_GHZ,
                    WifiAvailableChannel.OP_MODE_STA);
        } catch (UnsupportedOperationException | SecurityException e) {
            return null;
        }
        TreeSet<Integer> channels = new TreeSet<>();
        for (WifiAvailableChannel channel : allowed) {
            int number = convertFrequencyToChannel(channel.getFrequencyMhz());
            if (number > 0) {
                channels.add(number);
            }
        }
        return channels.isEmpty() ? null : channels.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Channel number of a 2.4 or 5 GHz frequency; -1 otherwise (6 GHz numbers would collide). */
    public int convertFrequencyToChannel(int freqMhz) {
        if (freqMhz >= 2412 && freqMhz <= 2472) {
            return (freqMhz - 2407) / 5;
        } else if (freqMhz == 2484) {
            return 14;
        } else if (freqMhz >= 5160 && freqMhz <= 5885) {
            return (freqMhz - 5000) / 5;
        }
        return -1;
    }
}
