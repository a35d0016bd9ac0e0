/*
 * Collects network and app-usage state, reduces it to short codes and size buckets, and sends it
 * as Minerva metric events through one process-wide instance. Setter methods store connection
 * type, Wi-Fi signal levels, data-usage buckets, alert limit, monitoring status and recommendation
 * state in fields. Each record method copies the fields it needs into the shared MetricEvent,
 * sends it through recordMetric, and clears the one-shot fields it used. The event is dropped
 * after each send and rebuilt with its predefined attributes on the next record call.
 * getCurrentMinervaState is a static helper that turns an NsaData network state into one of the
 * short state codes.
 */
package com.amazon.ssmsys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;
import com.amazon.ssmsys.basemvc.SpeedTestButtonClickData;
import com.amazon.ssmsys.build.BuildFactory;
import com.amazon.ssmsys.networksystemadvisor.NsaData;

import java.util.ConcurrentModificationException;

public class MinervaMetricsManager {
    private static final String TAG = "SystemStatusMonitorSys_" + MinervaMetricsManager.class.getSimpleName();

    /**
     * Static so that stopMinervaClient can shut it down without an instance. It stays null if the
     * builder in the constructor throws, and recordMetric then logs and drops each event.
     */
    private static AmazonMinerva mMinervaClient;

    // Minerva metrics group ID
    private static final String MINERVA_METRIC_GROUP_ID = "s8wgcbqe";
    // Minerva metric schema ID
    private static final String MINERVA_METRIC_SCHEMA_ID = "3aiw/2/02330400";
    // Minerva metric region
    private static final String MINERVA_METRIC_REGION = "us-east-1";
    // Minerva metric sampling rate
    private static final int SAMPLING_RATE_100 = 100;

    private static final String PERIOD_DELIMITER = "\\.";
    private static final String SPACE_DELIMITER = " ";
    /**
     * Bucket labels sent as metric values. Each usage or limit value is reported as the highest
     * label whose matching threshold it reaches, so exact usage figures are not sent.
     */
    private static final String DATA_BUCKET_0 = "0";
    private static final String DATA_BUCKET_5 = "5";
    private static final String DATA_BUCKET_10 = "10";
    private static final String DATA_BUCKET_15 = "15";
    private static final String DATA_BUCKET_25 = "25";
    private static final String DATA_BUCKET_50 = "50";
    private static final String DATA_BUCKET_100 = "100";
    private static final String DATA_BUCKET_200 = "200";
    private static final String DATA_BUCKET_400 = "400";
    /**
     * Lower bounds for the buckets of the same number, compared against GB values from
     * convertDataToGB and against the parsed alert limit. Bucket 0 has no threshold and catches
     * everything below the smallest bound that applies.
     */
    private static final Double DATA_THRESHOLD_5 = 5.0;
    private static final Double DATA_THRESHOLD_10 = 10.0;
    private static final Double DATA_THRESHOLD_15 = 15.0;
    private static final Double DATA_THRESHOLD_25 = 25.0;
    private static final Double DATA_THRESHOLD_50 = 50.0;
    private static final Double DATA_THRESHOLD_100 = 100.0;
    private static final Double DATA_THRESHOLD_200 = 200.0;
    private static final Double DATA_THRESHOLD_400 = 400.0;

    //metric values
    private static final String CONNECTION_TYPE = "ConnectionType";
    /**
     * Generic field names whose meaning depends on the operation. For app opens, metadata1 and
     * metadata2 are the RSSI and SNR levels. For speed test clicks, metadata1 is the local-test
     * flag, metadata3 the average speed and metadata4 the local throughput. For data usage,
     * metadata1 to metadata3 are the daily, weekly and monthly buckets.
     */
    private static final String METADATA_1 = "metadata1";
    private static final String METADATA_2 = "metadata2";
    private static final String METADATA_3 = "metadata3";
    private static final String METADATA_4 = "metadata4";

    //app open count metric
    private static final String DEFAULT_DATA_USAGE_STRING = "0 B";
    private static final String APP_OPEN_COUNT_METRIC = "app_open_count";

    //fix button click metric
    private static final String FIX_BUTTON_CLICK_METRIC = "fix_button_click";

    //advanced button click metric
    private static final String ADVANCED_BUTTON_CLICK_METRIC = "advanced_button_click";

    //local speed test click metric
    private static final String SPEED_TEST_BUTTON_CLICK_METRIC = "speed_test_button_click";

    //configure button click metric
    private static final String CONFIGURE_BUTTON_CLICK_METRIC = "configure_button_click_count";

    //data monitoring metrics
    private static final String DATA_MONITORING_METRIC = "data_monitoring_metrics";

    //data usage metrics
    private static final String DATA_USAGE_METRIC = "data_usage_metrics";

    private static final String OPERATION = "operation";
    private static final String STATE = "State";
    private static final int DEFAULT_INT_VALUE = 0;
    private static final String DEFAULT_STRING_VALUE = "-";

    private static final String DISABLE_ABBR = "DIS";
    private static final String ENABLE_ABBR = "EN";

    private static MinervaMetricsManager mInstance = null;

    /**
     * A single event reused across record calls. recordMetric sets it to null after a send, and
     * each record method rebuilds it when null before adding fields.
     */
    private MetricEvent mMetricEvent = null;

    /**
     * Starts as the no-connection code, so isAppCountParametersReady only waits on the
     * recommendation state until setConnectionType runs.
     */
    private String mConnectionType = "NC";
    /**
     * Buckets from setDataUsageStats, cleared by recordDataUsageMetrics so each set is sent once.
     * The monthly bucket is a Double because it is added with addDouble.
     */
    private String mDailyUsageBucket = null;
    private String mWeeklyUsageBucket = null;
    private Double mMonthlyUsageBucket = null;
    private String mDataMonitoringStatus = null;
    /**
     * Set by setDataMonitoringAlert and cleared after recordDataMonitoringMetrics.
     */
    private String mDataAlertLimit = null;
    private String mRecommendationState = null;
    /**
     * HIGH, AVG or LOW codes, or null, from setWifiStats. Both are cleared after each app-open
     * record so stale levels are not reused.
     */
    private String mRssi = null;
    private String mSnr = null;
    private String mDidLocalSpeedTestRun = null;
    /**
     * Decides whether recordDataMonitoringMetrics attaches the alert limit.
     */
    private boolean mIsDataMonitoringEnabled = false;
    /**
     * One-shot flag. setAppOpenCount arms it and a completed pass through recordAppCountMetric
     * disarms it, so each arming yields at most one app-open event.
     */
    private boolean mIsRecordAppCountMetric = false;

    /**
     * Pending speed test click, sent by recordPendingMetrics when the object itself says a send is
     * due.
     */
    private SpeedTestButtonClickData mSpeedTestClickData = null;

    /**
     * Short state codes produced by getCurrentMinervaState. UNK is the result for any network
     * state that neither switch handles.
     */
    private static final String MINERVA_METRIC_NO_CONNECTION = "NO-CONN";
    private static final String MINERVA_METRIC_LOW_NETWORK_QUALITY = "LOW-Q";
    private static final String MINERVA_METRIC_AVERAGE_NETWORK_QUALITY = "AVG-Q";
    private static final String MINERVA_METRIC_NO_INTERNET = "NO-INT";
    private static final String MINERVA_METRIC_CAPTIVE_PORTAL = "CAP";
    private static final String MINERVA_METRIC_BAD_PASSWORD = "BAD-PWD";
    private static final String MINERVA_METRIC_SPEED_0 = "SP-0";
    private static final String MINERVA_METRIC_SPEED_2 = "SP-2";
    private static final String MINERVA_METRIC_SPEED_5 = "SP-5";
    private static final String MINERVA_METRIC_SPEED_10 = "SP-10";
    private static final String MINERVA_METRIC_SPEED_25 = "SP-25";
    private static final String MINERVA_METRIC_SPEED_2_INT_BOTTLENECK = "SP-2-INT-BN";
    private static final String MINERVA_METRIC_SPEED_5_INT_BOTTLENECK = "SP-5-INT-BN";
    private static final String MINERVA_METRIC_SPEED_10_INT_BOTTLENECK = "SP-10-INT-BN";
    private static final String MINERVA_METRIC_SPEED_ERROR = "SP-ERR";
    private static final String MINERVA_METRIC_PROLONGED_DISCONNECT = "PR-DIS";
    private static final String MINERVA_METRIC_NO_ISSUES = "NO-ISS";
    private static final String MINERVA_METRIC_SPEED_0_INT_BOTTLENECK = "SP-0-INT-BN";
    private static final String MINERVA_METRIC_UNKNOWN = "UNK";

    private static final String STRING_AVERAGE = "Average";
    private static final String STRING_AVERAGE_VALUE = "AVG";
    private static final String STRING_HIGH = "High";
    private static final String STRING_HIGH_VALUE = "HIGH";
    private static final String STRING_LOW = "Low";
    private static final String STRING_LOW_VALUE = "LOW";
    private static final String STRING_ENABLED = "Enabled";

    /**
     * Connection codes built by setConnectionType. METERED_SUFFIX is appended to any of them for
     * metered networks.
     */
    private static final String ETHERNET_ABBR = "Eth";
    private static final String TWO_GHZ_ABBR = "2G";
    private static final String FIVE_GHZ_ABBR = "5G";
    private static final String SIX_GHZ_ABBR = "6G";
    private static final String MOBILE = "Mob";
    private static final String MOBILE_DUN = "Mob-dun";
    private static final String VPN = "Vpn";
    private static final String WIMAX = "Wimax";
    private static final String DUMMY_STRING = "Dum";
    private static final String OTHER = "Other";
    private static final String METERED_SUFFIX = "-M";
    private static final String NO_CONNECTION_ABBR = "NC";

    /**
     * Band labels as passed to setConnectionType. Matching is exact and case-sensitive, so any
     * other label becomes Other.
     */
    private static final String TWO_GHZ_STRING = "2.4GHz";
    private static final String FIVE_GHZ_STRING = "5GHz";
    private static final String SIX_GHZ_STRING = "6GHz";

    /**
     * Builds the client first, then the initial event. A builder failure is only logged: the
     * client stays null while the manager still tracks state.
     */
    private MinervaMetricsManager(Context context){
        try
        {
            mMinervaClient =  AmazonMinervaClientBuilder
                    .standard(context)
                    .withRegion(MINERVA_METRIC_REGION)
                    .build();
            Log.i(TAG, "event=successfullyInitializedMinervaClient ");
        }
        catch(Exception e)
        {
            Log.e(TAG, "event=unableToInitializeMinervaClient" + e);
        }

        createMetricEvent();
    }
    /**
     * Synchronized so that concurrent first calls create one instance. The context is only used on
     * the call that builds it; later calls ignore it.
     */
    public static synchronized MinervaMetricsManager getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new MinervaMetricsManager(context);
        }

        return mInstance;
    }

    /**
     * Creates a fresh event with the fixed group, schema and a sampling rate of 100, and asks the
     * library to attach predefined device and build attributes. Record methods add their own
     * fields afterwards.
     */
    private void createMetricEvent()
    {
        mMetricEvent = new MetricEvent(MINERVA_METRIC_GROUP_ID, MINERVA_METRIC_SCHEMA_ID, SAMPLING_RATE_100);
        mMetricEvent.addPredefined(Predefined.DEVICE_TYPE);
        mMetricEvent.addPredefined(Predefined.PLATFORM);
        mMetricEvent.addPredefined(Predefined.SOFTWARE_VERSION);
        mMetricEvent.addPredefined(Predefined.OTA_GROUP_NAME);
        mMetricEvent.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
        mMetricEvent.addPredefined(Predefined.BUILD_TYPE);
        mMetricEvent.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
        mMetricEvent.addPredefined(Predefined.DEVICE_ID);
    }

    /**
     * Sends the current event and drops the reference so the next record method starts from a new
     * one. When the client is null, or the library throws ConcurrentModificationException, the
     * event is kept, so it still holds the fields added so far when the next record method adds to
     * it.
     */
    private void recordMetric()
    {
        try {
            if (mMinervaClient == null)
            {
                Log.e(TAG,"Minerva Metrics is not initialized to record metric");
                return;
            }
            Log.d(TAG, "mMetricsEvent: " + mMetricEvent.toString());
            mMinervaClient.record(mMetricEvent);
            mMetricEvent = null;
        }catch (ConcurrentModificationException e){
            Log.e(TAG, "exception in recordMetric", e);
        }
    }

    /**
     * Static and unsynchronized. It clears both the client and the singleton, so the next
     * getInstance builds a new manager and client. If the client is already null it does nothing,
     * leaving any existing instance in place.
     */
    public static void stopMinervaClient(){
        if(mMinervaClient != null){
            mMinervaClient.shutdown();
            mMinervaClient = null;
            mInstance = null;
            Log.i(TAG, "Minerva Client Stopped");
        }
    }

    /**
     * Arms the one-shot app-open flag. Nothing is sent until recordAppCountMetric runs with its
     * parameters ready.
     */
    public void setAppOpenCount(){
        mIsRecordAppCountMetric = true;
    }

    /**
     * Maps a ConnectivityManager type and a Wi-Fi band label to a short code. Example: TYPE_WIFI
     * with band "5GHz" and isMetered true gives "5G-M", while type -1 gives "NC" and ignores
     * isMetered. band is only read for Wi-Fi, where a null band throws NullPointerException.
     */
    public void setConnectionType(int type, boolean isMetered, String band){
        // -1 means no active network
        if(type == -1) {
            mConnectionType = NO_CONNECTION_ABBR;
        } else {
            if(type == ConnectivityManager.TYPE_ETHERNET) {
                mConnectionType = ETHERNET_ABBR;
            } else if(type == ConnectivityManager.TYPE_WIFI) {
                if(band.equals(TWO_GHZ_STRING)){
                    mConnectionType = TWO_GHZ_ABBR;
                } else if(band.equals(FIVE_GHZ_STRING)) {
                    mConnectionType = FIVE_GHZ_ABBR;
                } else if(band.equals(SIX_GHZ_STRING)) {
                    mConnectionType = SIX_GHZ_ABBR;
                } else {
                    mConnectionType = OTHER;
                }
            } else if(type == ConnectivityManager.TYPE_MOBILE) {
                mConnectionType = MOBILE;
            } else if(type == ConnectivityManager.TYPE_MOBILE_DUN) {
                mConnectionType = MOBILE_DUN;
            } else if(type == ConnectivityManager.TYPE_VPN) {
                mConnectionType = VPN;
            } else if(type == ConnectivityManager.TYPE_WIMAX) {
                mConnectionType = WIMAX;
            } else if(type == ConnectivityManager.TYPE_DUMMY) {
                mConnectionType = DUMMY_STRING;
            } else{
                mConnectionType = OTHER;
            }

            // Every branch above assigns a code, so the suffix is added for any metered type; for
            // example, Ethernet becomes "Eth-M".
            if(isMetered && (mConnectionType != null)) {
                mConnectionType+=  METERED_SUFFIX;
            }
        }
    }

    /**
     * Checks the two values every app-open event needs. The recommendation state arrives through
     * setRecommendationState and is null until then.
     */
    public boolean isAppCountParametersReady(){
        if(mConnectionType == null || mConnectionType.isEmpty()
                || mRecommendationState == null || mRecommendationState.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * Expects "<number> <unit>" separated by one space. Example: "2.5 GB" gives 2.5 through the
     * default branch, and "512 MB" gives 512 times Config.MB_MULTIPLE. A string without a space
     * returns 0.0. A non-numeric first part throws NumberFormatException from parseDouble, which
     * this method does not catch.
     */
    private Double convertDataToGB(String dataString){
        Double val_in_GB = 0.0;
        String[] data_item = dataString.split(" ");

        // Covers the missing-unit case: for example, "0" or an empty string comes back from split
        // as a single element.
        if(data_item == null || data_item.length < 2){
            return val_in_GB;
        }

        if(data_item[0] == null || data_item[1] == null){
            return val_in_GB;
        }

        Double unit_value = Double.parseDouble(data_item[0]);
        String unit = data_item[1];

        switch(unit){
            case "PB":
                val_in_GB = unit_value * Config.PB_MULTIPLE;
                break;
            case "TB":
                val_in_GB = unit_value * Config.TB_MULTIPLE;
                break;
            case "MB":
                val_in_GB = unit_value * Config.MB_MULTIPLE;
                break;
            case "KB":
                val_in_GB = unit_value * Config.KB_MULTIPLE;
                break;
            default:
                // GB and any other unit are taken as is
                val_in_GB = unit_value * 1.0;
                break;
        }
        return val_in_GB;
    }


    /**
     * Delocalizes the three strings, converts them to GB and stores a bucket for each. Example:
     * daily "12 GB" gives "10", weekly "30 GB" gives "25" and monthly "250 GB" gives 200.0. Values
     * below the lowest bound (5, 25 and 100 GB respectively) fall to bucket 0. Weekly has no 200
     * or 400 tiers, and monthly stops at 400.
     */
    public void setDataUsageStats(String mDailyData, String mWeeklyData, String mMonthlyData){
        Double dailyData = 0.0;
        Double weeklyData = 0.0;
        Double monthlyData = 0.0;

        // Runs before convertDataToGB, whose parseDouble accepts only Java's period-decimal number
        // form.
        mDailyData = Config.delocalizeStringVal(mDailyData);
        mWeeklyData = Config.delocalizeStringVal(mWeeklyData);
        mMonthlyData = Config.delocalizeStringVal(mMonthlyData);

        dailyData = convertDataToGB(mDailyData);
        weeklyData = convertDataToGB(mWeeklyData);
        monthlyData = convertDataToGB(mMonthlyData);

        if(dailyData >= DATA_THRESHOLD_15){
            mDailyUsageBucket = DATA_BUCKET_15;
        }else if(dailyData >= DATA_THRESHOLD_10 && dailyData < DATA_THRESHOLD_15){
            mDailyUsageBucket = DATA_BUCKET_10;
        }else if(dailyData >= DATA_THRESHOLD_5 && dailyData < DATA_THRESHOLD_10){
            mDailyUsageBucket = DATA_BUCKET_5;
        }else{
            mDailyUsageBucket = DATA_BUCKET_0;
        }

        if(weeklyData >= DATA_THRESHOLD_100){
            mWeeklyUsageBucket = DATA_BUCKET_100;
        }
        else if(weeklyData >= DATA_THRESHOLD_50 && weeklyData < DATA_THRESHOLD_100){
            mWeeklyUsageBucket = DATA_BUCKET_50;
        }else if(weeklyData >= DATA_THRESHOLD_25 && weeklyData < DATA_THRESHOLD_50){
            mWeeklyUsageBucket = DATA_BUCKET_25;
        }else{
            mWeeklyUsageBucket = DATA_BUCKET_0;
        }

        // The monthly bucket is stored by parsing the same labels, so the Double sent matches the
        // string buckets used elsewhere.
        try{
            if(monthlyData >= DATA_THRESHOLD_400){
                mMonthlyUsageBucket = Double.parseDouble(DATA_BUCKET_400);
            }else if(monthlyData >= DATA_THRESHOLD_200 && monthlyData < DATA_THRESHOLD_400){
                mMonthlyUsageBucket = Double.parseDouble(DATA_BUCKET_200);
            }else if(monthlyData >= DATA_THRESHOLD_100 && monthlyData < DATA_THRESHOLD_200){
                mMonthlyUsageBucket = Double.parseDouble(DATA_BUCKET_100);
            }else{
                mMonthlyUsageBucket = Double.parseDouble(DATA_BUCKET_0);
            }

        }catch(NumberFormatException e){
            Log.e(TAG, "Number Format Exception occurred: ", e);
            mMonthlyUsageBucket = Double.parseDouble("0");
        }
    }

    /**
     * Parses the alert limit and truncates it to an int before bucketing, so 199.9 becomes 199 and
     * falls in "100"; anything under 100 gives "0". A value that does not parse throws
     * NumberFormatException to the caller.
     */
    public void setDataMonitoringAlert(String mAlert){
        int alertValue;
        mAlert = Config.delocalizeStringVal(mAlert);

        Double convertedValue = Double.parseDouble(mAlert);
        alertValue = (int)convertedValue.doubleValue();

        // The int is compared with the Double thresholds by unboxing and widening.
        if(alertValue >= DATA_THRESHOLD_400){
            mDataAlertLimit = DATA_BUCKET_400;
        }else if(alertValue >= DATA_THRESHOLD_200 && alertValue < DATA_THRESHOLD_400){
            mDataAlertLimit = DATA_BUCKET_200;
        }else if(alertValue >= DATA_THRESHOLD_100 && alertValue < DATA_THRESHOLD_200){
            mDataAlertLimit = DATA_BUCKET_100;
        }else{
            mDataAlertLimit = DATA_BUCKET_0;
        }
    }

    /**
     * Stores the state and then flushes any pending speed test click. If that click carries no
     * state of its own, it is sent with the value just stored.
     */
    public void setRecommendationState(String mState){
        mRecommendationState = mState;
        recordPendingMetrics();
    }

    /**
     * Only stores the reference; nothing is sent until recordPendingMetrics runs.
     */
    public void updateSpeedTestData(SpeedTestButtonClickData obj) {
        mSpeedTestClickData = obj;
    }

    /**
     * The data object decides through shouldRecordSpeedTestClick whether a send is due, and
     * speedTestRecorded is called only after the send has been attempted.
     */
    public void recordPendingMetrics() {
        if (mSpeedTestClickData != null && mSpeedTestClickData.shouldRecordSpeedTestClick()) {
            recordSpeedTestButtonClickMetrics(mSpeedTestClickData.isRanLocalThroughput(), mSpeedTestClickData.getMetadata(),
                    mSpeedTestClickData.getLocalThroughput(), mSpeedTestClickData.getState());
            mSpeedTestClickData.speedTestRecorded();
        }
    }

    /**
     * Unrecognised labels become null, which recordAppCountMetric treats as absent.
     */
    public void setWifiStats(String mRssiValue, String mSnrValue){
        mRssi = setMetricsAbbrRssiSnr(mRssiValue);
        mSnr = setMetricsAbbrRssiSnr(mSnrValue);
    }

    /**
     * Translates the display labels High, Average and Low to HIGH, AVG and LOW. Any other text
     * returns null, and a null argument throws NullPointerException.
     */
    public String setMetricsAbbrRssiSnr(String constant){
        if(constant.equals(STRING_HIGH)){
            return STRING_HIGH_VALUE;
        } else if(constant.equals(STRING_AVERAGE)){
            return STRING_AVERAGE_VALUE;
        }else if(constant.equals(STRING_LOW)) {
            return STRING_LOW_VALUE;
        }

        return null;
    }

    /**
     * Any status other than exactly "Enabled", including a different letter case, counts as
     * disabled. A null status throws NullPointerException.
     */
    public void setDataMonitoringStatus(String status){
        if(status.equals(STRING_ENABLED)) {
            mDataMonitoringStatus = ENABLE_ABBR;
            mIsDataMonitoringEnabled = true;
        }
        else{
            mDataMonitoringStatus = DISABLE_ABBR;
            mIsDataMonitoringEnabled = false;
        }
    }

    /**
     * Sends only when setAppOpenCount has armed the flag and both the connection and the
     * recommendation state are set. Otherwise the call does nothing and the flag stays armed for a
     * later call. eventName is sent as the state in place of the stored recommendation state.
     */
    public void recordAppCountMetric(String eventName){
        if(mIsRecordAppCountMetric && isAppCountParametersReady()) {
            if (mMetricEvent == null) {
                Log.d(TAG, "mMetricEvent is null in recordAppCountMetric");
                createMetricEvent();
            }
            Log.i(TAG, "recordAppCountMetric " + mMinervaClient);
            mMetricEvent.addString(OPERATION, APP_OPEN_COUNT_METRIC);
            mMetricEvent.addString(CONNECTION_TYPE, mConnectionType);
            mMetricEvent.addString(STATE, eventName);

            // Signal metadata is only added when connected over something other than Ethernet.
            if (!mConnectionType.contains(ETHERNET_ABBR) && !mConnectionType.contains(NO_CONNECTION_ABBR)) {
                if (mRssi != null && !mRssi.isEmpty()) {
                    mMetricEvent.addString(METADATA_1, mRssi);
                }
                if (mSnr != null && !mSnr.isEmpty()) {
                    mMetricEvent.addString(METADATA_2, mSnr);
                }
            }
            recordMetric();
            // The signal levels and the flag are reset after the send, so the next app-open event
            // needs fresh setWifiStats and setAppOpenCount calls.
            mRssi = null;
            mSnr = null;
            mIsRecordAppCountMetric = false;
        }
    }

    /**
     * Uses the stored recommendation state, which is still null if setRecommendationState has not
     * run.
     */
    public void recordFixButtonClickMetric(){
        if(mMetricEvent == null){
            Log.d(TAG, "mMetricEvent is null in recordFixButtonClickMetric");
            createMetricEvent();
        }
        Log.i(TAG, "recordFixButtonClickMetric");
        mMetricEvent.addString(OPERATION, FIX_BUTTON_CLICK_METRIC);
        mMetricEvent.addString(CONNECTION_TYPE, mConnectionType);
        mMetricEvent.addString(STATE, mRecommendationState);

        recordMetric();
    }

    /**
     * Same field layout as the fix button event; only the operation value differs.
     */
    public void recordAdvancedButtonClickMetric(){
        if(mMetricEvent == null){
            Log.d(TAG, "mMetricEvent is null in recordAppCountMetric");
            createMetricEvent();
        }
        Log.i(TAG, "recordAdvancedButtonClickMetric");
        mMetricEvent.addString(OPERATION, ADVANCED_BUTTON_CLICK_METRIC);
        mMetricEvent.addString(CONNECTION_TYPE, mConnectionType);
        mMetricEvent.addString(STATE, mRecommendationState);

        recordMetric();
    }

    /**
     * The mRecommendationState parameter shadows the field, and a null argument falls back to the
     * stored field. Example: a local run at 40.0 with average 25.5 gives metadata1 "1", metadata4
     * 40.0 and metadata3 25.5. Without a local run, metadata1 is "0" and metadata4 is left out.
     */
    public void recordSpeedTestButtonClickMetrics(boolean isRanLocalThroughput, Float averageSpeed, float localThroughput,
                                                  String mRecommendationState) {
        if (mMetricEvent == null) {
            Log.d(TAG, "mMetricEvent is null in recordAppCountMetric");
            createMetricEvent();
        }
        mMetricEvent.addString(OPERATION, SPEED_TEST_BUTTON_CLICK_METRIC);
        mMetricEvent.addString(CONNECTION_TYPE, mConnectionType);
        mMetricEvent.addString(STATE, (mRecommendationState == null ? this.mRecommendationState : mRecommendationState));

        if (isRanLocalThroughput) {
            mDidLocalSpeedTestRun = "1";
            mMetricEvent.addDouble(METADATA_4, localThroughput);
        } else {
            mDidLocalSpeedTestRun = "0";
        }
        mMetricEvent.addString(METADATA_1, mDidLocalSpeedTestRun);
        if (averageSpeed != null) {
            mMetricEvent.addDouble(METADATA_3, averageSpeed);
        }
        recordMetric();
        // Cleared after the send, so this field only holds a value during the call.
        mDidLocalSpeedTestRun = null;
    }

    /**
     * Sends the data monitoring status as the state, which is null unless setDataMonitoringStatus
     * has run.
     */
    public void recordConfigureButtonClickMetrics(){
        if(mMetricEvent == null){
            Log.d(TAG, "mMetricEvent is null in recordAppCountMetric");
            createMetricEvent();
        }
        Log.i(TAG, "recordConfigureButtonClickMetrics");
        mMetricEvent.addString(OPERATION, CONFIGURE_BUTTON_CLICK_METRIC);
        mMetricEvent.addString(CONNECTION_TYPE, mConnectionType);
        mMetricEvent.addString(STATE, mDataMonitoringStatus);

        recordMetric();
    }

    /**
     * The alert limit is attached only while monitoring is enabled, and it is cleared after the
     * send either way. A new setDataMonitoringAlert call is therefore needed before a later event
     * carries it.
     */
    public void recordDataMonitoringMetrics(){
        if(mMetricEvent == null){
            Log.d(TAG, "mMetricEvent is null in recordAppCountMetric");
            createMetricEvent();
        }
        Log.i(TAG, "recordDataMonitoringMetrics");
        mMetricEvent.addString(OPERATION, DATA_MONITORING_METRIC);
        mMetricEvent.addString(CONNECTION_TYPE, mConnectionType);
        mMetricEvent.addString(STATE, mDataMonitoringStatus);

        if(mIsDataMonitoringEnabled == true) {
            mMetricEvent.addString(METADATA_1, mDataAlertLimit);
        }

        recordMetric();
        mDataAlertLimit = null;
    }

    /**
     * Sends the three buckets from setDataUsageStats and then clears them. Calling this again
     * without a new setDataUsageStats passes null values to the event.
     */
    public void recordDataUsageMetrics(){
        if(mMetricEvent == null){
            Log.d(TAG, "mMetricEvent is null in recordAppCountMetric");
            createMetricEvent();
        }
        Log.i(TAG, "recordDataUsageMetrics");
        mMetricEvent.addString(OPERATION, DATA_USAGE_METRIC);
        mMetricEvent.addString(CONNECTION_TYPE, mConnectionType);
        mMetricEvent.addString(METADATA_1, mDailyUsageBucket);
        mMetricEvent.addString(METADATA_2, mWeeklyUsageBucket);
        mMetricEvent.addDouble(METADATA_3, mMonthlyUsageBucket);

        recordMetric();
        mDailyUsageBucket = null;
        mWeeklyUsageBucket = null;
        mMonthlyUsageBucket = null;
    }

    /**
     * Maps the network state to a short code in two passes: speed and general states always, then
     * connection states only when BuildFactory reports its dashboard flag. Example: NO_CONNECTION
     * gives "NO-CONN" with the flag on but stays "UNK" with it off, while SPEED_SUPPORT_1080P
     * gives "SP-10" either way. A null BuildFactory instance counts as the flag being off.
     */
    public static String getCurrentMinervaState(NsaData data) {
        String status = MINERVA_METRIC_UNKNOWN;
        BuildFactory buildFactory = BuildFactory.getInstance();
        boolean lumaAppConfig = (buildFactory != null)? buildFactory.isLumaAppDashboardEnabled() : false;

        // speed and general states; anything else stays unknown
        switch (data.mCurrentNetworkState) {
            case NO_ISSUES_DETECTED:
                status = MINERVA_METRIC_NO_ISSUES;
                break;
            case SPEED_TEST_ERROR:
                status = MINERVA_METRIC_SPEED_ERROR;
                break;
            case SPEED_SUPPORT_720P:
                status = MINERVA_METRIC_SPEED_5;
                break;
            case SPEED_SUPPORT_1080P:
                status = MINERVA_METRIC_SPEED_10;
                break;
            case SPEED_SUPPORT_4K:
                status = MINERVA_METRIC_SPEED_25;
                break;
            case LOW_SPEED:
                status = MINERVA_METRIC_SPEED_0;
                break;
            case SPEED_SUPPORT_720P_INTERNET_BOTTLENECK:
                status = MINERVA_METRIC_SPEED_5_INT_BOTTLENECK;
                break;
            case SPEED_SUPPORT_1080P_INTERNET_BOTTLENECK:
                status = MINERVA_METRIC_SPEED_10_INT_BOTTLENECK;
                break;
            case LOW_SPEED_INTERNET_BOTTLENECK:
                status = MINERVA_METRIC_SPEED_0_INT_BOTTLENECK;
                break;
        }
        // Additional connection states when the Luma app dashboard is enabled
        if(lumaAppConfig) {
            switch (data.mCurrentNetworkState) {
                case NO_CONNECTION:
                    status = MINERVA_METRIC_NO_CONNECTION;
                    break;
                case PROLONGED_DISCONNECT:
                    status = MINERVA_METRIC_PROLONGED_DISCONNECT;
                    break;
                case LOW_WIFI_CONNECTION:
                    status = MINERVA_METRIC_LOW_NETWORK_QUALITY;
                    break;
                case AVERAGE_WIFI_CONNECTION:
                    status = MINERVA_METRIC_AVERAGE_NETWORK_QUALITY;
                    break;
                case NO_INTERNET_ACCESS:
                    status = MINERVA_METRIC_NO_INTERNET;
                    break;
                case CAPTIVE_PORTAL_DETECTED:
                    status = MINERVA_METRIC_CAPTIVE_PORTAL;
                    break;
                case BAD_PASSWORD:
                    status = MINERVA_METRIC_BAD_PASSWORD;
                    break;
            }
        }
        return status;
    }
}
