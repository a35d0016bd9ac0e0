/*
 * Holds one shared NzPlayerLatencyMetricsService in a static field: start creates a fresh service
 * with the callback and hands it the intent name, and stop asks the last created service to shut
 * down.
 */
package com.pelletor.player;

import android.content.Context;
import android.util.Log;

public class NzPlayerLatencyMetricsManager
{
    private static final String TAG = "NzPlayerLatencyMetrics";
    private static NzPlayerLatencyMetricsService sSrv = null;

    public static void startLatencyMetricsCollection(
            Context context,
            String intentName,
            NzPlayerLatencyMetricsCallback cb)
    {
        Log.i(TAG, "Starting metrics collection...");
        sSrv = new NzPlayerLatencyMetricsService(context, cb);
        sSrv.serviceHandleIntent(intentName);
        return;
    }

    public static void stopLatencyMetricsCollection(Context context)
    {
        Log.i(TAG, "Stopping metrics collection...");
        // Calling stop before any start only logs an error.
        if (sSrv == null)
            Log.e(TAG, "SERVICE OBJECT IS NULL");
        else
            sSrv.serviceDestroy();
        return;
    }
}
