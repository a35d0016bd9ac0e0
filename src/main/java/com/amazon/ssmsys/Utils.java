package com.amazon.ssmsys;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * Device helpers for the experiment's rollout.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * The device's rollout bucket, 1..100, from its serial number (DSN), so that a released
     * percentage of N admits the devices whose bucket is at most N; -1 when the DSN can't be read.
     */
    public static int getDsnHashCode(Context context) {
        String dsn;
        try {
            dsn = Build.getSerial();
        } catch (SecurityException e) {
            return -1;
        }
        if (TextUtils.isEmpty(dsn) || Build.UNKNOWN.equals(dsn)) {
            return -1;
        }
        return Math.floorMod(dsn.hashCode(), 100) + 1;
    }
}
