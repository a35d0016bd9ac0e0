/*
 * Stand-in for the device's connectivity service as the app sees it: Robolectric's connectivity
 * state, plus what Robolectric leaves out: like the platform, it tells a newly registered
 * default-network callback the current network and its capabilities, and DeviceNetwork tells the
 * callbacks each change.
 */
package com.amazon.ssmsys.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

public class DeviceConnectivityManager extends ConnectivityManager {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DeviceConnectivityManager(Context context, IConnectivityManager service) {
        super(context, service);
    }

    @Override
    public void registerDefaultNetworkCallback(NetworkCallback callback) {
        super.registerDefaultNetworkCallback(callback);
        deliver(callback);
    }

    /** Tells every registered callback the current default network, or its loss. */
    void deliverToAll(Network lost) {
        for (NetworkCallback callback : shadowOf(this).getNetworkCallbacks()) {
            if (getActiveNetwork() == null && lost != null) {
                mHandler.post(() -> callback.onLost(lost));
            } else {
                deliver(callback);
            }
        }
    }

    private void deliver(NetworkCallback callback) {
        Network network = getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : getNetworkCapabilities(network);
        if (caps == null) {
            return;
        }
        mHandler.post(() -> {
            callback.onAvailable(network);
            callback.onCapabilitiesChanged(network, caps);
        });
    }
}
