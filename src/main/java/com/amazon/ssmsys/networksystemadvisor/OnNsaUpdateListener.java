package com.amazon.ssmsys.networksystemadvisor;

import com.amazon.ssmsys.networksystemadvisor.utils.RecommendationUtil;

/**
 * Callback interface for Network system advisor
 */
public interface OnNsaUpdateListener {

    /**
     * This method is called whenever there is new network connection information available.
     *
     * @param nsaData Network System Advisors's data class with all the network information fields
     */
    void onNetworkConnectionUpdate(NsaData nsaData);

    /**
     * This method is called whenever the RecommendationUtil information is updated.
     *
     * @param nsaData           Network System Advisors's data class with all the network information fields
     *                          (The OnNsaUpdateListener should generally use this to extract the more detailed information)
     * @param recommendationUtil Class containing recommendation information that would be
     *                          generated with details about all NSA data.
     */
    void onRecommendationUpdate(NsaData nsaData, RecommendationUtil recommendationUtil);

    /**
     * This method is called whenever the Internet strength is updated.
     */
    void onInternetStatusUpdate(NsaData nsaData);

}
