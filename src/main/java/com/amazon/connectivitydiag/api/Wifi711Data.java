/*
 * Answers Wi-Fi diagnostic queries from a snapshot taken through Framework. updateNetworkData
 * stores the snapshot and feeds it to ChannelRec. getSignalStrength and isBadChannelQuality then
 * read it, reporting ERROR_NOT_INITED before the first update and ERROR_NOT_CONNECTED when the
 * snapshot has no connection info. RSSI and noise arrive from Framework as strings, are turned
 * into integers and are placed in buckets. The RSSI thresholds are read once from a system
 * property and kept in static fields shared by all instances. Throughput and the 711 text report
 * go to Framework directly and do not need the snapshot.
 */
package com.amazon.connectivitydiag.api;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import com.amazon.connectivitydiag.backend.ChannelRec;
import com.amazon.connectivitydiag.backend.Framework;
import com.amazon.connectivitydiag.backend.WifiPrivacy;
import com.amazon.connectivitydiag.backend.seven_one_one.ArrayElements;
import com.amazon.connectivitydiag.backend.seven_one_one.PeriodicLogger;
import com.amazon.connectivitydiag.backend.seven_one_one.UpdaterThread;

public class Wifi711Data implements IWifi711Data {
    private final static boolean DBG = true;
    private final static String TAG = Wifi711Data.class.getSimpleName();

    private Context mContext;
    private ChannelRec mChannelRec;
    private Framework mFw;
    /**
     * Null until updateNetworkData runs; getSignalStrength, getRssi and checkStatus test it, and
     * each update replaces it.
     */
    private Framework.WifiSnapshot mWifiSnapshot = null;
    /**
     * Recomputed by every updateNetworkData call from the freshly updated ChannelRec.
     */
    private int mCurChannel;

    // RSSI bucket limits, loaded lazily from system properties
    private static int SIG_EXCELLENT_BUCKET_MAX = 0;
    private static int SIG_FAIR_BUCKET_MAX = 0;
    private static int SIG_GOOD_BUCKET_MAX = 0;
    /**
     * A value of 0 here marks the limits as not yet loaded; calcSignalStrengthBucket tests it to
     * decide whether to read the property.
     */
    private static int SIG_POOREST_BUCKET_MAX = 0;
    private static int SIG_POOR_BUCKET_MAX = 0;

    /**
     * Ratio limits: below 10 is poor, 10 to 20 fair, 21 to 40 good, above 40 excellent.
     */
    private final static int SNR_FAIR_BUCKET_MAX = 20;
    private final static int SNR_GOOD_BUCKET_MAX = 40;
    private final static int SNR_EXCELLENT_BUCKET_MAX = 100;
    private final static int SNR_POOR_BUCKET_MAX = 10;

    /**
     * No snapshot is taken here, so signal queries answer ERROR_NOT_INITED until updateNetworkData
     * runs.
     */
    public Wifi711Data(Context context) {

        mContext = context;
        mFw = new Framework(mContext);
        mChannelRec = new ChannelRec(context);
    }

    @Override
    public void updateNetworkData() {
        mWifiSnapshot = mFw.getWifiSnapshot();
        // Order matters: ChannelRec is updated from this snapshot's connection info and scan
        // results before the current channel is computed from it.
        mChannelRec.update(mWifiSnapshot.getConnectionInfo(), mWifiSnapshot.getScanResults());
        mCurChannel = mChannelRec.calcCurrentChannel();
    }

    @Override
    public SigStrengthRsp getSignalStrength() {
        SigStrengthRsp sigRsp = new SigStrengthRsp();
        if (mWifiSnapshot != null) {
            if (mWifiSnapshot.getConnectionInfo() != null) {
                sigRsp.result = WifiResult.WIFI_RESULT_OK;
                // RSSI and noise are set before the buckets because both bucket methods read them
                // back from sigRsp.signal.
                sigRsp.signal.rssi = getRssi();
                sigRsp.signal.noise = getNoise();
                sigRsp.signal.level = calcSignalStrengthBucket(sigRsp.signal);
                sigRsp.signal.quality = calcSignalQualityBucket(sigRsp.signal);
            } else {
                // level and quality stay null on both error paths.
                sigRsp.result = WifiResult.WIFI_RESULT_ERROR_NOT_CONNECTED;
            }
        } else {
            sigRsp.result = WifiResult.WIFI_RESULT_ERROR_NOT_INITED;
        }
        return sigRsp;
    }

    @Deprecated
    @Override
    public BooleanRsp isChannelChangeRecommended() {
        // The caller's process name is logged before the throw, so uses of the deprecated call can
        // be traced; no response is ever returned.
        Log.w(TAG, "Deprecated method isChannelChangeRecommended called by " +
                mContext.getApplicationInfo().processName);
        throw new RuntimeException("isChannelChangeRecommended is deprecated. " +
                "Please use isBadChannelQuality instead.");
    }

    @Deprecated
    @Override
    public IntRsp getBestChannel24() {
        Log.w(TAG, "Deprecated method getBestChannel24 called by " +
                mContext.getApplicationInfo().processName);
        throw new RuntimeException("getBestChannel24 is deprecated.");
    }

    @Deprecated
    @Override
    public IntRsp getBestChannel5() {
        Log.w(TAG, "Deprecated method getBestChannel5 called by " +
                mContext.getApplicationInfo().processName);
        throw new RuntimeException("getBestChannel5 is deprecated.");
    }

    @Override
    public BooleanRsp isBadChannelQuality() {
        BooleanRsp rsp = new BooleanRsp();
        // data keeps its default false unless the status is OK, so callers must check result
        // first.
        rsp.result = checkStatus();
        if (rsp.result == WifiResult.WIFI_RESULT_OK) {
            // Calls getSignalStrength again, which re-reads RSSI and noise from Framework rather
            // than reusing earlier values.
            SigStrengthRsp signalInfo = getSignalStrength();
            // Only POOR and FAIR quality count as bad; RSSI -60 with noise -95 gives a ratio of
            // 35, GOOD, so data is false.
            if (signalInfo.signal.quality == WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_GOOD ||
                    signalInfo.signal.quality == WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_EXCELLENT) {
                rsp.data = false;
            } else {
                rsp.data = true;
            }
        }
        return rsp;
    }

    @Override
    public ThroughputRsp calcThroughputStats() {
        // Does not touch the snapshot, so this works before updateNetworkData.
        Framework.WifiThroughput wifiThroughput = mFw.getThroughputStats();

        ThroughputRsp throughput = new ThroughputRsp();
        throughput.result = convertFwToWifiResult(wifiThroughput.result);

        Log.d(TAG, "calcThroughputStats: " + wifiThroughput.toString());

        // Values are copied even when the mapped result is not OK; callers decide by result
        // whether to use them.
        throughput.avgTime = wifiThroughput.avgTime;
        throughput.devTime = wifiThroughput.devTime;
        throughput.iperfLayer2Result = wifiThroughput.iperfLayer2Result;
        throughput.iperfLayer3Result = wifiThroughput.iperfLayer3Result;
        throughput.iperfLayer4Result = wifiThroughput.iperfLayer4Result;
        return throughput;
    }

    @Override
    public String get711Data() {
        String route_data;
        // One entry per Label; buildMessage later indexes the dumped array by each Label's
        // ordinal, so the array must hold at least this many entries.
        int elements = ArrayElements.Label.values().length;

        Log.d(TAG, "get711Data");

        route_data =  mFw.getRouteInfo();

        // A 10-second period, handed to both the logger and the updater thread.
        int periodInMilli = 10000;
        PeriodicLogger logger = new PeriodicLogger(mContext, mFw,
                periodInMilli);
        // Logger data is built before the UpdaterThread receives the logger, and
        // dumpSevenOneOneData is read through that thread.
        logger.buildLoggerData();

        UpdaterThread updaterThread = new UpdaterThread(mContext, logger,
                elements, null, periodInMilli);

        String msg[] = updaterThread.dumpSevenOneOneData();
        // Route information comes first, then one line per Label.
        return route_data + "\n" + buildMessage(msg);
    }

    /* Decorate with labels, aggregate to an sendable message */
    private String buildMessage(String arr[]) {
        StringBuilder sb = new StringBuilder();
        Log.d(TAG, "buildMessage");

        for (ArrayElements.Label label : ArrayElements.Label.values()) {
            // A Label with title T and array value V yields the line "T V"; a null or empty title
            // yields just "V".
            String msg = "";
            if (label.getTitle() != null && !label.getTitle().isEmpty()) {
                msg += label.getTitle();
                msg += " ";
            }
            String mid = arr[label.ordinal()];

            if (WifiPrivacy.isPrivacyMode()) {
                mid = WifiPrivacy.obfuscatePii(label, mid);
            }

            msg += mid;
            sb.append(msg + "\n");
        }
        return sb.toString();
    }

    private int getNoise() {
        // Framework reports noise as text; null, the literal ERROR, or text that is not an integer
        // all give 0.
        String noise = mFw.getNoise();
        int iNoise = 0;
        try {
            if (noise != null && !noise.equals("ERROR")) {
               iNoise = Integer.parseInt(noise);
            }
        } catch(NumberFormatException e) {
            Log.e(TAG, "Not a valid noise value: " + noise);
            iNoise = 0;
        }
        return iNoise;
    }

    private int getRssi() {
        String rssi = mFw.getRssi();
        int iRssi = 0;
        try {
            // Unlike noise, RSSI falls back to the snapshot's connection info when Framework
            // returns null or ERROR, and to 0 when neither is available or the text does not
            // parse.
            if (rssi != null && !rssi.equals("ERROR")) {
                iRssi = Integer.parseInt(rssi);
            } else {
                if (mWifiSnapshot != null && mWifiSnapshot.getConnectionInfo() != null)
                    iRssi =  mWifiSnapshot.getConnectionInfo().getRssi();
            }
        } catch(NumberFormatException e) {
            Log.e(TAG, "Not a valid rssi value: " + rssi);
            iRssi = 0;
        }
        return iRssi;
    }

    private WifiSignalStrengthBucket calcSignalStrengthBucket(
            WifiSignalStrength signalStrength) {
        if (DBG) Log.d(TAG, "signalStrength.rssi: " + signalStrength.rssi);
        // Loaded once per process. The property must hold exactly four comma-separated integers in
        // ascending order. Any other length, a value that is not an integer, or a missing property
        // keeps the defaults.
        if (SIG_POOREST_BUCKET_MAX == 0) {
            // Defaults for a missing or malformed property; a partial parse is discarded, because
            // parsed replaces these only after all four entries succeed.
            int RSSI_THRESHOLDS[] = {-75, -71, -68, -61};
            String rssiThresholds = SystemProperties.get("persist.wifi.rssi.thresholds");
            String[] splitThresholdStr;
            if (rssiThresholds != null && rssiThresholds.length() > 0) {
                splitThresholdStr = rssiThresholds.split(",");
                if(splitThresholdStr.length == RSSI_THRESHOLDS.length) {
                    try {
                        int parsed[] = new int[RSSI_THRESHOLDS.length];
                        for(int i = 0; i<RSSI_THRESHOLDS.length; i++) {
                            parsed[i] = Integer.parseInt(splitThresholdStr[i].trim());
                            Log.i(TAG, "RSSI_THRESHOLDS[" +i+ "]=" + parsed[i] );
                        }
                        RSSI_THRESHOLDS = parsed;
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Invalid RSSI thresholds: " + rssiThresholds );
                    }
                } else {
                    Log.e(TAG, "Invalid RSSI thresholds len: " + splitThresholdStr.length );
                }
            } else {
                Log.e(TAG, "Unable to retrieve RSSI thresholds" );
            }
            SIG_POOREST_BUCKET_MAX = RSSI_THRESHOLDS[0];
            SIG_POOR_BUCKET_MAX = RSSI_THRESHOLDS[1];
            SIG_FAIR_BUCKET_MAX = RSSI_THRESHOLDS[2];
            SIG_GOOD_BUCKET_MAX = RSSI_THRESHOLDS[3];
        }
        // The first limit is exclusive, the other three inclusive; with the defaults, RSSI -76 is
        // POOREST, -75 and -71 are POOR, -70 is FAIR, -65 is GOOD and -60 is EXCELLENT.
        return signalStrength.rssi < SIG_POOREST_BUCKET_MAX ?
                WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_POOREST :
                (signalStrength.rssi <= SIG_POOR_BUCKET_MAX ?
                        WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_POOR :
                        (signalStrength.rssi <= SIG_FAIR_BUCKET_MAX ?
                                WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_FAIR :
                                (signalStrength.rssi <= SIG_GOOD_BUCKET_MAX ?
                                        WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_GOOD :
                                        WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_EXCELLENT)));
    }

    private WifiSignalQualityBucket calcSignalQualityBucket(
            WifiSignalStrength signalStrength) {
        // RSSI -60 with noise -95 gives 35, which is GOOD; when noise could not be read it is 0,
        // so the ratio equals the negative RSSI and lands in POOR.
        int snr = signalStrength.rssi - signalStrength.noise;
        if (DBG) Log.d(TAG, "snr: " + snr);
        if (DBG) Log.d(TAG, "signalStrength.rssi: " + signalStrength.rssi);
        if (DBG) Log.d(TAG, "signalStrength.noise: " + signalStrength.noise);

        return snr < SNR_POOR_BUCKET_MAX ? WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_POOR :
                (snr <= SNR_FAIR_BUCKET_MAX ? WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_FAIR :
                        (snr <= SNR_GOOD_BUCKET_MAX ? WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_GOOD :
                                WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_EXCELLENT));
    }

    /**
     * Maps each FwResult to the matching code where one exists; every other value becomes
     * WIFI_RESULT_ERROR, and ERROR_NOT_INITED is never produced here.
     */
    private IWifi711Data.WifiResult convertFwToWifiResult(Framework.FwResult fwResult) {
        WifiResult wifiResult;

        switch (fwResult) {
            case FW_RESULT_OK:
                wifiResult = IWifi711Data.WifiResult.WIFI_RESULT_OK;
                break;
            case FW_RESULT_FEATURE_NOT_AVAILABLE:
                wifiResult = IWifi711Data.WifiResult.WIFI_RESULT_FEATURE_NOT_AVAILABLE;
                break;
            case FW_RESULT_ERROR_NOT_CONNECTED:
                wifiResult = IWifi711Data.WifiResult.WIFI_RESULT_ERROR_NOT_CONNECTED;
                break;
            default:
                wifiResult = IWifi711Data.WifiResult.WIFI_RESULT_ERROR;
                break;
        }

        return wifiResult;
    }

    /**
     * Same null checks as getSignalStrength; isBadChannelQuality uses this to decide whether to
     * query the signal at all.
     */
    private IWifi711Data.WifiResult checkStatus() {
        if (mWifiSnapshot != null) {
            if (mWifiSnapshot.getConnectionInfo() == null)
                return IWifi711Data.WifiResult.WIFI_RESULT_ERROR_NOT_CONNECTED;
            else return IWifi711Data.WifiResult.WIFI_RESULT_OK; } else {
            return IWifi711Data.WifiResult.WIFI_RESULT_ERROR_NOT_INITED;
        }
    }
}
