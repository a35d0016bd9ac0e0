package com.amazon.ssmsys.networksystemadvisor;

import android.net.NetworkInfo;

/**
 * Plain holder with public fields. Call initialize() before toString(), because toString()
 * dereferences mState and fails while mState is still null.
 */
public class NetMonNSAData {
    /**
    * mInternetConnectionStatus
    * true indicates the FireTv has access to Internet, false otherwise
    * mState
    * State of the Network it's connected to. States every state as define in NetworkInfo.DetailedState
    */

    public boolean mInternetConnectionStatus;
    public NetworkInfo.DetailedState mState;
    public long mLastUpdateTime;

    public void initialize() {
        mInternetConnectionStatus = false;
        // -1 means no update has been recorded yet.
        mLastUpdateTime = -1;
        mState = NetworkInfo.DetailedState.DISCONNECTED;
    }

    @Override
    public String toString() {
        boolean mInternetConnectionStatusRef = this.mInternetConnectionStatus;
        String mStateRef = mState.toString();

        final StringBuilder sb = new StringBuilder();
        sb.append("mInternetConnectionStatus= " + mInternetConnectionStatusRef);
        sb.append("mState= " + mStateRef);
        return "NetMonNSAData{" + sb.toString() + '}';

    }
}
