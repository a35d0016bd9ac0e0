/*
 * Runs a background thread that gathers Wi-Fi, network and device diagnostics through Framework,
 * caches them, and turns them into display strings on request. run() logs route info once, then
 * repeatedly calls buildLoggerData and sleeps mSleepInterval milliseconds until stopThread clears
 * the running flag or the thread is interrupted. buildLoggerData refreshes the cached fields under
 * the object lock, and the synchronized getters take the same lock, so each getter sees either the
 * previous set of values or the new one, never a mix. Other getters read live sources instead:
 * ConnectivityManager, the network interfaces, and Settings.Global or Settings.System entries for
 * dfu_aspen and smart-connect data. Getters built on the snapshot return null or false until the
 * first refresh, which IsParserRunning reports.
 */
package com.amazon.connectivitydiag.backend.seven_one_one;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkUtils;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.connectivitydiag.backend.ChannelRec;
import com.amazon.connectivitydiag.backend.Framework;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.List;

public class PeriodicLogger extends Thread {
    private final String TAG = "SevenOneOne - " +
            PeriodicLogger.class.getSimpleName();
    /**
     * Compile-time switch for the debug log in run(); while false, that log call is skipped.
     */
    private static final boolean DBG = false;

    // Constants
    private static final String SMARTCONNECT_LAST_UPDATE = "smartconn_last_update";
    private static final String SMARTCONNECT_DECISION_SETTING = "smartconn_decision";
    private static final String SMARTCONNECT_SELECT_SETTING = "smartconn_select";
    private static final String RSSI_STRING = "RSSI AP/5/2.4:";
    private static final String CONGESTION_STRING = "congested AP/5/2.4:";
    private static final String WIFI_REMOTE_STRING = "wifi device(s) paired/used:";
    private static final String AP_MATCH_STRING = "APMatch:";
    private static final String NO_DECISION = "no decision";
    private static final String FORCE_HOMEAP = "server:HOMEAP(FORCED)";
    private static final String TV_SCREEN = "com.amazon.hardware.tv_screen";

    /**
     * Written by startThread and stopThread on the caller's thread and read by the loop in run(),
     * hence volatile.
     */
    private volatile boolean mIsLoggerRunning = false;
    /**
     * Becomes true after the first buildLoggerData in run() and is never reset, so it tells
     * callers that the cached snapshot values exist.
     */
    private volatile boolean mIsParserRunning = false;
    /**
     * Passed straight to Thread.sleep, so it is in milliseconds.
     */
    private volatile int mSleepInterval; // sleep time between updates

    private Context mContext = null;
    private Framework mFw = null;

    // Device status info (do not change after initialization)
    private String mDsn = null;
    private String mDeviceVersion = null;
    private String mTvModel = null;
    private String mTvRes = null;
    private String mUserCoR = null;

    private ConnectivityManager mConnectivityMgr = null;
    private ChannelRec mChannelRec = null;

    /**
     * Refreshed on every buildLoggerData; read by the synchronized getters on whichever thread
     * calls them.
     */
    private String mNoise = null;
    private String mRssi = null;
    private String mCurChannel = null;
    private String mChannel24 = null;
    private String mChannel5 = null;
    private Framework.WifiSnapshot mWifiSnapshot = null;
    private Framework.PingResults mPingResults = null;
    private PackageManager mPackageManager = null;

    /**
     * Only stores collaborators and looks up system services; nothing is gathered until the thread
     * runs or buildLoggerData is called.
     */
    public PeriodicLogger(Context context, Framework fw, int sleepInterval) {
        super("PeriodicLogger");

        mContext = context;
        mFw = fw;
        mSleepInterval = sleepInterval;
        mConnectivityMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mChannelRec = new ChannelRec(context);
        mPackageManager = mContext.getPackageManager();
    }

    /**
     * Main task of the PeriodicLogger: in a loop it will refresh logger
     * data and then sleep for an update interval
     */
    public void run() {
        // Done once per thread start, before the first refresh, not on every cycle.
        logRouteInfo();

        // keep doing the task until logging thread is over
        while (mIsLoggerRunning == true) {
            // refresh data hold by logger
            if (DBG) Log.d(TAG, "Refresh logger data.");
            // Refreshes first and only then marks the parser as running, so a caller that sees the
            // flag set also finds a filled snapshot.
            buildLoggerData();
            mIsParserRunning = true;

            // sleep for the update interval
            try {
                // stopThread only clears the flag, so the loop ends after this sleep completes, up
                // to mSleepInterval ms later, unless the thread is interrupted.
                Thread.sleep(mSleepInterval);
            } catch (InterruptedException e) {
                // clear interrupt status
                Thread.currentThread().interrupt();
                // An interrupt ends the loop at once, and the restored interrupt status stays
                // visible to anything that checks it afterwards.
                mIsLoggerRunning = false;
                e.printStackTrace();
            }
        } // while (mIsLoggerRunning == true)
    }

    /**
     * The running flag is set only while the thread is still NEW; starting it a second time makes
     * start() throw IllegalThreadStateException, which is caught and printed, and the flag is left
     * unchanged.
     */
    public synchronized void startThread() {
        try {
            if (getState() == Thread.State.NEW) {
                mIsLoggerRunning = true;
            }
            this.start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }

    public synchronized void stopThread()
    {
        // Leaves the thread to finish its current cycle and exit on the next loop check; it does
        // not interrupt the sleep.
        mIsLoggerRunning = false;
    }

    public boolean IsThreadRunning() {
        return mIsLoggerRunning;
    }

    public boolean IsParserRunning() {
        return mIsParserRunning;
    }

    //============================
    // meta-parser for on-demand data
    //============================
    public synchronized void buildLoggerData() {
        // initialize (non-volatile) status info, if needed
        if (mDsn == null) {
            // Each static value is asked for only while it is still null, so a value Framework
            // returns as null is requested again on the next refresh.
            mDsn = mFw.getDsn();
        }
        if (mDeviceVersion == null) {
            mDeviceVersion = mFw.getDeviceVersion();
        }
        if (mTvModel == null) {
            mTvModel = mFw.getTvModel();
        }
        if (mTvRes == null) {
            mTvRes = mFw.getTvRes();
        }
        if (mUserCoR == null) {
            mUserCoR = mFw.getUserCoR();
        }

        // grab volatile data
        mNoise = mFw.getNoise();
        // These values are replaced on every cycle; the getters return whatever the last refresh
        // stored.
        mRssi = mFw.getRssi();
        mWifiSnapshot = mFw.getWifiSnapshot();
        mPingResults = mFw.getPingResults();
        // The channel recommender is given the new connection info and scan results before the
        // three channel strings below are computed from it, so this order must be kept.
        mChannelRec.update(mWifiSnapshot.getConnectionInfo(),
                mWifiSnapshot.getScanResults());
        mCurChannel = calcCurrentChannelStr();
        mChannel24 = calcRecChannel24Str();
        mChannel5 = calcRecChannel5Str();
    }

    //============================
    // parsers for on-demand data
    //============================
    public synchronized String getDsn() {
        return mDsn;
    }

    public synchronized String getDeviceVersion() {
        return mDeviceVersion;
    }

    public synchronized String getTvModel() {
        return mTvModel;
    }

    public synchronized String getTvRes() {
        return mTvRes;
    }

    public synchronized String getUserCoR() { return mUserCoR; }

    public synchronized String getDeviceRegistrationStatus() {
        boolean isRegistered = mFw.isAmazonRegistered();
        String val;
        if (isRegistered) {
            val = "Yes (1)";
        } else {
            val = "No (0)";
        }
        return val;
    }

    public synchronized String getTimestamp() {
        // Null until the first refresh has stored a snapshot.
        if (mWifiSnapshot != null) {
            return mWifiSnapshot.getTimestamp();
        } else {
            return null;
        }
    }

    public synchronized String getWirelessState() {
        String val;
        if (mFw.getWirelessState()) {
            val = "On (1)";
        } else {
            val = "Off (0)";
        }
        return val;
    }

    public synchronized String getCountryCode() {
        return mFw.getCountryCode();
    }

    // Security string from WifiConfiguration
    private String getSecurityStr(BitSet keyMgmt) {
        // Builds one entry per set bit, as the name from WifiConfiguration.KeyMgmt.strings
        // followed by the bit index in brackets, or "??" when the index is past that table, each
        // followed by a space.
        StringBuilder sb = new StringBuilder();

        // BitSet.size() is the allocated bit capacity, not the count of set bits, so the loop
        // checks every allocated position and skips the clear ones.
        for (int k = 0; k < keyMgmt.size(); k++) {
            if (keyMgmt.get(k)) {
                if (k < WifiConfiguration.KeyMgmt.strings.length) {
                    sb.append(WifiConfiguration.KeyMgmt.strings[k]);
                    sb.append("(" + k + ")");
                } else {
                    sb.append("??");
                }
                sb.append(" ");
            }
        }

        return sb.toString();
    }

    // Security string from ScanResult
    private String getSecurityStr(String capabi) {
        // Turns a ScanResult capabilities text into the same bit form used by saved networks by
        // looking for substrings, so the two getSecurityStr overloads produce matching output.
        BitSet keyManagement = new BitSet();

        if (capabi.contains("WPA-PSK")) {
            keyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        if (capabi.contains("WPA-EAP")) {
            keyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        }
        if (capabi.contains("IEEE8021X")) {
            keyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        }
        if (capabi.contains("WPA2-PSK")) {
            // TODO: check better value and define as a const
            keyManagement.set(4);
        }

        String security = null;
        // When no known key-management tag is found, such as for an open network, the text is
        // "None (0)" instead of an empty string.
        if (keyManagement.isEmpty()) {
            security = "None (0)";
        } else {
            security = getSecurityStr(keyManagement);
        }

        return security;
    }

    /**
     * Each saved network becomes one line that starts with a newline, so a non-empty result begins
     * with "\n", and an empty list gives "".
     */
    public synchronized String getProfiles() {
        if (mWifiSnapshot == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        List<WifiConfiguration> configuredNetworks =
                mWifiSnapshot.getConfiguredNetworks();
        if (configuredNetworks != null && configuredNetworks.size() > 0) {
            int k = 1; // start with counting from 1
            for (WifiConfiguration config : configuredNetworks) {
                sb.append("\n");
                // Replaces the first x with the running count, so the first profile is tagged
                // "2.4.1:" and the second "2.4.2:".
                sb.append("2.4.x:".replaceFirst("x", Integer.toString(k)));
                sb.append(" ");
                sb.append(config.getPrintableSsid());
                sb.append(",  ");
                sb.append(getSecurityStr(config.allowedKeyManagement));
                sb.append(",  ");
                sb.append(config.priority); // TODO: find better value
                sb.append(",  ");
                // CURRENT has no break and falls into ENABLED, so the active network shows as
                // "*Yes (1)"; an unknown status is logged and leaves the field empty.
                switch (config.status) {
                    case WifiConfiguration.Status.CURRENT:
                        sb.append("*");
                    case WifiConfiguration.Status.ENABLED:
                        sb.append("Yes (1)");
                        break;
                    case WifiConfiguration.Status.DISABLED:
                        sb.append("No (0)");
                        break;
                    default:
                        Log.e(TAG, "Unknown WifiConfiguration status: " +
                                config.status + "(" + config.getPrintableSsid() + ")");
                        break;
                }

                k++;
            }
        }

        return sb.toString();
    }

    public synchronized String getMacAddr() {
        if (mWifiSnapshot == null) {
            return null;
        }

        WifiInfo connectionInfo = mWifiSnapshot.getConnectionInfo();
        if (connectionInfo != null) {
            return connectionInfo.getMacAddress();
        }
        return null;
    }

    public synchronized String getApInfo() {
        if (mWifiSnapshot == null) {
            return null;
        }

        // With no active network at all this gives "-"; if the ConnectivityManager is missing,
        // this check is skipped and the snapshot's SSID and BSSID are used.
        if (mConnectivityMgr != null &&
                mConnectivityMgr.getActiveNetworkInfo() == null) {
            return "-";
        }

        WifiInfo connectionInfo = mWifiSnapshot.getConnectionInfo();
        if (connectionInfo != null) {
            return connectionInfo.getSSID() + " (" +
                    connectionInfo.getBSSID() + ")";
        }
        return null;
    }

    public synchronized boolean isWifiConnected() {
        if (mWifiSnapshot == null) {
            return false;
        }

        // Both connection checks require a snapshot even though they read only the live active
        // network, so both report false before the first refresh.
        if (mConnectivityMgr != null) {
            NetworkInfo activeNetwork = mConnectivityMgr.getActiveNetworkInfo();
            if (activeNetwork != null) {
                return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }

        return false;
    }

    public synchronized boolean isEthernetConnected() {
        if (mWifiSnapshot == null) {
            return false;
        }

        if (mConnectivityMgr != null) {
            NetworkInfo activeNetwork = mConnectivityMgr.getActiveNetworkInfo();
            if (activeNetwork != null) {
                return activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET;
            }
        }

        return false;
    }

    public synchronized boolean isConnected() {
        // connected to either WiFi or ethernet
        return isEthernetConnected() || isWifiConnected();
    }

    public synchronized boolean isAspenConnected() {
        return getDfuAspenConnection().equals("2");
    }

    public synchronized boolean showSmartConnectServerDetails() {
        // server details are shown only when not on ethernet and a decision exists
        return getSmartConnectServerConnection() &&
                !isEthernetConnected() && hasSmartConnectDecision();
    }


    /**
     * Picks the connected or not-connected branch from the live active network, but the values
     * themselves come mostly from the cached snapshot and the cached noise and RSSI.
     */
    public synchronized String getConnectionInfo(ArrayElements.Label label) {
        if (mWifiSnapshot == null) {
            return null;
        }


        NetworkInfo activeNetwork = null;
        NetworkCapabilities networkCapabilities = null;
        if (mConnectivityMgr != null) {
            Network activeNetworkObj = mConnectivityMgr.getActiveNetwork();
            activeNetwork = mConnectivityMgr.getNetworkInfo(activeNetworkObj);
            networkCapabilities =
                    mConnectivityMgr.getNetworkCapabilities(activeNetworkObj);
        } else {
            Log.e(TAG, "ERROR: ConnectivityManager not available?");
        }

        String info = null;
        // Both the NetworkInfo and the capabilities of the active network must be present;
        // otherwise only the scan count can be answered.
        if (activeNetwork != null && networkCapabilities != null) {
            info = getConnectedInfo(activeNetwork, label, networkCapabilities);
        } else {
            info = getNotConnectedInfo(label);
        }

        return info;
    }

    private synchronized String getConnectedInfo(NetworkInfo activeNetwork,
            ArrayElements.Label label, NetworkCapabilities networkCapabilities)
    {
        String connectionInfo = null;

        WifiInfo wifiConnInfo = mWifiSnapshot.getConnectionInfo();
        if (wifiConnInfo == null) {
            return null;
        }

        // TODO: look into abstracting & re-factoring
        // Find in cached scan results the one for current BSSID
        List<ScanResult> scanResults = mWifiSnapshot.getScanResults();
        ScanResult wifiScanInfo = null;
        // Takes the first cached scan entry whose BSSID matches the current connection; when none
        // matches, security falls back to "None (0)" and the channel stays null.
        for (ScanResult scanRes : scanResults) {
            if (scanRes.BSSID.equals(wifiConnInfo.getBSSID())) {
                wifiScanInfo = scanRes;
                break;
            }
        }

        try {
            switch (label) {
                case CONNECTION_SIGNAL:
                    connectionInfo = String.valueOf(mRssi);
                    break;
                case CONNECTION_CAPTIVE:
                    if (activeNetwork != null) {
                        boolean hasCapabilities =
                                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
                        if (hasCapabilities) {
                            connectionInfo = "Yes (1)";
                        } else {
                            connectionInfo = "No (0)";
                        }
                    }
                    break;
                case CONNECTION_SECURITY:
                    if (wifiScanInfo != null && wifiScanInfo.capabilities != null) {
                        connectionInfo = getSecurityStr(wifiScanInfo.capabilities);
                    } else {
                        connectionInfo = "None (0)";
                    }
                    break;
                case CONNECTION_CHANNEL:
                    if (wifiScanInfo != null) {
                        connectionInfo = String.valueOf(Framework.convertFreqToChannel(wifiScanInfo.frequency));
                    }
                    break;
                case CONNECTION_NOISE:
                    if (mNoise != null) {
                        connectionInfo = mNoise;
                    }
                    break;
                case CONNECTION_SNR:
                    // SNR is the live connection RSSI minus the cached noise; for example an RSSI
                    // of -60 and a noise of -95 give 35. Noise text that is not a number throws,
                    // which the catch below logs, and the result stays null.
                    if (mNoise != null) {
                        int snr = Integer.valueOf(wifiConnInfo.getRssi()) -
                                Integer.valueOf(mNoise);
                        connectionInfo = String.valueOf(snr);
                    }
                    break;
                case CONNECTION_SCAN:
                    // The count of cached scan results, given whether or not the active network is
                    // Wi-Fi.
                    connectionInfo = String.valueOf(mWifiSnapshot.getScanResults().size());
                    break;
                case CONNECTION_TYPE:
                    if (activeNetwork != null) {
                        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                            connectionInfo = "Wi-Fi";
                        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                            connectionInfo = "Ethernet";
                        } else {
                            connectionInfo = "None (0)";
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Runtime Exception in " + label, e);
        }

        return connectionInfo;
    }

    /**
     * Without an active network only the scan-result count has a value; every other label gives
     * null.
     */
    private synchronized String getNotConnectedInfo(ArrayElements.Label label) {
        String connectionInfo = null;

        switch (label) {
            case CONNECTION_SCAN:
                connectionInfo = String.valueOf(mWifiSnapshot.getScanResults().size());
                break;
            default:
                break;
        }
        return connectionInfo;
    }

    /**
     * Scans every interface and address; for each family the last non-loopback match found wins,
     * and link-local IPv6 addresses fall to the IPv4 test and are dropped because they are not
     * Inet4Address.
     */
    public synchronized String getIpAddress() {
        String ipv4 = null;
        String ipv6 = null;

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr =
                        intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress() &&
                            inetAddress instanceof Inet6Address &&
                            !inetAddress.isLinkLocalAddress()) {
                        ipv6 = inetAddress.getHostAddress().toString();
                    } else {
                        if (!inetAddress.isLoopbackAddress() &&
                                inetAddress instanceof Inet4Address) {
                            ipv4 = inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("getIpAddress", ex.toString());
        }

        String result = null;
        // Gives "ipv4, ipv6" when both were found, otherwise the one found, or null when neither
        // was.
        if (!TextUtils.isEmpty(ipv4) && !TextUtils.isEmpty(ipv6)) {
            result = ipv4 + ", " + ipv6;
        } else if (!TextUtils.isEmpty(ipv6)) {
            result = ipv6;
        } else {
            result = ipv4;
        }

        return result;
    }

    /**
     * Turns a packed int address from DhcpInfo into its text form through NetworkUtils; being
     * static and synchronized, it locks on the class, not the instance.
     */
    private synchronized static String buildAddress(int addressInt) {
        InetAddress address = NetworkUtils.intToInetAddress(addressInt);
        return address.getHostAddress();
    }

    public synchronized String getInterfaceUp(ArrayElements.Label label) {
        if (mWifiSnapshot == null) {
            return null;
        }

        DhcpInfo dhcpInfo = mWifiSnapshot.getDhcpInfo();
        if (dhcpInfo  == null) {
            return null;
        }

        String interfaceData = null;
        switch (label) {
            case INTERFACE_NETMASK:
                interfaceData = buildAddress(dhcpInfo.netmask);
                break;
            case INTERFACE_GATEWAY:
                interfaceData = buildAddress(dhcpInfo.gateway);
                break;
            case INTERFACE_CONFIG: {
                // The DHCP or static choice comes from Framework's gateway value, not from the
                // cached DhcpInfo; a null or empty gateway counts as static.
                String gateway = mFw.getGateway();
                if (gateway != null && ! gateway.isEmpty())
                    interfaceData = "DHCP (1)";
                else
                    interfaceData = "Static (0)";
                break;
            }
            case INTERFACE_DNS: {
                // Both DNS entries are always shown, joined by a comma and a space.
                interfaceData = buildAddress(dhcpInfo.dns1) + ", ";
                interfaceData += buildAddress(dhcpInfo.dns2);
                break;
            }
            default:
                break;
        }

        return interfaceData;
    }

    public synchronized String getGatewayPingResults() {
        String result = null;
        if (mPingResults != null) {
            result = mPingResults.getGatewayPingResults();
        }

        return result;
    }

    public synchronized String getDnsPingResults() {
        String result = null;
        if (mPingResults != null) {
            result = mPingResults.getDnsPingResults();
        }

        return result;
    }

    public synchronized String getInternetPingResults() {
        String result = null;
        if (mPingResults != null) {
            result = mPingResults.getInternetPingResults();
        }

        return result;
    }

    public synchronized String getTimeServerPingResults() {
        String result = null;
        if (mPingResults != null) {
            result = mPingResults.getTimeServerPingResults();
        }

        return result;
    }

    public synchronized String getAmazonPingResults() {
        String result = null;
        if (mPingResults != null) {
            result = mPingResults.getAmazonPingResults();
        }

        return result;
    }

    public synchronized String getGooglePingResults() {
        String result = null;
        if (mPingResults != null) {
            result = mPingResults.getGooglePingResults();
        }

        return result;
    }

    public synchronized String getNetworks() {
        if (mWifiSnapshot == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        int k = 1; // start with counting from 1
        // One line per cached scan result, each opening with a newline and tagged "A.1:", "A.2:"
        // and so on, followed by SSID, BSSID, level, security text and channel.
        for (ScanResult scanRes : mWifiSnapshot.getScanResults()) {
            sb.append("\n");
            sb.append("A.x:".replaceFirst("x", Integer.toString(k)));
            sb.append(" ");
            sb.append(scanRes.SSID);
            sb.append(", ");
            sb.append(scanRes.BSSID);
            sb.append(", ");
            sb.append(scanRes.level);
            sb.append(", ");
            sb.append(getSecurityStr(scanRes.capabilities));
            sb.append(", ");
            sb.append(Framework.convertFreqToChannel(scanRes.frequency));

            k++;
        }

        return sb.toString();
    }

    // route info hold by kernel
    public synchronized void logRouteInfo() {
        mFw.printRouteInfo();
    }

    public synchronized String getCurrentChannel() {
        return mCurChannel;
    }

    public synchronized String getChannelRec24() {
        return mChannel24;
    }

    public synchronized String getChannelRec5() {
        return mChannel5;
    }

    public synchronized String getDfuAspenConnection() {
        // Reads the live global setting each time; when it is unset the default -1 is returned as
        // "-1", which isAspenConnected does not match against "2".
        int connection = Settings.Global.getInt(mContext.getContentResolver(),
                "dfu_aspen_connection", -1);
        return Integer.toString(connection);
    }

    public synchronized String getDfuAspenDsn() {
        return Settings.Global.getString(mContext.getContentResolver(),
                "dfu_aspen_dsn");
    }

    public synchronized String getDfuAspenMac() {
        return Settings.Global.getString(mContext.getContentResolver(),
                "dfu_aspen_mac");
    }

    public synchronized String getDfuAspenVersion() {
        // Read as a long with default -1, so an unset version comes back as "-1".
        long version = Settings.Global.getLong(mContext.getContentResolver(),
                "dfu_aspen_version", -1);
        return Long.toString(version);
    }

    public synchronized String getDfuAspenBattery() {
        int battery = Settings.Global.getInt(mContext.getContentResolver(),
                "dfu_aspen_battery", -1);
        return Integer.toString(battery);
    }

    public synchronized boolean getSmartConnectServerConnection() {
        String string = Settings.System.getString(mContext.getContentResolver(),
                SMARTCONNECT_LAST_UPDATE);
        // Any non-empty last-update value counts as a server connection; its content is not
        // parsed.
        return !TextUtils.isEmpty(string);
    }

    public synchronized String getSmartConnectServerData(ArrayElements.Label label) {
        String result = null;
        String decision = Settings.System.getString(mContext.getContentResolver(),
                SMARTCONNECT_DECISION_SETTING);

        // A missing decision or one containing "no decision" gives "N/A" for every label, before
        // the label is looked at.
        if (decision == null || decision.contains(NO_DECISION)) {
            result = "N/A";
        } else {
            try {
                switch (label) {
                    case SIGNAL_HOMEAP:
                        // The three slots after the tag follow the order AP/5/2.4, so the home AP
                        // is slot 0, the 5 GHz extender slot 1 and the 2.4 GHz extender slot 2.
                        result = parseSmartConnectProperty(decision, RSSI_STRING, 0);
                        break;
                    case SIGNAL_RECAST_24:
                        result = parseSmartConnectProperty(decision, RSSI_STRING, 2);
                        break;
                    case SIGNAL_RECAST_50:
                        result = parseSmartConnectProperty(decision, RSSI_STRING, 1);
                        break;
                    case NETWORK_CONGESTION_HOMEAP:
                        result = parseSmartConnectProperty(decision, CONGESTION_STRING, 0);
                        break;
                    case NETWORK_CONGESTION_RECAST_24:
                        result = parseSmartConnectProperty(decision, CONGESTION_STRING, 2);
                        break;
                    case NETWORK_CONGESTION_RECAST_50:
                        result = parseSmartConnectProperty(decision, CONGESTION_STRING, 1);
                        break;
                    case WIFI_REMOTE:
                        result = parseSmartConnectProperty(decision, WIFI_REMOTE_STRING);
                        break;
                    case AP_MATCH:
                        result = parseSmartConnectProperty(decision, AP_MATCH_STRING);
                        break;
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Runtime Exception in " + label, e);
            }
        }

        return result;
    }

    /**
     * Returns the index-th slash-separated field after matchingProp, cut at the next semicolon, or
     * null when the tag is absent or the field is missing.
     */
    private String parseSmartConnectProperty(String decision, String matchingProp, int index) {
        String result = null;

        if (decision.contains(matchingProp)) {
            try {
                // For example, with a decision containing "RSSI AP/5/2.4:-50/-60/-70;x" and index
                // 2, the text after the tag is cut at ";" to "-50/-60/-70" and split at "/",
                // giving "-70".
                String subs = decision.substring(decision.indexOf(matchingProp) +
                        matchingProp.length());
                String[] arr = subs.split("\\;");
                String[] arr2 = arr[0].split("\\/");
                // An index past the number of fields throws ArrayIndexOutOfBoundsException, which
                // is caught below, so the result stays null.
                result = arr2[index];
            } catch (RuntimeException e) {
                Log.e(TAG, "Runtime Exception when parsing " + matchingProp, e);
            }
        }

        return result;
    }

    private String parseSmartConnectProperty(String decision, String matchingProp) {
        String result = null;

        if (decision.contains(matchingProp)) {
            try {
                int startIndex = decision.indexOf(matchingProp) + matchingProp.length();
                // Takes exactly five characters after the tag and trims them; for example "wifi
                // device(s) paired/used: 1/0;..." yields "1/0;". Fewer than five remaining
                // characters make substring throw, which is logged, and null is returned.
                int endIndex = startIndex + 5; // limit string length to 5
                result = decision.substring(startIndex, endIndex).trim();
            } catch (RuntimeException e) {
                Log.e(TAG, "Runtime Exception when parsing " + matchingProp, e);
            }
        }

        return result;
    }

    public synchronized boolean isSmartConnectDisabled() {
        int mode = Settings.System.getInt(mContext.getContentResolver(),
                SMARTCONNECT_SELECT_SETTING, -1);
        // Only a stored value of 2 counts as disabled; an unset setting reads as -1 and gives
        // false.
        return mode == 2;
    }

    public synchronized boolean hasSmartConnectDecision() {
        String decision = Settings.System.getString(mContext.getContentResolver(),
                SMARTCONNECT_DECISION_SETTING);
        // Uses the same "no decision" test as getSmartConnectServerData, so this is true exactly
        // when that method parses instead of returning "N/A".
        return decision != null && !decision.contains(NO_DECISION);
    }

    public synchronized boolean isSmartConnectForceDisabled() {
        String decision = Settings.System.getString(mContext.getContentResolver(),
                SMARTCONNECT_DECISION_SETTING);
        // True only when the decision text contains the forced home-AP marker.
        return decision != null && decision.contains(FORCE_HOMEAP);
    }

    public boolean isFtveDevice() {
        if (mPackageManager.hasSystemFeature(TV_SCREEN)) {
            return true;
        }
        else
            return false;
    }

    private String calcCurrentChannelStr() {
        int curChannel = mChannelRec.calcCurrentChannel();
        // A negative result from ChannelRec means no value; the three channel strings use
        // different fallbacks: "-" for the current channel, null for 2.4 GHz and "N/A" for 5 GHz.
        return curChannel >= 0 ?
                Integer.toString(curChannel) : "-";
    }

    private String calcRecChannel24Str() {
        int rec24 = mChannelRec.calcRecChannel24();
        return rec24 >= 0 ?
                Integer.toString(rec24) : null;
    }

    private String calcRecChannel5Str() {
        int rec5 = mChannelRec.calcRecChannel5();
        return rec5 >= 0 ?
                Integer.toString(rec5) : "N/A";
    }
}
