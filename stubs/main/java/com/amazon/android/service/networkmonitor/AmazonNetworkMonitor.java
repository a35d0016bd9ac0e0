/*
 * Stand-in for the device's network monitor client (com.amazon.android.service.networkmonitor),
 * used below Android P: a connectivity check evaluates the active network and answers with the
 * monitor's INTERNET_UP / INTERNET_DOWN broadcast; the last answer is remembered.
 */
package com.amazon.android.service.networkmonitor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

public final class AmazonNetworkMonitor {
    public enum ConnectionState {
        CONNECTED,
        DISCONNECTED
    }

    private static volatile ConnectionState sLastKnownState;

    private AmazonNetworkMonitor() {
    }

    /** Checks the active network and broadcasts the result. */
    public static void getCurrentConnectivity(Context context, Handler callbackHandler, Object listener,
                                              long timeoutMs) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        boolean up = caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        sLastKnownState = up ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        Intent intent = new Intent(up ? "com.amazon.tv.networkmonitor.INTERNET_UP"
                : "com.amazon.tv.networkmonitor.INTERNET_DOWN");
        if (!up) {
            intent.putExtra("com.amazon.tv.networkmonitor.CAPTIVE_PORTAL_NOT_AUTHENTICATED",
                    caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL));
        }
        context.sendBroadcast(intent);
    }

    /** The state of the last check; without one, a check is made first. */
    public static ConnectionState getLastKnownConnectionState(Context context) {
        if (sLastKnownState == null) {
            getCurrentConnectivity(context, null, null, 0L);
        }
        return sLastKnownState;
    }
}
