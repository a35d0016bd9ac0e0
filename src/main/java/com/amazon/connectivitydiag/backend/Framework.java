/*
 * Gathers device, Wi-Fi and reachability diagnostics from system properties, the Wi-Fi and
 * Bluetooth services, the account manager and shell commands such as ping and cat. Most methods
 * are independent queries that return display strings built from the YES/NO style labels, or null
 * when the Wi-Fi manager is absent. getPingResults fills one shared PingResults object on each
 * call. getThroughputStats runs a fixed sequence: it starts the iperftun service, watches
 * /data/misc for iperf result files through a static FileObserver, waits for the service to stop,
 * stops watching, and then copies the parsed layer 2, 3 and 4 results.
 */
package com.amazon.connectivitydiag.backend;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.NetworkUtils;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.FileObserver;
import android.os.IPowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.SystemService;
import android.util.Log;

import com.amazon.android.service.AmazonWifiManager;
import com.amazon.connectivitydiag.platform.TvVendor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

public class Framework {
    private final String TAG = "SevenOneOne - Framework";
    private final String SYSTEM_PROPERTY_SW_VER = "ro.build.version.incremental";
    private final String SYSTEM_PROPERTY_COR = "persist.sys.amazon-account-cor";
    private final String SYSTEM_PROPERTY_DEVICE_CONFIGURATION = "ro.build.configuration";
    /**
     * System properties that, when set to a non-empty value, replace the live readings returned by
     * getNoise and getRssi.
     */
    private final String SYSTEM_PROPERTY_NOISE_TEST = "test.connectivitydiag.noise";
    private final String SYSTEM_PROPERTY_RSSI_TEST = "test.connectivitydiag.rssi";
    private final static boolean DBG = false;
    private final static boolean VDBG = false;
    private final static boolean DBG_THRUPUT = true;

    public final static String AP_NOT_CONNECTED = "-";
    /**
     * Display labels that pair a word with a numeric code; pingIpAddr, pingForThroughput and
     * getRouteInfo build their result strings from YES and NO.
     */
    public final static String DHCP_STR = "DHCP (1)";
    public final static String STATIC_STR = "Static (0)";
    public final static String OFF = "Off (0)";
    public final static String ON = "On (1)";
    public final static String NO = "No (0)";
    public final static String YES = "Yes (1)";
    public final static String NONE = "None (0)";
    public final static String NOT_APPLICABLE = "N/A";
    /**
     * Fixed targets pinged by getPingResults. The DNS address is used only when the DHCP lease
     * gives no DNS server.
     */
    private final String KNOWN_DNS_SERVER = "8.8.8.8";
    private final String KNOWN_SERVER_IP_ADDR = "www.example.com";
    private final String TIME_SERVER_IP_ADDR = "203.0.113.10";
    private final String GOOGLE_SERVER = "google.com";
    private final static String AMAZON_PING_SCHEME = "http";
    private final static String AMAZON_PING_HOST = "diag-stub.example";
    private final static String AMAZON_PING_PATH = "kindle-wifi/wifistub.html";
    /**
     * Passed to PingTask along with the scheme, host and path to make the HTTP check in
     * getPingResults.
     */
    private final static String AMAZON_PING_MAGIC_STRING = "81ce4465-7167-4dcb-835b-dcc9e44c112a";
    /**
     * Prefix of the summary line in ping output; parsePingResults reads the slash-separated
     * numbers that follow it.
     */
    static final String sPingSummary = "min/avg/max/mdev = ";
    private final static String IPERF_RESULT_PREFIX = "iperf-result-";
    private final static String IPERF_DATA_MISC_DIR = "/data/misc/";
    /**
     * Index 0, 1 and 2 hold the files ending in 2, 3 and 4, and the same index selects the slot in
     * mIperfTputResults, which getThroughputStats reports as layer 2, 3 and 4.
     */
    private final static String[] iperfResultFiles = {IPERF_DATA_MISC_DIR + IPERF_RESULT_PREFIX + "2",
                                                      IPERF_DATA_MISC_DIR + IPERF_RESULT_PREFIX + "3",
                                                      IPERF_DATA_MISC_DIR + IPERF_RESULT_PREFIX + "4"};
    /**
     * Static, so it holds only the observer from the most recently built ThroughputIperfStats;
     * getThroughputStats calls stopWatching on it once the iperf run is done.
     */
    private static FileObserver mTputResultsObserver;

    /**
     * Holds Wi-Fi manager results read together in getWifiSnapshot, with the UTC time they were
     * read.
     */
    public class WifiSnapshot {
        private List<WifiConfiguration> configuredNetworks = null;
        private WifiInfo wifiInfo = null;
        private List<ScanResult> scanResults = null;
        private DhcpInfo dhcpInfo = null;
        private String timestamp = null;

        /**
         * Stores the given references as they are; any argument may be null.
         */
        public WifiSnapshot(List<WifiConfiguration> wc, WifiInfo wi,
                List<ScanResult> sr, DhcpInfo di, String t) {
            this.configuredNetworks = wc;
            this.wifiInfo = wi;
            this.scanResults = sr;
            this.dhcpInfo = di;
            this.timestamp = t;
        }

        public List<WifiConfiguration> getConfiguredNetworks() {
            return this.configuredNetworks;
        }

        public WifiInfo getConnectionInfo() {
            return this.wifiInfo;
        }

        public List<ScanResult> getScanResults() {
            return this.scanResults;
        }

        public DhcpInfo getDhcpInfo() {
            return this.dhcpInfo;
        }

        public String getTimestamp() {
            return this.timestamp;
        }
    }

    /**
     * Each result stays null until its setter runs. getPingResults sets every field except the
     * gateway result, which it skips when no gateway address is known.
     */
    public class PingResults {
        private String gatewayPingResults;
        private String dnsPingResults;
        private String internetPingResults;
        private String timeServerPingResults;
        private String amazonPingResults;
        private String googlePingResults;

        public PingResults()
        {
            this.gatewayPingResults = null;
            this.dnsPingResults = null;
            this.internetPingResults = null;
            this.timeServerPingResults = null;
            this.amazonPingResults = null;
            this.googlePingResults = null;
        }

        public void setGatewayPingResults(String results) {
            this.gatewayPingResults = results;
        }

        public void setDnsPingResults(String results) {
            this.dnsPingResults = results;
        }

        public void setInternetPingResults(String results) {
            this.internetPingResults = results;
        }

        public void setTimeServerPingResults(String results) {
            this.timeServerPingResults = results;
        }

        public void setAmazonPingResults(String results) {
            this.amazonPingResults = results;
        }

        public void setGooglePingResults(String results) {
            this.googlePingResults = results;
        }

        public String getGatewayPingResults() {
            return this.gatewayPingResults;
        }

        public String getDnsPingResults() {
            return this.dnsPingResults;
        }

        public String getInternetPingResults() {
            return this.internetPingResults;
        }

        public String getTimeServerPingResults() {
            return this.timeServerPingResults;
        }

        public String getAmazonPingResults() {
            return this.amazonPingResults;
        }

        public String getGooglePingResults() {
            return this.googlePingResults;
        }
    }

    private Context mContext;
    private final AmazonWifiManager mWifiManager;
    private final TvVendor mTvVendor;
    /**
     * One instance is reused across calls, so a field that a later getPingResults call skips keeps
     * the value from the earlier call.
     */
    private PingResults mPingResults = new PingResults();
    private byte[] mEdidData = null;

    public Framework(final Context context) {
        mContext = context;
        // The system Wi-Fi service is cast to the extended manager type; the cast throws
        // ClassCastException if the service is some other type.
        mWifiManager = (AmazonWifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mTvVendor = TvVendor.getInstance();
    }

    public String getDsn() {
        return Build.getSerial();
    }

    public String getDeviceVersion() {
        return SystemProperties.get(SYSTEM_PROPERTY_SW_VER);
    }

    public String getDeviceConfiguration() {
        return SystemProperties.get(SYSTEM_PROPERTY_DEVICE_CONFIGURATION);
    }

    public String getTvModel() {
        return mTvVendor != null ? mTvVendor.getTvModel() : null;
    }

    public String getTvRes() {
        return mTvVendor != null ? mTvVendor.getTvRes() : null;
    }

    public String getCountryCode() {
        return mWifiManager != null ? mWifiManager.getCountryCode() : null;
    }

    public String getUserCoR() {
        return SystemProperties.get(SYSTEM_PROPERTY_COR);
    }

    public String getGateway() {
        if (mWifiManager != null) {
            int gatewayAddr = mWifiManager.getDhcpInfo().gateway;
            InetAddress inetAddr = NetworkUtils.intToInetAddress(gatewayAddr);
            return inetAddr.getHostAddress();
        }
        return null;
    }

    public String getDns() {
        if (mWifiManager != null) {
            int dnsAddr = mWifiManager.getDhcpInfo().dns1;
            InetAddress inetAddr = NetworkUtils.intToInetAddress(dnsAddr);
            return inetAddr.getHostAddress();
        }
        return null;
    }

    /**
     * Makes each manager call once, in argument order, so the values come from nearly the same
     * moment; returns null when there is no Wi-Fi manager.
     */
    public WifiSnapshot getWifiSnapshot() {
        return (mWifiManager != null) ? new WifiSnapshot(mWifiManager.getConfiguredNetworks(), mWifiManager.getConnectionInfo(), mWifiManager.getScanResults(), mWifiManager.getDhcpInfo(), getTimestamp()) : null;
    }

    public String getTimestamp() {
    /*
    * Make sure that timestamp indicates GMT (UTC)
    */
        long now = System.currentTimeMillis();
        // Default locale date-time style, with the zone forced to UTC so readings from devices in
        // different zones can be compared.
        DateFormat timeFormat = DateFormat.getDateTimeInstance();
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return timeFormat.format(new Date(now));
    }

    public boolean getWirelessState() {
        return mWifiManager != null ? mWifiManager.isWifiEnabled() : false;
    }

    /**
     * Runs each check in sequence and blocks while it does; each ICMP ping can take up to its 5
     * second deadline. The gateway is pinged only when an address is known. DNS falls back to
     * KNOWN_DNS_SERVER, and the remaining targets are always checked.
     */
    public PingResults getPingResults() {
        String gateway_ip_addr = getGateway();
        if (gateway_ip_addr != null && gateway_ip_addr.length() > 0) {
            mPingResults.setGatewayPingResults(pingIpAddr(gateway_ip_addr));
        }
        String dns_ip_addr = getDns();
        if (dns_ip_addr != null && dns_ip_addr.length() > 0) {
            mPingResults.setDnsPingResults(pingIpAddr(dns_ip_addr));
        }
        else {
            mPingResults.setDnsPingResults(pingIpAddr(KNOWN_DNS_SERVER));
        }
        mPingResults.setInternetPingResults(pingIpAddr(KNOWN_SERVER_IP_ADDR));
        mPingResults.setTimeServerPingResults(pingIpAddr(TIME_SERVER_IP_ADDR));
        mPingResults.setAmazonPingResults(new PingTask(AMAZON_PING_SCHEME,
                                                       AMAZON_PING_HOST, AMAZON_PING_PATH,
                                                       AMAZON_PING_MAGIC_STRING)
                                          .pingRequest());
        mPingResults.setGooglePingResults(pingIpAddr(GOOGLE_SERVER));

        return mPingResults;
    }

    private final String pingIpAddr(final String ipAddr) {
        String result = NO + ":";
        Process p = null;
        try {
            final String command = "ping -c 1 -w 5 " + ipAddr;
            p = Runtime.getRuntime().exec(command);
            if (p.waitFor() == 0) {
                result = YES;
            } else {
                result += " " + ipAddr + " not reachable";
                // Despite the variable name, this is the process's standard output; at most 1024
                // bytes are read, and they are only logged, not returned.
                InputStream errorStream = p.getInputStream();
                byte[] errorBuffer = new byte[1024];
                int len = errorStream.read(errorBuffer);
                String errorMessage = null;
                if (len > 0) {
                    errorMessage = new String(errorBuffer, 0, len);
                    Log.e(TAG, ":" + errorMessage);
                }
            }
        } catch (IOException e) {
            result = NO + ": IOException";
        } catch (InterruptedException e) {
            result = NO + ": InterruptedException";
        } finally {
            if (p != null) {
                // Destroying the process in finally also ends a ping that is still running when an
                // exception leaves the try block.
                p.destroy();
            }
        }
        return result;
    }

    /**
     * The test property wins whenever it is non-empty; otherwise the value comes from the Wi-Fi
     * manager, or is null when there is none.
     */
    public String getNoise() {
        String noise = SystemProperties.get(SYSTEM_PROPERTY_NOISE_TEST);
        return (noise != null && !noise.isEmpty()) ? noise : mWifiManager != null ? mWifiManager.getNoise() : null;
    }

    public String getRssi() {
        String rssi = SystemProperties.get(SYSTEM_PROPERTY_RSSI_TEST);
        return (rssi != null && !rssi.isEmpty()) ? rssi : mWifiManager != null ? mWifiManager.getRssi() : null;
    }

    /**
     * Drops the current association and then asks the manager to associate again, in that order.
     */
    public void reconnectWifi() {
        if (mWifiManager != null) {
            mWifiManager.disconnect();
            mWifiManager.reconnect();
        }
    }

    public void rebootSystem() {
        // Gets the power manager through its binder service name and requests a reboot with no
        // confirmation prompt and no reason, waiting for it to happen. A RemoteException is only
        // logged.
        IPowerManager pm = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
        try {
            pm.reboot(false, null, true);
        }
        catch (RemoteException e) {
            Log.e(TAG, "PowerManager service died!", e);
            return;
        }

    }

    public void printRouteInfo() {
        String routeInfo = getRouteInfo();
        if (routeInfo != null) {
            logToLogcat(TAG, routeInfo);
        }
    }

    /**
     * Returns the kernel routing table text from /proc/net/route, or null when nothing is read. A
     * non-zero exit status is logged but does not stop the read.
     */
    public String getRouteInfo() {
        // This starting value is what gets returned on InterruptedException, because that catch
        // block below is empty.
        String result = NO + ": InterruptedException";
        Process p = null;
        try {
            final String command = "cat /proc/net/route";
            p = Runtime.getRuntime().exec(command);
            if (p.waitFor() != 0) {
                Log.e(TAG, "ERROR getting route");
            }
            InputStream infoStream = p.getInputStream();
            // The buffer is sized to the bytes available after the process has exited, so one read
            // takes what is buffered at that moment.
            byte[] infoBuffer = new byte[infoStream.available()];
            int len = infoStream.read(infoBuffer);
            if (len > 0) {
                result = new String(infoBuffer, 0, len);
            }
            else {
                result = null;
            }
        } catch (IOException e) {
            result = NO + ": IOException";
        } catch (InterruptedException e) {
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return result;
    }

    // result is true if disable was done
    private boolean disableBTCoex() {
        boolean result = false;
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Disable BT only when BT is enabled
        if (btAdapter != null && btAdapter.isEnabled()) {
            btAdapter.disable();
            result = true;
        }
        return result;
    }

    /**
     * Turns Bluetooth back on only when an adapter exists and is currently off.
     */
    private void enableBTCoex() {
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null && !btAdapter.isEnabled()) {
            btAdapter.enable();
        }
    }

    /**
     * Lowest 2.4 GHz channel centre and highest 5 GHz centre accepted by convertFreqToChannel.
     */
    private static final int MIN_FREQ_MHZ = 2412;
    private static final int MAX_FREQ_MHZ = 5825;

    /* Timeout for service state change */
    private static final int SERVICE_STATE_TIMEOUT_MSECS = 20000;

    // max 20 seconds to wait for service start/stop
    private void controlService (String service, boolean setOn) {
        controlService(service, setOn, SERVICE_STATE_TIMEOUT_MSECS);
    }

    /**
     * Asks init to start or stop the service and then polls until the matching state is reached.
     * On timeout it returns early, so the completion message is logged only on success.
     */
    private void controlService (String service, boolean setOn, int timeout) {
        Log.d(TAG, "Requesting " + (setOn ? "start " : "stop ") + service + "...");

        if (setOn) {
            SystemService.start(service);
            if (!waitForServiceState(service, SystemService.State.RUNNING, timeout))
                return;
        } else {
            SystemService.stop(service);
            if (!waitForServiceState(service, SystemService.State.STOPPED, timeout))
                return;
        }

        Log.d(TAG, service + (setOn ? " start" : " stop") + " request complete");
    }

    // Poll a service state for as long as the specified maximum time
    private boolean waitForServiceState(String service, SystemService.State desiredState, int maxWaitTime) {
        boolean bitSet = false;
        long maxDelayTime = SystemClock.elapsedRealtime() + (long) maxWaitTime;
        int numberOfPolls = 20;
        long delayTime = maxWaitTime/numberOfPolls;

        while (true) {
            SystemService.State currentState = SystemService.getState(service);
            if (currentState.equals(desiredState)) {
                bitSet = true;
                break;
            }

            if (SystemClock.elapsedRealtime() < maxDelayTime) {
                try {Thread.sleep(delayTime);} catch (InterruptedException e) {
                    // told to stop sleeping
                    Thread.currentThread().interrupt();
                }
            } else {
                Log.e(TAG, "Timeout - Service " + service + " currently " + currentState
                        + "; waited " + maxWaitTime + " ms for " + desiredState);
                break;
            }
        }
        return bitSet;
    }

    /**
     * Sends packetCount echoes of packetSize bytes every 0.2 s, for example 10 packets take about
     * 2 s. The result starts with "Yes (1)\n" or "No (0): <addr> not reachable\n", followed by
     * whatever ping output is buffered when the process exits.
     */
    public final String pingForThroughput(final String ipAddr, int packetSize, int packetCount) {
        String result = NO + ":";
        Process p = null;
        try {
            final String command = "ping -c " + packetCount + " -i 0.2 " + "-s " + packetSize + " " + ipAddr;

            if (DBG_THRUPUT) Log.d(TAG, "pingForThroughput: " + command);

            p = Runtime.getRuntime().exec(command);
            if (p.waitFor() == 0) {
                result = YES + "\n";
            } else {
                result += " " + ipAddr + " not reachable\n";
            }

            if (DBG_THRUPUT) Log.d(TAG, "result: " + result);

            InputStream infoStream = p.getInputStream();
            byte[] infoBuffer = new byte[infoStream.available()];
            int len = infoStream.read(infoBuffer);
            if (len > 0) {
                result += new String(infoBuffer, 0, len);
            }
        } catch (IOException e) {
            result = NO + ": IOException";
        } catch (InterruptedException e) {
            result = NO + ": InterruptedException";
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return result;
    }

    /**
     * Average and mean deviation from a ping summary, in milliseconds; both stay 0 when parsing
     * finds no summary.
     */
    private class ThroughputPingStats {
        public float mAvgTime;
        public float mDevTime;

        public ThroughputPingStats() {
            mAvgTime = 0;
            mDevTime = 0;
        }
    };

    /**
     * Creating an instance starts the file watch at once. Results arrive asynchronously in
     * mIperfTputResults as the iperf result files are closed after writing, so readers must lock
     * that array as onEvent does.
     */
    private class ThroughputIperfStats {
        private static final String iperfSummaryStart = "Bytes ";
        private static final String iperfSummaryEnd = "bits/sec";
        public String[] mIperfTputResults;

        public ThroughputIperfStats() {
            mIperfTputResults = new String[] {"", "", ""};
            // CLOSE_WRITE fires when a writer closes a file in the directory, so a result file is
            // read only after it is completely written.
            mTputResultsObserver = new FileObserver(IPERF_DATA_MISC_DIR, FileObserver.CLOSE_WRITE) {
                @Override
                public void onEvent(int event, String path) {
                    int index;
                    // Finds which result file closed; the event path is a bare file name, so it is
                    // compared against each full path with the directory added.
                    for (index = 0; index < iperfResultFiles.length; index++) {
                        // path just contains the filename, so prefix the directory
                        if (iperfResultFiles[index].equals(IPERF_DATA_MISC_DIR + path)) {
                            Log.d(TAG, "result file - " + path + " changed");
                            break;
                        }
                    }
                    if (index == iperfResultFiles.length) {
                        // the path doesn't match any of our data files
                        return;
                    }
                    // Holds the array lock for the whole read and parse so getThroughputStats
                    // never copies a half-updated slot.
                    synchronized (mIperfTputResults) {
                    try {
                        File file = new File(iperfResultFiles[index]);
                        Scanner input = new Scanner(file);
                        while (input.hasNextLine()) {
                            // Lines are joined with no separator and appended to whatever the slot
                            // already holds.
                            mIperfTputResults[index] = mIperfTputResults[index].concat(input.nextLine());
                        }

                        Log.d(TAG, iperfResultFiles[index] + ": " + mIperfTputResults[index]);
                        input.close();

                        if (DBG_THRUPUT) Log.d(TAG, "mIperfTputResults = " + mIperfTputResults[index]);

                        // Keeps the text from just after the first "Bytes " up to and including
                        // "bits/sec". For example "...11.2 MBytes  9.40 Mbits/sec" becomes " 9.40
                        // Mbits/sec". If either marker is missing, the raw concatenated text stays
                        // in the slot.
                        int iperfSummary = mIperfTputResults[index].indexOf(iperfSummaryStart);
                        if (iperfSummary >= 0) {

                            if (DBG_THRUPUT) Log.d(TAG, "found iperf @" + iperfSummary);

                            int iperfSummaryEndIndex = mIperfTputResults[index].indexOf(iperfSummaryEnd, iperfSummary);
                            if (iperfSummaryEndIndex >= 0) {

                                if (DBG_THRUPUT) Log.d(TAG, "found iperfSummaryEnd @" + iperfSummaryEndIndex);

                                String subStr = mIperfTputResults[index].substring (iperfSummary + iperfSummaryStart.length(),
                                        iperfSummaryEndIndex + iperfSummaryEnd.length());

                                if (DBG_THRUPUT) Log.d(TAG, "subString:" + subStr);

                                mIperfTputResults[index] = subStr;
                            } else {
                                if (DBG_THRUPUT) Log.d(TAG, "couldn't find iperfSummaryEnd");
                            }
                        } else {
                            if (DBG_THRUPUT) Log.d(TAG, "couldn't find iperfSummary");
                        }
                    } catch (FileNotFoundException ex) {
                        Log.e(TAG, "Unable to open file - " + iperfResultFiles[index]);
                    }
                    }
                }
            };
            mTputResultsObserver.startWatching();
        }
    };

    /**
     * Returns at once with empty results; they fill in later as the observer sees the result files
     * close.
     */
    private ThroughputIperfStats parseIperfResults() {

        if (DBG_THRUPUT) Log.d(TAG, "parseIperfResults");

        return new ThroughputIperfStats();
    }

    /**
     * Returns null for null or empty input. Otherwise it returns stats that keep zeros unless a
     * full four-field summary is found.
     */
    private ThroughputPingStats parsePingResults(String results) {

        if (DBG_THRUPUT) Log.d(TAG, "parsePingResults: " + results);

        if (results != null && results.length() != 0) {
            ThroughputPingStats pingStats = new ThroughputPingStats();
            int pingSummary = results.indexOf(sPingSummary);
            if (pingSummary >= 0) {

                if (DBG_THRUPUT) Log.d(TAG, "found pingSummary @" + pingSummary);

                int pingSummaryEnd = results.indexOf(" ms", pingSummary);
                if (pingSummaryEnd >= 0) {

                    if (DBG_THRUPUT) Log.d(TAG, "found pingSummaryEnd @" + pingSummaryEnd);

                    // For "min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms" the text between the prefix and
                    // " ms" is "1.2/3.4/5.6/0.7". Splitting it on "/" gives four fields, so avg is
                    // 3.4 and mdev is 0.7.
                    String subStr = results.substring (pingSummary + sPingSummary.length(), pingSummaryEnd);

                    if (DBG_THRUPUT) Log.d(TAG, "subString:" + subStr);

                    String splitStr[] = subStr.split("/");

                    if (DBG_THRUPUT) Log.d(TAG, "fields.length:" + splitStr.length);

                    if (splitStr.length == 4) {
                        pingStats.mAvgTime = Float.parseFloat(splitStr[1]);
                        pingStats.mDevTime = Float.parseFloat(splitStr[3]);

                        if (DBG_THRUPUT) Log.d(TAG, "pingStats.mAvgTime:" + pingStats.mAvgTime);
                        if (DBG_THRUPUT) Log.d(TAG, "pingStats.mDevTime:" + pingStats.mDevTime);
                    }
                } else {
                    if (DBG_THRUPUT) Log.d(TAG, "couldn't find pingSummaryEnd");
                }
            } else {
                if (DBG_THRUPUT) Log.d(TAG, "couldn't find pingSummary");
            }

            return pingStats;
        } else {
            Log.e(TAG, "invalid param...");
            return null;
        }
    }


    /**
     * Outcome codes for WifiThroughput.result.
     */
    public enum FwResult { FW_RESULT_OK,
                           FW_RESULT_FEATURE_NOT_AVAILABLE,
                           FW_RESULT_ERROR_NOT_CONNECTED,
                           FW_RESULT_ERROR };

    /**
     * Result of getThroughputStats; toString reports only the three iperf layer strings.
     */
    public class WifiThroughput {
        public FwResult result;
        public String extraStr;
        public float avgTime, devTime;
        public String iperfLayer2Result, iperfLayer3Result, iperfLayer4Result;

        public String toString() {
            return "Layer 2 Tput: " + iperfLayer2Result + "\n"
                + "Layer 3 Tput: " + iperfLayer3Result + "\n"
                + "Layer 4 Tput: " + iperfLayer4Result + "\n";
        };
    };

    public WifiThroughput getThroughputStats() {
        return getThroughputStats(getGateway());
    }

    /**
     * A null or empty address returns at once with FW_RESULT_ERROR_NOT_CONNECTED and no service is
     * started. Otherwise the order matters: the observer must be watching before iperf writes its
     * files, and results are copied only after watching stops.
     */
    public WifiThroughput getThroughputStats(String ipAddr) {
        WifiThroughput wtp = new WifiThroughput();

        if (ipAddr == null || ipAddr.length() == 0) {
            wtp.result = FwResult.FW_RESULT_ERROR_NOT_CONNECTED;
            return wtp;
        }

        // enable iperf bit.
        controlService("iperftun", true);

        // parse iperf server results
        ThroughputIperfStats iperfStats = parseIperfResults();

        // disable iperf bit
        waitForServiceState("iperftun", SystemService.State.STOPPED, 60000);
        controlService("iperftun", false);
        // Uses the static observer, which at this point is the one created by parseIperfResults
        // above.
        mTputResultsObserver.stopWatching();

        if (iperfStats == null) {
            Log.e(TAG, "Iperf not supported...");
            wtp.iperfLayer2Result = "";
            wtp.iperfLayer3Result = "";
            wtp.iperfLayer4Result = "";
        } else {
            // Locks the same array the observer callback locks, so each layer string is copied
            // whole.
            synchronized (iperfStats.mIperfTputResults) {
                wtp.iperfLayer2Result = iperfStats.mIperfTputResults[0];
                wtp.iperfLayer3Result = iperfStats.mIperfTputResults[1];
                wtp.iperfLayer4Result = iperfStats.mIperfTputResults[2];
            }
            wtp.result = FwResult.FW_RESULT_OK;
        }

        // avgTime is hardcoded
        wtp.avgTime = 3000;

        return wtp;
    }

    // Maps a Wi-Fi frequency in MHz to its channel number, -1 if out of range
    public static int convertFreqToChannel(int freq) {
        int channel = -1;

        // Channel 14 sits 12 MHz above channel 13, off the 5 MHz grid.
        if (freq == 2484) {
            // Channel 14 sits 12 MHz above channel 13, off the 5 MHz grid.
            channel = 14;
        } else if (freq >= MIN_FREQ_MHZ && freq < 2484) {
            channel = (freq - 2412) / 5 + 1;
        } else if (freq >= 5170 && freq <= MAX_FREQ_MHZ) {
            channel = (freq - 5170) / 5 + 34;
        }
        return channel;
    }

    /**
     * Logs long text in pieces of 5120 characters. A 12000-character string is logged as 0–5120,
     * 5120–10240 and 10240–12000, and a string of exactly 5120 characters goes through the loop as
     * one piece. A null str throws NullPointerException.
     */
    public static void logToLogcat(String msgType, String str) {
        final int maxLogSize = 5*1024;
        final int stringLength = str.length();
        if (str.length() < maxLogSize) {
            Log.i(msgType, str);
        } else {
            for (int i = 0, end; i < stringLength; i = end) {
                end = i + maxLogSize;
                if (end > stringLength) {
                    end = stringLength;
                }
                Log.i(msgType, str.substring(i, end));
            }
        }
    }

    /**
     * True only when the account manager returns at least one account of the given type; a null
     * manager is logged and gives false.
     */
    public boolean isAmazonRegistered() {
        boolean isRegistered = false;
        final AccountManager mAccountManager = AccountManager.get(mContext);
        if (mAccountManager != null) {
            final String amazonDirectedID = "com.amazon.account";
            Account[] amazonAccounts = mAccountManager.getAccountsByType(amazonDirectedID);
            if ((amazonAccounts != null) && (amazonAccounts.length > 0)) {
                isRegistered =  true;
            }
        } else {
            Log.e(TAG, "mAccountManager = null");
        }
        return isRegistered;
    }
}
