/*
 * Stand-in for the device's Minerva metrics client (com.amazon.minerva.client.api): builds the
 * application's client for a region.
 */
package com.amazon.minerva.client.api;

import android.content.Context;

public class AmazonMinervaClientBuilder {
    private final Context mApplication;
    private String mRegion;

    private AmazonMinervaClientBuilder(Context context) {
        mApplication = context.getApplicationContext();
    }

    public static AmazonMinervaClientBuilder standard(Context context) {
        return new AmazonMinervaClientBuilder(context);
    }

    public AmazonMinervaClientBuilder withRegion(String region) {
        mRegion = region;
        return this;
    }

    public AmazonMinerva build() {
        if (mRegion == null) {
            throw new IllegalStateException("region not set");
        }
        return new AmazonMinerva(mApplication, mRegion);
    }
}
