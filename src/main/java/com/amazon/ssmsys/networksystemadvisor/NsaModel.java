/*
 * Keeps a live snapshot of network health: connection type, internet and captive-portal status,
 * and Wi-Fi RSSI, noise, SNR, band and channel. It hands that snapshot to registered listeners and
 * to metrics. Each updateData cycle refills mPolledNsaData from the connectivity and Wi-Fi
 * managers, clones it into mNSAData, then overlays internet status from mNetMonNSAData and band
 * and channel from mScanResultsNsaData. Internet status comes from a default-network callback on
 * API 28 and later, and from a broadcast receiver before that. Shared-preference listeners and
 * debug CLI overrides write into mNSAData between cycles. initialize must run before any of this,
 * and updateData runs it on first use.
 */
package com.amazon.ssmsys.networksystemadvisor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.util.Log;

import com.amazon.android.service.AmazonWifiManager;
import com.amazon.android.service.networkmonitor.AmazonNetworkMonitor;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.ssmsys.Config;
import com.amazon.ssmsys.MinervaMetricsManager;
import com.amazon.ssmsys.basemvc.BaseModel;
import com.amazon.ssmsys.build.BuildFactory;
import com.amazon.ssmsys.networksystemadvisor.cli.CliState;
import com.amazon.ssmsys.networksystemadvisor.utils.NetworkUtil;
import com.amazon.ssmsys.networksystemadvisor.utils.RecommendationUtil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The model that updates network errors and network details
 */
public class NsaModel extends BaseModel {

	/**
	 * Used both as the log tag and as the name of the single metric event created in initialize.
	 */
	private final static String TAG = "SystemStatusMonitorSys_" + NsaModel.class.getSimpleName();

	/**
	 * Labels stored in mWifiRssiLevel and mWifiSnrLevel and passed on to the dashboard metrics
	 * manager.
	 */
	private static final String STRING_HIGH 	= 	"High";
	private static final String STRING_AVERAGE  = 	"Average";
	private static final String STRING_LOW 		= 	"Low";
	private static final String FIVE_GHZ		=	"5GHz";
	/**
	 * RSSI at or above -70 is High, from -77 to -71 is Average, and below -77 is Low. For example,
	 * -74 fails the first test, passes the second, and is classed Average.
	 */
	private static final int RSSI_LEVEL_HIGH_THRESHOLD				=	-70;
	private static final int RSSI_LEVEL_LOW_THRESHOLD				=	-77;
	/**
	 * SNR of 40 or more is High and clears mIsBadWifiChannelQuality; SNR from 20 to 39 is Average
	 * and below 20 is Low, and both of those set that flag.
	 */
	private static final int SNR_LEVEL_HIGH_THRESHOLD				=	40;
	private static final int SNR_LEVEL_LOW_THRESHOLD				=	20;

	/**
	 * Values of the unified error code that updateUnifiedErrorStatus turns into flags: 2 sets bad
	 * password, and 3 or 4 set prolonged disconnect.
	 */
	private static final int BAD_PASSWORD_ERROR_CODE				=	2;
	private static final int SHORT_PROLONGED_DISCONNECT_ERROR_CODE	=	3;
	private static final int LONG_PROLONGED_DISCONNECT_ERROR_CODE	=	4;

	//Default int value and the forced update interval in update cycles
	private final static int DEFAULT_INT_VALUE 						= 	-1;
	/**
	 * updateData compares the counter before incrementing it, so with 20 it fires on the 22nd
	 * call: call 22 sees 21 > 20, reports connectivity and resets to 0.
	 */
	private static final int NETWORK_UPDATE_INTERVAL 				= 	20;

	/**
	 * Names that getSignalStrength turns into indexes 0 to 4 for metric counter names.
	 */
	private static final String WIFI_SIGNAL_STRENGTH_POOREST		=	"WIFI_SIGNAL_STRENGTH_POOREST";
	private static final String WIFI_SIGNAL_STRENGTH_POOR			=	"WIFI_SIGNAL_STRENGTH_POOR";
	private static final String WIFI_SIGNAL_STRENGTH_FAIR			=	"WIFI_SIGNAL_STRENGTH_FAIR";
	private static final String WIFI_SIGNAL_STRENGTH_GOOD			=	"WIFI_SIGNAL_STRENGTH_GOOD";
	private static final String WIFI_SIGNAL_STRENGTH_EXCELLENT		=	"WIFI_SIGNAL_STRENGTH_EXCELLENT";

	/**
	 * Names that getSignalQuality turns into indexes 0 to 3 for metric counter names.
	 */
	private static final String WIFI_SIGNAL_QUALITY_POOR			=	"WIFI_SIGNAL_QUALITY_POOR";
	private static final String WIFI_SIGNAL_QUALITY_FAIR			=	"WIFI_SIGNAL_QUALITY_FAIR";
	private static final String WIFI_SIGNAL_QUALITY_GOOD			=	"WIFI_SIGNAL_QUALITY_GOOD";
	private static final String WIFI_SIGNAL_QUALITY_EXCELLENT		=	"WIFI_SIGNAL_QUALITY_EXCELLENT";

	private static NetworkRequest networkRequest;
	private ConnectivityManager.NetworkCallback networkCallback;
	private NetMonReceiver mNetMonReceiver;
	/**
	 * The snapshot that listeners and metrics read. copyPolledData replaces it with a fresh clone
	 * each cycle, so fields written here by listeners last only until the next poll unless carried
	 * over.
	 */
	private NsaData mNSAData;
	/**
	 * Working buffer that updatePolledData re-initializes and fills each cycle before it is cloned
	 * into mNSAData.
	 */
	private NsaData mPolledNsaData;
	/**
	 * Internet status and detailed state written by the network callback or broadcast receiver,
	 * possibly between polls; copyNetmonData overlays it onto mNSAData.
	 */
	private NetMonNSAData mNetMonNSAData;
	/**
	 * Holds frequency, band and channel; copyScanResults refreshes it and copies band and channel
	 * into mNSAData.
	 */
	private ScanResultsNsaData mScanResultsNsaData;
	private ConnectivityManager mConnectivityManager;
	private AmazonWifiManager mWifiManager;
	private final Context mContext;
	private final BuildFactory BUILD_FACTORY = BuildFactory.getInstance();
	private boolean mIsInitialized						= false;
	/**
	 * Stays false until addMetrics actually records, so updateData keeps retrying the start
	 * metrics each cycle.
	 */
	private boolean mStartMetricsAdded 					= false;
	/**
	 * Last internet status seen by notifyListeners.
	 */
	private boolean mPreviousInternetStatus				= false;
	/**
	 * Set when a poll finds a known Wi-Fi band; updateData records the app-count metric once and
	 * clears it.
	 */
	private boolean mShouldRecordAppCountMetric			= false;
	private int mConnectionType;
	private RecommendationUtil mRecommendationUtil;
	/**
	 * Result of the recommendation update in updateData; notifyListeners fires recommendation
	 * callbacks only when it is true.
	 */
	private boolean hasNetworkStateChanged;
	private MetricsFactory mMetricsFactory;
	private MetricEvent mMetricEvent;

	/**
	 * A set, so registering the same listener twice keeps one entry.
	 */
	private final Set<OnNsaUpdateListener> mNsaListeners =
			new HashSet<OnNsaUpdateListener>();

	// variables managing portal states
	private boolean mIsCaptivePortalNotAuthenticated 	= false; //Gets set to true when captive portal intent is received from netmonitor
	private boolean mIsConnectedToCaptivePortal 		= false; // Gets set to true when the active connection is connected to captive portal
	/**
	 * Set to false only in initialize and set to true by updatePolledData, so once a captive
	 * portal is seen it stays true.
	 */
	public  boolean mIsCaptivePortal;

	// variable to keep track of update count to update wifi data
	private int updateCount = 0;

	/**
	 * Network System Advisory (NSA) monitor is used to monitor network
	 * specific settings and notify the attached {@link OnNsaUpdateListener}
	 * @param context - A valid application context
	 */
	public NsaModel(final Context context){
		mContext = context;

		// When the dashboard is disabled this stays null until updateData fetches it.
		if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
			sMinervaMetricsManager = MinervaMetricsManager.getInstance(mContext);
		}

	}

	/**
	 * Registering a listener to this monitor
	 * @param newListener a new {@link OnNsaUpdateListener} to receive updates
	 */
	public void registerListener(
			final OnNsaUpdateListener newListener){
		// Duplicates are ignored by the set.
		mNsaListeners.add(newListener);
	}

	/**
	 * Allows monitor to listen and notify on preferences changes.
	 */
	public void registerSharedPreferenceListener() {
		// None of the three listeners checks which key changed, so any change in this file makes
		// all three re-read their own keys.
		SharedPreferences prefs =
				mContext.getSharedPreferences("ssmsys_preferences", Context.MODE_PRIVATE);
		// Registering the final field instances lets unregisterSharedPreferenceListener remove the
		// same objects.
		prefs.registerOnSharedPreferenceChangeListener(mUnifiedErrorCodeListener);
		prefs.registerOnSharedPreferenceChangeListener(mSpeedTestErrorListener);
		prefs.registerOnSharedPreferenceChangeListener(mLocalThroughputRunningListener);
	}

	/**
	 * Allows monitor to stop listening to preferences changes.
	 */
	public void unregisterSharedPreferenceListener() {
		SharedPreferences prefs =
				mContext.getSharedPreferences("ssmsys_preferences", Context.MODE_PRIVATE);
		prefs.unregisterOnSharedPreferenceChangeListener(mUnifiedErrorCodeListener);
		prefs.unregisterOnSharedPreferenceChangeListener(mSpeedTestErrorListener);
		prefs.unregisterOnSharedPreferenceChangeListener(mLocalThroughputRunningListener);
	}

	/**
	 * Broadcast receiver for network monitor
	 */
	public class NetMonReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {

			final String action = intent.getAction();
			// Every broadcast stamps the update time, whatever its action.
			mNetMonNSAData.mLastUpdateTime = System.currentTimeMillis();
			// Cleared on every broadcast; only an INTERNET_DOWN broadcast can set it again.
			mIsCaptivePortalNotAuthenticated = false;

			/*
		 	 * Handles only three intents:
		 	 * Receives an intent when a wifi connection is disconnected or the state of secondary connection changes.
		 	 * It also receives an intent when internet is down and internet comes up.
		 	 */
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){

				// A broadcast that leaves no connection forces internet status to false; otherwise
				// status keeps its last value.
				mConnectionType = NetworkUtil.getConnectionType(mConnectivityManager.getActiveNetworkInfo());
				if(mConnectionType == ConnectivityManager.TYPE_NONE){
					mNetMonNSAData.mInternetConnectionStatus=false;
				}

				// The detailed state is taken from the broadcast's own NetworkInfo extra, not from
				// the active network.
				mNetMonNSAData.mState = ((NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO)).getDetailedState();
			}
			else if(action.equals("com.amazon.tv.networkmonitor.INTERNET_DOWN")){
				Log.i(TAG,"INTERNET_DOWN broadcast received ");
				mNetMonNSAData.mInternetConnectionStatus=false;
				// Missing extra counts as authenticated, false.
				mIsCaptivePortalNotAuthenticated = intent.getBooleanExtra("com.amazon.tv.networkmonitor.CAPTIVE_PORTAL_NOT_AUTHENTICATED",false);
			}
			else if(action.equals("com.amazon.tv.networkmonitor.INTERNET_UP")){
				Log.i(TAG,"INTERNET_UP broadcast received ");
				mNetMonNSAData.mInternetConnectionStatus=true;
			}

			// Pushes the new status into the published snapshot at once, without waiting for the
			// next poll.
			copyNetmonData();

		} 

		/**
		 * Allows NetMonReceiver  to manually ask netmonitor for internet status	
		 * @param context 
		 **/
		public void requestNetMonConnectivityCheck(Context context) {
			// Called from updateData on each cycle below API 28.
			AmazonNetworkMonitor.getCurrentConnectivity(
					context,
					null, 
					null, 
					0L);
		}
	}

	/**
	 * NetworkCallback allows NsaModel to monitor connectivity state
	 * changes of the default network
	 */
	public void registerNetworkStatusCallback(){
		// Kept in a field so monitorDestroyed can unregister the same callback.
		networkCallback =
				new ConnectivityManager.NetworkCallback(){
					@Override
					public void onAvailable(Network network){
						// Capabilities can be null when the network is already gone; the update is
						// then skipped.
						NetworkCapabilities newCapability = mConnectivityManager.getNetworkCapabilities(network);
						if(newCapability == null) return;
						// VALIDATED means the system's connectivity check on this network
						// succeeded.
						mNetMonNSAData.mInternetConnectionStatus=newCapability.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
						copyNetmonData();
					}
					@Override
					public void onLost(Network network){
						// Losing the default network always reads as no internet.
						mNetMonNSAData.mInternetConnectionStatus=false;
						copyNetmonData();
					}

					@Override
					// Will call this method each time the network capabilities change
					public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities){

						// The active network info may be null, in which case the previous detailed
						// state is kept.
						if(mConnectivityManager.getActiveNetworkInfo()!=null) {
							mNetMonNSAData.mState = mConnectivityManager.getActiveNetworkInfo().getDetailedState();
						}
						//Internet connection status
						mNetMonNSAData.mInternetConnectionStatus=networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
						//Captive portal status
						mIsConnectedToCaptivePortal = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
							

						copyNetmonData();
					}
				};
		// Default-network callbacks need API 24; initialize only calls this on API 28 and later.
		mConnectivityManager.registerDefaultNetworkCallback(networkCallback);
	}

	/**
	 * Setup and register NetMonReceiver 
	 */
	public void netMonRegister(){
		// Pre-API-28 path: internet status comes from these broadcasts instead of a network
		// callback.
		IntentFilter filter = new IntentFilter();

		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.amazon.tv.networkmonitor.INTERNET_UP");
		filter.addAction("com.amazon.tv.networkmonitor.INTERNET_DOWN");

		mNetMonReceiver = new NetMonReceiver();

		// Registered on the controller's context; monitorDestroyed unregisters it from the same
		// context.
		getController().getContext().registerReceiver(mNetMonReceiver, filter);
		// Seeds status from the monitor's last known state so it is correct before the first
		// broadcast arrives.
		mNetMonNSAData.mInternetConnectionStatus = AmazonNetworkMonitor.getLastKnownConnectionState(getController().getContext()).equals(AmazonNetworkMonitor.ConnectionState.CONNECTED);
	}


	/**
	 * Allows monitor to listen to unified error changes.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener mUnifiedErrorCodeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
											  String key) {
			// A missing key yields -1, which matches no error code, so updateUnifiedErrorStatus
			// clears both flags.
			int error = prefs.getInt("unified_error_code", DEFAULT_INT_VALUE);
			setUnifiedErrorCode(error);
		}
	};

	/**
	 * Allows monitor to listen to speed test error changes.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener mSpeedTestErrorListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// A missing key reads as no error.
			boolean error = prefs.getBoolean("speed_test_error", false);
			onSpeedTestError(error);
		}
	};

	/**
	 * Allows monitor to listen to throughput monitor updates.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener mLocalThroughputRunningListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// A missing key reads as not running.
			boolean isLocalSpeedTestRunning = prefs.getBoolean("is_local_speed_test_run", false);
			onLocalSpeedTestRunning(isLocalSpeedTestRunning);
		}

	};

	/**
	 * Set a debug noise override
	 * @param noise
	 */

	public synchronized void handleNoiseChange(int noise) {
		// Overrides write both buffers. While this state is set, updatePolledData copies noise
		// from mNSAData instead of reading the driver. Only one override is active at a time, so
		// setting this one ends an RSSI override.
		mCliState = CliState.NOISE_OVERRIDE;
		mPolledNsaData.mWifiNoise = noise;
		mNSAData.mWifiNoise = noise;
	}

	/**
	 * Set a debug rssi override
	 * @param rssiValue
	 */

	public synchronized void handleSignalStrengthChange(int rssiValue) {
		// While this state is set, updatePolledData reuses this RSSI instead of parsing the driver
		// value, so levels, buckets and SNR all derive from it.
		mCliState = CliState.SIGNAL_STRENGTH_OVERRIDE;
		mNSAData.mWifiRssi = rssiValue;
		mPolledNsaData.mWifiRssi = rssiValue;
	}
	/**
	 * resets to no override
	 */
	public synchronized void resetDebugOverride() {
		// From the next poll on, RSSI and noise come from the driver again.
		mCliState = CliState.NO_OVERRIDE;
	}
	/**
	 * Set a debug congestion override
	 * @param congestion
	 */
	public void handleCongestionChange(int congestion) {
		// Sets the congestion value in both buffers and makes this the single active override.
		mCliState = CliState.CONGESTION_OVERRIDE;
		mPolledNsaData.mWifiCongestion = congestion;
		mNSAData.mWifiCongestion = congestion;
	}

	/**
	 * Allows monitor to serve debug override requests
	 */
	private CliState mCliState = CliState.NO_OVERRIDE;

	/**
	 * Fetched lazily in updatePolledData and updateData when still null.
	 */
	private MinervaMetricsManager sMinervaMetricsManager;

	@Override
	protected void initialize(){
		Log.i(TAG,"initialize   ...  ");
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager = (AmazonWifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Two separate objects: one is filled during a poll, and the other stays readable by
		// listeners until the clone replaces it.
		mNSAData = new NsaData(Build.MODEL);
		mPolledNsaData = new NsaData(Build.MODEL);
		this.mIsCaptivePortal = false;
		mNSAData.mInternetConnectionStatus=false;
		mPolledNsaData.mInternetConnectionStatus = false;
		mNetMonNSAData = new NetMonNSAData();
		mNetMonNSAData.initialize();
		mScanResultsNsaData = new ScanResultsNsaData();
		this.hasNetworkStateChanged = false;
		//to detect internet status change from up to down and down to up
		this.mPreviousInternetStatus = false;
		initializeConnectivityData();
		// API 28 and later use the default-network callback; older releases use the broadcast
		// receiver, which updateData also relies on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			registerNetworkStatusCallback();
			Network network = mConnectivityManager.getActiveNetwork();
			if (network != null){
				// Reporting bad connectivity asks the system to re-evaluate the network, so
				// validation reflects the present rather than a stale result.
				mConnectivityManager.reportNetworkConnectivity(network,false);
				NetworkCapabilities newCapability = mConnectivityManager.getNetworkCapabilities(network);
				if (newCapability != null){
					mNetMonNSAData.mInternetConnectionStatus = newCapability.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
					copyNetmonData();
				}
			}
		}else{
			netMonRegister();
		}
		this.mRecommendationUtil = new RecommendationUtil(getController().getContext());
		mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(mContext);
		// One event is created here and reused by every later addMetrics call.
		mMetricEvent = mMetricsFactory.createMetricEvent("SystemStatusMonitorSys_", TAG);
		// Set last, so a failure part way through leads updateData to try initialize again.
		mIsInitialized = true;

		Log.d(TAG, "Started");
	}

	private void initializeConnectivityData(){
		this.mConnectionType = DEFAULT_INT_VALUE;

	}

	/**
	 * Unknown names give -1; for example WIFI_SIGNAL_STRENGTH_FAIR gives 2.
	 */
	private int getSignalStrength(String signalStrength){
		int signalStrengthIndex = -1;
		if(signalStrength.equals(WIFI_SIGNAL_STRENGTH_POOREST))
			signalStrengthIndex = 0;
		else if(signalStrength.equals(WIFI_SIGNAL_STRENGTH_POOR))
			signalStrengthIndex = 1;
		else if(signalStrength.equals(WIFI_SIGNAL_STRENGTH_FAIR))
			signalStrengthIndex = 2;
		else if(signalStrength.equals(WIFI_SIGNAL_STRENGTH_GOOD))
			signalStrengthIndex = 3;
		else if(signalStrength.equals(WIFI_SIGNAL_STRENGTH_EXCELLENT))
			signalStrengthIndex = 4;

		return signalStrengthIndex;
	}

	/**
	 * Unknown names give -1; for example WIFI_SIGNAL_QUALITY_GOOD gives 2.
	 */
	private int getSignalQuality(String signalQuality){
		int signalQualityIndex = -1;
		if(signalQuality.equals(WIFI_SIGNAL_QUALITY_POOR))
			signalQualityIndex = 0;
		else if(signalQuality.equals(WIFI_SIGNAL_QUALITY_FAIR))
			signalQualityIndex = 1;
		else if(signalQuality.equals(WIFI_SIGNAL_QUALITY_GOOD))
			signalQualityIndex = 2;
		else if(signalQuality.equals(WIFI_SIGNAL_QUALITY_EXCELLENT))
			signalQualityIndex= 3;

		return signalQualityIndex;

	}

	/**
	 * The metrics type and internet status are encoded in counter names, for example MetricsType
	 * plus the type value, and IsConnectedToInternet1 or IsConnectedToInternet0.
	 */
	private void commonMetrics(int metricsType){
		if(mMetricEvent == null || mNSAData == null) return;
		Log.v(TAG, mNSAData.toString());
		mMetricEvent.addCounter("MetricsType" + metricsType, 1.0);
		mMetricEvent.addCounter("ConnectionType", mNSAData.mConnectionType);
		if(mNSAData.mInternetConnectionStatus){
			mMetricEvent.addCounter("IsConnectedToInternet1", 1.0);
		}
		else {
			mMetricEvent.addCounter("IsConnectedToInternet0", 1.0);
		}
		if(mNSAData.mIsConnectedToCaptivePortal){
			mMetricEvent.addCounter("CaptivePortalConnected", 1.0);
		}
	}

	/**
	 * Raw readings become part of counter names; an RSSI of -65 adds a counter named RSSI-65 with
	 * value 1.
	 */
	private void wifiMetrics(){
		if(mMetricEvent == null || mNSAData == null) return;
		mMetricEvent.addCounter("Channel" + mNSAData.mWifiChannel, 1.0);
		mMetricEvent.addCounter("RSSI" + mNSAData.mWifiRssi, 1.0);
		mMetricEvent.addCounter("ChannelQuality" + getSignalQuality(mNSAData.mWifiChannelQuality.toString()), 1.0);
		mMetricEvent.addCounter("SignalStrength" + getSignalStrength(mNSAData.mWifiSignalStrength.toString()), 1.0);
		mMetricEvent.addCounter("Noise" + mNSAData.mWifiNoise, 1.0);

		// 5GHz adds Band1, any other known band adds Band0, and an unknown band adds neither.
		if(mNSAData.mWifiBand != null){
			if(mNSAData.mWifiBand.equals(FIVE_GHZ)){
				mMetricEvent.addCounter("Band1", 1.0);
			}
			else {
				mMetricEvent.addCounter("Band0", 1.0);
			}
		}
	}

	/**
	 * Returns false, recording nothing, only for Wi-Fi whose channel is not yet above 0; every
	 * other connection type, including none, records at once.
	 */
	private boolean addMetrics(int metricsType){

		if(this.mConnectionType != ConnectivityManager.TYPE_WIFI) {
			commonMetrics(metricsType);
			mMetricsFactory.record(mMetricEvent);
		}
		else {
			if (this.mConnectionType == ConnectivityManager.TYPE_WIFI
					&& mNSAData.mWifiChannel > 0) {
				commonMetrics(metricsType);
				wifiMetrics();
				mMetricsFactory.record(mMetricEvent);
			} else return false;
		}
		return true;

	}

	/**
	 * Updates the currently polled data about the network
	 */
	public void updatePolledData() {

		// Cleared first so a failed capability lookup below leaves it false.
		mIsConnectedToCaptivePortal = false;
		SharedPreferences prefs =
				mContext.getSharedPreferences("ssmsys_preferences", Context.MODE_PRIVATE);

		// mNSAData is about to be replaced by a clone of this buffer, so the speed-test fields set
		// by preference listeners are carried over here or they would be lost.
		mPolledNsaData.initialize();
		mPolledNsaData.mIsSpeedTestError = mNSAData.mIsSpeedTestError; // Retrieve speedtest error updated through the SharedPreferences listener
		mPolledNsaData.isLocalSpeedtestRunning = mNSAData.isLocalSpeedtestRunning; // Retrieve up to date information about local speed test from NSADATA because captured through the SharedPreferences listener
		mPolledNsaData.mLastUpdateTime = System.currentTimeMillis();
		NetworkInfo ntwInfo = mConnectivityManager.getActiveNetworkInfo();
		mConnectionType = NetworkUtil.getConnectionType(ntwInfo);
		mPolledNsaData.mWifiNetId = prefs.getInt("networkId", DEFAULT_INT_VALUE);

		// Below API 24, captive-portal status comes from the saved config value instead of network
		// capabilities.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			Network network = mConnectivityManager.getActiveNetwork();
			if (network != null){
				NetworkCapabilities newCapability = mConnectivityManager.getNetworkCapabilities(network);
				if (newCapability != null)
					mIsConnectedToCaptivePortal = newCapability.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL) ;
			}
		} else {
			// getting captive portal status from the saved config if android version is lower than API 24
			mIsConnectedToCaptivePortal = Config.sIsCaptivePortal;
		}

		mPolledNsaData.isWifiEnabled = mWifiManager.isWifiEnabled();
		mPolledNsaData.mIsConnectedToCaptivePortal = mIsConnectedToCaptivePortal;

		// When the network reports a captive portal, the not-authenticated flag takes the current
		// internet status.
		if (mPolledNsaData.mIsConnectedToCaptivePortal){
			mIsCaptivePortalNotAuthenticated = mNSAData.mInternetConnectionStatus;
		}

		if (mConnectionType != ConnectivityManager.TYPE_NONE) {
			mPolledNsaData.mIsNetworkMetered = mConnectivityManager.isActiveNetworkMetered();

			// Latches mIsCaptivePortal; nothing in this cycle resets it.
			if (mPolledNsaData.mIsConnectedToCaptivePortal || mIsCaptivePortalNotAuthenticated) {
				this.mIsCaptivePortal = true;
			}

			mPolledNsaData.mIpv6OnlyNetwork = isIpv6OnlyNetwork();

			mPolledNsaData.mConnectionType = ntwInfo.getType();

			if(mConnectionType == ConnectivityManager.TYPE_ETHERNET) {
				mPolledNsaData.mWifiIsNoiseAvailable = false;
			}

			if (mConnectionType == ConnectivityManager.TYPE_WIFI) {
				WifiInfo winfo = mWifiManager.getConnectionInfo();
				if (winfo != null) {

					mPolledNsaData.mWifiSsid = winfo.getSSID();
					mPolledNsaData.mEncryptedWifiSsid = Config.encrypt(mPolledNsaData.mWifiSsid);
					mPolledNsaData.mWifiBssid = winfo.getBSSID();

					// While an RSSI override is active, the value set by
					// handleSignalStrengthChange is reused instead of the driver reading.
					if (mCliState != CliState.SIGNAL_STRENGTH_OVERRIDE) {
						try {
							mPolledNsaData.mWifiRssi = Integer.parseInt(mWifiManager.getRssi());
						} catch(NumberFormatException e) {
							Log.e(TAG, "Error when parsing RSSI", e);
							mPolledNsaData.mWifiRssi = -1;
						}
					} else {
						mPolledNsaData.mWifiRssi = mNSAData.mWifiRssi;
					}

					// The three ranges have no gaps, so every RSSI gets exactly one label.
					if (mPolledNsaData.mWifiRssi >= RSSI_LEVEL_HIGH_THRESHOLD) {
						mPolledNsaData.mWifiRssiLevel = STRING_HIGH;
					} else if (mPolledNsaData.mWifiRssi < RSSI_LEVEL_HIGH_THRESHOLD && mPolledNsaData.mWifiRssi >= RSSI_LEVEL_LOW_THRESHOLD) {
						mPolledNsaData.mWifiRssiLevel = STRING_AVERAGE;
					} else {
						mPolledNsaData.mWifiRssiLevel = STRING_LOW;
					}

					mPolledNsaData.mWifiSignalStrength = NetworkUtil.calcSignalStrengthBucket(mPolledNsaData.mWifiRssi);
					mPolledNsaData.mWifiSignalStrengthLevel = NetworkUtil.getSignalStrengthLevel(mPolledNsaData.mWifiSignalStrength);

					// A noise override reuses mNSAData's value; a parse failure stores 0, which
					// marks noise unavailable below.
					if (mCliState != CliState.NOISE_OVERRIDE) {
						try {
							mPolledNsaData.mWifiNoise = Integer.parseInt(mWifiManager.getNoise());
						} catch (NumberFormatException e) {
							Log.e(TAG, "Error when parsing Noise", e);
							mPolledNsaData.mWifiNoise = 0;
						}
					} else {
						mPolledNsaData.mWifiNoise = mNSAData.mWifiNoise;
					}

					// Zero noise counts as unavailable, so SNR and channel-quality fields keep
					// whatever initialize left in them.
					if (mPolledNsaData.mWifiNoise == 0) {
						mPolledNsaData.mWifiIsNoiseAvailable = false;
					} else {
						mPolledNsaData.mWifiIsNoiseAvailable = true;
						// SNR is RSSI minus noise; for example -60 minus -95 gives 35, which is
						// Average and marks channel quality as bad.
						mPolledNsaData.mWifiSnr = mPolledNsaData.mWifiRssi - mPolledNsaData.mWifiNoise;
						if(mPolledNsaData.mWifiSnr >= SNR_LEVEL_HIGH_THRESHOLD) {
							mPolledNsaData.mWifiSnrLevel = STRING_HIGH;
							mPolledNsaData.mIsBadWifiChannelQuality = false;
						}else if(mPolledNsaData.mWifiSnr >= SNR_LEVEL_LOW_THRESHOLD && mPolledNsaData.mWifiSnr < SNR_LEVEL_HIGH_THRESHOLD){
							mPolledNsaData.mWifiSnrLevel = STRING_AVERAGE;
							mPolledNsaData.mIsBadWifiChannelQuality = true;
						}else {
							mPolledNsaData.mWifiSnrLevel = STRING_LOW;
							mPolledNsaData.mIsBadWifiChannelQuality = true;
						}

						mPolledNsaData.mWifiChannelQuality = NetworkUtil.calcChannelQualityBucket(mPolledNsaData.mWifiSnr);
						mPolledNsaData.mWifiChannelQualityLevel = NetworkUtil.getChannelQualityMapping(mPolledNsaData.mWifiChannelQuality);
					}
				}
			}
		} else {
			// The unified error code is read from preferences only when there is no connection.
			mPolledNsaData.mWifiUnifiedErrorCode = prefs.getInt(
					"unified_error_code",
					DEFAULT_INT_VALUE);
		}

		// The error flags must be derived after the copy, because they are written into mNSAData,
		// which the clone replaces.
		copyPolledData();
		updateUnifiedErrorStatus();

		// Dashboard metrics use the just-published snapshot.
		if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
			if (sMinervaMetricsManager == null) {
				sMinervaMetricsManager = MinervaMetricsManager.getInstance(mContext);
			}

			// Set Wifi stats
			sMinervaMetricsManager.setWifiStats(mNSAData.mWifiRssiLevel, mNSAData.mWifiSnrLevel);

			// Set connection type
			if (mNSAData.mWifiBand != null) {
				// A known band means Wi-Fi data is complete enough, so updateData records the
				// app-count metric once.
				mShouldRecordAppCountMetric = true;
				sMinervaMetricsManager.setConnectionType(mNSAData.mConnectionType, mNSAData.mIsNetworkMetered, mNSAData.mWifiBand);
			}
		}
	}

	/**
	 * Thread safe coping of data from Polled to NSA
	 */
	private synchronized void copyPolledData(){
		try {
			// The whole snapshot is swapped in one step under the lock, and then the callback and
			// scan data are overlaid.
			mNSAData = (NsaData) mPolledNsaData.clone();
			copyNetmonData();
			copyScanResults();
		}
		catch (CloneNotSupportedException e) {
			Log.e(TAG, "Error cloning PolledData to NsaData");
		}
	}

	/**
	 * Thread safe coping of data from Netmonitor to NSA
	 */
	private synchronized void copyNetmonData(){
		// Runs under the model's lock, as copyPolledData and the debug handlers do, so
		// callback-thread updates do not interleave with the snapshot swap.
		mNSAData.mInternetConnectionStatus = mNetMonNSAData.mInternetConnectionStatus;
		mNSAData.mState = mNetMonNSAData.mState;
	}

	private synchronized void copyScanResults(){

		// Frequency is read from the current connection info; band and channel are then read back
		// from the scan data.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
			mScanResultsNsaData.mFrequency = connectionInfo.getFrequency();

			NetworkUtil.setBandAndChannel(mConnectionType, mScanResultsNsaData);
		}
		else{
			Log.e(TAG,"Error in copyScanResults " + Build.VERSION.SDK_INT + " is less than 21");
		}

		// Below API 21 the scan data is not refreshed, so the previous band and channel are
		// published again.
		mNSAData.mWifiBand = mScanResultsNsaData.mBand;
		mNSAData.mWifiChannel = mScanResultsNsaData.mChannel;
	}

	/**
	 * Converts the unified error code into the bad password and prolonged disconnect flags
	 */
	protected void updateUnifiedErrorStatus() {

		// Both flags are reset first, so a code of -1 or any unlisted value leaves both false.
		mNSAData.mWifiIsBadPassword = false;
		mNSAData.mWifiIsProlongedDisconnect = false;
		
		if(mNSAData.mWifiUnifiedErrorCode == BAD_PASSWORD_ERROR_CODE) {
			mNSAData.mWifiIsBadPassword = true;
		} else if((mNSAData.mWifiUnifiedErrorCode == SHORT_PROLONGED_DISCONNECT_ERROR_CODE) ||
				  (mNSAData.mWifiUnifiedErrorCode == LONG_PROLONGED_DISCONNECT_ERROR_CODE)) {
			mNSAData.mWifiIsProlongedDisconnect = true;
		}
		return;
   }


	/**
	 * Samples the status, status includes the current
	 * state of data and network
	 */
	@Override
	protected void updateData(){	

		// Lazy first-cycle setup; the flag is set only at the end of initialize.
		if(!mIsInitialized){
			initialize();
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			// Periodically force an update of internet status to check for "false positives" or "false negatives".

			if (updateCount++ > NETWORK_UPDATE_INTERVAL){
				final Network network = mConnectivityManager.getActiveNetwork();
				if (network != null){
					mConnectivityManager.reportNetworkConnectivity(network,false);
				}
				updateCount = 0;
			}

		}
		else{
			// Below API 28 the receiver created in netMonRegister is used to request a fresh
			// status every cycle.
			mNetMonReceiver.requestNetMonConnectivityCheck(getController().getContext());
		}

		updatePolledData();
		if (!mStartMetricsAdded){
			// Retried every cycle until addMetrics reports that it recorded.
			mStartMetricsAdded = addMetrics(Config.NSA_START_METRICS);
		}

		// Returns whether the recommendation-relevant state changed; that result gates
		// notifyRecommendationListeners.
		this.hasNetworkStateChanged = mRecommendationUtil.updateAndNotifyCurrentNetworkState(mNSAData);

		if (sMinervaMetricsManager == null) {
			sMinervaMetricsManager = MinervaMetricsManager.getInstance(mContext);
		}

		sMinervaMetricsManager.setRecommendationState(MinervaMetricsManager.getCurrentMinervaState(mNSAData));

		// Records at most once per poll in which a band was seen, then clears the flag.
		if (mShouldRecordAppCountMetric) {
			sMinervaMetricsManager.recordAppCountMetric(MinervaMetricsManager.getCurrentMinervaState(mNSAData));
			mShouldRecordAppCountMetric = false;
		}
	}

	@Override
	public void monitorDestroyed(){
		super.monitorDestroyed();
		// On Wi-Fi without a known channel this records nothing.
		addMetrics(Config.NSA_END_METRICS);
		mIsCaptivePortalNotAuthenticated = false;
		// On API 28 and later with a registered callback, the callback is removed; otherwise the
		// broadcast receiver is unregistered.
		if(networkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			mConnectivityManager.unregisterNetworkCallback(networkCallback);
		}
		else
			getController().getContext().unregisterReceiver(mNetMonReceiver);

	}

	
	@Override
	protected void notifyListeners(){
		// Network and internet-status updates go out every cycle; recommendation updates only when
		// the state changed.
		notifyNetworkUpdateListeners();
		notifyInternetStatusListeners();
		// Updates the stored status when it changes, and on every cycle while on a captive portal.
		if(mPreviousInternetStatus != mNSAData.mInternetConnectionStatus || mNSAData.mIsConnectedToCaptivePortal) {
			mPreviousInternetStatus = mNSAData.mInternetConnectionStatus;
		}
		if(hasNetworkStateChanged){
			notifyRecommendationListeners();
		}
	}

	/**
	 * Notifies the listeners that an update has occurred
	 */
	protected void notifyNetworkUpdateListeners(){

		// Every listener receives the same mNSAData instance.
		for (final OnNsaUpdateListener listener : mNsaListeners){
			listener.onNetworkConnectionUpdate(
					mNSAData);
		}
	}

	protected void notifyRecommendationListeners() {
		for(final OnNsaUpdateListener listener : mNsaListeners){
			listener.onRecommendationUpdate(mNSAData, mRecommendationUtil);
		}
	}

	protected void notifyInternetStatusListeners() {
		for(final OnNsaUpdateListener listener : mNsaListeners){
			listener.onInternetStatusUpdate(mNSAData);
		}
	}

	/**
	 * Stores the unified error code in the model
	 * @param code
	 */
	public void setUnifiedErrorCode(int code){
		// Preference changes can arrive before initialize creates the snapshot; they are dropped
		// in that case.
		if(mNSAData != null) { //NPE defense.
			mNSAData.mWifiUnifiedErrorCode = code;
		}
	}

	public void onLocalSpeedTestRunning(boolean isRunning){
		if(mNSAData != null) { //NPE Defense
			mNSAData.isLocalSpeedtestRunning = isRunning;
		}
	}
	/**
	 * Stored in mNSAData; updatePolledData carries it into each new snapshot.
	 */
	public void onSpeedTestError(boolean isSpeedTestError ){
		if(mNSAData == null) { //NPE Defense
			return;
		}
		if(isSpeedTestError){
			Log.d(TAG,"Speed test error received from SharedPref");
			mNSAData.mIsSpeedTestError = true;
		}else{
			mNSAData.mIsSpeedTestError = false;
		}
	}

	/**
	 * Provides push/pull interface for retrieving name of the active network interface
	 */
	public String getActiveInterfaceName(){
		// The active network is found by comparing the string forms of NetworkInfo objects; the
		// first match's link properties give the interface name, and no match yields null.
		NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
		if (activeNetwork == null) return null;
		for (Network network: mConnectivityManager.getAllNetworks()) {
			NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(network);
			if (networkInfo.toString().equals(activeNetwork.toString())) {
				return mConnectivityManager.getLinkProperties(network).getInterfaceName();
			}
		}
		return null;
	}


	/*
	Check if active network interface is an IPv6-only.
	Returns true if network interface only has an IPv6 address, excluding its loopback address
	and returns false if it has an IPv4 address or no address at all.
	 */
	public boolean isIpv6OnlyNetwork(){
		// No active interface counts as not IPv6-only.
		String ifName = getActiveInterfaceName();
		if (ifName == null) return false;

		boolean isIpv6OnlyNetwork = false;

		try{
			NetworkInterface networkInterface = NetworkInterface.getByName(ifName);
			if (networkInterface == null) return isIpv6OnlyNetwork;
			List<InetAddress> list = Collections.list(networkInterface.getInetAddresses());
			// Any non-loopback IPv4 address returns false at once; otherwise one non-loopback IPv6
			// address makes the result true. For example, an interface with only ::1 and a global
			// IPv6 address gives true.
			for ( InetAddress addr : list ){
				if (!addr.isLoopbackAddress()){
					if (addr instanceof Inet6Address){
						isIpv6OnlyNetwork = true;
					}else if (addr instanceof Inet4Address){
						return false;
					}
				}
			}
		} catch (SocketException e){
			// A socket error returns whatever was found before it, which is false unless an IPv6
			// address was already seen.
			Log.e(TAG, "SocketException occurred when trying to determine IP Address", e);
		}

		return isIpv6OnlyNetwork;

	}

	@Override
	protected int getSleepTime() {
		// Sleep time reported to the base monitor between cycles.
		return 1000;
	}

	@Override
	protected boolean initializeMonitorThread(){
		return true;
	}


}
