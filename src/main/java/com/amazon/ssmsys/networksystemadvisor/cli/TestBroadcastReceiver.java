/*
 * Turns debug broadcasts into actions. The override actions for noise, signal strength and
 * congestion, plus reset, go to the DebugIntentHandler given at construction. CONFIG_TEST_ACTION
 * simulates a fix or speed test button press or forces a cloud config sync. AQUILA_INTENT builds a
 * CloudConfigData from intent extras, registers it as an override with the shared ArcusManager and
 * passes it to ArcusSyncWorker. Nothing runs unless the context, the intent and the handler are
 * all non-null.
 */
package com.amazon.ssmsys.networksystemadvisor.cli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.ssmsys.cloudconfig.ArcusManager;
import com.amazon.ssmsys.cloudconfig.ArcusSyncWorker;
import com.amazon.ssmsys.data.CloudConfigData;
import com.amazon.ssmsys.data.RunInterval;
import com.amazon.ssmsys.data.RunType;
import com.amazon.ssmsys.data.TriggerCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TestBroadcastReceiver extends BroadcastReceiver {
    public final static String TAG = TestBroadcastReceiver.class.getSimpleName();

    /**
     * The first three actions need the int extra under VALUE_KEY; reset needs no extras.
     */
    public final static String NOISE_INTENT = "com.amazon.ssmsys.advanced.noise";
    public final static String RSSI_INTENT = "com.amazon.ssmsys.advanced.rssi";
    public final static String CONGESTION_INTENT = "com.amazon.ssmsys.advanced.congestion";
    public static final String RESET_INTENT = "com.amazon.ssmsys.advanced.reset";
    public final static String CONFIG_TEST_ACTION = "com.amazon.ssmsys.CONFIG_TEST_ACTION";
    public final static String VALUE_KEY = "value";

    //Values for triggering AQUILA experiments
    public final static String AQUILA_INTENT = "com.amazon.ssmsys.aquila";
    /**
     * Extra keys read only by the AQUILA_INTENT branch; each maps onto a CloudConfigData or
     * RunInterval constructor argument.
     */
    public final static String AQUILA_ENABLED = "aquila_enabled";
    public final static String MEDIA_PLAYBACK_STOP = "media_playback_stop";
    public final static String RUN_DURATION_SEC = "run_duration_seconds";
    public final static String RELEASED_PERCENT = "released_percent";
    public final static String RUN_TYPE = "run_type";
    public final static String TRIGGER_CRITERIA = "trigger_criteria";
    public final static String PER_DAY = "per_day";
    public final static String PER_WEEK = "per_week";
    public final static String PER_MONTH = "per_month";
    public final static String TIME_TO_RUN = "time_to_run";
    public final static String MAX_RUN_PER_HW_ID = "max_run_count";
    public final static String ASTRITE_URL = "astrite_url";
    public final static String HOMEWORK_ID = "homework_id";

    //Run button press arguments
    public final static String SPEED_TEST_BUTTON_PRESS_ACTION = "speedtest";
    /**
     * Extra names checked by CONFIG_TEST_ACTION; the extra's presence picks the branch and its
     * string value is forwarded to handleButtonPress.
     */
    public final static String FIX_BUTTON_PRESS_ACTION = "clickfixbutton";

    // Arcus debug arguments
    public final static String ARCUS_CONFIG = "arcusSync";

    private final DebugIntentHandler mHandler;

    public TestBroadcastReceiver(DebugIntentHandler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The handler check also blocks the Aquila branch, even though that branch never calls the
        // handler.
        if (context == null || intent == null || mHandler == null) {
            Log.d(TAG, "Field's value is null can not process debug intent");
            return;
        }
        // Presence is checked separately because getIntExtra returns the default 0 for a missing
        // key, so a missing value could not be told apart from an explicit 0.
        boolean hasValue = intent.hasExtra(VALUE_KEY);
        String action = intent.getAction();
        int extraParams = intent.getIntExtra(VALUE_KEY, 0);
        Log.i(TAG, "Action " + action + " extraParams: " + extraParams + " hasValue: " + hasValue);

        // At most one branch runs. An override action sent without a value extra matches no branch
        // and is ignored.
        if (hasValue && NOISE_INTENT.equals(action)) {
            mHandler.handleNoiseChange(extraParams);
        } else if (hasValue && RSSI_INTENT.equals(action)) {
            mHandler.handleSignalStrengthChange(extraParams);
        } else if (hasValue && CONGESTION_INTENT.equals(action)) {
            mHandler.handleCongestionChange(extraParams);
        } else if (RESET_INTENT.equals(action)) {
            mHandler.resetDebugOverride();
        } else if (CONFIG_TEST_ACTION.equals(action)) {
            // Only the first extra present, in the order speedtest, clickfixbutton, arcusSync, is
            // acted on; an intent carrying both speedtest and clickfixbutton runs only the speed
            // test press.
            if (intent.hasExtra(SPEED_TEST_BUTTON_PRESS_ACTION)) {
                mHandler.handleButtonPress(SPEED_TEST_BUTTON_PRESS_ACTION, intent.getStringExtra(SPEED_TEST_BUTTON_PRESS_ACTION));
            } else if (intent.hasExtra(FIX_BUTTON_PRESS_ACTION)) {
                mHandler.handleButtonPress(FIX_BUTTON_PRESS_ACTION, intent.getStringExtra(FIX_BUTTON_PRESS_ACTION));
            } else if (intent.hasExtra(ARCUS_CONFIG)) {
                // Only the presence of the arcusSync extra matters; its value is not read.
                mHandler.handleArcusForceSync();
            }
        } else if (AQUILA_INTENT.equals(action)) {
            boolean aquilaEnabled = intent.getBooleanExtra(AQUILA_ENABLED, false);
            // Media playback stop defaults to true when absent, while the enabled flag defaults to
            // false.
            boolean mediaStop = intent.getBooleanExtra(MEDIA_PLAYBACK_STOP, true);
            String runTypeStr = intent.getStringExtra(RUN_TYPE);      //Fixed or Random
            String timeToRun = intent.getStringExtra(TIME_TO_RUN);   //Comma separated values
            // All integer extras below default to 0 when absent, and 0 passes the validation
            // further down.
            int runDuration = intent.getIntExtra(RUN_DURATION_SEC, 0);
            Log.i(TAG, "Run duration for " + runDuration);
            int perDay = intent.getIntExtra(PER_DAY, 0);
            int perWeek = intent.getIntExtra(PER_WEEK, 0);
            int perMonth = intent.getIntExtra(PER_MONTH, 0);
            int releasedPercent = intent.getIntExtra(RELEASED_PERCENT, 0);
            int maxRunCount = intent.getIntExtra(MAX_RUN_PER_HW_ID, 0);
            String triggerCriteriaStr = intent.getStringExtra(TRIGGER_CRITERIA);
            String astriteURL = intent.getStringExtra(ASTRITE_URL);
            String homeworkID = intent.getStringExtra(HOMEWORK_ID);

            // Matching is exact and case-sensitive against the enum names; for example "fixed"
            // leaves runType null, which rejects the request.
            RunType runType = null;
            if (RunType.FIXED.name().equals(runTypeStr)) {
                runType = RunType.FIXED;
            } else if (RunType.RANDOM.name().equals(runTypeStr)) {
                runType = RunType.RANDOM;
            }

            TriggerCriteria triggerCriteria = null;
            if (TriggerCriteria.AGGRESSIVE.name().equals(triggerCriteriaStr)) {
                triggerCriteria = TriggerCriteria.AGGRESSIVE;
            } else if (TriggerCriteria.IDLE.name().equals(triggerCriteriaStr)) {
                triggerCriteria = TriggerCriteria.IDLE;
            }

            // All five object values must be present; the numeric values are never checked.
            if (runType != null && triggerCriteria != null && astriteURL != null && homeworkID != null && timeToRun != null) {
                // The split does not trim, so "10:00, 14:00" yields "10:00" and " 14:00". The
                // ArrayList copy gives a resizable list, since Arrays.asList returns a fixed-size
                // one.
                List<String> timeRange = new ArrayList<String>(Arrays.asList(timeToRun.split(",")));

                RunInterval runInterval = new RunInterval(runType, timeRange, runDuration, perDay, perWeek, perMonth);
                CloudConfigData aquilaData = new CloudConfigData(aquilaEnabled, mediaStop, runInterval, triggerCriteria, astriteURL,
                        homeworkID, releasedPercent, maxRunCount);

                // The config is first stored as an override on the shared ArcusManager instance
                // and then handed, with the context, to the sync worker.
                ArcusManager.getArcusManager().addOverrideConfig(aquilaData);
                //Forces sync to kick in which will override current config with the new one.
                ArcusSyncWorker.handleArcusConfigSync(aquilaData, context);
            } else {
                // Reached when a required string extra is missing or a run type or trigger name is
                // unrecognised; nothing is stored or synced.
                Log.e(TAG, "Cannot run experiment, invalid request");
            }
        }
    }
}
