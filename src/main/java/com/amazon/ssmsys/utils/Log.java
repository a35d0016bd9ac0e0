package com.amazon.ssmsys.utils;

import com.amazon.ssmsys.Config;

/**
 * Logging for the Kotlin classes: android.util.Log with the tag prefixed by Config.APPNAME, as the
 * Java classes' tags are.
 */
public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(Config.APPNAME + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(Config.APPNAME + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(Config.APPNAME + tag, String.valueOf(msg));
    }

    public static void wtf(String tag, String msg) {
        android.util.Log.wtf(Config.APPNAME + tag, String.valueOf(msg));
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        android.util.Log.wtf(Config.APPNAME + tag, String.valueOf(msg), tr);
    }
}
