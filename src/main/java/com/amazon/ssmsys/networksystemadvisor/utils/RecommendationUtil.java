/*
 * Turns one NsaData snapshot of network diagnostics into a NetworkSetupState, then into
 * recommendation text for the user and a counter metric. updateAndNotifyCurrentNetworkState first
 * runs setCurrentNetworkState, which shifts a three-entry state history and walks a chain of
 * checks, and then hasNetworkStateChanged, which decides from that history and from speed-test
 * staleness whether to report a change. setRecommendations must run after classification, because
 * it switches on the state written into nsaData and picks build-specific text. The instance
 * carries state between calls: the state history, the last speeds, the staleness flags and a
 * sticky Ethernet flag. Within one classification, the isCurrentNetworkStateSet flag makes many
 * later checks skip once an earlier one has chosen a state.
 */
package com.amazon.ssmsys.networksystemadvisor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.util.Log;

import com.amazon.android.util.ProductNameFormat;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.ssmsys.MinervaMetricsManager;
import com.amazon.ssmsys.R;
import com.amazon.ssmsys.SharedPrefManager;
import com.amazon.ssmsys.build.BuildFactory;
import com.amazon.ssmsys.networksystemadvisor.NsaData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.IllegalFormatException;

/**
 * Instances are stateful across calls, so the same instance must be reused for successive
 * snapshots for the history and staleness comparisons to mean anything.
 */
public class RecommendationUtil {
    /**
     * LOG_TAG and TAG also serve as the two name arguments to createMetricEvent, so renaming them
     * changes metric identifiers as well as log output.
     */
    private static final String LOG_TAG = "SystemStatusMonitorSys_";
    private static final String TAG = LOG_TAG + RecommendationUtil.class.getSimpleName();

    /**
     * Preference file and keys read as fallbacks when the matching system property is null or
     * empty.
     */
    private static final String PREFERENCES_FILE_NAME = "ssmsys_preferences";
    private static final String LOCAL_THROUGHPUT = "local_throughput_float";
    private static final String GLOBAL_THROUGHPUT = "global_throughput_float";
    private static final String IS_STALE_SPEED_TEST = "is_stale_speed_test";

    /**
     * Static and assigned only by a constructor running with the dashboard flag on;
     * setRecommendations dereferences it under the same flag, and the most recently constructed
     * instance's assignment is the one every instance sees.
     */
    private static MinervaMetricsManager sMinervaMetricsManager;

    /**
     * When true, hasNetworkStateChanged always returns true, bypassing the history comparison.
     */
    private boolean debug = false;
    private static final BuildFactory BUILD_FACTORY = BuildFactory.getInstance();
    /**
     * Product Name format string used in text for recommendation messaging.
     */
    private static final ProductNameFormat.Type PRODUCT_NAME_TYPE = ProductNameFormat.Type.FULL;
    /**
     * Reassigned from AndroidMetricsFactoryImpl.getInstance on every setRecommendations call
     * rather than once.
     */
    private MetricsFactory mMetricsFactory;

    /**
     * Constants to add metrics for display type of recommendations to the user.
     */
    private static final String METRIC_NO_CONNECTION = "isNoConnectionShown";
    /**
     * Each setRecommendations call increments exactly one of these counters by 1.0;
     * AVERAGE_WIFI_CONNECTION is counted under the bad-channel name, LOW_WIFI_CONNECTION under the
     * low-signal name, and every speed-related state under the unknown name.
     */
    private static final String METRIC_PROLONGED_DISCONNECT = "isProlongedDisconnectShown";
    private static final String METRIC_LOW_SIGNAL_STRENGTH = "isLowSignalStrengthShown";
    private static final String METRIC_BAD_CHANNEL_QUALITY = "isBadWifiChannelQualityShown";
    private static final String METRIC_NO_INTERNET = "isNoInternetShown";
    private static final String METRIC_CAPTIVE_PORTAL = "isCaptivePortalShown";
    private static final String METRIC_NO_ISSUES = "isNoIssuesShown";
    private static final String METRIC_BAD_PASSWORD = "isBadPasswordShown";
    private static final String METRIC_UNKNOWN = "isUnknownShown";

    /**
     * Each whole string is passed to NetworkUtil.getSystemProperty; a null or empty result makes
     * the caller fall back to the stored preference value.
     */
    private static final String GLOBAL_SPEED_TEST_PROP = "getprop test.lumaapp.globalspeed";
    private static final String LOCAL_SPEED_TEST_PROP = "getprop test.lumaapp.localspeed";
    private static final String SPEED_TIMESTAMP_TEST_PROP = "getprop test.lumaapp.speed.timestamp";
    /**
     * Compared with nsaData.mWifiRssiLevel using equals, so only an exact, case-sensitive match
     * selects a level.
     */
    private static final String LEVEL_LOW = "Low";
    private static final String LEVEL_HIGH = "High";
    private static final String LEVEL_AVERAGE = "Average";

    private static final String SPACE_DELIMITER = " ";
    private static final String EMPTY_STRING = "";

    /**
     * Used only when the dashboard flag is off: a signal level of 2 or less gives
     * LOW_WIFI_SIGNAL_STRENGTH, so level 2 is low and level 3 goes on to checkInternet.
     */
    private static final int WIFI_SIGNAL_STRENGTH_THRESHOLD = 2;
    /**
     * A local speed at least 1.5 times the global speed marks the internet link as the bottleneck;
     * for example global 12 and local 18 gives 18 >= 18, so
     * SPEED_SUPPORT_1080P_INTERNET_BOTTLENECK, while local 17 gives SPEED_SUPPORT_1080P.
     */
    private static final float SPEED_TEST_RESULT_MULTIPLIER = 1.5f;
    /**
     * Global-speed tiers: 25 or more is the 4K tier, 10 up to 25 the 1080p tier, 5 up to 10 the
     * 720p tier, and below 5 the low-speed tier.
     */
    private static final int SPEED_TEST_RESULT_THRESHOLD_HIGH = 25;
    private static final int SPEED_TEST_RESULT_THRESHOLD_AVG = 10;
    private static final int SPEED_TEST_RESULT_THRESHOLD_LOW = 5;
    private static final int RSSI_THRESHOLD_LOW = -77;
    private static final int RSSI_THRESHOLD_HIGH = -70;
    /**
     * SNR limits used only on dashboard builds when noise data is available; the COMBINED pair
     * applies together with the RSSI level string, the plain pair alone.
     */
    private static final int SNR_THRESHOLD_LOW = 10;
    private static final int SNR_THRESHOLD_HIGH = 15;
    private static final int SNR_THRESHOLD_COMBINED_RSSI_LOW = 13;
    private static final int SNR_THRESHOLD_COMBINED_RSSI_HIGH = 20;
    private static final int ONE_HOUR_IN_MS = 60 * 60 * 1000;

    /**
     * Returns hasNetworkStateChanged's answer; with null input classification does nothing and the
     * answer comes from the unchanged history of earlier calls.
     */
    public boolean updateAndNotifyCurrentNetworkState(NsaData nsaData) {
        setCurrentNetworkState(nsaData);
        return hasNetworkStateChanged();
    }

    /**
     * Set true on an Ethernet connection and never reset within this class, so once set, every
     * later recommendation from this instance omits the Ethernet-adapter suggestion text.
     */
    private boolean mIsConnectedToEthernet = false;
    private boolean mIsSpeedTestRecommended = false;

    /**
     * Speeds compared against the tier thresholds; when a property value fails to parse, the value
     * from the previous call is kept.
     */
    private float mLocalSpeed = 0;
    private float mGlobalSpeed = 0;

    /**
     * mIsSpeedTestStale and mIsInitialRecommendation decide whether setRecommendation prefixes the
     * run-speed-test text; mIsPreviousSpeedTestStale is the snapshot hasNetworkStateChanged
     * compares against.
     */
    private boolean mIsSpeedTestStale = false;
    private boolean mIsInitialRecommendation = false;
    private boolean mIsPreviousSpeedTestStale = false;

    /**
     * Three-deep state history, shifted by one place on each non-null classification call.
     */
    private NsaData.NetworkSetupState mCurrentNetworkState = NsaData.NetworkSetupState.UNKNOWN;
    private NsaData.NetworkSetupState mPreviousNetworkState = NsaData.NetworkSetupState.UNKNOWN;
    private NsaData.NetworkSetupState mPrevToPreviousNetworkState = NsaData.NetworkSetupState.UNKNOWN;

    private Context mContext;

    /**
     * Reset to false at the start of each classification; checks that test it skip once an earlier
     * check has chosen a state, while checks that do not test it still overwrite.
     */
    private boolean isCurrentNetworkStateSet;

    private final Resources mResources;

    public RecommendationUtil(Context context) {
        mResources = context.getResources();
        isCurrentNetworkStateSet = false;
        mContext = context;
        // The metrics manager is fetched only for dashboard builds, matching the only place it is
        // used.
        if(BUILD_FACTORY.isLumaAppDashboardEnabled()) {
            sMinervaMetricsManager = MinervaMetricsManager.getInstance(mContext);
        }
    }

    /**
     * Writes every chosen state both into nsaData.mCurrentNetworkState and into
     * mCurrentNetworkState; a null nsaData is ignored, so the history is not shifted.
     */
    public void setCurrentNetworkState(NsaData nsaData) {

        if(nsaData != null) {
            // The history and staleness snapshot are shifted before any check runs, so after this
            // call they hold the values from the previous call for hasNetworkStateChanged.
            mPrevToPreviousNetworkState = mPreviousNetworkState;
            mPreviousNetworkState = mCurrentNetworkState;
            mIsPreviousSpeedTestStale = mIsSpeedTestStale;

            // A running speed test sets the flag next, so the speed tiers and the no-issues
            // fallback skip; it does not return, so the connection checks below may still replace
            // the warning state.
            isCurrentNetworkStateSet = false;
            /*
             * First priority. Whenever a speedtest is running, set the current network state to LOCAL_SPEED_TEST_WARNING.
             */
            if (nsaData.isLocalSpeedtestRunning) {
                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.LOCAL_SPEED_TEST_WARNING;
                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                isCurrentNetworkStateSet = true;
            }
             /* Second priority. If speedtest has error, return current state as SPEED_TEST_ERROR */

            if (nsaData.mIsSpeedTestError) {
                // Returning here skips the speed and timestamp reads, so speeds and staleness keep
                // their values from the previous call.
                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.SPEED_TEST_ERROR;
                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                isCurrentNetworkStateSet = true;
                return;
            }

            /* Next check if connected to network. If no network (connection type -1), return NO_CONNECTION */
            if (nsaData.mConnectionType == -1) {
                // NO_CONNECTION is the default, refined only when Wi-Fi is enabled; a bad password
                // wins over a prolonged disconnect, and either one replaces a speed-test warning.
                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.NO_CONNECTION;
                mCurrentNetworkState = nsaData.mCurrentNetworkState;

                /*
                 * isCurrentNetworkStateSet is used as a flag to skip the other checks performed below without setting the mCurrentNetworkSatate variable.
                 */
                if (nsaData.isWifiEnabled) {
                    if (nsaData.mWifiIsBadPassword) {
                        nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.BAD_PASSWORD;
                        mCurrentNetworkState = nsaData.mCurrentNetworkState;
                        isCurrentNetworkStateSet = true;
                    } else if (nsaData.mWifiIsProlongedDisconnect) {
                        nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.PROLONGED_DISCONNECT;
                        mCurrentNetworkState = nsaData.mCurrentNetworkState;
                        isCurrentNetworkStateSet = true;
                    }
                }
                // The flag is forced true whichever sub-case applied; this branch also skips the
                // speed and staleness reads further down.
                isCurrentNetworkStateSet = true;
                mIsInitialRecommendation = false;
            } else if (nsaData.mIsConnectedToCaptivePortal) { /* check for captive portal. If true, return CAPTIVE_PORTAL_DETECTED immediately */
                // Captive portal also skips the speed, timestamp and final internet checks, which
                // belong to the Wi-Fi and Ethernet branch.
                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.CAPTIVE_PORTAL_DETECTED;
                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                isCurrentNetworkStateSet = true;
            } else if (nsaData.mConnectionType == ConnectivityManager.TYPE_WIFI || nsaData.mConnectionType == ConnectivityManager.TYPE_ETHERNET) {
                /*
                 * This block below is executed only if connection is WiFi or Ethernet.
                 */
                if (nsaData.mConnectionType == ConnectivityManager.TYPE_WIFI) {
                    // Dashboard builds classify from the RSSI level string first, then let SNR
                    // refine it; these assignments ignore the flag, so they can replace a
                    // speed-test warning, and no-internet handling is left to the final
                    // checkInternet call.
                    if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
                        if (nsaData.mWifiRssiLevel.equals(LEVEL_LOW)) {
                            nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.LOW_WIFI_CONNECTION;
                            mCurrentNetworkState = nsaData.mCurrentNetworkState;
                            isCurrentNetworkStateSet = true;
                        } else if (nsaData.mWifiRssiLevel.equals(LEVEL_AVERAGE)) {
                            nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.AVERAGE_WIFI_CONNECTION;
                            mCurrentNetworkState = nsaData.mCurrentNetworkState;
                            isCurrentNetworkStateSet = true;
                        }
                        if (nsaData.mWifiIsNoiseAvailable) {
                            // Worked cases: level Low with SNR 14 is first LOW, then 14 is not
                            // under 13 or under 10 but lies in 10 up to 15, so it becomes AVERAGE;
                            // level High with SNR 8 becomes LOW through the plain SNR floor.
                            if (nsaData.mWifiRssiLevel.equals(LEVEL_LOW) && nsaData.mWifiSnr < SNR_THRESHOLD_COMBINED_RSSI_LOW) {
                                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.LOW_WIFI_CONNECTION;
                                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                                isCurrentNetworkStateSet = true;
                            } else if (nsaData.mWifiSnr < SNR_THRESHOLD_LOW) {
                                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.LOW_WIFI_CONNECTION;
                                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                                isCurrentNetworkStateSet = true;
                            } else if ((nsaData.mWifiRssiLevel.equals(LEVEL_AVERAGE) && nsaData.mWifiSnr > SNR_THRESHOLD_COMBINED_RSSI_LOW && nsaData.mWifiSnr <= SNR_THRESHOLD_COMBINED_RSSI_HIGH) || (nsaData.mWifiSnr >= SNR_THRESHOLD_LOW && nsaData.mWifiSnr < SNR_THRESHOLD_HIGH)) {
                                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.AVERAGE_WIFI_CONNECTION;
                                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                                isCurrentNetworkStateSet = true;
                            }
                        }
                    } else {
                        // Without the dashboard flag, checkInternet runs only when the signal
                        // level is above the threshold; it sets NO_INTERNET_ACCESS, or sets
                        // NO_ISSUES_DETECTED when nothing else has been chosen.
                        if (nsaData.mWifiSignalStrengthLevel <= WIFI_SIGNAL_STRENGTH_THRESHOLD) {
                            nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.LOW_WIFI_SIGNAL_STRENGTH;
                            mCurrentNetworkState = nsaData.mCurrentNetworkState;
                            isCurrentNetworkStateSet = true;
                        } else {
                            checkInternet(nsaData);
                        }
                        if (nsaData.mWifiIsNoiseAvailable) {
                            // Bad channel quality ignores the flag and replaces whatever was
                            // chosen above, including low signal strength; no internet takes its
                            // place only when the channel is fine.
                            if (nsaData.mIsBadWifiChannelQuality) {
                                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.BAD_WIFI_CHANNEL_QUALITY;
                                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                                isCurrentNetworkStateSet = true;
                            } else if (!nsaData.mInternetConnectionStatus) {
                                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.NO_INTERNET_ACCESS;
                                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                                isCurrentNetworkStateSet = true;
                            }
                            /* Fall back to NO_ISSUES_DETECTED when no other state was set. */
                            if (!isCurrentNetworkStateSet) {
                                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.NO_ISSUES_DETECTED;
                                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                                isCurrentNetworkStateSet = true;
                            }
                        }
                    }
                }

                // Opened here for the throughput and staleness fallbacks read below.
                SharedPreferences preferences =
                        mContext.getSharedPreferences(PREFERENCES_FILE_NAME,
                                Context.MODE_PRIVATE);
                // A different, non-null SSID clears the stored throughputs through
                // SharedPrefManager; a null SSID skips the reset, and the stored SSID is not
                // updated here.
                String prevSsid = SharedPrefManager.getInstance().getDecryptedSsid();
                /* Checks if the current WiFi network is different from the previous one.
                *  If so, reset the stored global and local speeds.
                * */
                if (nsaData.mWifiSsid != null && !nsaData.mWifiSsid.equals(prevSsid)) {
                    SharedPrefManager.getInstance().setGlobalTput(0.0f);
                    SharedPrefManager.getInstance().setLocalTput(0.0f);
                }

                // A non-empty property value wins over the stored value, for example "12.5" gives
                // 12.5; an unparsable value is logged and mLocalSpeed keeps its previous value.
                String localSpeed1 = NetworkUtil.getSystemProperty(LOCAL_SPEED_TEST_PROP);
                try {
                    if (localSpeed1 == null || localSpeed1.isEmpty() || localSpeed1.equals(EMPTY_STRING)) {
                        mLocalSpeed = preferences.getFloat(LOCAL_THROUGHPUT, 0.0f);
                    } else {
                        mLocalSpeed = Float.parseFloat(localSpeed1);
                    }
                } catch (NumberFormatException nfe) {
                    Log.e(TAG, "local throughput empty", nfe);
                }

                // Same pattern as the local speed: property first, stored value second, and the
                // previous value kept on a parse failure.
                String globalSpeed1 = NetworkUtil.getSystemProperty(GLOBAL_SPEED_TEST_PROP);
                try {
                    if (globalSpeed1 == null || globalSpeed1.isEmpty() || globalSpeed1.equals(EMPTY_STRING)) {
                        mGlobalSpeed = preferences.getFloat(GLOBAL_THROUGHPUT, 0.0f);
                    } else {
                        mGlobalSpeed = Float.parseFloat(globalSpeed1);
                    }
                } catch (NumberFormatException nfe) {
                    Log.e(TAG, "global throughput empty: " + nfe);
                }

                // The default SimpleDateFormat pattern for the default locale, so the timestamp
                // property must match that pattern or parsing fails.
                SimpleDateFormat sf = new SimpleDateFormat();
                long timeDifference = System.currentTimeMillis();
                String otimestamp = NetworkUtil.getSystemProperty(SPEED_TIMESTAMP_TEST_PROP);
                // Snapshot of staleness taken just before it is recomputed; hasNetworkStateChanged
                // compares the two values.
                mIsPreviousSpeedTestStale = mIsSpeedTestStale;
                // With no timestamp property, the stored stale flag is used and the recommendation
                // is marked initial.
                if (otimestamp == null || otimestamp.isEmpty() || otimestamp.equals(EMPTY_STRING)) {
                    mIsSpeedTestStale = preferences.getBoolean(IS_STALE_SPEED_TEST, false);
                    mIsInitialRecommendation = true;
                } else {
                    mIsInitialRecommendation = false;
                    /* A speed test result older than one hour is considered stale. */
                    try {
                        // Age is the current time minus the parsed time: a result 90 minutes old
                        // gives 5,400,000 ms, which is at least 3,600,000, so stale; one 30
                        // minutes old is not stale.
                        long ms = timeDifference - sf.parse(otimestamp).getTime();
                        if(ms >= ONE_HOUR_IN_MS) { //3600000 ms = 1 hr
                            mIsSpeedTestStale = true;
                        } else {
                            mIsSpeedTestStale = false;
                        }
                    } catch (ParseException e) {
                        // A timestamp that cannot be parsed counts as fresh rather than stale.
                        e.printStackTrace();
                        mIsSpeedTestStale = false;
                    }
                }
                /*
                 * isCurrentNetworkStateSet is a boolean that indicates that the current network state has already been set.
                 */
                if (!isCurrentNetworkStateSet && nsaData.mInternetConnectionStatus) {
                    /*
                     * Now we move on to speed test results calculation.
                     */
                    if (mGlobalSpeed != 0) {
                        // Speed tiers apply only when no earlier check chose a state and internet
                        // is reported up; a global speed of 0 means no result, and the final
                        // checkInternet call then falls back to NO_ISSUES_DETECTED.
                        if (mGlobalSpeed >= SPEED_TEST_RESULT_THRESHOLD_HIGH) {
                            /* Speed sufficient for 4k */
                            nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.SPEED_SUPPORT_4K;
                            mCurrentNetworkState = nsaData.mCurrentNetworkState;
                            isCurrentNetworkStateSet = true;
                        } else if (mGlobalSpeed < SPEED_TEST_RESULT_THRESHOLD_HIGH && mGlobalSpeed >= SPEED_TEST_RESULT_THRESHOLD_AVG) {
                            /* Speed sufficient for 1080p. If local speed is at least 1.5x the global speed, the internet connection is the bottleneck. */
                            if (mLocalSpeed >= SPEED_TEST_RESULT_MULTIPLIER * mGlobalSpeed) {
                                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.SPEED_SUPPORT_1080P_INTERNET_BOTTLENECK;
                                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                                isCurrentNetworkStateSet = true;
                            } else if (mLocalSpeed < SPEED_TEST_RESULT_MULTIPLIER * mGlobalSpeed) {
                                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.SPEED_SUPPORT_1080P;
                                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                                isCurrentNetworkStateSet = true;
                            }
                        } else if (mGlobalSpeed < SPEED_TEST_RESULT_THRESHOLD_AVG && mGlobalSpeed >= SPEED_TEST_RESULT_THRESHOLD_LOW) {
                            // Example: global 7 is in the 720p tier, 1.5 times 7 is 10.5, so local
                            // 11 gives SPEED_SUPPORT_720P_INTERNET_BOTTLENECK and local 10 gives
                            // SPEED_SUPPORT_720P.
                            if (mLocalSpeed >= SPEED_TEST_RESULT_MULTIPLIER * mGlobalSpeed) {
                                /* Speed sufficient for 720p, with the internet connection as the bottleneck */
                                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.SPEED_SUPPORT_720P_INTERNET_BOTTLENECK;
                                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                                isCurrentNetworkStateSet = true;
                            } else if (mLocalSpeed < SPEED_TEST_RESULT_MULTIPLIER * mGlobalSpeed) {
                                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.SPEED_SUPPORT_720P;
                                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                                isCurrentNetworkStateSet = true;
                            }
                        } else if (mGlobalSpeed < SPEED_TEST_RESULT_THRESHOLD_LOW) {
                            // Negative global speeds also land in this low tier, since they are
                            // non-zero and below 5.
                            if (mLocalSpeed >= SPEED_TEST_RESULT_MULTIPLIER * mGlobalSpeed) {
                                /* global speed < 5mbps and local speed at least 1.5x global speed. return LOW_SPEED_INTERNET_BOTTLENECK */
                                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.LOW_SPEED_INTERNET_BOTTLENECK;
                                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                                isCurrentNetworkStateSet = true;
                            } else if (mLocalSpeed < SPEED_TEST_RESULT_MULTIPLIER * mGlobalSpeed) {
                                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.LOW_SPEED;
                                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                                isCurrentNetworkStateSet = true;
                            }
                        } else {
                            // Reached only when mGlobalSpeed is NaN, for example a property value
                            // of "NaN", because every comparison with NaN is false.
                            nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.SPEED_TEST_ERROR;
                            mCurrentNetworkState = nsaData.mCurrentNetworkState;
                            isCurrentNetworkStateSet = true;
                        }
                    }
                }

                // Latched true here; see the field for what that changes.
                if (nsaData.mConnectionType == ConnectivityManager.TYPE_ETHERNET) {
                    mIsConnectedToEthernet = true;
                }
                // Runs last in this branch, so lost internet replaces any Wi-Fi level or speed
                // tier chosen above, while a working connection only fills NO_ISSUES_DETECTED when
                // nothing was chosen.
                checkInternet(nsaData);
            }
        }
    }

    /**
     * No internet always wins and ignores the flag; with internet, it only fills the gap when no
     * state has been chosen yet.
     */
    private void checkInternet(NsaData nsaData) {
        if(nsaData.mInternetConnectionStatus) {
            if (!isCurrentNetworkStateSet) {
                nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.NO_ISSUES_DETECTED;
                mCurrentNetworkState = nsaData.mCurrentNetworkState;
                isCurrentNetworkStateSet = true;
                // This warning-sign value is replaced later, when setRecommendations assigns it
                // from isInitialRecommendation.
                nsaData.mDisplayWarningSign = true;
            }
        } else {
            nsaData.mCurrentNetworkState = NsaData.NetworkSetupState.NO_INTERNET_ACCESS;
            mCurrentNetworkState = nsaData.mCurrentNetworkState;
            isCurrentNetworkStateSet = true;
            // Clearing both flags keeps the run-speed-test prefix off the no-internet text, unless
            // the network is IPv6-only.
            mIsSpeedTestStale = false;
            mIsInitialRecommendation = false;
        }
    }

    /**
     * Reports a change once a new state has been seen on two calls in a row, or when debug is set.
     * Histories A,B,B give true; A,A,B, A,B,C and B,B,B fall back to whether staleness flipped
     * between snapshot and recomputation.
     */
    private boolean hasNetworkStateChanged() {

        mContext.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        System.currentTimeMillis();
        NetworkUtil.getSystemProperty(SPEED_TIMESTAMP_TEST_PROP);

        if ((mPrevToPreviousNetworkState == mPreviousNetworkState && !debug)
                || (mPreviousNetworkState != mCurrentNetworkState && !debug)) {
            return mIsPreviousSpeedTestStale != mIsSpeedTestStale;
        }

        return true;
    }

    /**
     * True only when the state is none of the five connectivity-failure states and the stored
     * global throughput is exactly 0.0, which is also the default when no value is stored.
     * NO_ISSUES_DETECTED with nothing stored gives true.
     */
    private boolean isInitialRecommendation(NsaData nsaData) {

        return !(NsaData.NetworkSetupState.NO_CONNECTION.equals(nsaData.mCurrentNetworkState)
                || NsaData.NetworkSetupState.NO_INTERNET_ACCESS.equals(nsaData.mCurrentNetworkState)
                || NsaData.NetworkSetupState.BAD_PASSWORD.equals(nsaData.mCurrentNetworkState)
                || NsaData.NetworkSetupState.PROLONGED_DISCONNECT.equals(nsaData.mCurrentNetworkState)
                || NsaData.NetworkSetupState.CAPTIVE_PORTAL_DETECTED.equals(nsaData.mCurrentNetworkState))
                && mContext.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).getFloat(GLOBAL_THROUGHPUT, 0.0f) == 0.0f;
    }

    /**
     * Must follow setCurrentNetworkState, since it switches on nsaData.mCurrentNetworkState; a
     * null state there makes the enum switch throw NullPointerException. Each call sets the text,
     * logs the data and records one counter.
     */
    public void setRecommendations(NsaData nsaData) {

        String connectionMetric;
        // The state string is taken before the switch and is only pushed to the metrics manager at
        // the end, for dashboard builds.
        String minervaStateString = MinervaMetricsManager.getCurrentMinervaState(nsaData);

        // Recomputed from the final state, replacing the flags set during classification,
        // including the warning sign that checkInternet may have set.
        mIsInitialRecommendation = isInitialRecommendation(nsaData);
        nsaData.mDisplayWarningSign = mIsInitialRecommendation;
        switch (nsaData.mCurrentNetworkState) {
            case NO_CONNECTION:
                if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
                    setNoConnectionRecommendationLuma(nsaData);
                } else {
                    setNoConnectionRecommendation(nsaData);
                }
                connectionMetric = METRIC_NO_CONNECTION;
                break;
            // The Wi-Fi level states get text only on dashboard builds; otherwise
            // nsaData.mRecommendation is left untouched but the counter is still recorded.
            case LOW_WIFI_CONNECTION:
                if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
                    setLowWifiConnectionRecommendationLuma(nsaData);
                }
                connectionMetric = METRIC_LOW_SIGNAL_STRENGTH;
                break;
            case AVERAGE_WIFI_CONNECTION:
                if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
                    setAverageWifiConnectionRecommendationLuma(nsaData);
                }
                connectionMetric = METRIC_BAD_CHANNEL_QUALITY;
                break;
            case NO_INTERNET_ACCESS:
                if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
                    setNoInternetRecommendationLuma(nsaData);
                } else {
                    setNoInternetRecommendation(nsaData);
                }
                connectionMetric = METRIC_NO_INTERNET;
                break;
            case CAPTIVE_PORTAL_DETECTED:
                if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
                    setRecommendation(nsaData, mResources.getString(R.string.luma_captive_portal));
                } else {
                    setRecommendation(nsaData, mResources.getString(R.string.captive_portal));
                }
                connectionMetric = METRIC_CAPTIVE_PORTAL;
                break;
            case NO_ISSUES_DETECTED:
                setRecommendation(nsaData, mResources.getString(R.string.good_connection));
                connectionMetric = METRIC_NO_ISSUES;
                break;
            case BAD_PASSWORD:
                if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
                    setRecommendation(nsaData, mResources.getString(R.string.luma_bad_password));
                } else {
                    setRecommendation(nsaData, mResources.getString(R.string.bad_password));
                }
                connectionMetric = METRIC_BAD_PASSWORD;
                break;
            case PROLONGED_DISCONNECT:
                if (BUILD_FACTORY.isLumaAppDashboardEnabled()) {
                    setNoConnectionRecommendationLuma(nsaData);
                } else {
                    setProlongedDisconnectRecommendation(nsaData);
                }
                connectionMetric = METRIC_PROLONGED_DISCONNECT;
                break;
            // On 4K-capable hardware the fewer-devices advice, itself formatted with the product
            // name, fills the template's placeholder; other hardware gets the plain 1080p text.
            case SPEED_SUPPORT_1080P_INTERNET_BOTTLENECK:
                if (BUILD_FACTORY.is4kSupported()) {
                    setRecommendation(nsaData, String.format(mResources.getString(R.string.luma_speed_1080p_hardware_support_4k),
                            productizeRecommendation(R.string.luma_recommend_fewer_devices)));
                } else {
                    setRecommendation(nsaData, mResources.getString(R.string.luma_speed_1080p));
                }
                connectionMetric = METRIC_UNKNOWN;
                break;
            // Chooses by the highest supported resolution; if none of the three capability checks
            // passes, no text is set.
            case SPEED_SUPPORT_720P_INTERNET_BOTTLENECK:
                if (BUILD_FACTORY.is4kSupported()) {
                    setRecommendation(nsaData, String.format(mResources.getString(R.string.luma_speed_720p_hardware_support_4k),
                            productizeRecommendation(R.string.luma_recommend_fewer_devices)));
                } else if (BUILD_FACTORY.is1080pSupported()) {
                    setRecommendation(nsaData, String.format(mResources.getString(R.string.luma_speed_720p_hardware_support_1080p),
                            productizeRecommendation(R.string.luma_recommend_fewer_devices)));
                } else if (BUILD_FACTORY.is720pSupported()) {
                    setRecommendation(nsaData, mResources.getString(R.string.luma_speed_720p));
                }
                connectionMetric = METRIC_UNKNOWN;
                break;
            case LOW_SPEED_INTERNET_BOTTLENECK:
                setRecommendation(nsaData, String.format(mResources.getString(R.string.luma_speed_low_internet_bottleneck),
                        productizeRecommendation(R.string.luma_recommend_fewer_devices)));
                connectionMetric = METRIC_UNKNOWN;
                break;
            // Even with a 4K-capable connection, the text matches the best resolution the hardware
            // supports.
            case SPEED_SUPPORT_4K:
                if (BUILD_FACTORY.is4kSupported()) {
                    setRecommendation(nsaData, mResources.getString(R.string.luma_speed_4k));
                } else if (BUILD_FACTORY.is1080pSupported()) {
                    setRecommendation(nsaData, mResources.getString(R.string.luma_speed_1080p));
                } else if (BUILD_FACTORY.is720pSupported()) {
                    setRecommendation(nsaData, mResources.getString(R.string.luma_speed_720p));
                }
                connectionMetric = METRIC_UNKNOWN;
                break;
            case SPEED_SUPPORT_1080P:
                if (BUILD_FACTORY.is4kSupported()) {
                    // The non-bottleneck variants reuse the bottleneck templates with an empty
                    // argument, so the fewer-devices advice drops out.
                    setRecommendation(nsaData, String.format(mResources.getString(R.string.luma_speed_1080p_hardware_support_4k), EMPTY_STRING));
                } else {
                    setRecommendation(nsaData, mResources.getString(R.string.luma_speed_1080p));
                }
                connectionMetric = METRIC_UNKNOWN;
                break;
            case SPEED_SUPPORT_720P:
                if (BUILD_FACTORY.is4kSupported()) {
                    setRecommendation(nsaData, String.format(mResources.getString(R.string.luma_speed_720p_hardware_support_4k), EMPTY_STRING));
                } else if (BUILD_FACTORY.is1080pSupported()) {
                    setRecommendation(nsaData, String.format(mResources.getString(R.string.luma_speed_720p_hardware_support_1080p), EMPTY_STRING));
                } else if (BUILD_FACTORY.is720pSupported()) {
                    setRecommendation(nsaData, mResources.getString(R.string.luma_speed_720p));
                }
                connectionMetric = METRIC_UNKNOWN;
                break;
            case LOW_SPEED:
                setRecommendation(nsaData, mResources.getString(R.string.luma_speed_low));
                connectionMetric = METRIC_UNKNOWN;
                break;
            case SPEED_TEST_ERROR:
                setRecommendation(nsaData, mResources.getString(R.string.luma_speed_test_error_recommendation));
                connectionMetric = METRIC_UNKNOWN;
                break;
            case LOW_WIFI_SIGNAL_STRENGTH:
                setLowWifiSignalRecommendation(nsaData);
                connectionMetric = METRIC_LOW_SIGNAL_STRENGTH;
                break;
            case BAD_WIFI_CHANNEL_QUALITY:
                setBadWifiChannelRecommendation(nsaData);
                connectionMetric = METRIC_BAD_CHANNEL_QUALITY;
                break;
            case LOCAL_SPEED_TEST_WARNING:
                setRecommendation(nsaData, mResources.getString(R.string.luma_local_speed_test_warning));
                connectionMetric = METRIC_UNKNOWN;
                break;
            default:
                connectionMetric = METRIC_UNKNOWN;
                break;
        }

        Log.i(TAG, nsaData.toString());

        // The factory is fetched on each call; the counter chosen in the switch is recorded with
        // value 1.0.
        mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(mContext);
        MetricEvent metricEvent = mMetricsFactory.createMetricEvent(LOG_TAG, TAG);
        metricEvent.addCounter(connectionMetric, 1.0);
        mMetricsFactory.record(metricEvent);

        if(BUILD_FACTORY.isLumaAppDashboardEnabled()) {
            sMinervaMetricsManager.setRecommendationState(minervaStateString);
        }

    }

    /**
     * Sets connection recommendations for the user for Luma.
     * @param nsaData nsaData object containing the recommendation string to set.
     */
    private void setNoConnectionRecommendationLuma(NsaData nsaData) {
        // The first matching hardware check decides the text. Except for automobile builds, the
        // template is formatted with the product name, and the adapter variants get an Ethernet
        // suggestion as a second argument that is left empty once Ethernet has been seen.
        String connectionRecommendation = EMPTY_STRING;
        if (BUILD_FACTORY.isFireTvAutomobile()) {
            connectionRecommendation = mResources.getString(R.string.luma_no_connection_automobile);
        } else if (BUILD_FACTORY.hasEthernetBuiltIn()) {
            connectionRecommendation = productizeRecommendation(R.string.luma_no_connection_ethernet_built_in);
        } else if (BUILD_FACTORY.doesShipWithEthernetAdapter()) {
            connectionRecommendation = productizeRecommendation(
                    R.string.luma_no_connection_ship_with_ethernet_adapter,
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.luma_recommend_included_ethernet_adapter));
        } else if (BUILD_FACTORY.doesShipWithHdmiExtender()) {
            connectionRecommendation = productizeRecommendation(
                    R.string.luma_no_connection_ship_with_hdmi_extender,
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.luma_recommend_optional_ethernet_adapter));
        } else {
            connectionRecommendation = productizeRecommendation(
                    R.string.luma_no_connection,
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.luma_recommend_optional_ethernet_adapter));
        }

        // Shared with the PROLONGED_DISCONNECT case on dashboard builds, which appends the
        // prolonged-disconnect text directly after the no-connection text.
        if (nsaData.mCurrentNetworkState == NsaData.NetworkSetupState.PROLONGED_DISCONNECT) {
            connectionRecommendation += mResources.getString(R.string.luma_prolonged_disconnect);
        }
        setRecommendation(nsaData, connectionRecommendation);
    }

    /**
     *  Sets connection recommendations for the user.
     *  @param nsaData nsaData object containing the recommendation string to set.
     */
    private void setNoConnectionRecommendation(NsaData nsaData) {
        // Same order of hardware checks as the dashboard version, but it formats the plain
        // resource strings with String.format and inserts no product name.
        String connectionRecommendation = EMPTY_STRING;
        if (BUILD_FACTORY.isFireTvAutomobile()) {
            connectionRecommendation = mResources.getString(R.string.no_connection_automobile);
        } else if (BUILD_FACTORY.hasEthernetBuiltIn()) {
            connectionRecommendation = mResources.getString(
                    R.string.no_connection_ethernet_built_in);
        } else if (BUILD_FACTORY.doesShipWithEthernetAdapter()) {
            connectionRecommendation = String.format(
                    mResources.getString(R.string.no_connection_ship_with_ethernet_adapter),
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.recommend_included_ethernet_adapter));
        } else if (BUILD_FACTORY.doesShipWithHdmiExtender()) {
            connectionRecommendation = String.format(
                    mResources.getString(R.string.no_connection_ship_with_hdmi_extender),
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.recommend_optional_ethernet_adapter));
        } else {
            connectionRecommendation = String.format(
                    mResources.getString(R.string.no_connection),
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.recommend_optional_ethernet_adapter));
        }
        if (nsaData.mCurrentNetworkState == NsaData.NetworkSetupState.PROLONGED_DISCONNECT) {
            connectionRecommendation += mResources.getString(R.string.prolonged_disconnect);
        }
        setRecommendation(nsaData, connectionRecommendation);
    }

    /**
     * Sets low Wifi connection recommendations for the user. e.g. the connection signal quality being too bad.
     * @param nsaData nsaData object containing the recommendation string to set.
     */
    private void setLowWifiConnectionRecommendationLuma(NsaData nsaData) {
        // Unlike the no-connection text, the built-in-Ethernet variant here also takes the
        // Ethernet suggestion as an extra argument.
        String lowWifiConnectionRecommendation = EMPTY_STRING;
        if (BUILD_FACTORY.isFireTvAutomobile()) {
            lowWifiConnectionRecommendation = mResources.getString(
                    R.string.luma_low_wifi_connection_automobile);
        } else if (BUILD_FACTORY.hasEthernetBuiltIn()) {
            lowWifiConnectionRecommendation = productizeRecommendation(
                    R.string.luma_low_wifi_connection_ethernet_built_in,
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.luma_recommend_ethernet));
        } else if (BUILD_FACTORY.doesShipWithEthernetAdapter()) {
            lowWifiConnectionRecommendation = productizeRecommendation(
                    R.string.luma_low_wifi_connection_ship_with_ethernet_adapter,
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.luma_recommend_included_ethernet_adapter));
        } else if (BUILD_FACTORY.doesShipWithHdmiExtender()) {
            lowWifiConnectionRecommendation = productizeRecommendation(
                    R.string.luma_low_wifi_connection_ship_with_hdmi_extender,
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.luma_recommend_optional_ethernet_adapter));
        } else {
            lowWifiConnectionRecommendation = productizeRecommendation(
                    R.string.luma_low_wifi_connection,
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.luma_recommend_optional_ethernet_adapter));
        }
        setRecommendation(nsaData, lowWifiConnectionRecommendation);
    }

    /**
     * Sets low wifi signal strength recommendations.
     * @param nsaData nsaData object containing the recommendation string to set.
     */
    private void setLowWifiSignalRecommendation(NsaData nsaData) {
        // Non-dashboard counterpart of the low Wi-Fi text: String.format with no product name, in
        // the same order of hardware checks.
        String signalStrengthRecommendation = EMPTY_STRING;
        if (BUILD_FACTORY.isFireTvAutomobile()) {
            signalStrengthRecommendation = mResources.getString(
                    R.string.low_signal_strength_automobile);
        } else if (BUILD_FACTORY.hasEthernetBuiltIn()) {
            signalStrengthRecommendation = String.format(
                    mResources.getString(R.string.low_signal_strength_ethernet_built_in),
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.recommend_ethernet));
        } else if (BUILD_FACTORY.doesShipWithEthernetAdapter()) {
            signalStrengthRecommendation = String.format(
                    mResources.getString(R.string.low_signal_strength_ship_with_ethernet_adapter),
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.recommend_included_ethernet_adapter));
        } else if (BUILD_FACTORY.doesShipWithHdmiExtender()) {
            signalStrengthRecommendation = String.format(
                    mResources.getString(R.string.low_signal_strength_ship_with_hdmi_extender),
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.recommend_optional_ethernet_adapter));
        } else {
            signalStrengthRecommendation = String.format(
                    mResources.getString(R.string.low_signal_strength),
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.recommend_optional_ethernet_adapter));
        }
        setRecommendation(nsaData, signalStrengthRecommendation);
    }

    /**
     * Sets average Wifi connection recommendations for the user for Luma. e.g. the connection signal quality being mediocre.
     * @param nsaData nsaData object containing the recommendation string to set.
     */
    private void setAverageWifiConnectionRecommendationLuma(NsaData nsaData) {
        // Same structure and argument choice as the low Wi-Fi connection text, using the
        // average-connection templates.
        String averageWifiConnectionRecommendation = EMPTY_STRING;
        if (BUILD_FACTORY.isFireTvAutomobile()) {
            averageWifiConnectionRecommendation = mResources.getString(
                    R.string.luma_average_wifi_connection_automobile);
        } else if (BUILD_FACTORY.hasEthernetBuiltIn()) {
            averageWifiConnectionRecommendation = productizeRecommendation(
                    R.string.luma_average_wifi_connection_ethernet_built_in,
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.luma_recommend_ethernet));
        } else if (BUILD_FACTORY.doesShipWithEthernetAdapter()) {
            averageWifiConnectionRecommendation = productizeRecommendation(
                    R.string.luma_average_wifi_connection_ship_with_ethernet_adapter,
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.luma_recommend_included_ethernet_adapter));
        } else if (BUILD_FACTORY.doesShipWithHdmiExtender()) {
            averageWifiConnectionRecommendation = productizeRecommendation(
                    R.string.luma_average_wifi_connection_ship_with_hdmi_extender,
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.luma_recommend_optional_ethernet_adapter));
        } else {
            averageWifiConnectionRecommendation = productizeRecommendation(
                    R.string.luma_average_wifi_connection,
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.luma_recommend_optional_ethernet_adapter));
        }
        setRecommendation(nsaData, averageWifiConnectionRecommendation);
    }

    /**
     * Sets bad Wifi channel quality recommendations for the user.
     * @param nsaData nsaData object containing the recommendation string to set.
     */
    private void setBadWifiChannelRecommendation(NsaData nsaData) {
        // Same order of hardware checks and Ethernet-suggestion rule as the low signal strength
        // text, using the signal-quality templates.
        String badSignalQualityRecommendation = EMPTY_STRING;
        if (BUILD_FACTORY.isFireTvAutomobile()) {
            badSignalQualityRecommendation = mResources.getString(
                    R.string.low_signal_quality_automobile);
        } else if (BUILD_FACTORY.hasEthernetBuiltIn()) {
            badSignalQualityRecommendation = String.format(
                    mResources.getString(R.string.low_signal_quality_ethernet_built_in),
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.recommend_ethernet));
        } else if (BUILD_FACTORY.doesShipWithEthernetAdapter()) {
            badSignalQualityRecommendation = String.format(
                    mResources.getString(R.string.low_signal_quality_ship_with_ethernet_adapter),
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.recommend_included_ethernet_adapter));
        } else if (BUILD_FACTORY.doesShipWithHdmiExtender()) {
            badSignalQualityRecommendation = String.format(
                    mResources.getString(R.string.low_signal_quality_ship_with_hdmi_extender),
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.recommend_optional_ethernet_adapter));
        } else {
            badSignalQualityRecommendation = String.format(
                    mResources.getString(R.string.low_signal_quality),
                    mIsConnectedToEthernet ? EMPTY_STRING :
                            mResources.getString(R.string.recommend_optional_ethernet_adapter));
        }
        setRecommendation(nsaData, badSignalQualityRecommendation);
    }

    /**
     * Sets internet access recommendations for the user.
     * @param nsaData nsaData object containing the recommendations.
     */
    private void setNoInternetRecommendationLuma(NsaData nsaData) {
        // Only automobile builds get a different no-internet text; no product name or Ethernet
        // suggestion is added.
        setRecommendation(nsaData, BUILD_FACTORY.isFireTvAutomobile() ?
                mResources.getString(R.string.luma_no_internet_connection_automobile) :
                mResources.getString(R.string.luma_no_internet_connection));
    }

    /**
     * Sets internet access recommendations for the user.
     * @param nsaData nsaData object containing the recommendations.
     */
    private void setNoInternetRecommendation(NsaData nsaData) {
        setRecommendation(nsaData, BUILD_FACTORY.isFireTvAutomobile() ?
                mResources.getString(R.string.no_internet_connection_automobile) :
                mResources.getString(R.string.no_internet_connection));
    }

    /**
     * Every recommendation passes through here. An IPv6-only network gets the
     * speed-test-not-enabled prefix, which takes precedence over the run-speed-test prefix. That
     * second prefix is added when the result is stale or the recommendation is initial, and
     * prefixes are joined to the text with no separator.
     */
    private void setRecommendation(NsaData nsaData, String recommendedText) {
        if (nsaData.mIpv6OnlyNetwork) {
            String ipv6Recommendation = mResources.getString(R.string.luma_speed_test_not_enabled);
            nsaData.mRecommendation = ipv6Recommendation + recommendedText;
        } else {
            if (mIsSpeedTestStale || mIsInitialRecommendation) {
                String prefix = mResources.getString(R.string.luma_run_speed_test);
                nsaData.mRecommendation = prefix + recommendedText;
            } else {
                nsaData.mRecommendation = recommendedText;
            }
        }
    }

    /**
     * Sets prolonged disconnect recommendations for the user.
     * @param nsaData nsaData object containing the recommendations.
     */
    private void setProlongedDisconnectRecommendation(NsaData nsaData) {
        // Only reached when the dashboard flag is off; dashboard builds route prolonged
        // disconnects through the no-connection text.
        setRecommendation(nsaData, BUILD_FACTORY.isFireTvAutomobile()? mResources.getString(R.string.prolonged_disconnect_automobile) :
                mResources.getString(R.string.prolonged_disconnect));
    }

    /**
     * Takes effect on the next hasNetworkStateChanged call.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Internalize formatting the product name into the recommendation string.
     * @param recommended The integer id of the recommendation string that includes formatting
     *         string(s). Should include '%s' as a replacement for the first parameter.
     * @param args Optional string format arguments to be added in addition to the first parameter.
     * @return The formatted recommendation string, or the recommendation string formatted with the
     *         default product name if formatting the product parameter fails.
     */
    private String productizeRecommendation(int recommended, Object... args) {
        try {
            return ProductNameFormat.format(mResources, recommended, PRODUCT_NAME_TYPE, args);
        } catch (NullPointerException | IndexOutOfBoundsException | IllegalFormatException e) {
            Log.e(TAG, "Unable to add product name", e);
            Object[] formatArgs = new Object[args.length + 1];
            formatArgs[0] = mResources.getString(R.string.default_product_name_firetv);
            System.arraycopy(args, 0, formatArgs, 1, args.length);
            return String.format(mResources.getString(recommended), formatArgs);
        }
    }
}
