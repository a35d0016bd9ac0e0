/*
 * Stand-in for the device's client-metrics library (com.amazon.client.metrics): what a
 * click-stream event was about (page, hit, team, site).
 */
package com.amazon.client.metrics.clickstream;

public class UsageInfo {
    private final String mPageType;
    private final String mHitType;
    private final String mTeamName;
    private final String mSiteVariant;

    public UsageInfo(String pageType, String hitType, String teamName, String siteVariant) {
        mPageType = pageType;
        mHitType = hitType;
        mTeamName = teamName;
        mSiteVariant = siteVariant;
    }

    public String getPageType() {
        return mPageType;
    }

    public String getHitType() {
        return mHitType;
    }

    @Override
    public String toString() {
        return mPageType + "," + mHitType + "," + mTeamName + "," + mSiteVariant;
    }
}
