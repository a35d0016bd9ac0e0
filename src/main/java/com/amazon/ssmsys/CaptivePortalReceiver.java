package com.amazon.ssmsys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * BroadcastReceiver that records whether the device is connected to a captive portal network.
 */
public class CaptivePortalReceiver extends BroadcastReceiver {
    /**
     * The TAG string used for debugging logs.
     */
    private static final String TAG = Config.APPNAME + CaptivePortalReceiver.class.getSimpleName();

    /**
     * Network Action of Captive Portal
     */
    private static final String CAPTIVE_PORTAL_NETWORK_ACTION = "android.net.wifi.CAPTIVE_PORTAL_CONNECTED";

    /**
     * Constructor
     */
    public CaptivePortalReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        //query latest connectivity info
        ConnectivityManager manager = (ConnectivityManager) 
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.getActiveNetworkInfo();
        Log.i(TAG, "Received Captive Portal Intent, intent=" + intent.getAction());

        // Any action other than CAPTIVE_PORTAL_CONNECTED resets the flag to false, so the same
        // receiver both sets and clears it. The flag is only held in memory and starts false again
        // in a new process.
        Config.sIsCaptivePortal = intent.getAction().equals(CAPTIVE_PORTAL_NETWORK_ACTION);
        Log.d(TAG, "Config.sIsCaptivePortal: " + Config.sIsCaptivePortal);
    }
}
