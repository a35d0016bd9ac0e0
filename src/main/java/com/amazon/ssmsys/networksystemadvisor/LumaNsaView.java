/*
 * Drives the network status screen: it receives NsaData through the OnNsaUpdateListener callbacks
 * and sets the text and visibility of the connection, internet, speed-test and recommendation
 * widgets found under one parent layout. A speed-test button runs a SpeedTest and, after a slow
 * Wi-Fi result, a LocalThroughput task. Results go to SharedPrefManager, to metrics and to the
 * ssmsys_preferences file, and setThroughputView shows them with a one-hour staleness warning. The
 * fix, speed-test and advanced buttons get their click listeners only in onRecommendationUpdate,
 * after its background task ends, so they act on that update's data. Shared fields such as
 * mIsSpeedTestCompleted, mIsNetworkBounceInProgress and mPreferences link the callbacks, and one
 * focus listener speaks accessibility text for each overlay.
 */
package com.amazon.ssmsys.networksystemadvisor;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.amazon.android.service.AmazonWifiManager;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.ssmsys.Config;
import com.amazon.ssmsys.MinervaMetricsManager;
import com.amazon.ssmsys.NsaAdvancedActivity;
import com.amazon.ssmsys.R;
import com.amazon.ssmsys.SharedPrefManager;
import com.amazon.ssmsys.basemvc.BaseView;
import com.amazon.ssmsys.basemvc.ObjectCallback;
import com.amazon.ssmsys.basemvc.SpeedTestButtonClickData;
import com.amazon.ssmsys.build.BuildFactory;
import com.amazon.ssmsys.networksystemadvisor.accessibility.AccessibilityOverlay;
import com.amazon.ssmsys.networksystemadvisor.accessibility.AccessibilityUtil;
import com.amazon.ssmsys.networksystemadvisor.repository.LocalThroughput;
import com.amazon.ssmsys.networksystemadvisor.utils.NetworkUtil;
import com.amazon.ssmsys.networksystemadvisor.utils.RecommendationUtil;
import com.amazon.ssmsys.networksystemadvisor.utils.ViewUtil;
import com.amazon.ssmsys.speedtest.SpeedTest;
import com.amazon.ssmsys.speedtest.SpeedTestCallback;
import com.amazon.ssmsys.speedtest.SpeedTestResult;
import com.amazon.ssmsys.utils.IconText;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * One instance wraps the views under the parent's lnl_network_luma layout. The views are kept in
 * final fields and used without null checks, so the parent must already contain every id looked up
 * in the constructor. The host drives the instance through the listener callbacks and the public
 * hooks onResume, onDestroy, abortSpeedTest and the shared-preference register and unregister
 * pair.
 */
public class LumaNsaView extends BaseView implements OnNsaUpdateListener {

    /**
     * The log tag is a fixed prefix plus the simple class name, so every message from this class
     * can be filtered together.
     */
    private static final String TAG = "SystemStatusMonitorSys_" + LumaNsaView.class.getSimpleName();
    private static final BuildFactory BUILD_FACTORY = BuildFactory.getInstance();

    // Intent actions
    private static final String CAPTIVE_PORTAL_INTENT_ACTION = "android.net.wifi.CAPTIVE_PORTAL_CONNECTED";
    private static final String INTENT_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Used by the fix button: the action and the networkId extra open the reconnect screen for a
     * bad password. The meta-data boolean is read in updateNetworkLayoutVisibility and decides
     * whether a bad password shows the fix button at all.
     */
    private static final String SETTINGS_INTENT_ACTION_ON_RECONNECT_BUTTON_CLICK = "com.amazon.device.settings.action.NSA_RECONNECT";
    private static final String SETTINGS_ACTION_NETID_EXTRA = "networkId";
    private static final String SETTINGS_METADATA_FOR_RECONNECT_CHANGES = "com.amazon.device.FEATURE_NSA_RECONNECT";
    /**
     * The only commands testApiTriggerSpeedTest accepts; any other string is just logged.
     */
    private static final String SPEED_TEST_START_CLI_ACTION = "start";
    private static final String SPEED_TEST_STOP_CLI_ACTION = "stop";

    // Test system properties
    private static final String GLOBAL_SPEED_TEST_PROP = "getprop test.lumaapp.globalspeed";
    /**
     * These property queries go to NetworkUtil.getSystemProperty. In setThroughputView, a
     * non-empty global-speed value that parses as a float replaces the measured speed, and a
     * non-empty timestamp value replaces the stored timestamp string.
     */
    private static final String LOCAL_SPEED_TEST_PROP = "getprop test.lumaapp.localspeed";
    private static final String SPEED_TIMESTAMP_TEST_PROP = "getprop test.lumaapp.speed.timestamp";
    private static final String TEAM_NAME = "WifiConnectivity";

    // Unified error codes for which the fix button is shown
    private static final int BAD_PASSWORD_ERROR_CODE = 2;
    /**
     * Compared against SharedPrefManager.getUnifiedErrorCode in getState. Any of these three codes
     * while offline makes the fix button the expected accessibility focus; every other code leaves
     * the default.
     */
    private static final int SHORT_PROLONGED_DISCONNECT_ERROR_CODE = 3;
    private static final int LONG_PROLONGED_DISCONNECT_ERROR_CODE = 4;

    private static final String REBOOT_HIT_TYPE = "RebootClickAction";
    private static final String RECONNECT_HIT_TYPE = "ReconnectClickAction";

    // Scrolling animation for network stats
    private static final int SCROLLING_DURATION = 5000;
    /**
     * Timing in milliseconds for scrolling(). A row at position pos starts after 5000*pos +
     * 1000*(pos+1), so positions 0, 1 and 2 start at 1000, 7000 and 13000 ms, and each then slides
     * for 5000 ms. The snap-back animator lasts 1 ms, waits 1000 ms and, with a repeat count of 1,
     * plays twice.
     */
    private static final int SCROLLING_REPEAT_COUNT = 1;
    private static final int SCROLLING_INITIAL_DELAY = 1000;
    private static final int SCROLLING_STOP_DELAY = 1;
    private static final String SCROLL_PROP = "scrollX";

    // Minerva metrics
    private static final String MINERVA_METRIC_GROUP_ID = "MINERVA_GROUP_ID_PLACEHOLDER";

    private static final String MINERVA_METRIC_SCHEMA_ID = "MINERVA_SCHEMA_ID_PLACEHOLDER";

    private static final String MINERVA_METRIC_REGION = "us-east-1";

    // Speed test default variables
    private static final String SPEED_TEST_URL = "https://throughput-probe.example";
    /**
     * formatSpeedTestVal uses this String.format pattern, which follows the default locale, so 7.5
     * becomes "7.50" or "7,50" depending on the device language.
     */
    private static final String FLOAT_FORMAT_TWO_UNITS = "%.02f";
    private static final String DECIMAL_FORMAT_TWO_UNITS = "#.00";
    /**
     * Labels sent with speed-test metrics: STOP for user or page-exit stops, FAIL for errors, and
     * ABORT when the consent dialog is declined. In recordSpeedTestMetrics, a null label marks a
     * completed test instead.
     */
    private static final String STRING_FAIL = "FAIL";
    private static final String STRING_STOP = "STOP";
    private static final String STRING_ABORT = "ABORT";
    /**
     * The age at which a stored speed result counts as stale in setThroughputView. 3,600,000 ms is
     * exactly one hour, and the comparison is inclusive.
     */
    private static final int ONE_HOUR_IN_MS = 3600000;
    private static final String STRING_LAYER_2 = "L2";
    private static final String STRING_LAYER_3 = "L3";
    private static final String STRING_LAYER_4 = "L4";
    /**
     * Passed in this order to the SpeedTest constructor, whose own code sets their units and
     * meaning.
     */
    private static final int MAX_DURATION = 20;
    private static final int MAX_PARALLEL_CONNECTIONS = 10;
    private static final boolean RUN_UPLOAD_THROUGHPUT_TEST = true;
    private static final boolean RUN_LATENCY_TEST = true;
    private static final boolean RUN_DOWNLOAD_THROUGHPUT_TEST = true;
    private static final int TCP_SLOW_START_DELAY = 4;

    private static final String SPACE_DELIMITER = " ";

    // The hosting activity context.
    private Context mContext;
    private boolean isIpv6OnlyNetwork;

    private MetricEvent mMetricEvent = null;

    /**
     * Static, so every instance shares one metrics manager. The constructor fetches it only when
     * isLumaAppDashboardEnabled is true, and each metrics path fetches it lazily when it is still
     * null.
     */
    private static MinervaMetricsManager sMinervaMetricsManager;

    private final TextView mSsidTextView;
    private final TextView mChannelTextView;
    private final TextView mChannelLabelTextView;
    private ImageView mNetworkSpeedWarningSign;
    private final ImageView mNetworkSpeedWarningSignRec;
    private final LinearLayout mNetworkStatusLayout;
    private final LinearLayout mRecommendationLayout;
    private final TextView mRecommendationsTextView;
    private final ScrollView mRecommendationTextLayout;
    private final LinearLayout mRecommendationTextLinearLayout;

    private final ImageView mWifiConnectionIcon;
    private final ImageView mEthernetConnectionIcon;
    private final TextView mConnectionHealthTextView;
    private final TextView mInternetHealthTextView;
    private final ImageView mInternetIcon;
    private final Button mFixButton;
    private final Button mNetworkThroughputButton;

    // Others
    private final LinearLayout mLinearLayout;
    /**
     * onResume switches this region's descendant focusability: after-descendants when
     * accessibility is on, block-descendants when it is off.
     */
    private final LinearLayout mUnfocusableRegion;
    private final LinearLayout mTitleHeader;
    private final TextView mSignalStrengthTextView;
    private final LinearLayout mInternetConnectionLayout;
    private final TableLayout mNetworkSpeedLayout;
    private final View mSeparator;
    private final Button mAdvancedButton;
    private final Resources mRes;
    private final TextView mNetworkSpeedScrolling;

    // Network connection values.
    private Boolean mConnectionStatus;
    /**
     * Computed once in the constructor and never refreshed, so turning on a screen reader later
     * does not change focus handling for this instance.
     */
    private boolean mIsAccessibilityEnabled = false;

    // Class util objects.
    private IconText mIconText;
    /**
     * Handle on the ssmsys_preferences file, set in the constructor and re-fetched by several
     * methods. Keys used here: global_throughput_float, local_throughput_float, time_stamp,
     * previous_ssid, is_stale_speed_test, speed_test_error, speed_test_accepted and
     * is_previous_network_metered.
     */
    private SharedPreferences mPreferences = null;
    private SharedPreferences.Editor mPreferencesEditor = null;
    private AmazonWifiManager mWifiManager;
    private PackageManager mPackageManager;
    private ApplicationInfo mApplicationInfo;
    private Handler mHandler;
    private AccessibilityManager mAccessibilityManager;
    private SpeedTest mSpeedTest;


    // Local speed test io values
    private AsyncTask<AmazonWifiManager, Integer, Float> mLocalTPUTAsyncTask;
    /**
     * The last local result. It is reset to 0 on any speed-test error, and a null result from the
     * local task is also stored as 0.
     */
    private float mLocalThroughput;
    /**
     * True once a local task has delivered a result; cleared by onSpeedTestError. It is sent with
     * every speed-test metric.
     */
    private boolean mRanLocalThroughput = false;
    /**
     * Gate for mSpeedMeasurementListener. It is false from a speed-test button press until the
     * test completes or fails, and after the IPv6-only branch of setThroughputView. While it is
     * false, preference changes do not repaint the speed rows.
     */
    private boolean mIsSpeedTestCompleted = false;
    private float mGlobalThroughput;
    /**
     * Set by the captive-portal fix. While it is true, onNetworkConnectionUpdate skips the layout
     * refresh so the loading dots stay up, and the recommendation task skips recomputing. The
     * first update with a connection type other than TYPE_NONE clears it.
     */
    private boolean mIsNetworkBounceInProgress = false;
    /**
     * Only the first accessibility focus query computes state from live connectivity; later
     * queries read the buttons' visibility.
     */
    private boolean mIsFirstLoadUp = true;

    private RelativeLayout mLoadingDotsLayout;
    private RelativeLayout mRelativeLayout;
    private View mDotView;
    /**
     * The three dot views and their animators, filled in the constructor; the animators run
     * together through mAnimatorSet.
     */
    private List<View> mDots = new ArrayList<>();
    private List<Animator> mDotAnimators = new ArrayList<>();
    private AnimatorSet mAnimatorSet;
    /**
     * Posted by the captive-portal fix to start the dot animation and show the dots; removed again
     * when the network returns.
     */
    private Runnable mLoadSceneRunnable;

    // Speed test views
    private final ImageView mNetworkThroughputIcon;
    private final TextView mNetworkThroughputIsp;
    private final TextView mNetworkThroughputIspVal;
    private final TextView mNetworkThroughputIspTimestamp;
    private final TextView mNetworkThroughputIspTimestampVal;
    private final HorizontalScrollView mHscrollerTime;
    private final HorizontalScrollView mHscrollerIsp;
    private final HorizontalScrollView mHscrollerNds;
    private final HorizontalScrollView mHscrollerTitle;
    /**
     * The rows that startScrolling scrolls, in the order title, nds, isp, time. Index 0 is skipped
     * until an SSID has been shown, so the order of this list decides which rows scroll and in
     * what sequence.
     */
    private List<View> mNetworkSpeedTexts = new ArrayList<>();
    /**
     * Filled lazily by getAccessibilityList.
     */
    private final List<AccessibilityOverlay> mAccessibilityOverlayList = new ArrayList<>();
    private final ProgressBar mProgressBar;

    /**
     * True once updateBand has started scrolling with the title row. A DISCONNECTED update clears
     * it so the next connection scrolls that row again, and onResume checks it.
     */
    private boolean mHasSsidBeenUpdated = false;
    /**
     * Set at each test start, true only for a Wi-Fi connection; it lets onSpeedTestDone follow a
     * slow result with the local task.
     */
    private boolean mShouldRunLocalThroughput = false;

    /**
     * Start time of the current test as epoch milliseconds in a string, or "-" when the test
     * produced no download result; setThroughputView parses it.
     */
    private String mTimeStamp;
    /**
     * Started by onRecommendationUpdate. A newer update cancels the older task, which keeps the
     * older one from binding listeners after the newer one.
     */
    private AsyncTask<Void, Void, Void> mOnClickAsyncTask;

    public LumaNsaView(Context context, final ViewGroup parent) {
        super(context, parent);

        // The metrics manager is fetched here only for dashboard builds; on other builds
        // recordSpeedTestMetrics returns early.
        if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
            sMinervaMetricsManager = MinervaMetricsManager.getInstance(context);
        }
        // Every other view is looked up inside this layout, so this layout must exist in the
        // parent.
        mLinearLayout = (LinearLayout) parent.findViewById(R.id.lnl_network_luma);
        mUnfocusableRegion= (LinearLayout) mLinearLayout.findViewById(R.id.lnl_unfocusable_region);
        mTitleHeader = (LinearLayout) mLinearLayout.findViewById(R.id.header);
        mSsidTextView = (TextView) mLinearLayout.findViewById(R.id.tv_ss_id);
        mSignalStrengthTextView = (TextView) mLinearLayout.findViewById(R.id.tv_signal_strength);
        mChannelTextView = (TextView) mLinearLayout.findViewById(R.id.tv_channel_2);
        mChannelLabelTextView = (TextView) mLinearLayout.findViewById(R.id.tv_channel_label);
        mNetworkStatusLayout = (LinearLayout) mLinearLayout.findViewById(R.id.linearlayout_network_connection);
        mInternetConnectionLayout = (LinearLayout) mLinearLayout.findViewById(R.id.linearlayout_internet_connection);
        mNetworkSpeedLayout = (TableLayout) mLinearLayout.findViewById(R.id.tablelayout_network_speed);
        mRecommendationLayout = (LinearLayout) mLinearLayout.findViewById(R.id.recommend_layout);
        mRecommendationsTextView = (TextView) mLinearLayout.findViewById(R.id.content_recommendation_and_tips);
        mRecommendationTextLayout = (ScrollView) mLinearLayout.findViewById(R.id.recommend_textlayout);
        mRecommendationTextLinearLayout = (LinearLayout) mLinearLayout.findViewById(R.id.recommend_text_linear_layout);
        mNetworkSpeedWarningSign = (ImageView) mLinearLayout.findViewById(R.id.speed_test_warning_img);
        mNetworkSpeedWarningSignRec = (ImageView) mLinearLayout.findViewById(R.id.speed_test_warning_rec_img);
        mSeparator = mLinearLayout.findViewById(R.id.separator);
        mRes = context.getResources();
        mConnectionStatus = false;
        mIconText = new IconText(mRes);
        mContext = context;
        mWifiManager = (AmazonWifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mPackageManager = mContext.getPackageManager();
        mWifiConnectionIcon = (ImageView) mLinearLayout.findViewById(R.id.wifi_img);
        mEthernetConnectionIcon = (ImageView) mLinearLayout.findViewById(R.id.ethernet_img);
        mConnectionHealthTextView = (TextView) mLinearLayout.findViewById(R.id.tv_connection_health);
        mInternetIcon = (ImageView) mLinearLayout.findViewById(R.id.internet_img);
        mInternetHealthTextView = (TextView) mLinearLayout.findViewById(R.id.tv_internet_health);
        mFixButton = (Button) mLinearLayout.findViewById(R.id.fix);
        mAdvancedButton = (Button) mLinearLayout.findViewById(R.id.advanced_but);
        mProgressBar = (ProgressBar) mLinearLayout.findViewById(R.id.progress_bar);
        mLoadingDotsLayout = (RelativeLayout) mLinearLayout.findViewById(R.id.dot_scene_view);
        mRelativeLayout = (RelativeLayout) mLinearLayout.findViewById(R.id.relative_1);

        // Show not connected until the network status is reported
        mSsidTextView.setText(mRes.getString(R.string.text_not_connected));

        // Load up dot animations on view, but keep invisible until we detect a bounce in network

        mAnimatorSet = new AnimatorSet();
        // The Handler is bound to the looper of the constructing thread. It posts the dot runnable
        // and the delayed accessibility announcements.
        mHandler = new Handler();

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, inflate returns the root, so mDotView is mLoadingDotsLayout
        // itself, with the dots added as its children.
        mDotView = inflater.inflate(R.layout.nsa_loading_dots, mLoadingDotsLayout, true);
        mDots = Arrays.asList(
                mDotView.findViewById(R.id.dot1),
                mDotView.findViewById(R.id.dot2),
                mDotView.findViewById(R.id.dot3)
        );

        // Load animations with attrs
        long delay = 1L;
        // delay starts at 1 and is post-incremented, so the dots start after 100, 200 and 300 ms.
        // Played together by the set, they form a staggered wave.
        for (View dot : mDots) {
            Animator animator = AnimatorInflater
                    .loadAnimator(mContext, R.animator.loading_dot_animation);
            animator.setTarget(dot);
            animator.setStartDelay(100 * delay++);
            mDotAnimators.add(animator);
        }

        mAnimatorSet.playTogether(mDotAnimators);

        mLoadSceneRunnable = new Runnable() {
            @Override
            public void run() {
                mAnimatorSet.start();
                updateLoadingDotsVisibility(true);
            }
        };

        // Settings dot loader initial State
        updateLoadingDotsVisibility(false);
        // Initial state: health texts shown; recommendations, warning, progress bar and ethernet
        // icon hidden. The root is INVISIBLE, which keeps its space until
        // onNetworkConnectionUpdate or another callback makes it visible.
        updateVisibilityIfNeeded(mInternetHealthTextView, View.VISIBLE);
        updateVisibilityIfNeeded(mConnectionHealthTextView, View.VISIBLE);
        updateVisibilityIfNeeded(mRecommendationLayout, View.GONE);
        updateVisibilityIfNeeded(mRecommendationTextLayout, View.GONE);
        updateVisibilityIfNeeded(mNetworkSpeedWarningSignRec, View.GONE);
        updateVisibilityIfNeeded(mProgressBar, View.GONE);
        updateVisibilityIfNeeded(mEthernetConnectionIcon, View.GONE);
        updateVisibilityIfNeeded(mLinearLayout, View.INVISIBLE);

        //accesibility values

        mAccessibilityManager = (AccessibilityManager) mContext
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility counts as enabled only when the manager is on and at least one service of
        // any feedback type is running. A manager that is on with no services leaves the flag
        // false.
        if (mAccessibilityManager.isEnabled()) {
            if (!mAccessibilityManager
                    .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
                    .isEmpty()) {
                mIsAccessibilityEnabled = true;
            }
        }

        mPreferences = mContext.getSharedPreferences("ssmsys_preferences",
                Context.MODE_PRIVATE);
        mNetworkThroughputIcon = (ImageView) mLinearLayout.findViewById(R.id.speed_img);
        mNetworkThroughputIsp = (TextView) mLinearLayout.findViewById(R.id.adv_network_speed_isp);
        mNetworkThroughputIspVal = (TextView) mLinearLayout
                .findViewById(R.id.adv_network_speed_isp_val);
        mNetworkThroughputIspTimestamp = (TextView) mLinearLayout
                .findViewById(R.id.adv_network_speed_isp_time_stamp);
        mNetworkThroughputIspTimestampVal = (TextView) mLinearLayout
                .findViewById(R.id.adv_network_speed_isp_time_stamp_val);
        mNetworkSpeedScrolling = (TextView) mLinearLayout
                .findViewById(R.id.adv_network_speed_title);
        mHscrollerTime = (HorizontalScrollView) mLinearLayout.findViewById(R.id.scroller_time);
        mHscrollerIsp = (HorizontalScrollView) mLinearLayout.findViewById(R.id.scroller_isp);
        mHscrollerNds = (HorizontalScrollView) mLinearLayout.findViewById(R.id.scroller_nds);
        mHscrollerTitle = (HorizontalScrollView) mLinearLayout.findViewById(R.id.scroller_title);
        mNetworkThroughputButton = (Button) mLinearLayout.findViewById(R.id.measure_throughput);

        // The speed value and timestamp read "not applicable" until setThroughputView runs.
        mNetworkThroughputIspVal
                .setText(String.format(mRes.getString(R.string.nsa_colon_fillable_val),
                        mRes.getString(R.string.text_not_applicable)));
        mNetworkThroughputIspTimestampVal.setText(String.format(mRes
                        .getString(R.string.nsa_colon_fillable_val),
                mRes.getString(R.string.text_not_applicable)));

        mNetworkThroughputButton.setText(String.format(mRes.getString(R.string.nsa_fillable_val),
                mRes.getString(R.string.text_run_speed_test)));

        updateVisibilityIfNeeded(mNetworkSpeedWarningSign, View.GONE);
        mNetworkSpeedTexts = Arrays.asList(
                mHscrollerTitle,
                mHscrollerNds,
                mHscrollerIsp,
                mHscrollerTime
        );

        // Registers layout listeners for rows 1 to 3 at positions 0 to 2. The title row joins
        // later, from updateBand or onResume.
        startScrolling(false);
        // On both completion and error, the callbacks refresh the speed rows through
        // updateOnUIThread, which posts the work to the activity's UI thread.
        mSpeedTest = new SpeedTest(SPEED_TEST_URL, MAX_DURATION, MAX_PARALLEL_CONNECTIONS, TCP_SLOW_START_DELAY, new SpeedTestCallback() {
            @Override
            public void onSpeedTestStarted() {
                Log.d(TAG, "speed test started");
            }

            @Override
            public void onSpeedTestLatencyStatus(SpeedTestResult result) {
                new DecimalFormat(DECIMAL_FORMAT_TWO_UNITS).format(result.getAverage());
            }

            @Override
            public void onSpeedTestDownloadStatus(SpeedTestResult result) {
                new DecimalFormat(DECIMAL_FORMAT_TWO_UNITS).format(result.getAverage());
            }

            @Override
            public void onSpeedTestUploadStatus(SpeedTestResult result) {
                String uploadData = "Upload:" + result.getAverage() + "\n";
            }

            @Override
            public void onSpeedTestDone(SpeedTestResult latency, SpeedTestResult downloadThroughput) {
                Log.i(TAG, "Speed test done");
                // Rows 1 to 3 scroll again after the next layout pass.
                startScrolling(false);
                if (downloadThroughput != null) {
                    // The value kept as the global throughput is the download average.
                    mGlobalThroughput = downloadThroughput.getAverage();
                } else {
                    // A missing download result is stored as 0, which formatSpeedTestVal shows as
                    // not applicable. The "-" timestamp is treated by setThroughputView as no test
                    // and never stale.
                    mGlobalThroughput = 0;
                    mTimeStamp = "-";
                }
                // The threshold is checked against the download average in SpeedTest's units. An
                // 18.4 result on Wi-Fi with TPUT enabled starts the local task and leaves the
                // saving to getLocalTPUTCallback. A 30 result, or any ethernet run, is saved at
                // once. A missing download result is stored as 0, so it also passes the threshold.
                if (mGlobalThroughput <= 25 && BUILD_FACTORY.isTPUTEnabled() && mShouldRunLocalThroughput) {
                    Log.i(TAG,"Starting local TPUT test");
                    // Any earlier local task is cancelled first so that only one runs; that
                    // cancellation goes through onSpeedTestError like a user stop.
                    cancelRunningLocalTPUTTest();
                    mLocalTPUTAsyncTask = new LocalThroughput(getLocalTPUTCallback());
                    mLocalTPUTAsyncTask.execute(mWifiManager);
                    // Marks the local test as running; the local callback or
                    // cancelRunningLocalTPUTTest clears the flag.
                    SharedPrefManager.getInstance().setLocalSpeedTestFlag(true);
                } else {
                    // Completion is set before the results are saved, because
                    // mSpeedMeasurementListener ignores changes while this flag is false.
                    mIsSpeedTestCompleted = true;
                    SharedPrefManager.getInstance().setGlobalTput(mGlobalThroughput);
                    SharedPrefManager.getInstance().setSpeedTestTimestamp(mTimeStamp);
                    SharedPrefManager.getInstance().setSpeedTestError(false);
                    // A null label sends the completed-test data through updateSpeedTestData.
                    recordSpeedTestMetrics(mGlobalThroughput, null);
                    updateOnUIThread(mGlobalThroughput, mTimeStamp);
                    mNetworkThroughputButton.announceForAccessibility(String.format(mRes.getString(R.string.text_speed_test_complete),
                            String.format(mRes.getString(R.string.text_adv_network_speed_isp)),
                            formatSpeedTestVal(mGlobalThroughput)));
                }
            }

            @Override
            public void onSpeedTestError(String reason) {
                // Delegates to the outer method of the same name. The qualified call is needed
                // because the anonymous class declares its own onSpeedTestError.
                LumaNsaView.this.onSpeedTestError(reason);
            }
        });

        addAccessibilityOnFocusListener();
    }

    /**
     * Test hook that presses the speed-test button, so it only works once onRecommendationUpdate
     * has bound that button's click listener. It does nothing while the button is hidden.
     * testConfig must be non-null, since equals is called on it.
     */
    public void testApiTriggerSpeedTest(String testConfig) {
        if (!ViewUtil.getVisibility(mNetworkThroughputButton)) {
            Log.i(TAG, "Speed test button is invisible");
            return;
        }
        if (testConfig.equals(SPEED_TEST_START_CLI_ACTION)) {
            if (!mSpeedTest.isRunning() && !isLocalTPUTRunning()) {
                // Stores consent as granted and the network as unmetered first, so openAlertDialog
                // skips the dialog and the click starts the test at once.
                saveConsentToSharedPref(true, false);
                Log.i(TAG, "Clicking Speed Test button to start speed test");
                mNetworkThroughputButton.performClick();
            } else {
                Log.i(TAG, "Global/Local Speed test is already running");
            }
        } else if (testConfig.equals(SPEED_TEST_STOP_CLI_ACTION)){
            // While either test runs, the click takes the stop branch of the listener.
            if (mSpeedTest.isRunning() || isLocalTPUTRunning()) {
                Log.i(TAG, "Clicking Speed Test button to stop speed test");
                mNetworkThroughputButton.performClick();
            } else {
                Log.i(TAG, "Speed test is already stopped");
            }
        } else {
            Log.i(TAG, "Invalid config option '" + testConfig + "' to trigger speed test");
        }
    }

    /**
     * Test hook; the click runs whichever fix action the last bound listener chose for its data.
     */
    public void testApiClickFixButton() {
        if (ViewUtil.getVisibility(mFixButton)) {
            Log.i(TAG, "Clicking Fix button");
            mFixButton.performClick();
        } else {
            Log.i(TAG, "Fix button is not visible");
        }
    }

    /**
     * Resets every in-memory result, then maps the reason to a metric. USER_INITIATED_STOP and
     * STOP_ON_PAGE_EXIT give STOP, with no value and no error flag. LOCAL_CONNECTION_STOP and
     * NO_CONNECTION_STOP give FAIL with their Config error value. Any other reason gives FAIL with
     * the unknown-error value. reason must be non-null.
     */
    private void onSpeedTestError(String reason) {
        Log.i(TAG, "onSpeedTestError");
        mRanLocalThroughput = false;
        mGlobalThroughput = 0;
        mLocalThroughput = 0;
        Float throughputVal;
        String speedTestVal;
        boolean hasError = true;
        // Setting this lets mSpeedMeasurementListener repaint on preference changes again.
        mIsSpeedTestCompleted = true;

        // STRING_STOP = stopped by the user or on page exit, STRING_FAIL = stopped by an error
        if (reason.equals("USER_INITIATED_STOP") ||
                reason.equals("STOP_ON_PAGE_EXIT")) {
            speedTestVal = STRING_STOP;
            throughputVal = null;
            hasError = false;
        } else if (reason.equals("LOCAL_CONNECTION_STOP")) {
            throughputVal = Config.SPEED_TEST_ERROR_LOCAL_CONNECTION;
            speedTestVal = STRING_FAIL;
        } else if (reason.equals("NO_CONNECTION_STOP")) {
            throughputVal = Config.SPEED_TEST_ERROR_NO_CONNECTION;
            speedTestVal = STRING_FAIL;
        } else {
            throughputVal = Config.SPEED_TEST_ERROR_UNKNOWN;
            speedTestVal = STRING_FAIL;
        }
        // Shows the values last stored in SharedPrefManager, not the zeroed fields, so a stopped
        // or failed run leaves the previous speed and timestamp on screen.
        updateOnUIThread(SharedPrefManager.getInstance().getGlobalTPUT(),
                SharedPrefManager.getInstance().getSpeedTestTimestamp());

        SharedPrefManager.getInstance().setSpeedTestError(hasError);
        recordSpeedTestMetrics(throughputVal, speedTestVal);
    }

    /**
     * Builds the completion callback for LocalThroughput. The task field is cleared first, so
     * isLocalTPUTRunning turns false and a later cancelRunningLocalTPUTTest does not report a
     * stop. The rest mirrors the global completion path: save the global speed, timestamp and
     * no-error flag, send metrics, refresh the views and announce the result.
     */
    private ObjectCallback<Float> getLocalTPUTCallback() {
        return (Float throughput) -> {
            mLocalTPUTAsyncTask = null;
            mRanLocalThroughput = true;

            // A null result is kept as 0 and still counts as a completed local run.
            if (throughput != null) {
                mLocalThroughput = throughput;
            } else {
                mLocalThroughput = 0;
            }
            SharedPrefManager.getInstance().setLocalTput(mLocalThroughput);
            SharedPrefManager.getInstance().setLocalSpeedTestFlag(false);
            Log.i(TAG,String.format("Local throughput test completed - %f", mLocalThroughput));
            mIsSpeedTestCompleted = true;
            SharedPrefManager.getInstance().setGlobalTput(mGlobalThroughput);
            SharedPrefManager.getInstance().setSpeedTestTimestamp(mTimeStamp);
            SharedPrefManager.getInstance().setSpeedTestError(false);
            recordSpeedTestMetrics(mGlobalThroughput, null);
            updateOnUIThread(mGlobalThroughput, mTimeStamp);
            mNetworkThroughputButton.announceForAccessibility(String.format(mRes.getString(R.string.text_speed_test_complete),
                    String.format(mRes.getString(R.string.text_adv_network_speed_isp)),
                    formatSpeedTestVal(mGlobalThroughput)));
        };
    }

    /**
     * Does nothing unless isLumaAppDashboardEnabled is true. A null label means a completed test
     * and goes to updateSpeedTestData. A label means a stop, failure or abort and goes to
     * recordSpeedTestButtonClickMetrics. Both carry whether the local test ran and its value.
     */
    private void recordSpeedTestMetrics(Float throughputVal, String speedTestVal) {
        if (!BUILD_FACTORY.isLumaAppDashboardEnabled()) {
            return;
        }

        if (sMinervaMetricsManager == null) {
            sMinervaMetricsManager = MinervaMetricsManager.getInstance(mContext);
        }

        if (speedTestVal == null) {
            sMinervaMetricsManager.updateSpeedTestData(
                    new SpeedTestButtonClickData(
                            throughputVal,
                            speedTestVal,
                            mRanLocalThroughput,
                            mLocalThroughput));
        } else {
            sMinervaMetricsManager
                    .recordSpeedTestButtonClickMetrics(
                            mRanLocalThroughput,
                            throughputVal,
                            mLocalThroughput,
                            speedTestVal);
        }
    }

    /**
     * Posts the view refresh to the UI thread of the hosting activity; mContext is cast to
     * Activity, so the view must be built with one. Here the progress bar becomes INVISIBLE and
     * keeps its space, while other paths use GONE.
     */
    private void updateOnUIThread(final float globalSpeedTest, final String timeStamp) {
        if (mContext == null) {
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // Passes false for the IPv6 flag, so the unsupported branch of setThroughputView
                // is never taken from here.
                setThroughputView(globalSpeedTest, timeStamp, false);
                mNetworkThroughputButton.setText(String.format(
                        mRes.getString(R.string.nsa_fillable_val),
                        mRes.getString(R.string.text_run_speed_test)));
                updateVisibilityIfNeeded(mProgressBar, View.INVISIBLE);
                updateVisibilityIfNeeded(mNetworkThroughputIsp, View.VISIBLE);
                updateVisibilityIfNeeded(mNetworkThroughputIspVal, View.VISIBLE);
                updateVisibilityIfNeeded(mNetworkThroughputIspTimestamp, View.VISIBLE);
                updateVisibilityIfNeeded(mNetworkThroughputIspTimestampVal, View.VISIBLE);
                Log.d(TAG, "Updated visibility of progress bar");
            }
        });
    }

    /**
     * Aborts the global test only if it is running, then cancels any local task. A cancelled local
     * task is reported as USER_INITIATED_STOP, whatever reason was passed here.
     */
    public void abortSpeedTest(String reason) {
        if (isSpeedTestRunning()) {
            mSpeedTest.abort(reason);
        }
        cancelRunningLocalTPUTTest();
    }

    /**
     * cancel(true) may interrupt the task's thread. The field is nulled before onSpeedTestError so
     * that the running checks see no local task.
     */
    private void cancelRunningLocalTPUTTest() {
        if (mLocalTPUTAsyncTask != null) {
            mLocalTPUTAsyncTask.cancel(true);
            mLocalTPUTAsyncTask = null;
            onSpeedTestError("USER_INITIATED_STOP");
            SharedPrefManager.getInstance().setLocalSpeedTestFlag(false);
        }
    }

    public boolean isSpeedTestRunning() {
        return mSpeedTest.isRunning();
    }

    /**
     * After a test has completed, repaints the speed rows from the preference file whenever a key
     * changes. setThroughputView commits to this same file, so a change it writes can re-enter
     * this listener. The defaults 0 and "-" show as not applicable and a result that is not stale.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mSpeedMeasurementListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if (!mIsSpeedTestCompleted) {
                        return;
                    }
                    setThroughputView(prefs.getFloat("global_throughput_float", 0),
                            prefs.getString("time_stamp", "-"), false);
                    mNetworkThroughputButton.setText(String.format(
                            mRes.getString(R.string.nsa_fillable_val),
                            mRes.getString(R.string.text_run_speed_test)));
                    updateVisibilityIfNeeded(mProgressBar, View.GONE);
                    updateVisibilityIfNeeded(mNetworkThroughputIsp, View.VISIBLE);
                    updateVisibilityIfNeeded(mNetworkThroughputIspVal, View.VISIBLE);
                    updateVisibilityIfNeeded(mNetworkThroughputIspTimestamp, View.VISIBLE);
                    updateVisibilityIfNeeded(mNetworkThroughputIspTimestampVal, View.VISIBLE);
                }
            };

    /**
     * The same listener instance is used for both calls, so unregister matches the registration.
     * Holding it in a final field also keeps it referenced while it is registered.
     */
    public void registerSharedPreferenceListener() {
        SharedPreferences preferences = mContext
                .getSharedPreferences("ssmsys_preferences", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(mSpeedMeasurementListener);
    }

    public void unregisterSharedPreferenceListener() {
        SharedPreferences preferences = mContext
                .getSharedPreferences("ssmsys_preferences", Context.MODE_PRIVATE);
        preferences.unregisterOnSharedPreferenceChangeListener(mSpeedMeasurementListener);
    }

    /**
     * Exactly 0 is treated as no result and shows not applicable. Any other value is printed with
     * two decimals, a space and the unit, so 7.5 becomes "7.50" plus the unit and 0.001 becomes
     * "0.00" plus the unit.
     */
    private String formatSpeedTestVal(float speedTestVal) {
        String formattedVal;
        if (speedTestVal == 0) {
            formattedVal = mRes.getString(R.string.text_not_applicable);
        } else {
            formattedVal = String.format(FLOAT_FORMAT_TWO_UNITS, speedTestVal)
                    + SPACE_DELIMITER
                    + mRes.getString(R.string.text_speed_unit);
        }

        return formattedVal;
    }

    /**
     * Shows a speed value and its timestamp, and records in preferences whether the result is
     * stale. On IPv6-only networks it shows unsupported text and stores defaults instead. Test
     * properties can override both inputs before formatting.
     */
    private void setThroughputView(float speedTestVal, String timeStamp, boolean isIpv6Network) {
        String globalSpeedTestVal = NetworkUtil.getSystemProperty(GLOBAL_SPEED_TEST_PROP);
        String timeStampStr = mRes.getString(R.string.text_not_applicable);
        // Speed test is unsupported on IPv6-only networks
        if (isIpv6Network) {
            // Clearing the completion flag first keeps mSpeedMeasurementListener from repainting
            // on the commit below. commit writes synchronously, so later reads see the reset
            // values.
            mIsSpeedTestCompleted = false;
            mNetworkThroughputIsp
                    .setText(String.format(mRes.getString(R.string.text_adv_network_speed_isp),
                            mRes.getString(R.string.text_adv_network_speed_unsupported)));
            mNetworkThroughputIspTimestamp
                    .setText(String.format(
                            mRes.getString(R.string.text_adv_network_speed_isp_time_stamp),
                            mRes.getString(R.string.text_adv_network_speed_unsupported)));
            updateVisibilityIfNeeded(mNetworkSpeedWarningSign, View.VISIBLE);
            updateVisibilityIfNeeded(mNetworkSpeedWarningSignRec, View.VISIBLE);
            mPreferencesEditor = mPreferences.edit();
            mPreferencesEditor.putBoolean("speed_test_error",false);
            mPreferencesEditor.putFloat("global_throughput_float",0);
            mPreferencesEditor.putString("time_stamp","-");
            mPreferencesEditor.commit();
            return;
        }

        // Gets test.lumaapp.globalspeed property value
        if (globalSpeedTestVal != null && !globalSpeedTestVal.isEmpty()) {
            try {
                speedTestVal = Float.parseFloat(globalSpeedTestVal);
            } catch (NumberFormatException nfe) {
                Log.e(TAG, "Cannot Parse global throughput " + nfe);
            }
        }

        mNetworkThroughputIspVal
                .setText(String.format(mRes.getString(R.string.nsa_colon_fillable_val),
                        formatSpeedTestVal(speedTestVal)));
        // Date and time formats follow the user's device settings; the "z" pattern adds the short
        // time-zone name for the default locale.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        SimpleDateFormat timezone = new SimpleDateFormat("z");

        long currentTimeMillis = System.currentTimeMillis();

        String timestampProperty =
                NetworkUtil.getSystemProperty(SPEED_TIMESTAMP_TEST_PROP);

        // Gets test.lumaapp.speed.timestamp property value
        if (timestampProperty != null && !timestampProperty.isEmpty()) {
            timeStamp = timestampProperty;
        }

        mPreferences = mContext.getSharedPreferences("ssmsys_preferences",
                Context.MODE_PRIVATE);
        mPreferencesEditor = mPreferences.edit();

        try {
            // A "-" timestamp means no test has run, so the result is not stale and the warning
            // signs are left as they are.
            if (timeStamp.equals("-")) {
                mPreferencesEditor.putBoolean("is_stale_speed_test", false);
            } else {
                // A non-numeric timestamp throws here and lands in the catch, which marks the
                // result stale and leaves the text as not applicable.
                long time = Long.parseLong(timeStamp);

                String date = dateFormat.format(Long.valueOf(time));
                String timeVal = timeFormat.format(Long.valueOf(time));
                String timeZone = timezone.format(Long.valueOf(time));

                // A test at T is stale from T + 3,600,000 ms on; at T + 3,599,999 it is still
                // fresh. A timestamp in the future gives a negative difference and counts as
                // fresh.
                if ((currentTimeMillis - time) >= ONE_HOUR_IN_MS) {
                    mPreferencesEditor.putBoolean("is_stale_speed_test", true);
                    updateVisibilityIfNeeded(mNetworkSpeedWarningSign, View.VISIBLE);
                    updateVisibilityIfNeeded(mNetworkSpeedWarningSignRec, View.VISIBLE);
                } else {
                    updateVisibilityIfNeeded(mNetworkSpeedWarningSign, View.GONE);
                    updateVisibilityIfNeeded(mNetworkSpeedWarningSignRec, View.GONE);
                    mPreferencesEditor.putBoolean("is_stale_speed_test", false);
                }

                // When the test ran on today's date, the date part is replaced by the "today"
                // string, so the text reads today, time, then zone.
                if (date.equals(dateFormat.format(currentTimeMillis))) {
                    date = mRes.getString(R.string.text_today);
                }
                timeStampStr = date + ' ' + timeVal + ' ' + timeZone;
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            mPreferencesEditor.putBoolean("is_stale_speed_test", true);
        }
        // One commit covers whichever stale flag the branches above set.
        mPreferencesEditor.commit();
        mNetworkThroughputIspTimestampVal.setText(
                String.format(mRes.getString(R.string.nsa_colon_fillable_val), timeStampStr));
    }

    /*
     * This is the view to be attached to the NSA activity.
     *
     * @return linearLayout Network layout.
     */
    @Override
    public ViewGroup getViewGroup() {
        return mLinearLayout;
    }

    /**
     * The dots and the description layout are never shown together: showing the dots hides
     * mRelativeLayout, and hiding them brings it back.
     */
    private void updateLoadingDotsVisibility(boolean isShown) {
        int dotVisibility = isShown ? View.VISIBLE : View.GONE;
        int descriptionVisibility = isShown ? View.GONE : View.VISIBLE;

        updateVisibilityIfNeeded(mDotView, dotVisibility);
        updateVisibilityIfNeeded(mLoadingDotsLayout, dotVisibility);
        for (View dot : mDots) {
            updateVisibilityIfNeeded(dot, dotVisibility);
        }
        updateVisibilityIfNeeded(mRelativeLayout, descriptionVisibility);
    }

    /**
     * This method will update the visibility of the network layout and the fix button
     * based on the network data and whether the bad password reconnect is supported.
     *
     * @param nsaData the network data.
     */
    private void updateNetworkLayoutVisibility(NsaData nsaData) {
        // Chooses fix-button and connection-icon visibility from the connection type and state.
        // When offline, the fix button appears for a prolonged disconnect, or for a bad password
        // only when reconnect is enabled. When online over Wi-Fi or ethernet, it appears only for
        // a captive portal. Other connected types are logged and leave the views unchanged.
        int connectionType = nsaData.mConnectionType;
        NetworkInfo.DetailedState state = nsaData.mState;
        boolean reconnectEnabled;

        // Check settings metadata to see if NSA reconnect is enabled
        // If enabled, the fix button is also shown for a bad password
        try {
            // Whether a bad password gets the fix button depends on a meta-data boolean of this
            // settings package; if the package is not installed, the answer is false.
            mApplicationInfo = mPackageManager.getApplicationInfo("com.amazon.tv.settings.v2",
                    PackageManager.GET_META_DATA);
            reconnectEnabled = mApplicationInfo.metaData.getBoolean(SETTINGS_METADATA_FOR_RECONNECT_CHANGES);
        } catch (PackageManager.NameNotFoundException nnfe) {
            mApplicationInfo = null;
            reconnectEnabled = false;
        }

        // TYPE_NONE, or any state other than CONNECTED, counts as offline, so CONNECTING also
        // shows the disconnected texts.
        if (connectionType == ConnectivityManager.TYPE_NONE || state != NetworkInfo.DetailedState.CONNECTED) {
            updateVisibilityIfNeeded(mInternetIcon, View.VISIBLE);
            updateVisibilityIfNeeded(mNetworkThroughputButton, View.GONE);
            updateVisibilityIfNeeded(mWifiConnectionIcon, View.VISIBLE);
            updateVisibilityIfNeeded(mEthernetConnectionIcon, View.GONE);
            mInternetHealthTextView.setText(R.string.text_not_connected_to_internet);
            // update all SSID text to be not connected
            updateNetworkTextOnDisconnected();
            if ((nsaData.mWifiIsBadPassword && reconnectEnabled) || nsaData.mWifiIsProlongedDisconnect) {
                updateVisibilityIfNeeded(mFixButton, View.VISIBLE);
            } else {
                updateVisibilityIfNeeded(mFixButton, View.GONE);
            }
        } else {
            switch (connectionType) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    if (nsaData.mIsConnectedToCaptivePortal) {
                        updateVisibilityIfNeeded(mFixButton, View.VISIBLE);
                    } else {
                        updateVisibilityIfNeeded(mFixButton, View.GONE);
                    }
                    break;
                default:
                    Log.e(TAG, "Not a valid connection type: " + connectionType);
            }
        }
    }

    private void updateInternetLayoutVisibility(int connectionType, NetworkInfo.DetailedState state) {
        if (state != NetworkInfo.DetailedState.CONNECTED) {
            updateVisibilityIfNeeded(mInternetConnectionLayout, View.VISIBLE);
        } else {
            switch (connectionType) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    updateVisibilityIfNeeded(mInternetConnectionLayout, View.VISIBLE);
                    break;
                default:
                    Log.e(TAG, "Not a valid connection type: " + connectionType);
                    break;
            }
        }
    }

    /**
     * Sets the visibility every time, with no comparison; v must be non-null.
     */
    private void updateVisibilityIfNeeded(View v, int visibility) {
        v.setVisibility(visibility);
    }

    /**
     * This method is responsible for determining the initial text to be seen on local network
     * section
     * of NSA.
     *
     * @param nsaData the network data.
     */
    private void updateLocalNetworkText(NsaData nsaData) {
        switch (nsaData.mState) {
            case CONNECTED:
                updateNetworkTextOnConnected(nsaData);
                mConnectionStatus = true;
                break;
            case DISCONNECTED:
                if (!nsaData.mWifiIsBadPassword && !nsaData.mWifiIsProlongedDisconnect) {
                    updateVisibilityIfNeeded(mInternetIcon, View.VISIBLE);
                    updateVisibilityIfNeeded(mNetworkThroughputButton, View.GONE);
                    updateVisibilityIfNeeded(mWifiConnectionIcon, View.VISIBLE);
                    updateVisibilityIfNeeded(mEthernetConnectionIcon, View.GONE);
                    mInternetHealthTextView.setText(R.string.text_not_connected_to_internet);
                    // update local network SSID text to be not connected
                    updateNetworkTextOnDisconnected();
                    mConnectionStatus = false;
                }
                // Cleared on every DISCONNECTED update so the next connection restarts scrolling
                // with the title row.
                mHasSsidBeenUpdated = false;
                break;
            case CONNECTING:
                // connecting should result in default
            default:
                // fallback
                mSsidTextView.setText(String.format(mRes.getString(R.string.nsa_fillable_val), ""));
                mConnectionStatus = false;
        }
    }

    /**
     * Fills the connected texts by connection type. A connected state with TYPE_NONE is shown as
     * disconnected; types other than Wi-Fi and ethernet change nothing here.
     */
    private void updateNetworkTextOnConnected(NsaData nsaData) {

        if (nsaData.mConnectionType == ConnectivityManager.TYPE_NONE) {
            // The underlying state may be connected while the connection type is still none,
            // e.g. during boot.
            updateVisibilityIfNeeded(mInternetIcon, View.VISIBLE);
            updateVisibilityIfNeeded(mNetworkThroughputButton, View.GONE);
            mInternetHealthTextView.setText(R.string.text_not_connected_to_internet);
            updateVisibilityIfNeeded(mWifiConnectionIcon, View.VISIBLE);
            updateVisibilityIfNeeded(mEthernetConnectionIcon, View.GONE);
            updateNetworkTextOnDisconnected();
            mConnectionStatus = false;
        } else if (nsaData.mConnectionType == ConnectivityManager.TYPE_WIFI) {
            // Speed test is unsupported on IPv6-only networks
            if (nsaData.mIpv6OnlyNetwork) {
                updateVisibilityIfNeeded(mNetworkThroughputButton, View.GONE);
            } else {
                updateVisibilityIfNeeded(mNetworkThroughputButton, View.VISIBLE);
            }
            updateVisibilityIfNeeded(mWifiConnectionIcon, View.VISIBLE);
            updateVisibilityIfNeeded(mEthernetConnectionIcon, View.GONE);

            mConnectionHealthTextView.setText(mRes.getString(R.string.text_connected_to_wifi));

            mPreferences = mContext.getSharedPreferences("ssmsys_preferences",
                    Context.MODE_PRIVATE);
            // The stored SSID is encrypted; Config.decrypt decodes it for comparison with the
            // plain current SSID. With "Home" stored and "Office" now, the stored throughputs and
            // timestamp are reset, so the old network's speed is not shown. With nothing stored
            // ("-"), nothing is reset.
            String encryptedPreviousSsid =
                    mPreferences.getString("previous_ssid", "-");
            mPreferences = mContext.getSharedPreferences("ssmsys_preferences",
                    Context.MODE_PRIVATE);
            mPreferencesEditor = mPreferences.edit();

            if (!encryptedPreviousSsid.equals("-") &&
                    !nsaData.mWifiSsid.equals(Config.decrypt(encryptedPreviousSsid))) {

                // Clear shared preferences if connected to a new ssid
                mPreferencesEditor.putFloat("local_throughput_float", 0);
                mPreferencesEditor.putFloat("global_throughput_float", 0);
                mPreferencesEditor.putString("time_stamp", "-");

            }
            // On every Wi-Fi update the current SSID is stored in encrypted form, and the
            // synchronous commit makes it available to handleConsentUpdate on the next update.
            mPreferencesEditor.putString("previous_ssid", nsaData.mEncryptedWifiSsid);
            mPreferencesEditor.commit();

            // is network connected to 2G or 5G
            updateBand(nsaData);
        } else if (nsaData.mConnectionType == ConnectivityManager.TYPE_ETHERNET) {
            mSsidTextView.setText(String
                    .format(mRes.getString(R.string.nsa_fillable_val),
                            mRes.getString(R.string.text_wired_network)));
            // Speed test is unsupported on IPv6-only networks
            if (nsaData.mIpv6OnlyNetwork) {
                updateVisibilityIfNeeded(mNetworkThroughputButton, View.GONE);
            } else {
                updateVisibilityIfNeeded(mNetworkThroughputButton, View.VISIBLE);
            }
            updateVisibilityIfNeeded(mWifiConnectionIcon, View.GONE);
            updateVisibilityIfNeeded(mEthernetConnectionIcon, View.VISIBLE);
            mConnectionHealthTextView.setText(mRes.getString(R.string.text_connected_to_ethernet));
        }
    }

    private void updateNetworkTextOnDisconnected() {
        mSsidTextView.setText(R.string.text_not_connected);
        mConnectionHealthTextView.setText(mRes.getString(R.string.text_not_connected));
    }

    private void updateChannel(NsaData nsaData) {
        if (nsaData.mWifiChannel > 0) {
            if (!nsaData.mWifiIsNoiseAvailable) {
                mChannelLabelTextView.setText(mRes.getString(R.string.text_channel_label));
                mChannelTextView.setText(String
                        .format(mRes.getString(R.string.nsa_fillable_int), nsaData.mWifiChannel));
            } else {
                mChannelLabelTextView.setText(String.
                        format(mRes.getString(R.string.text_noise_quality), nsaData.mWifiChannel));

                switch (nsaData.mWifiChannelQuality) {
                    case WIFI_SIGNAL_QUALITY_POOR:
                        mChannelTextView.setText(mRes.getString(R.string.text_channel_quality_poor));
                        break;
                    case WIFI_SIGNAL_QUALITY_FAIR:
                        mChannelTextView.setText(mRes.getString(R.string.text_channel_quality_fair));
                        break;
                    case WIFI_SIGNAL_QUALITY_GOOD:
                        mChannelTextView.setText(mRes.getString(R.string.text_channel_quality_good));
                        break;
                    case WIFI_SIGNAL_QUALITY_EXCELLENT:
                        mChannelTextView
                                .setText(mRes.getString(R.string.text_channel_quality_excellent));
                        break;
                    default:
                        mChannelTextView.setText("");
                        break;
                }
            }
        }
    }

    /**
     * Strips one pair of surrounding double quotes: "\"Home\"" becomes "Home", while a string
     * shorter than 2 characters, or one missing either quote, is kept as it is. mWifiSsid must be
     * non-null. The band is appended in parentheses when known, otherwise the suffix is empty.
     * Only the first call after a disconnect starts the scrolling that includes the title row.
     */
    private void updateBand(NsaData nsaData) {
        String band = null;
        // strip surrounding quotes from the SSID
        String networkSsid = nsaData.mWifiSsid.length() < 2 ? nsaData.mWifiSsid :
                nsaData.mWifiSsid.charAt(0) == '\"' &&
                        nsaData.mWifiSsid.charAt(nsaData.mWifiSsid.length() - 1) == '\"' ?
                        nsaData.mWifiSsid.substring(1,
                                nsaData.mWifiSsid.length() - 1) :
                        nsaData.mWifiSsid;
        if (nsaData.mWifiBand != null) {
            band = nsaData.mWifiBand;
            mSsidTextView.setText(
                    String.format(mRes.getString(R.string.text_network_status), networkSsid,
                            "(" + band + ")"));
        } else {
            // no band available so default to blank
            mSsidTextView
                    .setText(String.format(mRes.getString((R.string.text_network_status)),
                            networkSsid, ""));
        }

        mConnectionStatus = true;
        // Wait until ssid has been updated to start scrolling
        if (!mHasSsidBeenUpdated) {
            startScrolling(mConnectionStatus);
            mHasSsidBeenUpdated = true;
        }

    }

    /* RECOMMENDATIONS SECTION */
    private void updateRecommendations(NsaData nsaData) {
        if (BUILD_FACTORY.isFireTvAutomobile()) {
            // Recommendation texts are not populated on FTV-A
            return;
        }
        updateVisibilityIfNeeded(mRecommendationLayout, View.VISIBLE);
        updateVisibilityIfNeeded(mRecommendationTextLayout, View.VISIBLE);
        if (mPreferences.getBoolean("is_stale_speed_test", false) ||
                nsaData.mDisplayWarningSign) {
            updateVisibilityIfNeeded(mNetworkSpeedWarningSignRec, View.VISIBLE);
            updateVisibilityIfNeeded(mNetworkSpeedWarningSign, View.VISIBLE);
        } else {
            updateVisibilityIfNeeded(mNetworkSpeedWarningSignRec, View.GONE);
            updateVisibilityIfNeeded(mNetworkSpeedWarningSign, View.GONE);
        }

        if (nsaData.mRecommendation != null) {
            mRecommendationsTextView.setText(mIconText.iconizeText(nsaData.mRecommendation));
        }
    }

    /**
     * Reads the stored consent flag, which defaults to false, opening the preference file first if
     * needed.
     */
    private boolean isConsentAlreadyGranted() {
        if (mPreferences == null) {
            mPreferences = mContext.getSharedPreferences("ssmsys_preferences",
                    Context.MODE_PRIVATE);
        }
        return mPreferences.getBoolean("speed_test_accepted", false);
    }

    /**
     * Records through SharedPrefManager whether the network was ethernet, then stores the consent
     * and metered flags.
     */
    private void saveConsentToSharedPref(boolean previousNetworkIsEthernet, Boolean accepted, Boolean isPreviousNetworkMetered) {
        SharedPrefManager.getInstance().setIsPreviousNetworkEthernet(previousNetworkIsEthernet);
        saveConsentToSharedPref(accepted, isPreviousNetworkMetered);
    }

    /**
     * putBoolean unboxes both Boolean arguments, so they must be non-null. apply writes to disk
     * asynchronously, but reads through this same SharedPreferences object see the new values at
     * once.
     */
    private void saveConsentToSharedPref(Boolean accepted, Boolean isPreviousNetworkMetered) {
        if (mPreferences == null) {
            mPreferences = mContext.getSharedPreferences("ssmsys_preferences",
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean("speed_test_accepted", accepted);
        edit.putBoolean("is_previous_network_metered", isPreviousNetworkMetered);
        edit.apply();
    }

    /**
     * When consent is already stored, calls back with true at once and shows no dialog; otherwise
     * it asks. Yes calls back with true, and that callback stores the consent. No records an ABORT
     * metric with the current in-memory results and restores the idle speed section. Closing the
     * dialog any other way triggers neither.
     */
    private void openAlertDialog(final ObjectCallback<Boolean> listener) {
        if (isConsentAlreadyGranted()) {
            listener.onCallback(true);
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.speed_test_conf_title)
                .setPositiveButton(R.string.speed_test_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //User consented to run speed test. Run speed test
                        listener.onCallback(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.speed_test_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //User declined to run speed test
                        if (sMinervaMetricsManager == null) {
                            sMinervaMetricsManager = MinervaMetricsManager.getInstance(mContext);
                        }
                        sMinervaMetricsManager
                                .recordSpeedTestButtonClickMetrics(
                                        mRanLocalThroughput,
                                        mGlobalThroughput,
                                        mLocalThroughput,
                                        STRING_ABORT);
                        updateSpeedTestSectionVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                })
                .setView(R.layout.nsa_linearlayout_speed_test_dialog);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * A null or false status counts as offline: any running test is aborted with
     * LOCAL_CONNECTION_STOP and the button is hidden. When online, the button shows except on
     * IPv6-only networks.
     */
    private void updateInternetStatus(Boolean connectionStatus, boolean ipv6OnlyNetwork) {

        if (connectionStatus != null && connectionStatus) {
            // update internet health text
            mInternetHealthTextView.setText(mRes.getString(R.string.text_connected_to_internet));
            // Speed test is unsupported on IPv6-only networks
            if (ipv6OnlyNetwork) {
                updateVisibilityIfNeeded(mNetworkThroughputButton, View.GONE);
            } else {
                updateVisibilityIfNeeded(mNetworkThroughputButton, View.VISIBLE);
            }
        } else {
            abortSpeedTest("LOCAL_CONNECTION_STOP");
            // update internet health text
            mInternetHealthTextView
                    .setText(mRes.getString(R.string.text_not_connected_to_internet));
            // update speed test button
            updateVisibilityIfNeeded(mNetworkThroughputButton, View.GONE);
        }
    }

    @Override
    public void onError(String error, Throwable ex) {
        setInitialView();
    }

    /**
     * Resets the screen to its disconnected look and also hides the advanced button; onError uses
     * this for any reported failure.
     */
    private void setInitialView() {
        // Reset the view to its disconnected defaults
        updateVisibilityIfNeeded(mInternetIcon, View.VISIBLE);
        updateVisibilityIfNeeded(mNetworkThroughputButton, View.GONE);
        updateVisibilityIfNeeded(mAdvancedButton, View.GONE);
        mInternetHealthTextView.setText(R.string.text_not_connected_to_internet);
        updateVisibilityIfNeeded(mWifiConnectionIcon, View.VISIBLE);
        updateVisibilityIfNeeded(mEthernetConnectionIcon, View.GONE);
        updateNetworkTextOnDisconnected();
    }

    /**
     * With a screen reader, focus goes to the title header and the region lets its children take
     * focus. Without one, focus returns to the advanced button and the region's children cannot
     * take focus. Once an SSID has been shown, scrolling restarts with the title row.
     */
    public void onResume() {
        if (mIsAccessibilityEnabled) {
            mTitleHeader.setFocusable(true);
            mTitleHeader.requestFocus();
            mUnfocusableRegion.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        } else {
            mAdvancedButton.requestFocus(); // focus is returned to the advanced button on resume
            mUnfocusableRegion.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        if (mHasSsidBeenUpdated) {
            startScrolling(true);
        }
     }

    /**
     * i picks the first row and j counts positions from 0, so the stagger always starts at the
     * first row scrolled. With false, rows 1, 2 and 3 get positions 0, 1 and 2.
     */
    private void startScrolling(Boolean updateSsid) {

        // starts list loop at index 1 if there is no SSID to scroll
        int i = updateSsid ? 0 : 1;
        int j = 0;
        for (; i < mNetworkSpeedTexts.size(); i++) {
            scrolling(mNetworkSpeedTexts.get(i), j);
            j++;
        }
    }

    /**
     * Waits for the next global layout so the view's width is known, then removes the listener so
     * each call animates once. The forward animator moves scrollX to the view's width, which the
     * scroll view clamps to its scrollable range; when it ends, the stop animator snaps scrollX
     * back to 0. If no layout pass follows the call, nothing animates.
     */
    private void scrolling(final View v, final int pos) {
        v.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        final ObjectAnimator animatorGoTo = ObjectAnimator
                                .ofInt(v, SCROLL_PROP, v.getWidth());
                        final ObjectAnimator animatorStop = ObjectAnimator
                                .ofInt(v, SCROLL_PROP, 0);
                        animatorGoTo.setDuration(SCROLLING_DURATION);
                        animatorGoTo.setStartDelay(
                                SCROLLING_DURATION * pos + SCROLLING_INITIAL_DELAY
                                        * (pos + 1));
                        animatorGoTo.setInterpolator(new LinearInterpolator());
                        animatorGoTo.start();

                        animatorStop.setDuration(SCROLLING_STOP_DELAY);
                        animatorStop.setRepeatCount(SCROLLING_REPEAT_COUNT);
                        animatorStop.setStartDelay(SCROLLING_INITIAL_DELAY);
                        animatorGoTo.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                animatorStop.start();
                            }
                        });
                    }
                });
    }

    /**
     * Handles a connectivity update in a fixed order: revoke stored consent if the network
     * changed, show the root, abort tests when there is no connection, end a network bounce, then
     * refresh layouts, texts and recommendations. An update during a bounce with no connection
     * does only the first steps, so the dots stay up.
     */
    @Override
    public void onNetworkConnectionUpdate(final NsaData nsaData) {

        if (nsaData == null) {
            Log.i(TAG, "nsaData is null");
            return;
        }
        handleConsentUpdate(nsaData);
        updateVisibilityIfNeeded(mLinearLayout, View.VISIBLE);

        if (nsaData.mConnectionType == ConnectivityManager.TYPE_NONE) {
            abortSpeedTest("NO_CONNECTION_STOP");
        }

        // Any update with a connection ends the bounce: the pending dots runnable is removed, the
        // animation is cancelled and the description is shown again before the refresh below runs.
        if (mIsNetworkBounceInProgress && nsaData.mConnectionType != ConnectivityManager.TYPE_NONE) {
            mIsNetworkBounceInProgress = false;
            mHandler.removeCallbacks(mLoadSceneRunnable);
            mAnimatorSet.cancel();
            updateLoadingDotsVisibility(false);
        }

        if (!mIsNetworkBounceInProgress) {
            updateNetworkLayoutVisibility(nsaData);
            updateLocalNetworkText(nsaData);
            updateRecommendations(nsaData);
        }
    }

    /**
     * Revokes stored speed-test consent when the network looks different or is metered. It returns
     * early if no SSID was stored or if the stored SSID cannot be decrypted. On ethernet, consent
     * is revoked when the network is metered or the previous one was not ethernet. On Wi-Fi, it is
     * revoked when the SSID differs, the network is metered, or the previous one was ethernet.
     * Example: previous Wi-Fi "Home", now unmetered Wi-Fi "Home", so consent is kept.
     */
    private void handleConsentUpdate(NsaData nsaData) {
        if (mPreferences == null || nsaData == null) {
            return;
        }
        String previousEncryptedSsidOfNetwork =
                mPreferences.getString("previous_ssid", "-");
        String previousDecrytpedSsidOfNetwork = Config.decrypt(previousEncryptedSsidOfNetwork);
        if ("-".equals(previousEncryptedSsidOfNetwork)) {
            return;
        }
        if (previousDecrytpedSsidOfNetwork == null) {
            return;
        }
        boolean previousNetworkIsEthernet =
                SharedPrefManager.getInstance().getIsPreviousNetworkEthernet();
        boolean currentNetworkIsEthernet = nsaData.mConnectionType ==
                ConnectivityManager.TYPE_ETHERNET;
        boolean previousSpeedTestAccepted;
        if (currentNetworkIsEthernet) {
            previousSpeedTestAccepted = nsaData.mIsNetworkMetered || !previousNetworkIsEthernet;
        } else {
            previousSpeedTestAccepted =
                    !previousDecrytpedSsidOfNetwork.equals(nsaData.mWifiSsid) ||
                            nsaData.mIsNetworkMetered || previousNetworkIsEthernet;
        }

        if (previousSpeedTestAccepted) {
            // The flag is true here, so the stored consent becomes false, saved with the current
            // ethernet and metered flags; the next test press shows the dialog again.
            saveConsentToSharedPref(currentNetworkIsEthernet, !previousSpeedTestAccepted, nsaData.mIsNetworkMetered);
        }
    }

    /**
     * When the data reports a local test running, recommendations are set and shown at once on the
     * calling thread. A background task then recomputes them unless a bounce is in progress. If
     * the activity is still alive, it binds the fix, speed-test and advanced listeners to this
     * nsaData. The throughput rows are also refreshed synchronously from the stored values.
     */
    @Override
    public void onRecommendationUpdate(final NsaData nsaData,
            final RecommendationUtil recommendationUtil) {

        if (nsaData == null || recommendationUtil == null) {
            Log.i(TAG, "RecommendationUtil or NsaData is null");
            return;
        }

        if (nsaData.isLocalSpeedtestRunning) {
            recommendationUtil.setRecommendations(nsaData);
            updateRecommendations(nsaData);
        }
        updateVisibilityIfNeeded(mLinearLayout, View.VISIBLE);

        // Cancelling the older task stops it from binding listeners for stale data after this one.
        if (mOnClickAsyncTask != null) {
            mOnClickAsyncTask.cancel(true);
            mOnClickAsyncTask = null;
        }

        mOnClickAsyncTask = new AsyncTask<Void, Void, Void>() {

            Activity mNsaActivity;

            @Override
            protected void onPreExecute() {
                // The activity is captured on the UI thread before the background work starts;
                // getContext must return an Activity.
                mNsaActivity = (Activity) getContext();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (!mIsNetworkBounceInProgress) {
                    recommendationUtil.setRecommendations(nsaData);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Skips binding when the activity is gone or finishing.
                if (mNsaActivity == null || mNsaActivity.isFinishing()) {
                    return;
                }

                mFixButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
                            if (sMinervaMetricsManager == null) {
                                sMinervaMetricsManager = MinervaMetricsManager
                                        .getInstance(mContext);
                            }
                            sMinervaMetricsManager.recordFixButtonClickMetric();
                        }
                        // Checked in this order: a bad password wins over a prolonged disconnect,
                        // which wins over a captive portal. Data that matches none makes the click
                        // do nothing beyond the metric.
                        if (nsaData.mWifiIsBadPassword) {
                            // launch reconnect settings fragment
                            Intent intent = new Intent(SETTINGS_INTENT_ACTION_ON_RECONNECT_BUTTON_CLICK);
                            // The settings screen is targeted by package and given the Wi-Fi
                            // network id, and this activity finishes once that screen is launched.
                            intent.setPackage("com.amazon.tv.settings.v2");
                            intent.putExtra(SETTINGS_ACTION_NETID_EXTRA, nsaData.mWifiNetId);
                            mNsaActivity.startActivity(intent);
                            mNsaActivity.finish();

                        } else if (nsaData.mWifiIsProlongedDisconnect) {
                            // reboot device on a prolonged disconnect
                            PowerManager powerManager = (PowerManager) mContext
                                    .getSystemService(Context.POWER_SERVICE);
                            // Reboots the device with no reason string; this needs the platform's
                            // reboot permission.
                            powerManager.reboot(null);
                        } else if (nsaData.mIsConnectedToCaptivePortal) {
                            // show the loading dots while the network bounces
                            mIsNetworkBounceInProgress = true;
                            updateLoadingDotsVisibility(true);
                            mHandler.postDelayed(mLoadSceneRunnable, 0);
                            // force network bounce
                            mWifiManager.disconnect();
                            mWifiManager.disableNetwork(nsaData.mWifiNetId);
                            mWifiManager.enableNetwork(nsaData.mWifiNetId, true);
                            mWifiManager.reconnect();
                        }
                    }

                });

                mNetworkThroughputButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cleared on every press so that preference writes during the run do not
                        // repaint the rows before the test completes.
                        mIsSpeedTestCompleted = false;
                        if (nsaData.mIpv6OnlyNetwork) {
                            // Speed test is unsupported on IPv6-only networks; an invisible
                            // button might still receive onClick.
                            return;
                        }
                        mPreferences = mContext.getSharedPreferences("ssmsys_preferences",
                                Context.MODE_PRIVATE);
                        mPreferencesEditor = mPreferences.edit();
                        // The previous error flag is removed synchronously before the run.
                        mPreferencesEditor.remove("speed_test_error");
                        mPreferencesEditor.commit();

                        // The same button toggles: while either test runs, a press stops it and
                        // restores the idle section without asking.
                        if (mSpeedTest.isRunning() || isLocalTPUTRunning()) {
                            mNetworkThroughputButton.announceForAccessibility(String.format(mRes
                                    .getString(R.string.text_speed_test_stopped)));
                            abortSpeedTest("USER_INITIATED_STOP");
                            updateVisibilityIfNeeded(mProgressBar, View.GONE);
                            updateVisibilityIfNeeded(mNetworkThroughputIsp, View.VISIBLE);
                            updateVisibilityIfNeeded(mNetworkThroughputIspVal, View.VISIBLE);
                            updateVisibilityIfNeeded(mNetworkThroughputIspTimestamp, View.VISIBLE);
                            updateVisibilityIfNeeded(mNetworkThroughputIspTimestampVal, View.VISIBLE);
                            mNetworkThroughputButton.setText(String.format(mRes
                                    .getString(R.string.nsa_fillable_val), mRes
                                    .getString(R.string.text_run_speed_test)));
                            return;
                        }

                        // Start path: store consent with this network's metered flag, switch to
                        // the running look, stamp the start time in epoch ms, and allow the local
                        // test only on Wi-Fi before starting the global test.
                        openAlertDialog(accepted -> {
                            //User consented to run speed test
                            saveConsentToSharedPref(accepted, nsaData.mIsNetworkMetered);
                            updateSpeedTestSectionVisibility(View.GONE);
                            Calendar cal = Calendar.getInstance();
                            mTimeStamp = String.valueOf(cal.getTimeInMillis());
                            if (nsaData.mConnectionType ==
                                    ConnectivityManager.TYPE_WIFI) {
                                mShouldRunLocalThroughput = true;
                            } else {
                                mShouldRunLocalThroughput = false;
                            }
                            mSpeedTest.start(true, true);
                        });
                    }
                });

                mAdvancedButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
                            if (sMinervaMetricsManager == null) {
                                sMinervaMetricsManager = MinervaMetricsManager
                                        .getInstance(mContext);
                            }
                            sMinervaMetricsManager.recordAdvancedButtonClickMetric();
                        }
                        // Opens the advanced screen for a result with
                        // Config.ADVANCE_ACTIVITY_LAUNCH_CODE; mContext must be an Activity.
                        Intent intent = new Intent(mContext, NsaAdvancedActivity.class);
                        ((Activity) mContext).startActivityForResult(intent, Config.ADVANCE_ACTIVITY_LAUNCH_CODE);
                    }

                });

                updateRecommendations(nsaData);

            }

        }.execute();
        // Refreshes the speed rows from the stored values right away, using this update's IPv6
        // flag.
        setThroughputView(mPreferences.getFloat("global_throughput_float", 0), mPreferences.getString("time_stamp", "-"), nsaData.mIpv6OnlyNetwork);
    }

    /**
     * Only the RUNNING status counts: a task still PENDING or already FINISHED is not running, and
     * a null field means there is no local task.
     */
    private boolean isLocalTPUTRunning() {
        return mLocalTPUTAsyncTask != null && mLocalTPUTAsyncTask.getStatus()
                == AsyncTask.Status.RUNNING;
    }


    /**
     * nsaData must be non-null, since it is read without a check. The speed rows are refreshed
     * before the recommendations, so the warning there reads the stale flag setThroughputView has
     * just written.
     */
    @Override
    public void onInternetStatusUpdate(NsaData nsaData) {
        updateVisibilityIfNeeded(mLinearLayout, View.VISIBLE);
        updateVisibilityIfNeeded(mInternetConnectionLayout, View.VISIBLE);
        updateInternetStatus(nsaData.mInternetConnectionStatus, nsaData.mIpv6OnlyNetwork);
        setThroughputView(mPreferences.getFloat("global_throughput_float", 0), mPreferences.getString("time_stamp", "-"), nsaData.mIpv6OnlyNetwork);

        updateRecommendations(nsaData);
    }

    /**
     * VISIBLE means idle: the progress bar is gone, the labels show and the button reads run. Any
     * other value means running: a started announcement, the progress bar shown, the labels set to
     * that value, and the button reading stop.
     */
    private void updateSpeedTestSectionVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            mNetworkThroughputButton.announceForAccessibility(String.format(mRes
                    .getString(R.string.text_speed_test_started)));
        }
        updateVisibilityIfNeeded(mProgressBar,
                (visibility == View.VISIBLE) ? View.GONE : View.VISIBLE);
        updateVisibilityIfNeeded(mNetworkThroughputIsp, visibility);
        updateVisibilityIfNeeded(mNetworkThroughputIspVal, visibility);
        updateVisibilityIfNeeded(mNetworkThroughputIspTimestamp, visibility);
        updateVisibilityIfNeeded(mNetworkThroughputIspTimestampVal, visibility);
        if (visibility == View.VISIBLE) {
            mNetworkThroughputButton.setText(String.format(mRes
                    .getString(R.string.nsa_fillable_val), mRes
                    .getString(R.string.text_run_speed_test)));
        } else {
            mNetworkThroughputButton.setText(String.format(mRes
                    .getString(R.string.nsa_fillable_val), mRes
                    .getString(R.string.text_stop_speed_test)));
        }
    }

    /**
     * Provides the list of accessibility related overlay objects
     *
     * @return the accessibility overlays of this view
     */
    private List<AccessibilityOverlay> getAccessibilityList() {
        if (mAccessibilityOverlayList.isEmpty()) {
            mAccessibilityOverlayList
                    .add(new AccessibilityUtil.FixButtonComponent(mFixButton, mRes));
            mAccessibilityOverlayList
                    .add(new AccessibilityUtil.AdvancedButtonComponent(mAdvancedButton, mRes));
            mAccessibilityOverlayList
                    .add(new AccessibilityUtil.SpeedTestButtonComponent(mNetworkThroughputButton, mRes));
            mAccessibilityOverlayList
                    .add(new AccessibilityUtil.TitleComponent(mTitleHeader, mRes));
            mAccessibilityOverlayList
                    .add(new AccessibilityUtil.NetworkStatusComponent(mNetworkStatusLayout, mRes));
            mAccessibilityOverlayList
                    .add(new AccessibilityUtil.InternetStatusComponent(mInternetConnectionLayout, mRes));
            mAccessibilityOverlayList
                    .add(new AccessibilityUtil.NetworkSpeedComponent(mNetworkSpeedLayout, mRes));
            mAccessibilityOverlayList
                    .add(new AccessibilityUtil.RecommendationTitleComponent(mRecommendationLayout, mRes));
            mAccessibilityOverlayList
                    .add(new AccessibilityUtil.RecommendationComponent(mRecommendationTextLinearLayout, mRes));
        }

        return mAccessibilityOverlayList;
    }

    /**
     * Provides the state of the view that is required by the accessibility talkback service
     *
     * @return the component expected to be visible
     */
    private AccessibilityOverlay.VisibleComponent getState() {
        AccessibilityOverlay.VisibleComponent mCurrentState = AccessibilityOverlay.VisibleComponent.DEFAULT;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return mCurrentState;
        }
        int connectionType =
                NetworkUtil
                        .getConnectionType(connectivityManager.getActiveNetworkInfo());
        if (connectionType != ConnectivityManager.TYPE_NONE) {

            if (connectivityManager.getActiveNetworkInfo().getDetailedState() ==
                    NetworkInfo.DetailedState.CONNECTED) {
                if (NetworkUtil.isCaptivePortalLoginPending(connectivityManager)) {
                    mCurrentState = AccessibilityOverlay.VisibleComponent.FIX_BUTTON;
                } else if (NetworkUtil.isConnectedToInternet(connectivityManager) &&
                        (!NetworkUtil.isIpV6(connectivityManager))) {
                    mCurrentState = AccessibilityOverlay.VisibleComponent.SPEED_TEST_BUTTON;
                }
            } else {
                int unifiedErrorCode = SharedPrefManager.getInstance().getUnifiedErrorCode();
                switch (unifiedErrorCode) {
                    case LONG_PROLONGED_DISCONNECT_ERROR_CODE:
                    case SHORT_PROLONGED_DISCONNECT_ERROR_CODE:
                    case BAD_PASSWORD_ERROR_CODE:
                        mCurrentState = AccessibilityOverlay.VisibleComponent.FIX_BUTTON;
                        break;
                    default:
                        break;
                }
            }
        } else {
            int unifiedErrorCode = SharedPrefManager.getInstance().getUnifiedErrorCode();
            switch (unifiedErrorCode) {
                case LONG_PROLONGED_DISCONNECT_ERROR_CODE:
                case SHORT_PROLONGED_DISCONNECT_ERROR_CODE:
                case BAD_PASSWORD_ERROR_CODE:
                    mCurrentState = AccessibilityOverlay.VisibleComponent.FIX_BUTTON;
                    break;
                default:
                    break;
            }
        }
        return mCurrentState;
    }

    /**
     * Provides the current state of the view that is required by the accessibility talkback
     * service.
     *
     * @return the component currently visible
     */
    private AccessibilityOverlay.VisibleComponent getCurrentVisibleComponent() {
        AccessibilityOverlay.VisibleComponent mCurrentState = AccessibilityOverlay.VisibleComponent.DEFAULT;
        if (mIsFirstLoadUp) {
            mIsFirstLoadUp = false;
            mCurrentState = getState();
        } else {
            if (ViewUtil
                    .getVisibility(mNetworkThroughputButton)) {
                mCurrentState = AccessibilityOverlay.VisibleComponent.SPEED_TEST_BUTTON;
            } else if (ViewUtil.getVisibility(mFixButton)) {
                mCurrentState = AccessibilityOverlay.VisibleComponent.FIX_BUTTON;
            }
        }
        return mCurrentState;
    }

    /**
     * Adds the listener to set the accessibility text and speed needed for talkback
     */
    private void addAccessibilityOnFocusListener() {
        View.OnFocusChangeListener mHoverListener = (View focussedView, boolean hasFocus) -> {

            if (ViewUtil.getVisibility(mNetworkSpeedWarningSign)) {
                mNetworkSpeedWarningSign.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                mNetworkSpeedWarningSign.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            final AccessibilityOverlay.VisibleComponent mCurrentVisibleComponent = getCurrentVisibleComponent();
            for (AccessibilityOverlay accessibilityOverlay : getAccessibilityList()) {
                if (focussedView.getId() != accessibilityOverlay.getViewId()) {
                    continue;
                }
                String accessibilityString = "";
                if (focussedView.getId() == mRecommendationLayout.getId()) {
                    mRecommendationLayout
                            .setContentDescription(
                                    accessibilityOverlay.getAccessibilityString(mCurrentVisibleComponent));
                } else {
                    accessibilityString = accessibilityOverlay.
                            getAccessibilityString(mCurrentVisibleComponent);
                }
                final String accessibilityStringClone = accessibilityString;
                final Runnable mRunnable = () ->
                        focussedView.announceForAccessibility(accessibilityStringClone);

                // 1. remove an action that is scheduled for executions in the accessibility talkback
                // queue
                // 2. post a new action to queue for execution
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(mRunnable,
                        accessibilityOverlay.getDelay());
                break;
            }
        };
        // Hands the shared listener to every overlay.
        for (AccessibilityOverlay accessibilityOverlay : getAccessibilityList()) {
            accessibilityOverlay.setListener(mHoverListener);
        }
    }

    /**
     * Cancels a pending recommendation task and any local throughput task; the local cancel goes
     * through onSpeedTestError as a user stop.
     */
    public void onDestroy() {
        if (mOnClickAsyncTask != null) {
            mOnClickAsyncTask.cancel(true);
        }
        cancelRunningLocalTPUTTest();
    }
}
