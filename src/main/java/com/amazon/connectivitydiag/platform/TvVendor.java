/*
 * Holds one TvVendor, created as TvVendorImpl, that reports the TV model and resolution. A
 * subclass supplies raw EDID bytes, which are read once, cached, and then parsed by TvUtils.
 * readBinaryFile is a helper for subclasses that load those bytes from a file.
 */
package com.amazon.connectivitydiag.platform;

import android.util.Log;

import com.amazon.connectivitydiag.backend.TvUtils;

import java.io.File;
import java.io.FileInputStream;

public abstract class TvVendor {
    private final String TAG = "SevenOneOne - TvVendor";
    private static final boolean DBG = false;
    private static final boolean VDBG = false;

    /**
     * Created by the first getInstance call and returned unchanged afterwards.
     */
    protected static TvVendor sVendor = null;
    /**
     * Cached raw bytes. If the read returned null, the field stays null and the next getter call
     * reads again.
     */
    protected byte[] mEdidData = null;
    protected TvUtils mTvUtils = null;

    protected TvVendor() {
        mTvUtils = new TvUtils();
    }

    public static TvVendor getInstance() {
        if(sVendor == null) {
            sVendor = new TvVendorImpl();
        }
        return sVendor;
    }

    public String getTvModel() {
        // Both getters share one cache, so the first of either call performs the read.
        if (mEdidData == null) {
            mEdidData = getTvEdidData();
        }
        return mTvUtils.parseTvModel(mEdidData);
    }

    public String getTvRes() {
        if (mEdidData == null) {
            mEdidData = getTvEdidData();
        }
        return mTvUtils.parseTvRes(mEdidData);
    }

    protected abstract byte[] getTvEdidData();

    /**
     * Returns null if the file is unreadable or an exception occurs while reading; otherwise
     * returns a buffer sized to the file length.
     */
    protected byte[] readBinaryFile(String fileName) {
        StringBuilder strbuf = new StringBuilder();
        // Open the file and check we can use it
        File file = new File(fileName);
        if (! file.canRead()) {
            Log.e(TAG, "can't read file " + fileName);
            return null;
        }
        // Read the entire file or get as much as possible
        int fileSize = (int)file.length();
        byte[] byteBuff = null;
        FileInputStream fis = null;
        try {
            byteBuff = new byte[fileSize];
            fis = new FileInputStream(file);
            // One read call; its return count is ignored.
            fis.read(byteBuff, 0, fileSize);
        } catch ( Exception e ) {
            e.printStackTrace();
            byteBuff = null;
        } finally {
            try {
                if (fis!=null) {
                    fis.close();
                }
            } catch (Exception e1) {
                // ignored
            }
        }

        // After a short read the allocated buffer is still returned, possibly only partly filled.
        return byteBuff;
    }
}
