/*
 * Carries an immutable run result plus a one-way flag. shouldRecordSpeedTestClick stays true until
 * speedTestRecorded is called, and nothing clears the flag, so each instance is recorded once.
 */
package com.amazon.ssmsys.basemvc;

/**
 * The outcome of one speed-test run, held until its click metric is recorded once.
 */
public class SpeedTestButtonClickData {
    /**
     * Boxed, so it can be null, unlike the primitive local throughput.
     */
    private final Float mMetadata;
    private final String mState;
    private final boolean mRanLocalThroughput;
    private final float mLocalThroughput;
    /**
     * Starts false; no method sets it back.
     */
    private boolean mRecorded;

    public SpeedTestButtonClickData(Float metadata, String state, boolean ranLocalThroughput,
                                    float localThroughput) {
        mMetadata = metadata;
        mState = state;
        mRanLocalThroughput = ranLocalThroughput;
        mLocalThroughput = localThroughput;
    }

    public boolean shouldRecordSpeedTestClick() {
        return !mRecorded;
    }

    public void speedTestRecorded() {
        mRecorded = true;
    }

    public boolean isRanLocalThroughput() {
        return mRanLocalThroughput;
    }

    public Float getMetadata() {
        return mMetadata;
    }

    public float getLocalThroughput() {
        return mLocalThroughput;
    }

    public String getState() {
        return mState;
    }
}
