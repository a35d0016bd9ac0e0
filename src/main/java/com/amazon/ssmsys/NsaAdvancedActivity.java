/*
 * Hosts the advanced network screen with the same lifecycle pattern as the main screen, using one
 * NsaAdvancedModel, NsaAdvancedView and NsaAdvancedController. onCreate sets the layout, and
 * onStart builds the model-view-controller set once and registers a debug receiver. onResume
 * forwards to the view, and onStop tears everything down so the next start rebuilds it. isPlaying
 * and isQuiting report the NSAActivity.ActivityState value to the controller.
 */
package com.amazon.ssmsys;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.amazon.ssmsys.basemvc.BaseController;
import com.amazon.ssmsys.basemvc.ControllerClientStatus;
import com.amazon.ssmsys.networksystemadvisor.NsaAdvancedController;
import com.amazon.ssmsys.networksystemadvisor.NsaAdvancedModel;
import com.amazon.ssmsys.networksystemadvisor.NsaAdvancedView;
import com.amazon.ssmsys.networksystemadvisor.OnNsaAdvancedUpdateListener;
import com.amazon.ssmsys.networksystemadvisor.cli.TestBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

public class NsaAdvancedActivity extends Activity implements ControllerClientStatus {
    private static final String TAG =
            "SystemStatusMonitorSys_" + NsaAdvancedActivity.class.getSimpleName();
    /**
     * Maintains the current state of ACTIVITY
     */
    private NSAActivity.ActivityState mActivityState = NSAActivity.ActivityState.unknown;
    private NsaAdvancedModel mNsaAdvancedModel;
    private NsaAdvancedView mNsaAdvancedView;
    public LinearLayout mAdvancedLayout;
    private BaseController mNsaAdvancedController;
    /**
     * Non-null only between onStart and onStop. onStart treats null as the sign that the set must
     * be built.
     */
    private List<BaseController> mControllerList;
    private TestBroadcastReceiver mTestBroadcastListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "OnCreate");
        setContentView(R.layout.nsa_linearlayout_advanced_dialog);
        // The view draws into this container, so it must be found before onStart builds the view.
        mAdvancedLayout = (LinearLayout)findViewById(R.id.lnl_adv_network);

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "OnStart");
        // onStop sets the list back to null, so each stop and start pair builds a fresh model,
        // view and controller.
        if (mControllerList == null) {
            mNsaAdvancedModel = new NsaAdvancedModel(this);
            mNsaAdvancedView = new NsaAdvancedView(this,
                    mAdvancedLayout);
            mControllerList = new ArrayList<>();
            mNsaAdvancedController = new NsaAdvancedController(this, this, mNsaAdvancedModel, mNsaAdvancedView);
            // The view listens to the model for updates. The cast relies on the view class
            // implementing OnNsaAdvancedUpdateListener.
            mNsaAdvancedModel.registerListener((OnNsaAdvancedUpdateListener) mNsaAdvancedView);
            addMonitorClass(mNsaAdvancedController);

            for (BaseController eachClass : mControllerList) {
                eachClass.getModel().monitorCreated();

                // The state is play before monitorPlay runs, so isPlaying already answers true
                // during that call.
                mActivityState = NSAActivity.ActivityState.play;
                eachClass.getModel().monitorPlay();
            }
            registerDebugBroadcastListener();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "OnResume");
        // Relies on onStart having built the view. The platform calls onStart before onResume, so
        // the view is set here.
        mNsaAdvancedView.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "OnPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "OnStop");
        // Models get monitorDestroyed before the state turns destroyed and the references are
        // dropped, after which isQuiting returns true.
        for (BaseController eachClass : mControllerList) {
            eachClass.getModel().monitorDestroyed();
        }

        NSAActivity.ActivityState ActivityState = mActivityState;
        mActivityState = NSAActivity.ActivityState.destroyed;

        mControllerList.clear();
        mControllerList = null;
        mNsaAdvancedView = null;
        mNsaAdvancedModel = null;
        mNsaAdvancedController = null;
        // Unregistering here pairs with the registration in onStart, so debug broadcasts are not
        // delivered after the model is cleared.
        if (mTestBroadcastListener != null) {
            unregisterReceiver(mTestBroadcastListener);
            mTestBroadcastListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "OnDestroy");
    }

    @Override
    public boolean isPlaying() {
        return mActivityState == NSAActivity.ActivityState.play;
    }

    @Override
    public boolean isQuiting() {
        return mActivityState == NSAActivity.ActivityState.destroyed;
    }

    /**
     * Adds a controller to the list of monitored controllers.
     */
    private void addMonitorClass(BaseController controller) {
        mControllerList.add(controller);
    }

    /**
     * Registers listener for all debug intents / broadcasts
     * Intents / Broadcast Register:
     * 1. Change the noise override
     * 2. Change the signal strength override
     * 3. Change the congestion override
     * 4. Reset the override values
     *
     */
    private void registerDebugBroadcastListener() {
        Log.i(TAG, "Registering debug broadcast listeners");
        // Takes only the four override actions. Unlike the main screen, there is no config-test or
        // aquila action.
        IntentFilter fltr = new IntentFilter("com.amazon.ssmsys.advanced.noise");
        fltr.addAction("com.amazon.ssmsys.advanced.rssi");
        fltr.addAction("com.amazon.ssmsys.advanced.congestion");
        fltr.addAction("com.amazon.ssmsys.advanced.reset");

        if (mTestBroadcastListener == null) {
            // The receiver is given the model rather than the activity. It is reused if present
            // and cleared in onStop, so it is registered once per start.
            mTestBroadcastListener = new TestBroadcastReceiver(mNsaAdvancedModel);
        }
        registerReceiver(mTestBroadcastListener, fltr);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "Back button pressed");
        finish();
    }
}
