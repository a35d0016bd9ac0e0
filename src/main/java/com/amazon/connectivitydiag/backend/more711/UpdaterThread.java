/*
 * Periodically pushes logger output to a UI Handler: each pass builds a Bundle with the logger's
 * ready flag under "ready" and a copy of the display array under "data", sends it, then sleeps for
 * the given frequency in milliseconds. The array holds loggerDataSize slots indexed by MoreData
 * ordinals, so it must be at least as long as that enum. startThread must be called on a NEW
 * thread to set the running flag, and stopThread ends the loop after the next sleep.
 */
package com.amazon.connectivitydiag.backend.more711;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class UpdaterThread extends Thread
{

    private final String TAG = "More711 - UpdaterThread";

    private static final boolean DBG = false;

    private volatile boolean mIsRunning = false;
    private int mFrequency;
    private Context mContext;
    private PeriodicLogger mPl;

    // message passing between UpdaterThread and UI thread
    private Message msg;

    private Handler mUiHandler = null;
    private String[] mLoggerData;

    public UpdaterThread(Context context, PeriodicLogger logger,
                         int loggerDataSize, Handler uiHandler, int frequency) {
        super("UpdaterThread");
        mContext = context;
        mPl = logger;
        mUiHandler = uiHandler;
        mFrequency = frequency;
        // Slots start null and are blanked to empty strings on every getMoreData call.
        mLoggerData = new String[loggerDataSize];
    }

    @Override
    public void run() {
        while (mIsRunning)
        {
            // prepare data
            msg = mUiHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putBoolean("ready", mPl.IsParserRunning());
            // The clone gives each message its own snapshot, so the next pass blanking mLoggerData
            // cannot change text already queued for the UI.
            bundle.putStringArray("data", this.getMoreData().clone());
            msg.setData(bundle);

            // message passing to update UI
            mUiHandler.sendMessage(msg);

            try {
                Thread.sleep(mFrequency);
            } catch (InterruptedException e) {
                // An interrupt during sleep ends the loop; the interrupt status is only logged.
                mIsRunning = false;
                Log.e(TAG, "got interrupted");
            }
        }
    }

    public synchronized void startThread() {
        if (getState() == Thread.State.NEW) {
            mIsRunning = true;
        }
        this.start();
    }

    public synchronized void stopThread() {
        mIsRunning = false;
    }

    private synchronized String[] getMoreData() {

        // Blanking first means a not-ready logger yields an array of empty strings rather than
        // stale text.
        initialize();

        if (!mPl.IsParserRunning())
        {
            return mLoggerData;
        }

        String dispData = "";

        Log.d(TAG, "getMoreData()");

        for (ArrayElements.MoreData data: ArrayElements.MoreData.values())
        {
            // Reset per constant so a constant with no case below ends up with an empty slot.
            dispData = "";

            switch (data) {
                case THROUGHPUT_STATS:
                    dispData = mPl.getThroughputStats();
                    break;
                default:
                    break;
            }

            // Stats may still be null before the logger's first sample, so null is stored as an
            // empty string.
            if (dispData != null)
            {
                mLoggerData[data.ordinal()] = dispData;
            }
            else
            {
                mLoggerData[data.ordinal()] = "";
            }
        }

        return mLoggerData;
    }

    private synchronized void initialize() {
        for (int i = 0; i < mLoggerData.length; i++) {
            mLoggerData[i] = "";
        }
    }
}
