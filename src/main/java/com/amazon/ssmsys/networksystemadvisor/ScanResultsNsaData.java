package com.amazon.ssmsys.networksystemadvisor;

/**
 * Contains scan result data.
 */
public class ScanResultsNsaData {
    public long mLastUpdateTime;
    public int mFrequency;
    public String mBand = "";
    public int mChannel;

    /**
     * Clears the NSA data, and sets it back to default values
     */
    public void clear() {
        mChannel = -1;
        mFrequency = -1;
        mLastUpdateTime = -1;
        mBand = "";
    }

    @Override
    public String toString() {
        return "ScanResultsNsaData{" +
                "mFrequency= " + mFrequency +
                "mBand= " + mBand +
                "mChannel= " + mChannel +
                '}';
    }
}
