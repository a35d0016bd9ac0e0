/*
 * Keeps one SharedPreferences file behind a process-wide singleton, with a typed getter and setter
 * for each key. initSharedPref builds the single instance from the application context, and
 * getInstance hands that instance to callers; it returns null until the first init. Every setter
 * writes through apply(), so the new value is visible in memory at once while the disk write
 * finishes later. Getters never fail on an absent key and return a default instead: 0 for counters
 * and sync time, Config.INVALID_INT_VALUE for last-ran periods and the error code, and
 * Config.EMPTY_STRING for the sync config and homework id.
 */
package com.amazon.ssmsys;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored state, in the preferences file that the screens also read and listen to
 * (Config.SSMSYS_PREF): speed-test results, the previous network, the cloud-config sync and the
 * experiment counters. initSharedPref must run before getInstance.
 */
public class SharedPrefManager {
    /**
     * Keys owned by this class; the speed-test, previous-network and error-code keys come from
     * Config instead.
     */
    private static final String LAST_SYNC_TIME = "arcus_last_sync_time";
    private static final String LAST_SYNC_CONFIG = "arcus_last_sync_config";
    private static final String HOMEWORK_ID = "aquila_homework_id";
    private static final String AQUILA_SYSTEM_COUNTER = "aquila_system_counter";
    private static final String LAST_RAN_DAY = "aquila_last_ran_day_of_year";
    private static final String LAST_RAN_WEEK = "aquila_last_ran_week_of_year";
    private static final String LAST_RAN_MONTH = "aquila_last_ran_month_of_year";
    private static final String RUNS_PER_DAY = "aquila_runs_per_day";
    private static final String RUNS_PER_WEEK = "aquila_runs_per_week";
    private static final String RUNS_PER_MONTH = "aquila_runs_per_month";
    private static final String RUNS_FOR_HOMEWORK_ID = "aquila_runs_for_homework_id";

    /**
     * Null until initSharedPref runs; a later call replaces it with a new wrapper over the same
     * file.
     */
    private static SharedPrefManager sInstance;

    private final SharedPreferences mPrefs;

    private SharedPrefManager(Context context) {
        mPrefs = context.getSharedPreferences(Config.SSMSYS_PREF, Context.MODE_PRIVATE);
    }

    public static void initSharedPref(Context context) {
        // The application context is kept rather than the caller's, so an activity passed in is
        // not held for the life of the process.
        sInstance = new SharedPrefManager(context.getApplicationContext());
    }

    public static SharedPrefManager getInstance() {
        return sInstance;
    }

    /** The SSID of the previous network, or null when none is stored. */
    public String getDecryptedSsid() {
        // When the key is absent, getString returns the DEFAULT_VALUE_PROP sentinel. It is
        // compared first so that it never reaches Config.decrypt and null comes back instead; a
        // stored value equal to the sentinel also yields null.
        String ssid = mPrefs.getString(Config.PREVIOUS_SSID, Config.DEFAULT_VALUE_PROP);
        return Config.DEFAULT_VALUE_PROP.equals(ssid) ? null : Config.decrypt(ssid);
    }

    /**
     * Returns Config.DEFAULT_FLOAT_VALUE until setGlobalTput has stored a result.
     */
    public float getGlobalTPUT() {
        return mPrefs.getFloat(Config.GLOBAL_SPEED_PREF, Config.DEFAULT_FLOAT_VALUE);
    }

    public void setGlobalTput(float value) {
        mPrefs.edit().putFloat(Config.GLOBAL_SPEED_PREF, value).apply();
    }

    /**
     * This class only writes the local throughput, the speed-test error and the local-run flag;
     * none of them is read back here.
     */
    public void setLocalTput(float value) {
        mPrefs.edit().putFloat(Config.LOCAL_SPEED_PREF, value).apply();
    }

    /**
     * Returns the DEFAULT_VALUE_PROP sentinel, not null, while no timestamp is stored.
     */
    public String getSpeedTestTimestamp() {
        return mPrefs.getString(Config.SPEED_TIMESTAMP_PREF, Config.DEFAULT_VALUE_PROP);
    }

    public void setSpeedTestTimestamp(String value) {
        mPrefs.edit().putString(Config.SPEED_TIMESTAMP_PREF, value).apply();
    }

    public void setSpeedTestError(boolean value) {
        mPrefs.edit().putBoolean(Config.SPEED_TEST_ERROR, value).apply();
    }

    public void setLocalSpeedTestFlag(boolean value) {
        mPrefs.edit().putBoolean(Config.IS_LOCAL_SPEED_TEST_RUN, value).apply();
    }

    public boolean getIsPreviousNetworkEthernet() {
        return mPrefs.getBoolean(Config.IS_PREVIOUS_NETWORK_ETHERNET, false);
    }

    public void setIsPreviousNetworkEthernet(boolean value) {
        mPrefs.edit().putBoolean(Config.IS_PREVIOUS_NETWORK_ETHERNET, value).apply();
    }

    /**
     * Only read in this class; Config.INVALID_INT_VALUE comes back while the key is absent.
     */
    public int getUnifiedErrorCode() {
        return mPrefs.getInt(Config.UNIFIED_ERROR_CODE, Config.INVALID_INT_VALUE);
    }

    /**
     * 0 means no sync time has been stored yet.
     */
    public long getLastSyncTime() {
        return mPrefs.getLong(LAST_SYNC_TIME, 0L);
    }

    public void setLastSyncTime(long value) {
        mPrefs.edit().putLong(LAST_SYNC_TIME, value).apply();
    }

    /**
     * Config.EMPTY_STRING until a sync config has been stored.
     */
    public String getLastSyncConfig() {
        return mPrefs.getString(LAST_SYNC_CONFIG, Config.EMPTY_STRING);
    }

    public void setLastSyncConfig(String value) {
        mPrefs.edit().putString(LAST_SYNC_CONFIG, value).apply();
    }

    public String getHomeWorkId() {
        return mPrefs.getString(HOMEWORK_ID, Config.EMPTY_STRING);
    }

    public void setHomeWorkId(String value) {
        mPrefs.edit().putString(HOMEWORK_ID, value).apply();
    }

    /**
     * Starts at 0 when the key has never been written.
     */
    public int getAquilaSystemCounter() {
        return mPrefs.getInt(AQUILA_SYSTEM_COUNTER, 0);
    }

    public void setAquilaSystemCounter(int value) {
        mPrefs.edit().putInt(AQUILA_SYSTEM_COUNTER, value).apply();
    }

    /**
     * The last-ran day, week and month read Config.INVALID_INT_VALUE until first stored, unlike
     * the run counts below, which start at 0.
     */
    public int getLastRanDayOfTheYear() {
        return mPrefs.getInt(LAST_RAN_DAY, Config.INVALID_INT_VALUE);
    }

    public void setLastRanDayOfTheYear(int value) {
        mPrefs.edit().putInt(LAST_RAN_DAY, value).apply();
    }

    public int getLastRanWeekOfTheYear() {
        return mPrefs.getInt(LAST_RAN_WEEK, Config.INVALID_INT_VALUE);
    }

    public void setLastRanWeekOfTheYear(int value) {
        mPrefs.edit().putInt(LAST_RAN_WEEK, value).apply();
    }

    public int getLastRanMonthOfTheYear() {
        return mPrefs.getInt(LAST_RAN_MONTH, Config.INVALID_INT_VALUE);
    }

    public void setLastRanMonthOfTheYear(int value) {
        mPrefs.edit().putInt(LAST_RAN_MONTH, value).apply();
    }

    public int getNoOfRunsPerDay() {
        return mPrefs.getInt(RUNS_PER_DAY, 0);
    }

    public void setNoOfRunsPerDay(int value) {
        mPrefs.edit().putInt(RUNS_PER_DAY, value).apply();
    }

    public int getNoOfRunsPerWeek() {
        return mPrefs.getInt(RUNS_PER_WEEK, 0);
    }

    public void setNoOfRunsPerWeek(int value) {
        mPrefs.edit().putInt(RUNS_PER_WEEK, value).apply();
    }

    public int getNoOfRunsPerMonth() {
        return mPrefs.getInt(RUNS_PER_MONTH, 0);
    }

    public void setNoOfRunsPerMonth(int value) {
        mPrefs.edit().putInt(RUNS_PER_MONTH, value).apply();
    }

    public int getNumberOfExperimentForHomeworkId() {
        return mPrefs.getInt(RUNS_FOR_HOMEWORK_ID, 0);
    }

    public void setNumberOfExperimentForHomeworkId(int value) {
        mPrefs.edit().putInt(RUNS_FOR_HOMEWORK_ID, value).apply();
    }
}
