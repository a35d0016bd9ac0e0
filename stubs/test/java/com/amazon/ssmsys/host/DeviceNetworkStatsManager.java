/*
 * Stand-in for the device's network-stats service: answers the per-device usage summary of a
 * network type from the traffic records the run adds (DeviceNetwork.usage).
 */
package com.amazon.ssmsys.host;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class DeviceNetworkStatsManager extends NetworkStatsManager {
    private final List<long[]> mRecords = new ArrayList<>();

    public DeviceNetworkStatsManager(Context context) {
        super(context, null);
    }

    /** Adds traffic of a network type at a time (ms since the epoch). */
    public synchronized void add(int networkType, long time, long rxBytes, long txBytes) {
        mRecords.add(new long[] {networkType, time, rxBytes, txBytes});
    }

    @Override
    public synchronized NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId,
                                                                  long startTime, long endTime) {
        long rx = 0;
        long tx = 0;
        for (long[] r : mRecords) {
            if (r[0] == networkType && r[1] >= startTime && r[1] < endTime) {
                rx += r[2];
                tx += r[3];
            }
        }
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        ReflectionHelpers.setField(bucket, "mRxBytes", rx);
        ReflectionHelpers.setField(bucket, "mTxBytes", tx);
        ReflectionHelpers.setField(bucket, "mBeginTimeStamp", startTime);
        ReflectionHelpers.setField(bucket, "mEndTimeStamp", endTime);
        return bucket;
    }
}
