/*
 * Runs a background thread that, while its running flag is set, asks the Framework for throughput
 * figures, stores them as a display string, then sleeps for the given interval in milliseconds.
 * startThread sets the flag before starting, so run() skips its loop entirely if start happens any
 * other way. stopThread only clears the flag, so the loop ends after its current sleep. The parser
 * flag turns true after the first sample is stored and is never cleared here, so readers such as
 * UpdaterThread can use it to tell when getThroughputStats holds data.
 */
package com.amazon.connectivitydiag.backend.more711;

import android.content.Context;
import android.util.Log;

import com.amazon.connectivitydiag.backend.Framework;

public class PeriodicLogger extends Thread
{

    private final String TAG = "More711 - PeriodicLogger";
    private static final boolean DBG = true;
    private static final boolean VDBG = true;

    /**
     * Both flags are volatile because callers write or read them from other threads while run()
     * reads or writes them.
     */
    private volatile boolean mIsLoggerRunning = false;
    private volatile boolean mIsParserRunning = false;

    private Context mContext;
    private Framework mFw;
    private volatile int mSleepInterval;
    private volatile String mThroughputStats = null;

    public PeriodicLogger(Context context, Framework fw,
                          final int sleepInterval)
    {
        super("PeriodicLogger");
        mContext = context;
        mFw = fw;
        mSleepInterval = sleepInterval;
    }

    @Override
    public void run() {
        Log.d(TAG, "Periodic Logger thread run()");

        while (mIsLoggerRunning)
        {
            // update throughput stats
            mThroughputStats = getThroughputStatsStr();

            // Stats are assigned before this volatile write, so a reader that sees the flag true
            // also sees a non-null stats string.
            if (!mIsParserRunning) {
                mIsParserRunning = true;
            }

            try {
                Thread.sleep(mSleepInterval);
            } catch (InterruptedException e) {
                // Restores the interrupt status and ends the loop, so an interrupt stops the
                // logger like stopThread.
                Thread.currentThread().interrupt();
                mIsLoggerRunning = false;
                e.printStackTrace();
            }
        }
    }

    public synchronized void startThread() {
        try {
            // Only a NEW thread gets the flag set; a second call makes start() throw
            // IllegalThreadStateException, which is caught below.
            if (getState() == Thread.State.NEW) {
                mIsLoggerRunning = true;
            }
            this.start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }

    public synchronized void stopThread() {
        mIsLoggerRunning = false;
    }

    public boolean IsThreadRunning() {
        return mIsLoggerRunning;
    }

    public boolean IsParserRunning() {
        return mIsParserRunning;
    }

    public synchronized String getThroughputStats() {
        return mThroughputStats;
    }

    public String getThroughputStatsStr() {

        Framework.WifiThroughput throughput = mFw.getThroughputStats();
        String throughputStr = "";
        // Three outcomes: not connected gives a fixed message, a positive average time gives the
        // throughput text with a leading space, and anything else is reported as a failed ping.
        if (throughput.result == Framework.FwResult.FW_RESULT_ERROR_NOT_CONNECTED)
        {
            throughputStr = "No internet connection";
        }
        else if (throughput.avgTime > 0.0F)
        {
            throughputStr = " " + throughput.toString();
        }
        else
        {
            throughputStr = " failed to ping server";
        }

        return throughputStr;
    }

}
