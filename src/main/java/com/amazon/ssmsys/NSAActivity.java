/*
 * Hosts the network status screen. BuildFactory.isLumaAppDashboardEnabled() picks one of two
 * layouts and view classes, which are wired to an NsaModel and an NsaController, and the model is
 * driven through the activity lifecycle. onCreate reads launch extras and per-network preferences.
 * onStart builds the model-view-controller set once and registers a receiver for debug broadcasts,
 * and onStop tears it all down so the next onStart rebuilds it. App-open and captive-portal
 * metrics go through AsyncTasks and MetricsFactory in the non-Luma mode, and the app open is
 * counted through MinervaMetricsManager in the Luma mode.
 */
package com.amazon.ssmsys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.ssmsys.basemvc.BaseController;
import com.amazon.ssmsys.basemvc.ControllerClientStatus;
import com.amazon.ssmsys.build.BuildFactory;
import com.amazon.ssmsys.cloudconfig.ArcusSyncWorker;
import com.amazon.ssmsys.networksystemadvisor.LumaNsaView;
import com.amazon.ssmsys.networksystemadvisor.NsaController;
import com.amazon.ssmsys.networksystemadvisor.NsaModel;
import com.amazon.ssmsys.networksystemadvisor.NsaView;
import com.amazon.ssmsys.networksystemadvisor.OnNsaUpdateListener;
import com.amazon.ssmsys.networksystemadvisor.cli.DebugIntentHandler;
import com.amazon.ssmsys.networksystemadvisor.cli.TestBroadcastReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements ControllerClientStatus so the controller can ask whether the screen is playing or
 * quitting. Implements DebugIntentHandler so the TestBroadcastReceiver built with this activity
 * can call back into it.
 */
public class NSAActivity extends Activity implements ControllerClientStatus, DebugIntentHandler {
    private static final String TAG =
            "SystemStatusMonitorSys_" + NSAActivity.class.getSimpleName();
    private static final String CONFIG_TEST_ACTION = "com.amazon.ssmsys.CONFIG_TEST_ACTION";
    private static final String CAPTIVE_PORTAL_INTENT_ACTION = "android.net.wifi.CAPTIVE_PORTAL_CONNECTED";
    private static final String LAUNCH_FROM_OOBE = "LaunchFromOOBEOrNetMon";
    /**
     * Every mode check below goes through this one shared instance.
     */
    private static final BuildFactory BUILD_FACTORY = BuildFactory.getInstance();
    /**
     * Set in onCreate when the LaunchFromOOBEOrNetMon extra is "true". When set, back opens the
     * Wi-Fi picker instead of the default back action.
     */
    private boolean mIsLaunchFromOobeNetMon = false;
    /**
     * Set by onActivityResult and cleared by the next onResume, so returning from the advanced
     * screen is not counted as an app open.
     */
    private boolean mIsLaunchFromAdvanced = false;
    private NsaModel mNsaModel;
    private NsaView mNsaView;
    /**
     * Created only in the Luma mode, with mNsaView used otherwise, so at most one of the two is
     * non-null between onStart and onStop.
     */
    private LumaNsaView mNewNsaView;
    private BaseController mNSAController;
    /**
     * Non-null only between onStart and onStop. onStart treats null as the sign that the whole set
     * must be built.
     */
    private List<BaseController> mControllerList;
    public LinearLayout mMainLayout;
    private BroadcastReceiver mTestBroadcastListener;
    private SharedPreferences mPreferences = null;
    private SharedPreferences.Editor mPreferencesEditor = null;
    private  MetricsFactory mMetricsFactory;
    /**
     * Kept so a still-running task can be cancelled before a new one replaces it, and cancelled in
     * onPause in the Luma mode.
     */
    private AsyncTask<Void, Void, Void> mAppOpenMetricAsyncTask;
    private AsyncTask<Void, Void, Void> mCaptivePortalMetricsAsyncTask;
    /**
     * Created by the app-open task in onCreate, then reused by appCount and by the captive-portal
     * task.
     */
    private MetricEvent mMetricEvent;
    private MinervaMetricsManager sMinervaMetricsManager;

    /**
     * Initiate changes in noise level
     *
     * @param noiseLevel Noise Level
     */
    @Override
    public void handleNoiseChange(int noiseLevel) {
        // Called back by the TestBroadcastReceiver, which is registered only between onStart and
        // onStop, the same window in which mNsaModel is set.
        mNsaModel.handleNoiseChange(noiseLevel);
    }

    /**
     * Initiate changes in signal level
     *
     * @param signalLevel signal Level
     */
    @Override
    public void handleSignalStrengthChange(int signalLevel) {
        mNsaModel.handleSignalStrengthChange(signalLevel);
    }

    /**
     * Initiate changes in congestion level
     *
     * @param congestionLevel Congestion Level
     */
    @Override
    public void handleCongestionChange(int congestionLevel) {
        mNsaModel.handleCongestionChange(congestionLevel);
    }

    /**
     * Resets the debug override values
     */
    @Override
    public void resetDebugOverride() {
        mNsaModel.resetDebugOverride();
    }

    /**
     * Handles button press events in the Main screen
     * Supported button clicks: Fix connectivity, speed
     * test
     */
    @Override
    public void handleButtonPress(String button, String value) {
        Log.i(TAG, "Handling button press in Main screen");
        // mNewNsaView exists only in the Luma mode after onStart, so button events are dropped in
        // the other mode or before the screen is built.
        if (mNewNsaView != null) {
            // Only the exact name "speedtest" starts a speed test, with value passed through. Any
            // other name, including null, clicks the fix button.
            if ("speedtest".equals(button)) {
            /* trigger a speedtest */
                mNewNsaView.testApiTriggerSpeedTest(value);
            } else {
            /* press the fix button */
                mNewNsaView.testApiClickFixButton();
            }
        }
    }

    /**
     * Handles the forced sync event in Main screen by triggering
     * a one-time sync with the cloud config component.
     */

    @Override
    public void handleArcusForceSync() {
        Log.i(TAG, "Handling forced Arcus sync");
        // Passes the application context, which outlives this activity.
        ArcusSyncWorker.performOneTimeSync(getApplicationContext());
    }

    /**
     * Return the current state of ACTIVITY
     *
     * @return ACTIVITY Current Activity state
     */
    public ActivityState getActivityState() {
        return mActivityState;
    }

    /**
     * Maintains the current state of ACTIVITY
     */
    ActivityState mActivityState = ActivityState.unknown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "OnCreate");
        // Extras are optional. Without them the launch flag stays false and the stored network id
        // is left unchanged.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String launchFromOOBEOrNetMon = bundle.getString(LAUNCH_FROM_OOBE);
            // Matched case-insensitively, so "TRUE" or "True" also set the flag.
            if (launchFromOOBEOrNetMon != null && launchFromOOBEOrNetMon.toLowerCase().equals("true")) {
                mIsLaunchFromOobeNetMon = true;
            }

            // getInt returns 0 when the extra is absent, so a launch with other extras but no
            // networkId records network 0.
            int netId = bundle.getInt("networkId");
            mPreferences = getSharedPreferences("ssmsys_preferences", MODE_PRIVATE);
            mPreferencesEditor = mPreferences.edit();
            // A different network voids an earlier speed-test acceptance. With 5 stored and 7
            // incoming, speed_test_accepted is cleared and 7 is stored. The default of -1 means
            // the first launch always clears it.
            if (mPreferences.getInt("networkId", -1) != netId) {
                mPreferencesEditor.putBoolean("speed_test_accepted", false);
            }
            mPreferencesEditor.putInt("networkId", netId);
            // commit writes synchronously, so the values are saved before onStart runs.
            mPreferencesEditor.commit();
        }

        // The Luma mode uses its own layout and container id and sets up MinervaMetricsManager for
        // metrics.
        if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {

            setContentView(R.layout.nsa_linearlayout_main_dialog_luma);
            mMainLayout = (LinearLayout) findViewById(R.id.lnl_network_luma);
            sMinervaMetricsManager = MinervaMetricsManager.getInstance(this);
        } else {
            setContentView(R.layout.nsa_linearlayout_main_dialog);
            mMainLayout = (LinearLayout) findViewById(R.id.lnl_network);
        }
        // Obtained in both modes, but only the non-Luma paths below record through it.
        mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(NSAActivity.this);

        Log.i(TAG, "SSM Version Number " + Config.getVersionNumber());
        // In the Luma mode the app open is counted in onResume instead.
        if (!BUILD_FACTORY.isLumaAppDashboardEnabled()) {
            // Cancels any leftover task before a new one replaces it.
            if (mAppOpenMetricAsyncTask != null) {
                mAppOpenMetricAsyncTask.cancel(true);
                mAppOpenMetricAsyncTask = null;
            }

            mAppOpenMetricAsyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Created off the main thread and stored for appCount and for the
                    // captive-portal task.
                    mMetricEvent = mMetricsFactory.createMetricEvent("SystemStatusMonitorSys_", TAG);
                    appCount();
                    return null;
                }
            };
            mAppOpenMetricAsyncTask.execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "OnStart");
        // Guards the build. onStop sets the list back to null, so each stop and start pair builds
        // a fresh model, view and controller.
        if (mControllerList == null) {
            mNsaModel = new NsaModel(this);
            if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
                mNewNsaView = new LumaNsaView(this, mMainLayout);
                mNSAController = new NsaController(this, this, mNsaModel, mNewNsaView);
                // The view listens to the model for updates. The cast relies on the view class
                // implementing OnNsaUpdateListener.
                mNsaModel.registerListener((OnNsaUpdateListener)mNewNsaView);
                mNewNsaView.registerSharedPreferenceListener();
            } else {
                mNsaView = new NsaView(this, mMainLayout);
                mNSAController = new NsaController(this, this, mNsaModel, mNsaView);
                mNsaModel.registerListener((OnNsaUpdateListener)mNsaView);
            }
            mControllerList = new ArrayList<>();
            mNsaModel.registerSharedPreferenceListener();
            addMonitorClass(mNSAController);

            for (BaseController eachClass : mControllerList) {
                // Each model gets monitorCreated and then monitorPlay. The state is already play
                // before monitorPlay runs, so isPlaying answers true during that call.
                eachClass.getModel().monitorCreated();

                mActivityState = ActivityState.play;
                eachClass.getModel().monitorPlay();
            }
            registerDebugBroadcastListener();
        }

    }

    /**
     * Registers listener for all debug intents / broadcasts
     * Intents / Broadcast Register:
     * 1. Change the noise override
     * 2. Change the signal strength override
     * 3. Config test
     * 4. Change the congestion override
     * 5. Reset the override values
     * 6. Aquila config
     *
     */
    private void registerDebugBroadcastListener() {
        Log.i(TAG, "Registering debug broadcast listeners");
        // One receiver, built with this activity as its handler, takes all six actions.
        IntentFilter fltr = new IntentFilter("com.amazon.ssmsys.advanced.noise");
        fltr.addAction("com.amazon.ssmsys.advanced.rssi");
        fltr.addAction(CONFIG_TEST_ACTION);
        fltr.addAction("com.amazon.ssmsys.advanced.congestion");
        fltr.addAction("com.amazon.ssmsys.advanced.reset");
        fltr.addAction("com.amazon.ssmsys.aquila");
        // The receiver is reused if present. onStop unregisters and clears it, so it is registered
        // once per start.
        if (mTestBroadcastListener == null) {
            mTestBroadcastListener = new TestBroadcastReceiver(this);
        }
        registerReceiver(mTestBroadcastListener, fltr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "OnKeyDown" + keyCode);
        // Only the menu key is handled, and only while the model reports a captive portal. Every
        // other case falls through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                if (mNsaModel.mIsCaptivePortal) {
                    // Sends the captive-portal action and consumes the key by returning true.
                    sendBroadcast(new Intent(CAPTIVE_PORTAL_INTENT_ACTION));
                    if (!BUILD_FACTORY.isLumaAppDashboardEnabled()) {
                        // Metrics for this path are recorded only in the non-Luma mode.
                        if (mCaptivePortalMetricsAsyncTask != null) {
                            mCaptivePortalMetricsAsyncTask.cancel(true);
                            mCaptivePortalMetricsAsyncTask = null;
                        }

                        mCaptivePortalMetricsAsyncTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                // Adds a counter to the shared event created by the app-open task,
                                // then records that event.
                                mMetricEvent.addCounter("LaunchedCaptivePortalLoginActivity", 1.0);
                                mMetricsFactory.record(mMetricEvent);
                                return null;
                            }
                        };
                        mCaptivePortalMetricsAsyncTask.execute();
                    }
                    return true;
                }
            } catch (Throwable t) {
                // Any Throwable from the block above is logged here, and the key then goes to the
                // default handling below.
                Log.i(TAG, t.getMessage());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "OnPause");
        // Leaving the page in the Luma mode stops a running speed test with the reason
        // STOP_ON_PAGE_EXIT, calls the view's onDestroy and cancels both metric tasks.
        if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
            if (mNewNsaView != null) {
                mNewNsaView.abortSpeedTest("STOP_ON_PAGE_EXIT");
                mNewNsaView.onDestroy();
            }

            if(mCaptivePortalMetricsAsyncTask != null)
                mCaptivePortalMetricsAsyncTask.cancel(true);
            if (mAppOpenMetricAsyncTask != null)
                mAppOpenMetricAsyncTask.cancel(true);
        } else {
            // In the other mode only the view's onDestroy is called.
            if (mNsaView != null)
                mNsaView.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
            // onActivityResult runs before onResume, so the flag set there skips exactly one
            // app-open count and is then cleared.
            if (mIsLaunchFromAdvanced) {
                mIsLaunchFromAdvanced = false;
            } else {
                sMinervaMetricsManager = MinervaMetricsManager.getInstance(this);
                // Counts one app open each time the screen resumes from anywhere except the screen
                // started with Config.ADVANCE_ACTIVITY_LAUNCH_CODE.
                sMinervaMetricsManager.setAppOpenCount();
            }
            mNewNsaView.onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Config.ADVANCE_ACTIVITY_LAUNCH_CODE) {
            // Returning from the advanced activity: skip the app open count on resume
            Log.d(TAG, "came from the advanced activity");
            mIsLaunchFromAdvanced = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "OnStop");

        // Fetched again because onCreate sets the preferences only when extras were present.
        // speed_test_error is reset to false on every stop.
        mPreferences = getSharedPreferences("ssmsys_preferences", MODE_PRIVATE);
        mPreferencesEditor = mPreferences.edit();
        mPreferencesEditor.putBoolean("speed_test_error", false);
        mPreferencesEditor.commit();
        mNsaModel.unregisterSharedPreferenceListener();
        // In the Luma mode the view stops listening, and pending Minerva metrics are recorded
        // before the client is stopped.
        if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
            mNewNsaView.unregisterSharedPreferenceListener();
            sMinervaMetricsManager.recordPendingMetrics();
            MinervaMetricsManager.stopMinervaClient();
        }
        // Models get monitorDestroyed before the state turns destroyed and the references are
        // dropped.
        for (BaseController eachClass : mControllerList) {
            eachClass.getModel().monitorDestroyed();
        }

        ActivityState ActivityState = mActivityState;
        // From here on, isQuiting returns true and isPlaying returns false.
        mActivityState = ActivityState.destroyed;

        mControllerList.clear();
        // A null list makes the next onStart rebuild everything.
        mControllerList = null;
        mNewNsaView = null;
        mNsaView = null;
        mNsaModel = null;
        mNSAController = null;
        // Unregistering here pairs with the registration in onStart, so debug broadcasts are not
        // delivered after the model is cleared.
        if (mTestBroadcastListener != null) {
            unregisterReceiver(mTestBroadcastListener);
            mTestBroadcastListener = null;
        }
    }

    /**
     * Runs on the app-open background task. It records AppsCount on every open, then uses the time
     * saved in Config to add a first-time or per-day count.
     */
    private void appCount() {
        long oldMetricTime = Config.getMetricsTime();
        long currentMetricTime = System.currentTimeMillis();

        Date oldMetricDate = new Date(oldMetricTime);
        Date currentMetricDate=new Date(currentMetricTime);

        mMetricEvent.addCounter("AppsCount", 1.0);
        mMetricsFactory.record(mMetricEvent);

        // 0 is treated as no saved time, so this open also counts as the first open and the first
        // open of the day.
        if(oldMetricTime == 0) {
            mMetricEvent.addCounter("FirstTimeAppsCount", 1.0);
            mMetricEvent.addCounter("PerDayAppsCount", 1.0);
            mMetricsFactory.record(mMetricEvent);
            Config.saveMetricsTime(currentMetricTime);
        } else if(!(oldMetricDate.getYear() == currentMetricDate.getYear()) ||
                !(oldMetricDate.getMonth() == currentMetricDate.getMonth()) ||
                !(oldMetricDate.getDate() == currentMetricDate.getDate())) {

            // A new day is found by comparing local year, month and day. Opens at 23:59 and at
            // 00:01 the next day differ in the day, so the second one counts. Two opens on the
            // same day do not, and the saved time changes only when a count is added.
            mMetricEvent.addCounter("PerDayAppsCount", 1.0);
            mMetricsFactory.record(mMetricEvent);
            Config.saveMetricsTime(currentMetricTime);
        }
    }

    /**
     * Enum for the state of the Activity.
     * Look at 'Android Activity lifecycle' for more information
     */
    public enum ActivityState {
        /**
         * None (initial state)
         */
        unknown,
        created,
        play,
        pause,
        destroyed,
    }

    /**
     * True from the onStart loop until onStop, and false before that while the state is unknown.
     */
    @Override
    public boolean isPlaying() {
        return mActivityState == ActivityState.play;
    }

    /**
     * True once onStop has run.
     */
    @Override
    public boolean isQuiting() {
        return mActivityState == ActivityState.destroyed;
    }

    /**
     * Adds a controller to the list of monitored controllers.
     */
    private void addMonitorClass(BaseController controller) {
        mControllerList.add(controller);
    }

    /**
     * Returns null outside the window from onStart to onStop.
     */
    public BaseController getController() {
        return mNSAController;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "Back button pressed");

        // In the Luma mode a running speed test takes the back press. The test is stopped with
        // USER_INITIATED_STOP and the method returns before finish.
        if (BUILD_FACTORY.isLumaAppDashboardEnabled() && mNewNsaView.isSpeedTestRunning()) {
            mNewNsaView.abortSpeedTest("USER_INITIATED_STOP");
            return;
        } else {
            // When launched from setup or the network monitor, back opens the Wi-Fi picker instead
            // of the default back action. The picker is brought to the front if it is already
            // running.
            if (mIsLaunchFromOobeNetMon) {
                Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else
                super.onBackPressed();
        }

        finish();
    }
}
