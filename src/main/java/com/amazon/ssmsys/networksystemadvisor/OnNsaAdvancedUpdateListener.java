package com.amazon.ssmsys.networksystemadvisor;

import android.net.NetworkInfo;

/**
 * Advanced callback interface for Network system advisor
 */
public interface OnNsaAdvancedUpdateListener {

    /**
     * This method is called whenever there is new network connection information available.
     *
     * @param nsaData Network System Advisors's data class with all the network information fields
     */
    void onNetworkConnectionUpdate(NsaData nsaData);

    void onInternetStatusUpdate(Boolean isConnectedInternet, int internetStrength, NetworkInfo.DetailedState internetDetailedState, boolean isInternetStrengthReportedByUser);
}
