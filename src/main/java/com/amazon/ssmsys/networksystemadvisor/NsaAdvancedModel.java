/*
 * Gathers a network status snapshot for the device and publishes it to registered listeners. The
 * snapshot covers connection type, internet reachability, addresses, Wi-Fi security, signal and
 * noise levels, band and data usage. Each updateData call fills mPolledNsaAdvancedData from the
 * platform, clones it into mNsaAdvancedData, then overlays the live internet status from
 * mNetMonNsaData and the band and channel from mScanResultsNsaData. That status is kept current by
 * a default-network callback on API 28 and above, or by NetMonReceiver broadcasts below it. Debug
 * commands can pin congestion, RSSI or noise so that polling reuses the pinned value instead of
 * reading the hardware.
 */
package com.amazon.ssmsys.networksystemadvisor;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.amazon.android.service.AmazonWifiManager;
import com.amazon.android.service.networkmonitor.AmazonNetworkMonitor;
import com.amazon.ssmsys.Config;
import com.amazon.ssmsys.MinervaMetricsManager;
import com.amazon.ssmsys.basemvc.BaseModel;
import com.amazon.ssmsys.build.BuildFactory;
import com.amazon.ssmsys.cloudconfig.ArcusSyncWorker;
import com.amazon.ssmsys.networksystemadvisor.cli.CliState;
import com.amazon.ssmsys.networksystemadvisor.cli.DebugIntentHandler;
import com.amazon.ssmsys.networksystemadvisor.utils.NetworkUtil;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Implementation of model and its update logic for NetworkSystemAdvisor model.
 * The model collects the information about the device
 * which includes: connection type, signal quality, congestion, security etc.
 * When needed, the model also handles debug override and calculates adjusted
 * values of the signal parameters based on the corresponding CLI commands.
 */
public class NsaAdvancedModel extends BaseModel implements DebugIntentHandler {
    /**
     * Set to true when a poll detects a captive portal; only initialize sets it back to false.
     */
    public boolean mIsCaptivePortal;
    private static final String TAG = "SystemStatusMonitorSys_" + NsaAdvancedModel.class.getSimpleName();
    // Following keep constants collections separated by line.

    // Network connectivity quality level and threshold constants
    private static final String LEVEL_HIGH = "High";
    /**
     * Level labels shared by the congestion, RSSI, SNR and noise classifications in
     * updatePolledData.
     */
    private static final String LEVEL_AVERAGE = "Average";
    private static final String LEVEL_LOW = "Low";

    /**
     * Congestion below 40 is Low, 40 to 75 inclusive is Average, and above 75 is High; for example
     * 30 is Low, 75 is Average and 80 is High. The LOW constant is not read in the shown code.
     */
    private static final int CONGESTION_LEVEL_THRESHOLD_HIGH = 75;
    private static final int CONGESTION_LEVEL_THRESHOLD_AVG = 40;
    private static final int CONGESTION_LEVEL_THRESHOLD_LOW = 0;

    /**
     * Noise in dBm: -85 or below is Low, above -85 up to -70 is Average, and above -70 is High;
     * for example -90 is Low, -80 is Average and -65 is High.
     */
    private static final int NOISE_LEVEL_THRESHOLD_LOW = -85;
    private static final int NOISE_LEVEL_THRESHOLD_HIGH = -70;

    /**
     * RSSI in dBm: -70 or above is High, between -77 and -70 exclusive is Average, and -77 or
     * below is Low; for example -65 is High, -72 is Average and -77 is Low.
     */
    private static final int RSSI_LEVEL_THRESHOLD_LOW = -77;
    private static final int RSSI_LEVEL_THRESHOLD_HIGH = -70;

    /**
     * SNR in dB: 40 or above is High, 20 to 39 is Average, and below 20 is Low. Only High leaves
     * the channel quality marked as good.
     */
    private static final int SNR_LEVEL_THRESHOLD_LOW = 20;
    private static final int SNR_LEVEL_THRESHOLD_HIGH = 40;

    // Strings for usage with Wifi APIs
    private static final String WIFI_SECURITY_OPEN = "OPEN";
    /**
     * Labels returned by getSecurityType.
     */
    private static final String WIFI_SECURITY_WPA_EAP = "WPA-EAP";
    private static final String WIFI_SECURITY_WPA2_PSK = "WPA2-PSK";
    private static final String WIFI_SECURITY_WPA_PSK = "WPA-PSK";
    private static final String WIFI_SECURITY_WEP = "WEP";

    // Other string constants
    private static final String DATA_MONITORING_ENABLED_SETTING = "DATA_MONITORING_ENABLED";
    /**
     * Keys of global settings read during each poll. The limit and start-date values are read only
     * when the enabled setting exists.
     */
    private static final String DATA_MONITORING_DATA_LIMIT_SETTING = "data_monitoring_data_limit_pref_key";
    private static final String DATA_MONITORING_DATE_SETTING = "data_monitoring_date_pref_key";
    /**
     * System property read by NetworkUtil.getLongSystemProperty. When it supplies a time, data
     * usage windows are computed around that time instead of around the current time.
     */
    private static final String DATA_MONITORING_TEST_PROP = "getprop test.lumaapp.data_monitoring_date";
    private static final String KILOBYTES_ABBR = "kB";
    private static final String MEGABYTES_ABBR = "MB";
    private static final String GIGABYTES_ABBR = "GB";
    private static final String TERABYTES_ABBR = "TB";
    private static final String PENTABYTES_ABBR = "PB";
    private static final String EXABYTES_ABBR = "EB";
    private static final String BYTES_ABBR = "B";
    private static final String STRING_COLON = ":";
    /**
     * Decimal multiple (1000, not 1024) used by getDeviceNetworkUsage for both the byte cut-off
     * and the unit scaling.
     */
    private static final int BYTES_PER_KILOBYTE = 1000;
    private static final String PERCENT_DELIMITER = "%";
    private static final String STRING_DISABLED = "Disabled";
    private static final String STRING_ENABLED = "Enabled";
    private static final String STRING_TRUE = "true";
    private static final String EMPTY_STRING = "";
    private static final String SPACE_DELIMITER = " ";

    // Misc constants
    private static final long INVALID_LONG_VALUE = -1;
    /**
     * Number of updateData calls allowed between forced revalidation reports on API 28 and above.
     */
    private static final int NETWORK_UPDATE_INTERVAL = 20;

    // On API 28 and above a network callback is used instead of the NetMonReceiver below.
    private static NetworkRequest networkRequest;
    /**
     * Non-null only after registerNetworkStatusCallback; monitorDestroyed uses this to decide
     * whether to unregister.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Broadcast path used below API 28. Each broadcast updates mNetMonNsaData, and copyNetmonData
     * then pushes the result into the published snapshot without waiting for the next poll.
     */
    public class NetMonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the three actions stamps the update time and clears the not-authenticated
            // flag. After that, only an INTERNET_DOWN broadcast carrying the extra can set the
            // flag again.
            final String action = intent.getAction();
            mNetMonNsaData.mLastUpdateTime = System.currentTimeMillis();
            mIsCaptivePortalNotAuthenticated = false;
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                mConnectionType = NetworkUtil.getConnectionType(mConnectivityManager.getActiveNetworkInfo());
                // -1 means there is no active network, so reachability is forced to false even if
                // no INTERNET_DOWN broadcast follows.
                if (mConnectionType == -1) {
                    mNetMonNsaData.mInternetConnectionStatus = false;
                }
                // Reads the detailed state from the broadcast's network info extra, not from the
                // active network queried just above.
                mNetMonNsaData.mState = ((android.net.NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO)).getDetailedState();
            } else if ("com.amazon.tv.networkmonitor.INTERNET_DOWN".equals(action)) {
                Log.i(TAG, "INTERNET_DOWN broadcast received ");
                mNetMonNsaData.mInternetConnectionStatus = false;
                mIsCaptivePortalNotAuthenticated = intent.getBooleanExtra("com.amazon.tv.networkmonitor.CAPTIVE_PORTAL_NOT_AUTHENTICATED", false);
            } else if ("com.amazon.tv.networkmonitor.INTERNET_UP".equals(action)) {
                Log.i(TAG, "INTERNET_UP broadcast received ");
                mNetMonNsaData.mInternetConnectionStatus = true;
            }
            // Applied after every action, including ones that match none of the branches, so the
            // published data always mirrors mNetMonNsaData.
            copyNetmonData();
        }

        /**
         * Asks the network monitor to run a fresh connectivity check. Its answer arrives later as
         * an INTERNET_UP or INTERNET_DOWN broadcast to this receiver, and updateData calls this on
         * every poll below API 28.
         */
        public void requestNetMonConnectivityCheck(Context context) {
            AmazonNetworkMonitor.getCurrentConnectivity(context, null, null, 0L);
        }
    }

    private final BuildFactory BUILD_FACTORY = BuildFactory.getInstance();
    /**
     * Matches a dotted quad whose four parts each lie between 0 and 255, such as 192.168.0.1. It
     * is not referenced elsewhere in the shown code.
     */
    private static final Pattern IPV4_PATTERN =
            Pattern.compile("^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");
    /**
     * Starts true in the constructor and is cleared after the first metrics recording, so
     * recordDataMonitoringMetrics runs once per model instance.
     */
    private boolean mIsReportMetrics = false;
    private MinervaMetricsManager sMinervaMetricsManager;

    /**
     * Holds a ConnectivityManager TYPE_* value from NetworkUtil, or -1 when there is no active
     * network. It is refreshed on each poll and also by connectivity broadcasts.
     */
    private int mConnectionType;

    // Various model objects. mNsaAdvancedData is model data set and sent to view/listeners.
    // Change requests from view are imposed during polling in the mPolledNsaAdvancedData.
    private boolean mIsInitialized = false;

    /**
     * Only one override can be active at a time. Issuing a second debug command replaces the
     * first, and the replaced value goes back to being read from hardware.
     */
    private CliState mCliState = CliState.NO_OVERRIDE;

    // Keep this object with live updates.
    private NetMonNSAData mNetMonNsaData;
    /**
     * Receives the current Wi-Fi frequency in copyScanResults; NetworkUtil then fills in the band
     * and channel on the same object.
     */
    private ScanResultsNsaData mScanResultsNsaData;
    /**
     * mNsaAdvancedData is the published snapshot that listeners receive. mPolledNsaAdvancedData is
     * the working copy that each poll rebuilds before it is cloned into mNsaAdvancedData.
     */
    private NsaData mNsaAdvancedData;
    private NsaData mPolledNsaAdvancedData;
    /**
     * Last internet status seen by notifyListeners.
     */
    private boolean mPreviousInternetStatus = false;
    private NetMonReceiver mNetMonReceiver;
    private final Context mContext;
    private AmazonWifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;
    private final Set<OnNsaAdvancedUpdateListener> mNsaAdvancedListeners = new HashSet<OnNsaAdvancedUpdateListener>();
    /**
     * Set from the INTERNET_DOWN broadcast extra. It is cleared at the start of every broadcast
     * and in monitorDestroyed, and it makes a poll mark the connection as captive.
     */
    private boolean mIsCaptivePortalNotAuthenticated = false;
    /**
     * Counts updateData calls on API 28 and above to pace the forced revalidation reports.
     */
    private int updateCount = 0;

    /**
     * Only the context is stored here. System services and data objects are created in initialize,
     * which updateData runs lazily on its first call.
     */
    public NsaAdvancedModel(Context context) {
        mContext = context;
        if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
            sMinervaMetricsManager = MinervaMetricsManager.getInstance(mContext);
        }
        mIsReportMetrics = true;
    }

    /**
     * Listeners are held in a HashSet, so adding the same listener twice registers it once and the
     * notification order is not defined.
     */
    public void registerListener(OnNsaAdvancedUpdateListener listener) {
        mNsaAdvancedListeners.add(listener);
    }

    public void unRegisterListener(OnNsaAdvancedUpdateListener listener) {
        mNsaAdvancedListeners.remove(listener);
    }

    /**
     * Writes the value into both objects. The published data shows it at once, and later polls
     * copy it back from mNsaAdvancedData while NOISE_OVERRIDE is active. This requires initialize
     * to have run, because both objects are null before that.
     */
    @Override
    public synchronized void handleNoiseChange(int noiseChange) {
        mCliState = CliState.NOISE_OVERRIDE;
        this.mNsaAdvancedData.mWifiNoise = noiseChange;
        this.mPolledNsaAdvancedData.mWifiNoise = noiseChange;
    }

    /**
     * Same pattern as the noise override. While SIGNAL_STRENGTH_OVERRIDE is active, the RSSI
     * level, signal bucket and SNR are all derived from this value.
     */
    @Override
    public synchronized void handleSignalStrengthChange(int signalStrengthChange) {
        mCliState = CliState.SIGNAL_STRENGTH_OVERRIDE;
        this.mNsaAdvancedData.mWifiRssi = signalStrengthChange;
        this.mPolledNsaAdvancedData.mWifiRssi = signalStrengthChange;
    }

    /**
     * Same pattern as the other overrides. Polls reuse this congestion value instead of asking the
     * Wi-Fi manager while CONGESTION_OVERRIDE is active.
     */
    @Override
    public void handleCongestionChange(int congestionChange) {
        mCliState = CliState.CONGESTION_OVERRIDE;
        this.mPolledNsaAdvancedData.mWifiCongestion = congestionChange;
        this.mNsaAdvancedData.mWifiCongestion = congestionChange;
    }

    /**
     * Only the state changes. The overridden numbers stay in place until the next Wi-Fi poll reads
     * live values again.
     */
    @Override
    public synchronized void resetDebugOverride() {
        // Reset Override States
        mCliState = CliState.NO_OVERRIDE;
    }

    @Override
    public void handleButtonPress(String listenerKey, String actionKey) {
        // Button actions are logged and ignored by this model.
        Log.i(TAG, "Invalid action called in advanced page");
    }

    @Override
    public void handleArcusForceSync() {
        // Starts a one-time cloud configuration sync through ArcusSyncWorker. Nothing in this
        // model waits for it to finish.
        Log.i(TAG, "Handling forced Arcus sync");
        ArcusSyncWorker.performOneTimeSync(mContext);
    }

    /**
     * Pre-API-28 setup. mNetMonNsaData must already exist, and the receiver must be registered
     * before updateData calls requestNetMonConnectivityCheck on it. The initial reachability is
     * taken from the monitor's last known state, so the status is meaningful before the first
     * broadcast arrives.
     */
    public void netMonRegister() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.amazon.tv.networkmonitor.INTERNET_UP");
        filter.addAction("com.amazon.tv.networkmonitor.INTERNET_DOWN");
        mNetMonReceiver = new NetMonReceiver();
        getController().getContext().registerReceiver(mNetMonReceiver, filter);
        mNetMonNsaData.mInternetConnectionStatus =
                AmazonNetworkMonitor.getLastKnownConnectionState(getController().getContext())
                        .equals(AmazonNetworkMonitor.ConnectionState.CONNECTED);
    }

    // Tracks the internet validation state of the default network.
    public void registerNetworkStatusCallback() {
        // Each callback writes reachability, meaning whether the default network has the VALIDATED
        // capability, into mNetMonNsaData. It then copies that into the published data right away
        // rather than waiting for the next poll.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                final NetworkCapabilities networkCapabilities =
                        mConnectivityManager.getNetworkCapabilities(network);

                if (networkCapabilities == null) {
                    // this may happen if the network went away before this code portion is being
                    // executed. We should await the next onAvailable call and skip the processing
                    // here. It may also be possible that the network connection actually lost and
                    // we already called onLost().
                    return;
                }
                // VALIDATED means the network stack confirmed internet access. Its absence, for
                // example behind an unauthenticated captive portal, is reported as no internet.
                mNetMonNsaData.mInternetConnectionStatus =
                        networkCapabilities.hasCapability(
                                NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                copyNetmonData();
            }

            @Override
            public void onLost(Network network) {
                // Losing the default network always reports no internet; the next onAvailable call
                // restores it.
                mNetMonNsaData.mInternetConnectionStatus = false;
                copyNetmonData();
            }

            @Override
            public void onCapabilitiesChanged(
                    Network network, NetworkCapabilities networkCapabilities) {
                // The detailed state is updated only here, and only while an active network
                // exists. Otherwise the previous state is kept.
                if (mConnectivityManager.getActiveNetworkInfo() != null) {
                    mNetMonNsaData.mState = mConnectivityManager.getActiveNetworkInfo().getDetailedState();
                }
                mNetMonNsaData.mInternetConnectionStatus =
                        networkCapabilities.hasCapability(
                                NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                copyNetmonData();
            }
        };

        mConnectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    @Override
    protected void initialize() {
        // System services and data objects are created here rather than in the constructor. The
        // handlers, pollers and callbacks below depend on them.
        mConnectivityManager =
                (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiManager =
                (AmazonWifiManager)
                        mContext.getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);

        // Both objects start with internet reported as down. Real reachability comes only from the
        // callback, the receiver or the revalidation check below.
        mNsaAdvancedData = new NsaData(Build.MODEL);
        mPolledNsaAdvancedData = new NsaData(Build.MODEL);
        mIsCaptivePortal = false;
        mNsaAdvancedData.mInternetConnectionStatus = false;
        mPolledNsaAdvancedData.mInternetConnectionStatus = false;
        mNetMonNsaData = new NetMonNSAData();
        mNetMonNsaData.initialize();
        mScanResultsNsaData = new ScanResultsNsaData();
        mPreviousInternetStatus = false;

        // Must run before the callback or receiver is registered, because the broadcast path
        // overwrites mConnectionType.
        initializeConnectivityData();
        // Register for connectivity updates
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            registerNetworkStatusCallback();
            final Network network = mConnectivityManager.getActiveNetwork();
            if (network != null) {
                // Report no connectivity so that the network stack revalidates the network.
                mConnectivityManager.reportNetworkConnectivity( network, false);
                final NetworkCapabilities networkCapabilities =
                        mConnectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    // Seeds the status from the current capabilities so that the published data is
                    // correct before any callback fires.
                    mNetMonNsaData.mInternetConnectionStatus =
                            networkCapabilities.hasCapability(
                                    NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                    copyNetmonData();
                }
            }
        } else {
            netMonRegister();
        }
        // Set last so that updateData repeats initialization if anything above throws.
        mIsInitialized = true;
        Log.d(TAG, "Started");
    }

    private void initializeConnectivityData() {
        // -1 marks "no active network" until the first poll or connectivity broadcast fills it.
        mConnectionType = -1; // invalid always at start.
        // Do not try to store network type. It may be changed through connect from another panel and
        // will not appear through a connectivity action. Always gets it from the active network info.
    }

    /**
     * Looks up the saved configuration by network id with a linear scan. It returns null when the
     * manager returns no list or when no entry matches.
     */
    private WifiConfiguration getWifiConfiguration(int networkId) {
        final List<WifiConfiguration> wifiConfigurations = mWifiManager.getConfiguredNetworks();
        if (wifiConfigurations == null) {
            return null;
        }
        for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
            if (wifiConfiguration.networkId == networkId) {
                return wifiConfiguration;
            }
        }
        return null;
    }

    // this Gets the gateways as a list, adding to the string array as given; with IPv4 always the first
    private void getGatewayAddresses(ArrayList<String> gatewayAddresses) {
        // The caller's list is emptied and refilled in place, so a network without a default route
        // leaves it empty.
        gatewayAddresses.clear();
        LinkProperties linkProperties = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // API 23
            linkProperties =
                    mConnectivityManager.getLinkProperties(mConnectivityManager.getActiveNetwork());
        }
        else {
            // Below API 23 there is no active-network lookup, so the method scans every network.
            // The last connected Wi-Fi or Ethernet network in the array wins.
            final Network[] networks = mConnectivityManager.getAllNetworks();
            for (Network network: networks) {
                final NetworkCapabilities nComps =  mConnectivityManager.getNetworkCapabilities(network);
                if ((nComps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nComps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) &&
                        mConnectivityManager.getNetworkInfo(network).isConnected()) {
                    linkProperties =  mConnectivityManager.getLinkProperties(network);
                }
            }
        }

        if ( linkProperties != null ) {
            List<RouteInfo> routes = linkProperties.getRoutes();
            for (RouteInfo route : routes) {
                // Only default routes carry the gateway. IPv4 gateways are inserted at index 0, so
                // with one IPv4 and one IPv6 gateway the list reads IPv4 first.
                if (route.isDefaultRoute()) {
                    InetAddress ipAddress = route.getGateway();
                    if (ipAddress != null) {
                        if (ipAddress instanceof Inet4Address) {
                            gatewayAddresses.add(0, ipAddress.getHostAddress());
                        } else {
                            gatewayAddresses.add(ipAddress.getHostAddress());
                        }
                    }
                }
            }
        }
    }

    // Returns the DNS servers of the active network, falling back to the DHCP info.
    private ArrayList<String> getDnsAddresses() {
        final ArrayList<String> dnsAddresses = new ArrayList<String>();
        ArrayList<InetAddress> fallBackAddresses = new ArrayList<InetAddress>(); // fall back.
        LinkProperties linkProperties = null;
        // The active network is chosen the same way as in getGatewayAddresses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // API 23
            linkProperties =
                    mConnectivityManager.getLinkProperties(mConnectivityManager.getActiveNetwork());
        }
        else {
            final Network[] networks = mConnectivityManager.getAllNetworks();
            for (Network network: networks) {
                final NetworkCapabilities nComps =  mConnectivityManager.getNetworkCapabilities(network);
                if ((nComps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nComps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) &&
                        mConnectivityManager.getNetworkInfo(network).isConnected()) {
                    linkProperties =  mConnectivityManager.getLinkProperties(network);
                }
            }
        }

        if ( linkProperties != null ) {
            final List<InetAddress> addresses = linkProperties.getDnsServers();
            for (final InetAddress addr : addresses) {
                dnsAddresses.add(addr.getHostAddress());
            }
        } else {
            // fall back to the DNS servers from the DHCP info.
            final int dns1 = mWifiManager.getDhcpInfo().dns1;
            final int dns2 = mWifiManager.getDhcpInfo().dns2;
            try {
                if (dns1 != 0) {
                    fallBackAddresses.add(InetAddress.getByAddress(
                            ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(dns1).array()));
                }
                if (dns2 != 0) {
                    fallBackAddresses.add(InetAddress.getByAddress(
                            ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(dns2).array()));
                }
                for (final InetAddress addr : fallBackAddresses) {
                    dnsAddresses.add(addr.getHostAddress());
                }
            } catch (UnknownHostException e) {
                Log.w(TAG, "Can't find DNS", e);
            }
        }
        return dnsAddresses;
    }

    /**
     * Runs on each updateData pass. It rebuilds mPolledNsaAdvancedData from settings, connectivity
     * and Wi-Fi readings, applies any debug override, publishes the result, and then feeds the
     * metrics manager.
     */
    public void updatePolledData() {

        final String dataMonEnabledSetting;

        // The polled object is initialized before it is filled, so fields left unset by the
        // branches below, such as the Wi-Fi fields on Ethernet, keep their initialized values.
        mPolledNsaAdvancedData.initialize();
        mPolledNsaAdvancedData.mLastUpdateTime = System.currentTimeMillis();

        // Data monitoring settings
        dataMonEnabledSetting =
                Settings.Global.getString(
                        mContext.getContentResolver(), DATA_MONITORING_ENABLED_SETTING);
        // A missing enabled setting means monitoring is reported as Disabled, and the limit and
        // start date are left unread.
        if (dataMonEnabledSetting != null) {
            mPolledNsaAdvancedData.mIsDataMonitoringEnabled =
                    dataMonEnabledSetting.equals(STRING_TRUE) ? STRING_ENABLED : STRING_DISABLED;
            mPolledNsaAdvancedData.mDataMonitoringAlertLimit =
                    Settings.Global.getString(
                            mContext.getContentResolver(), DATA_MONITORING_DATA_LIMIT_SETTING);
            mPolledNsaAdvancedData.mDataMonitoringAlertStartDate =
                    Settings.Global.getString(
                            mContext.getContentResolver(), DATA_MONITORING_DATE_SETTING);
        } else {
            mPolledNsaAdvancedData.mIsDataMonitoringEnabled = STRING_DISABLED;
        }

        // General network info; the connection type is derived from the active network info.
        final android.net.NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // The type is re-read on every poll and not cached, because a connection can change
        // without a connectivity broadcast reaching this model.
        mConnectionType = NetworkUtil.getConnectionType(networkInfo);

        // Data usage values
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Runs before the connection check, so usage figures are filled even with no active
            // network. They depend on mIsDataMonitoringEnabled and the start date set just above.
            updateDataMonitoringValues(mPolledNsaAdvancedData);
        } else {
            Log.i(TAG, "Data monitoring unavailable on FireOS 5 devices");
        }

        // Every field below needs an active network.
        if (mConnectionType != -1) {

            mPolledNsaAdvancedData.mIsNetworkMetered = mConnectivityManager.isActiveNetworkMetered();
            // Retrieve mGatewayAddresses
            getGatewayAddresses(mPolledNsaAdvancedData.mGatewayAddresses);

            // Populate mMacAddress, mIpv4Address and mIpv6Addresses
            updateMacAndIpAddresses();

            // Populate list of DNS addresses
            mPolledNsaAdvancedData.mDnsAddresses = getDnsAddresses();

            // Captive portal detection from the network capabilities
            final boolean isCaptivePortal;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final Network activeNetWork = mConnectivityManager.getActiveNetwork();
                if (activeNetWork != null) {
                    // Reporting the network as bad asks the stack to re-evaluate it, which is also
                    // when captive portal status is determined. The capability read next reflects
                    // the state at this moment.
                    mConnectivityManager.reportNetworkConnectivity( activeNetWork, false);
                    final NetworkCapabilities networkCapabilities =
                            mConnectivityManager.getNetworkCapabilities(activeNetWork);
                    if (null != networkCapabilities) {
                        isCaptivePortal = networkCapabilities.hasCapability(
                                NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
                    } else {
                        isCaptivePortal = false;
                    }
                }
                else {
                    isCaptivePortal = false;
                }
            }
            else {
                isCaptivePortal = Config.sIsCaptivePortal;
            }

            // A portal reported by either the capabilities or the INTERNET_DOWN broadcast marks
            // the connection as captive. Nothing in this method clears mIsCaptivePortal again.
            if ( isCaptivePortal || mIsCaptivePortalNotAuthenticated) {
                mPolledNsaAdvancedData.mIsConnectedToCaptivePortal = true;
                mIsCaptivePortal = true;
            }

            // The network type (mConnectionType) has been retrieved already above.
            mPolledNsaAdvancedData.mConnectionType = networkInfo.getType();

            // Noise data is not treated as available on Ethernet.
            if (mConnectionType == ConnectivityManager.TYPE_ETHERNET) {
                mPolledNsaAdvancedData.mWifiIsNoiseAvailable = false;
            }

            //**** Populate Wi-Fi parameters below ****
            if (mConnectionType == ConnectivityManager.TYPE_WIFI) {
                final WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                final WifiConfiguration wifiConfiguration = getWifiConfiguration(wifiInfo.getNetworkId());

                if (mCliState != CliState.CONGESTION_OVERRIDE) {
                    mPolledNsaAdvancedData.mWifiCongestion = mWifiManager.getCongestion();
                } else {
                    mPolledNsaAdvancedData.mWifiCongestion = mNsaAdvancedData.mWifiCongestion;
                }

                // Levels are assigned only when NsaData judges the congestion valid. Otherwise the
                // level keeps its initialized value.
                if (mPolledNsaAdvancedData.isCongestionValid()) {
                    if (mPolledNsaAdvancedData.mWifiCongestion >= 0
                        && mPolledNsaAdvancedData.mWifiCongestion < CONGESTION_LEVEL_THRESHOLD_AVG) {
                        mPolledNsaAdvancedData.mWifiCongestionLevel = LEVEL_LOW;
                    } else if (mPolledNsaAdvancedData.mWifiCongestion >= CONGESTION_LEVEL_THRESHOLD_AVG
                               && mPolledNsaAdvancedData.mWifiCongestion <= CONGESTION_LEVEL_THRESHOLD_HIGH) {
                        mPolledNsaAdvancedData.mWifiCongestionLevel = LEVEL_AVERAGE;
                    } else {
                        mPolledNsaAdvancedData.mWifiCongestionLevel = LEVEL_HIGH;
                    }
                }

                if (wifiConfiguration != null) {
                    mPolledNsaAdvancedData.mWifiSecurityType = getSecurityType(wifiConfiguration);
                }

                if (wifiInfo != null) {
                    // The SSID is stored without its surrounding quotes, and the BSSID is stored
                    // in upper case.
                    mPolledNsaAdvancedData.mWifiSsid = wifiInfo.getSSID().replace("\"", EMPTY_STRING);
                    mPolledNsaAdvancedData.mWifiBssid = wifiInfo.getBSSID().toUpperCase();

                    if (mCliState != CliState.SIGNAL_STRENGTH_OVERRIDE) {
                        try {
                            // The Wi-Fi manager returns RSSI as text. Text that cannot be parsed
                            // becomes -1, which then classifies as a High level because it is at
                            // least -70.
                            mPolledNsaAdvancedData.mWifiRssi =
                                    Integer.parseInt(mWifiManager.getRssi());
                        } catch (NumberFormatException numberFormatException) {
                            Log.e(TAG, "Error when parsing RSSI", numberFormatException);
                            mPolledNsaAdvancedData.mWifiRssi = -1;
                        }
                    } else {
                        mPolledNsaAdvancedData.mWifiRssi = mNsaAdvancedData.mWifiRssi;
                    }

                    if (mPolledNsaAdvancedData.mWifiRssi >= RSSI_LEVEL_THRESHOLD_HIGH) {
                        mPolledNsaAdvancedData.mWifiRssiLevel = LEVEL_HIGH;
                    } else if (mPolledNsaAdvancedData.mWifiRssi < RSSI_LEVEL_THRESHOLD_HIGH
                               && mPolledNsaAdvancedData.mWifiRssi > RSSI_LEVEL_THRESHOLD_LOW) {
                        mPolledNsaAdvancedData.mWifiRssiLevel = LEVEL_AVERAGE;
                    } else {
                        mPolledNsaAdvancedData.mWifiRssiLevel = LEVEL_LOW;
                    }

                    // The signal bucket and its level label are both computed by NetworkUtil from
                    // the final RSSI, including any override value.
                    mPolledNsaAdvancedData.mWifiSignalStrength =
                            NetworkUtil.calcSignalStrengthBucket(mPolledNsaAdvancedData.mWifiRssi);
                    mPolledNsaAdvancedData.mWifiSignalStrengthLevel =
                            NetworkUtil.getSignalStrengthLevel(mPolledNsaAdvancedData.mWifiSignalStrength);

                    if (mCliState != CliState.NOISE_OVERRIDE) {
                        try {
                            // Text that cannot be parsed becomes 0, which the check below treats
                            // as noise unavailable.
                            mPolledNsaAdvancedData.mWifiNoise =
                                    Integer.parseInt(mWifiManager.getNoise());
                        } catch (NumberFormatException numberFormatException) {
                            Log.e(TAG, "Error when parsing Noise", numberFormatException);
                            mPolledNsaAdvancedData.mWifiNoise = 0;
                        }
                    } else {
                        mPolledNsaAdvancedData.mWifiNoise = mNsaAdvancedData.mWifiNoise;
                    }

                    // Do the calculations for the rest of the snr and noise related parameters. These are
                    // normally available for telemetry; however in some cases they are not, so we only
                    // do this here if they are and add the related calculations.
                    if (mPolledNsaAdvancedData.mWifiNoise != 0) {
                        mPolledNsaAdvancedData.mWifiIsNoiseAvailable = true;
                        mPolledNsaAdvancedData.mWifiSnr =
                                mPolledNsaAdvancedData.mWifiRssi - mPolledNsaAdvancedData.mWifiNoise;
                        if (mPolledNsaAdvancedData.mWifiSnr >= SNR_LEVEL_THRESHOLD_HIGH) {
                            mPolledNsaAdvancedData.mWifiSnrLevel = LEVEL_HIGH;
                            mPolledNsaAdvancedData.mIsBadWifiChannelQuality = false;
                        } else if (mPolledNsaAdvancedData.mWifiSnr < SNR_LEVEL_THRESHOLD_HIGH
                                   && mPolledNsaAdvancedData.mWifiSnr >= SNR_LEVEL_THRESHOLD_LOW) {
                            mPolledNsaAdvancedData.mWifiSnrLevel = LEVEL_AVERAGE;
                            mPolledNsaAdvancedData.mIsBadWifiChannelQuality = true;
                        } else {
                            mPolledNsaAdvancedData.mWifiSnrLevel = LEVEL_LOW;
                            mPolledNsaAdvancedData.mIsBadWifiChannelQuality = true;
                        }

                        mPolledNsaAdvancedData.mWifiChannelQuality =
                                NetworkUtil.calcChannelQualityBucket(mPolledNsaAdvancedData.mWifiSnr);
                        mPolledNsaAdvancedData.mWifiChannelQualityLevel =
                                NetworkUtil.getChannelQualityMapping(mPolledNsaAdvancedData.mWifiChannelQuality);

                        if (mPolledNsaAdvancedData.mWifiNoise <= NOISE_LEVEL_THRESHOLD_LOW) {
                            mPolledNsaAdvancedData.mWifiNoiseLevel = LEVEL_LOW;
                        } else if (mPolledNsaAdvancedData.mWifiNoise <= NOISE_LEVEL_THRESHOLD_HIGH
                                   && mPolledNsaAdvancedData.mWifiNoise > NOISE_LEVEL_THRESHOLD_LOW) {
                            mPolledNsaAdvancedData.mWifiNoiseLevel = LEVEL_AVERAGE;
                        } else if (mPolledNsaAdvancedData.mWifiNoise > NOISE_LEVEL_THRESHOLD_HIGH) {
                            mPolledNsaAdvancedData.mWifiNoiseLevel = LEVEL_HIGH;
                        }

                    } else {
                        mPolledNsaAdvancedData.mWifiIsNoiseAvailable = false;
                    }
                }
            }
        }

        // Compared before the clone replaces mNsaAdvancedData. This flag only decides whether the
        // new snapshot is logged.
        final boolean isUpdated = !mPolledNsaAdvancedData.equals(mNsaAdvancedData);

        // Publishing happens here. The clone is then overlaid with the event-driven internet
        // status and the band and channel, which are not taken from the poll.
        copyPolledData();

        if (isUpdated) {
            Log.i(TAG, "mNsaAdvancedData: " + mNsaAdvancedData.toString() );

            // Debug-level log of the network identifiers and addresses.
            Log.d(TAG, "Nsa Advanced data for privacy hidden parameters:"
                    + "mWifiSsid=" + mNsaAdvancedData.mWifiSsid + " mIpv4Address=" +
                    mNsaAdvancedData.mIpv4Address + " mIpv6Addresses=" +
                    mNsaAdvancedData.mIpv6Addresses + " mWifiBssid=" +
                    mNsaAdvancedData.mWifiBssid + " mMacAddress=" +
                    mNsaAdvancedData.mMacAddress);
        }

        // Metrics use the published snapshot, so the values reported match what listeners receive.
        if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
            if (sMinervaMetricsManager == null) {
                sMinervaMetricsManager = MinervaMetricsManager.getInstance(mContext);
            }
            sMinervaMetricsManager.setConnectionType(
                    mNsaAdvancedData.mConnectionType,
                    mNsaAdvancedData.mIsNetworkMetered,
                    mNsaAdvancedData.mWifiBand);

            // Only a non-empty limit is reported as the alert limit.
            if (!(mNsaAdvancedData.mDataMonitoringAlertLimit == null
                  || mNsaAdvancedData.mDataMonitoringAlertLimit.isEmpty()
                  || mNsaAdvancedData.mDataMonitoringAlertLimit.equals(EMPTY_STRING))) {
                sMinervaMetricsManager.setDataMonitoringAlert(
                        mNsaAdvancedData.mDataMonitoringAlertLimit);
            }

            sMinervaMetricsManager.setDataMonitoringStatus(mNsaAdvancedData.mIsDataMonitoringEnabled);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sMinervaMetricsManager.setDataUsageStats(
                        mNsaAdvancedData.mDailyDataUsage,
                        mNsaAdvancedData.mWeeklyDataUsage,
                        mNsaAdvancedData.mMonthlyDataUsage);
            }

            // Recorded once per model instance. Usage metrics are recorded as well only when
            // monitoring is enabled on API 24 and above.
            if (mIsReportMetrics) {
                sMinervaMetricsManager.recordDataMonitoringMetrics();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mNsaAdvancedData.mIsDataMonitoringEnabled.equals(STRING_ENABLED)) {
                    sMinervaMetricsManager.recordDataUsageMetrics();
                }
                mIsReportMetrics = false;
            }
        }
    }

    /**
     * Resets the MAC and address fields first, so a missing interface or a SocketException leaves
     * them empty rather than stale.
     */
    public void updateMacAndIpAddresses() {
        final String interfaceName = getActiveInterfaceName();

        mPolledNsaAdvancedData.mMacAddress = EMPTY_STRING;
        mPolledNsaAdvancedData.mIpv4Address = EMPTY_STRING;
        mPolledNsaAdvancedData.mIpv6Addresses.clear();

        try {
            final NetworkInterface curIntf = NetworkInterface.getByName(interfaceName);
            if (curIntf != null) {

                // Populate MAC address here
                final byte[] mac = curIntf.getHardwareAddress();
                if (mac != null) {
                    final StringBuilder buf = new StringBuilder(EMPTY_STRING);
                    // Each byte is masked to an unsigned value and padded to two upper-case hex
                    // digits, then followed by a colon. For example, bytes 0A and 1B give
                    // "0A:1B:". The final colon is cut off below.
                    for (int idx = 0; idx < mac.length; idx++) {
                        String byteString = Integer.toHexString(mac[idx] & 0xFF).toUpperCase();
                        if (byteString.length() < 2) {
                            buf.append(0);
                        }
                        buf.append(byteString).append(STRING_COLON);
                    }
                    mPolledNsaAdvancedData.mMacAddress =
                            buf.substring(0, buf.length() - 1);
                }

                // Populate IPv4Address and Ipv6Addresses below
                for (final InetAddress inetAddress :
                        Collections.list(curIntf.getInetAddresses())) {
                    // Loopback addresses are skipped. If there are several IPv4 addresses, the
                    // last one listed is kept.
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            mPolledNsaAdvancedData.mIpv4Address = inetAddress.getHostAddress();
                        } else if (!inetAddress.isLinkLocalAddress()) {
                            mPolledNsaAdvancedData.mIpv6Addresses.add(
                                    0, inetAddress.getHostAddress().split(PERCENT_DELIMITER)[0]);
                        }
                    }
                }
            }
        } catch (SocketException socketException) {
            Log.e(TAG, "SocketException occured when trying to get Mac address", socketException);
        }
    }

    /**
     * Returns null when there is no active network or no match. It finds the Network object for
     * the active connection by comparing the string forms of the NetworkInfo objects.
     */
    public String getActiveInterfaceName() {
        String activeInterface = null;
        final android.net.NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) { // connected to the internet
            Network[] allNetworks = mConnectivityManager.getAllNetworks();
            for (Network network : allNetworks) {
                android.net.NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(network);
                if (networkInfo.toString().equals(activeNetwork.toString())) {
                    LinkProperties linkProperties =
                            mConnectivityManager.getLinkProperties(network);
                    activeInterface = linkProperties.getInterfaceName();
                    break;
                }
            }
        }
        return activeInterface;
    }

    /**
     * Turns an int address into dotted text. On little-endian hardware the bytes are reversed
     * first so that the lowest byte becomes the first octet. It returns an empty string when
     * InetAddress rejects the byte array.
     */
    public static String ipAddressToString(int ipAddress) {
        String ipAddressString = EMPTY_STRING;
        byte[] bigIntBytes = null;

        if (java.nio.ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            bigIntBytes = BigInteger.valueOf(Integer.reverseBytes(ipAddress)).toByteArray();
        } else {
            bigIntBytes = BigInteger.valueOf(ipAddress).toByteArray();
        }

        try {
            ipAddressString = InetAddress.getByAddress(bigIntBytes).getHostAddress();
        } catch (UnknownHostException unknownHostException) {
            Log.e(TAG, "Unable to get host address.");
        }

        return ipAddressString;
    }

    /**
     * Checked in order: WPA_PSK gives WPA2-PSK with the RSN protocol and WPA-PSK without it;
     * WPA_EAP or IEEE8021X gives WPA-EAP. Anything else is WEP if a first WEP key is set,
     * otherwise OPEN.
     */
    public String getSecurityType(WifiConfiguration wifiConfiguration) {
        if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return wifiConfiguration.allowedProtocols.get(WifiConfiguration.Protocol.RSN)
                    ? WIFI_SECURITY_WPA2_PSK
                    : WIFI_SECURITY_WPA_PSK;
        } else if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                   || wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return WIFI_SECURITY_WPA_EAP;
        }
        return (wifiConfiguration.wepKeys[0] != null) ? WIFI_SECURITY_WEP : WIFI_SECURITY_OPEN;
    }

    /**
     * Returns local midnight of the day containing the given time, or of today when time is null.
     * Because HOUR and AM_PM are both set to 0, a time of 15:42 maps to 00:00 of the same day.
     */
    private Calendar getCalendar(Long time)
    {
        Calendar calendar = Calendar.getInstance();

        if (time != null) {
          calendar.setTimeInMillis(time);
        }

        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.clear(Calendar.AM_PM);

        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, 0);
        return calendar;
    }

    /**
     * Fills the daily, weekly, monthly and previous-month usage strings. The first three windows
     * all end at the next local midnight.
     */
    public void updateDataMonitoringValues(NsaData nsaData) {
        Long testDate = NetworkUtil.getLongSystemProperty(DATA_MONITORING_TEST_PROP);
        long startTime, endTime;
        Calendar cal;

        // Daily Network Usage
        cal = getCalendar(testDate);
        startTime = cal.getTimeInMillis();
        // The daily window runs from midnight today to midnight tomorrow. That tomorrow-midnight
        // endTime is reused as the end of the weekly and monthly windows.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        endTime = cal.getTimeInMillis();
        nsaData.mDailyDataUsage = getDeviceNetworkUsage(startTime, endTime);

        // Weekly Data Usage - start date is first day of week
        cal = getCalendar(testDate);
        // DAY_OF_WEEK counts Sunday as 1, so the window starts on the most recent Sunday. For
        // example, on a Wednesday (4) the calendar goes back 3 days.
        cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - 1));
        startTime = cal.getTimeInMillis();
        nsaData.mWeeklyDataUsage = getDeviceNetworkUsage(startTime, endTime);

        // Monthly Data Usage - start date is the user-defined alert start date
        cal = getCalendar(testDate);
        // The monthly window starts on the configured alert day when monitoring is enabled and a
        // day is set, and on the 1st otherwise.
        int startDate =
                nsaData.mIsDataMonitoringEnabled.equals(STRING_ENABLED) && nsaData.mDataMonitoringAlertStartDate != null
                && !nsaData.mDataMonitoringAlertStartDate.isEmpty()
                ? Integer.parseInt(nsaData.mDataMonitoringAlertStartDate)
                : 1;
        // If today comes before the start day, the cycle began last month. For example, on the
        // 10th with a start day of 15, the window starts on the 15th of the previous month.
        if (cal.get(Calendar.DAY_OF_MONTH) < startDate) {
            cal.add(Calendar.MONTH, -1);
        }
        cal.set(Calendar.DAY_OF_MONTH, startDate);
        startTime = cal.getTimeInMillis();
        nsaData.mMonthlyDataUsage = getDeviceNetworkUsage(startTime, endTime);

        // Previous Month Data Usage
        endTime = startTime;
        cal.add(Calendar.MONTH, -1);
        startTime = cal.getTimeInMillis();
        nsaData.mPreviousMonthDataUsage = getDeviceNetworkUsage(startTime, endTime);
    }

    /**
     * Returns usage between the two times as a formatted string, summing received and transmitted
     * bytes over both Wi-Fi and Ethernet. It returns an empty string on RemoteException.
     */
    public String getDeviceNetworkUsage(long startTime, long endTime) {
        final NetworkStatsManager networkStatsManager =
                (NetworkStatsManager) mContext.getSystemService(Context.NETWORK_STATS_SERVICE);
        double deviceNetworkUsageValue;
        NetworkStats.Bucket wifiUsage = null;
        NetworkStats.Bucket ethernetUsage = null;

        try {
            wifiUsage =
                    networkStatsManager.querySummaryForDevice(
                            ConnectivityManager.TYPE_WIFI, EMPTY_STRING, startTime, endTime);
            ethernetUsage =
                    networkStatsManager.querySummaryForDevice(
                            ConnectivityManager.TYPE_ETHERNET, EMPTY_STRING, startTime, endTime);
        } catch (RemoteException remoteException) {
            Log.w(TAG, "Remote Exception: ", remoteException);
            return EMPTY_STRING;
        }

        long deviceNetworkUsageTotal = 0;
        if (wifiUsage != null) {
            deviceNetworkUsageTotal = wifiUsage.getRxBytes() + wifiUsage.getTxBytes();
        }
        if (ethernetUsage != null) {
            deviceNetworkUsageTotal += ethernetUsage.getRxBytes() + ethernetUsage.getTxBytes();
        }
        // Totals below 1000 bytes are shown as a whole count, such as "999 B".
        if (deviceNetworkUsageTotal < BYTES_PER_KILOBYTE) {
            return deviceNetworkUsageTotal + SPACE_DELIMITER + BYTES_ABBR;
        } else {
            // Index is the power of 1000, so index 0 stands for plain bytes.
            final String[] dataSuffices =
                    {
                            BYTES_ABBR,
                            KILOBYTES_ABBR,
                            MEGABYTES_ABBR,
                            GIGABYTES_ABBR,
                            TERABYTES_ABBR,
                            PENTABYTES_ABBR,
                            EXABYTES_ABBR
                    };
            deviceNetworkUsageValue = deviceNetworkUsageTotal;
            // The integer part of the base-1000 logarithm picks the unit. For example, 1,500,000
            // bytes gives log of about 2.06, so the index is 2, the value is 1.5 and the result is
            // "1.5 MB".
            final int dataLogScale =
                    (int) (Math.log(deviceNetworkUsageValue) / Math.log(BYTES_PER_KILOBYTE));
            deviceNetworkUsageValue = deviceNetworkUsageValue / Math.pow(BYTES_PER_KILOBYTE, dataLogScale);

            return String.format(
                    "%.1f %s", deviceNetworkUsageValue, dataSuffices[dataLogScale]);
        }
    }

    /**
     * Synchronized with the debug handlers so that an override cannot land between the clone and
     * the overlays. If cloning fails, the previous snapshot stays published.
     */
    private synchronized void copyPolledData() {
        try {
            mNsaAdvancedData = (NsaData) mPolledNsaAdvancedData.clone();
            copyNetmonData();
            copyScanResults();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "Error cloning PolledData to NsaData");
        }
    }

    // this will  update the mNsaAdvancedData from the framework events or the polling values that we
    // store into mNetMonNsaData
    private synchronized void copyNetmonData() {
        // Reachability and detailed state in the published data always come from the callback or
        // receiver path, never from polling.
        mNsaAdvancedData.mInternetConnectionStatus = mNetMonNsaData.mInternetConnectionStatus;
        mNsaAdvancedData.mState = mNetMonNsaData.mState;
    }

    /**
     * Reads the current frequency and lets NetworkUtil derive the band and channel from it for the
     * current connection type, then copies all three into the published data.
     */
    private synchronized  void copyScanResults() {
        final WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        mScanResultsNsaData.mFrequency = wifiInfo.getFrequency();
        NetworkUtil.setBandAndChannel(mConnectionType, mScanResultsNsaData);
        mNsaAdvancedData.mWifiBand = mScanResultsNsaData.mBand;
        mNsaAdvancedData.mWifiChannel = mScanResultsNsaData.mChannel;
        mNsaAdvancedData.mWifiFrequency = mScanResultsNsaData.mFrequency;
    }

    @Override
    protected void updateData() {
        // The first call performs the setup, so initialize runs on the same caller as the polling.
        if (!mIsInitialized) {
            initialize();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // API 28
            // emulate network monitor functionality of report to the NW Stack to recheck connection by
            // 'update Count'.
            if (updateCount++ > NETWORK_UPDATE_INTERVAL) {
                final Network network = mConnectivityManager.getActiveNetwork();
                if (network != null) {
                    mConnectivityManager.reportNetworkConnectivity( network, false);
                }
                updateCount = 0;
            }
        } else {
            // Below API 28 the receiver is created in initialize through netMonRegister, so it
            // exists by this point.
            mNetMonReceiver.requestNetMonConnectivityCheck(getController().getContext());
        }

        updatePolledData();
    }

    @Override
    public void monitorDestroyed() {
        // The receiver exists only below API 28, and the callback exists only on API 28 and above,
        // so each teardown step runs only for the path that was used.
        if (mNetMonReceiver != null) {
            getController().getContext().unregisterReceiver(mNetMonReceiver);
        }
        super.monitorDestroyed();
        mIsCaptivePortalNotAuthenticated = false;
        if (networkCallback != null) {
            mConnectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    @Override
    protected void notifyListeners() {
        notifyNetworkUpdateListeners();
        notifyInternetStatusListeners();
        // Records the status just sent to listeners. If nothing changed and there is no captive
        // portal, the stored value already matches.
        if (mPreviousInternetStatus != mNsaAdvancedData.mInternetConnectionStatus
            || mNsaAdvancedData.mIsConnectedToCaptivePortal) {
            mPreviousInternetStatus = mNsaAdvancedData.mInternetConnectionStatus;
        }
    }

    /**
     * Sends the whole published snapshot to each listener.
     */
    protected void notifyNetworkUpdateListeners() {
        for (OnNsaAdvancedUpdateListener listener : mNsaAdvancedListeners) {
            listener.onNetworkConnectionUpdate(mNsaAdvancedData);
        }
    }

    /**
     * Sends only the reachability fields, which the callback or receiver path can change between
     * polls.
     */
    protected void notifyInternetStatusListeners() {
        for (OnNsaAdvancedUpdateListener listener : mNsaAdvancedListeners) {
            listener.onInternetStatusUpdate(
                    mNsaAdvancedData.mInternetConnectionStatus,
                    mNsaAdvancedData.mConnectionType,
                    mNsaAdvancedData.mState,
                    mNsaAdvancedData.mIsConnectedToCaptivePortal);
        }
    }

    @Override
    protected boolean initializeMonitorThread() {
        // Always true.
        return true;
    }

    @Override
    protected int getSleepTime() {
        // Returns a constant 1000.
        return 1000;
    }
}
