/*
 * Mutable snapshot of network and Wi-Fi state, held in public fields. It stores raw radio
 * readings, derived buckets and level strings, addresses, data-usage strings and the current
 * diagnosis as a NetworkSetupState. The constructor calls initialize, so a fresh instance already
 * reads as disconnected with out-of-range readings. The validity helpers check raw readings
 * against the range constants. equals compares only numeric, boolean and bucket fields, so changes
 * to strings, lists, mState or timestamps never make two snapshots unequal.
 */
package com.amazon.ssmsys.networksystemadvisor;

import android.net.NetworkInfo;

import com.amazon.ssmsys.basemvc.BaseData;
import com.amazon.ssmsys.networksystemadvisor.wifisignal.WifiSignalQualityBucket;
import com.amazon.ssmsys.networksystemadvisor.wifisignal.WifiSignalStrengthBucket;

import java.util.ArrayList;

public class NsaData extends BaseData implements Cloneable {

    private static final String TAG = "SystemStatusMonitorSys_" + NsaData.class.getSimpleName();

    /**
     * Bounds used by the validity helpers. Each minimum is inclusive; the RSSI and noise maximums
     * are exclusive, while the congestion maximum is inclusive.
     */
    public static final int RSSI_MIN_POSSIBLE_VALUE = -100;
    public static final int RSSI_MAX_POSSIBLE_VALUE = -1;
    public static final int NOISE_MIN_POSSIBLE_VALUE = -120;
    public static final int NOISE_MAX_POSSIBLE_VALUE = -1;
    public static final int CONGESTION_MIN_POSSIBLE_VALUE = 0;
    public static final int CONGESTION_MAX_POSSIBLE_VALUE = 100;

    // Class Attributes
    public String mWifiBssid;
    public String mWifiSsid;
    public String mWifiBand;
    public int mWifiChannel;
    public int mWifiRssi;
    public int mWifiNoise;
    public int mWifiSnr;
    public int mConnectionType;
    public boolean mWifiIsNoiseAvailable;
    public boolean mIsConnectedToCaptivePortal;
    public boolean mWifiIsBadPassword;
    public boolean mWifiIsProlongedDisconnect;
    public int mWifiUnifiedErrorCode;
    public int mWifiNetId;
    public int mWifiFrequency;
    public String mWifiSecurityType;
    public int mWifiCongestion;
    public int mWifiSignalStrengthLevel;
    public int mWifiChannelQualityLevel;
    public String mWifiRssiLevel;
    public String mWifiSnrLevel;
    public String mWifiCongestionLevel;
    public String mWifiNoiseLevel;

    /**
     * mInternetConnectionStatus
     *     false - no internet connectivity
     *     true - otherwise
     */
    public boolean mInternetConnectionStatus;
    /**
     * DISCONNECTED after initialize. toString is the only method here that tolerates it being
     * null.
     */
    public NetworkInfo.DetailedState mState;
    public String mRecommendation;
    public NetworkSetupState mCurrentNetworkState;
    public long mLastUpdateTime;

    public WifiSignalQualityBucket mWifiChannelQuality;
    public WifiSignalStrengthBucket mWifiSignalStrength;
    public String mIpv4Address;
    public ArrayList<String> mIpv6Addresses;
    public boolean mIpv6OnlyNetwork;
    public String mMacAddress;

    public boolean mIsNetworkMetered;

    public String mDailyDataUsage;
    public String mWeeklyDataUsage;
    public String mMonthlyDataUsage;
    public String mIsDataMonitoringEnabled;
    public String mDataMonitoringAlertLimit;
    public String mDataMonitoringAlertStartDate;
    public String mPreviousMonthDataUsage;
    public ArrayList<String> mDnsAddresses;
    public ArrayList<String> mGatewayAddresses;
    public boolean mIsSpeedTestError;
    public String mEncryptedWifiSsid;
    public boolean mDisplayWarningSign; // If set display warning icon in UI
    public boolean isWifiEnabled;
    public boolean mIsBadWifiChannelQuality;
    public boolean isLocalSpeedtestRunning;


    /**
     * Diagnosis values stored in mCurrentNetworkState; initialize starts every snapshot at
     * UNKNOWN.
     */
    public static enum NetworkSetupState {
        UNKNOWN,
        NO_CONNECTION,
        NO_ISSUES_DETECTED,
        LOW_WIFI_CONNECTION,
        AVERAGE_WIFI_CONNECTION,
        NO_INTERNET_ACCESS,
        CAPTIVE_PORTAL_DETECTED,
        BAD_PASSWORD,
        PROLONGED_DISCONNECT,
        SPEED_SUPPORT_4K,
        SPEED_SUPPORT_1080P,
        SPEED_SUPPORT_1080P_INTERNET_BOTTLENECK,
        SPEED_SUPPORT_720P,
        SPEED_SUPPORT_720P_INTERNET_BOTTLENECK,
        LOW_SPEED,
        LOW_SPEED_INTERNET_BOTTLENECK,
        SPEED_TEST_ERROR,
        LOW_WIFI_SIGNAL_STRENGTH,
        BAD_WIFI_CHANNEL_QUALITY,
        LOCAL_SPEED_TEST_WARNING;
    }

    /**
     * Initialize the model with its default values.
     */
    public NsaData(String name) {
        super();
        // Runs the same reset that callers can invoke later to reuse this instance.
        initialize();
    }

    /**
     * Assigns a default to every field except mWifiNoise, which keeps its previous value on
     * re-initialize (0 on a new instance). Fields are not all reset the same way: mWifiBssid,
     * mWifiSsid and mRecommendation become null, while most other strings become empty.
     */
    public void initialize() {
        mWifiBssid = null;
        mWifiSsid = null;
        mWifiBand = "";
        mInternetConnectionStatus = false;
        mIsConnectedToCaptivePortal = false;
        mCurrentNetworkState = NetworkSetupState.UNKNOWN;
        mRecommendation = null;
        mState = NetworkInfo.DetailedState.DISCONNECTED;
        // The buckets start at their poorest values, while mWifiRssiLevel and mWifiCongestionLevel
        // below start at "High" and "Low".
        mWifiSignalStrength = WifiSignalStrengthBucket.WIFI_SIGNAL_STRENGTH_POOREST;
        mWifiChannelQuality = WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_POOR;
        mWifiChannelQualityLevel = -1;
        mWifiSignalStrengthLevel = -1;
        // An RSSI of 1 lies outside [-100, -1), so isSignalStrengthValid returns false until a
        // real reading is stored.
        mWifiRssi = 1;
        mWifiSnr = -1;
        mWifiChannel = -1;
        mConnectionType = -1;
        mLastUpdateTime = -1;
        // While this is false, isNoiseValid returns false whatever stale value mWifiNoise holds.
        mWifiIsNoiseAvailable = false;
        mWifiIsBadPassword = false;
        mWifiIsProlongedDisconnect = false;
        mWifiUnifiedErrorCode = -1;
        mWifiNetId = -1;
        mWifiFrequency = -1;
        mWifiSecurityType = "";
        mIpv4Address = "";
        // New empty lists replace the old ones instead of clearing them, so a list reference taken
        // earlier keeps its old contents.
        mIpv6Addresses = new ArrayList<>();
        mIpv6OnlyNetwork = false;
        mMacAddress = "";
        mWifiNoiseLevel = "";
        mIsNetworkMetered = false;
        mGatewayAddresses = new ArrayList<>();
        mDnsAddresses = new ArrayList<>();
        mDailyDataUsage = "";
        mWeeklyDataUsage = "";
        mMonthlyDataUsage = "";
        // -1 is below CONGESTION_MIN_POSSIBLE_VALUE, so isCongestionValid starts out false.
        mWifiCongestion = -1;
        mWifiRssiLevel = "High";
        mWifiSnrLevel = "";
        mWifiCongestionLevel = "Low";
        mIsDataMonitoringEnabled = "";
        mDataMonitoringAlertLimit = "";
        mDataMonitoringAlertStartDate = "";
        mPreviousMonthDataUsage = "";
        mIsSpeedTestError = false;
        mEncryptedWifiSsid = "";
        mDisplayWarningSign = false;
        isWifiEnabled = false;
        mIsBadWifiChannelQuality = false;
        isLocalSpeedtestRunning = false;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String toString() {
        // Builds a single-line log dump. mState is null-checked, but mWifiChannelQuality,
        // mWifiSignalStrength and mCurrentNetworkState are dereferenced directly, so they must be
        // non-null, as initialize leaves them.
        StringBuilder sb = new StringBuilder();

        sb.append("sProductModelUIName=");

        sb.append(" mWifiIsNoiseAvailable=");
        sb.append(mWifiIsNoiseAvailable);

        sb.append(" mConnectionType=");
        sb.append(mConnectionType);

        sb.append(" mWifiBand=" + mWifiBand);
        sb.append(" mWifiChannel=" + mWifiChannel);
        sb.append(" mWifiRssi=" + mWifiRssi);
        sb.append(" mWifiChannelQuality=" + mWifiChannelQuality.toString());
        sb.append(" mWifiSignalStrength=" + mWifiSignalStrength.toString());
        sb.append(" mWifiNoise=" + mWifiNoise);
        sb.append(" mWifiSnr=" + mWifiSnr);

        sb.append(" mInternetConnectionStatus=" + mInternetConnectionStatus);
        sb.append(" mIsConnectedToCaptivePortal=" + mIsConnectedToCaptivePortal);
        sb.append(" mRecommendation=" + mRecommendation);
        sb.append(" mCurrentNetworkState=" + mCurrentNetworkState.toString());
        sb.append(" mLastUpdateTime=" + mLastUpdateTime);

        sb.append(" mWifiIsBadPassword=" + mWifiIsBadPassword);
        sb.append(" mWifiIsProlongedDisconnect=" + mWifiIsProlongedDisconnect);
        sb.append(" mWifiUnifiedErrorCode=" + mWifiUnifiedErrorCode);
        sb.append(" mWifiNetId=" + mWifiNetId);
        sb.append(" mFrequency=" + mWifiFrequency);
        sb.append(" mWifiNoiseLevel=" + mWifiNoiseLevel);
        sb.append(" mIsNetworkMetered=" + mIsNetworkMetered);
        sb.append(" mWifiCongestion=" + mWifiCongestion);
        sb.append(" mWifiRssiLevel=" + mWifiRssiLevel);
        sb.append(" mWifiSnrLevel=" + mWifiSnrLevel);
        sb.append(" mWifiCongestionLevel=" + mWifiCongestionLevel);
        sb.append(" mIsDataMonitoringEnabled=" + mIsDataMonitoringEnabled);
        sb.append(" mDataMonitoringAlertLimit=" + mDataMonitoringAlertLimit);
        sb.append(" mDataMonitoringAlertStartDate=" + mDataMonitoringAlertStartDate);
        sb.append(" mIsSpeedTestError=" + mIsSpeedTestError);
        sb.append(" mIpv6OnlyNetwork=" + mIpv6OnlyNetwork);
        sb.append("mIsBadWifiChannelQuality=" + mIsBadWifiChannelQuality);
        sb.append(" mDisplayWarningSign" + mDisplayWarningSign);
        sb.append(" isWifiEnabled=" + isWifiEnabled);
        sb.append(" isLocalSpeedtestRunning=" + isLocalSpeedtestRunning);
        if (mState != null)
            sb.append(" mState=" + mState.toString());

        return "NsaData{" + sb.toString() + "}";
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Implementing Cloneable lets Object.clone copy the fields when the call reaches it,
        // instead of throwing CloneNotSupportedException.
        return super.clone();
    }

    public boolean isNoiseValid() {
        // Needs the availability flag plus a value in [-120, -1). For example, -95 passes, while
        // -1 and -121 fail.
        return (mWifiIsNoiseAvailable && mWifiNoise >= NOISE_MIN_POSSIBLE_VALUE &&
                mWifiNoise < NOISE_MAX_POSSIBLE_VALUE);
    }

    public boolean isCongestionValid() {
        // Both ends are inclusive: 0 and 100 pass, and the reset value -1 fails.
        return (mWifiCongestion >= CONGESTION_MIN_POSSIBLE_VALUE &&
                mWifiCongestion <= CONGESTION_MAX_POSSIBLE_VALUE);
    }

    public boolean isSignalStrengthValid() {
        // For example, -100 and -2 pass, while -1 and the reset value 1 fail.
        return (mWifiRssi >= RSSI_MIN_POSSIBLE_VALUE &&
                mWifiRssi < RSSI_MAX_POSSIBLE_VALUE);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the same runtime class, so an instance of a subclass is never equal to a plain
        // NsaData.
        if (o == null || getClass() != o.getClass()) return false;

        NsaData data = (NsaData) o;

        // Skipped by the comparison: SSID, BSSID, band, channel, frequency, security type,
        // addresses, level strings, usage strings, mState, mCurrentNetworkState, mRecommendation
        // and mLastUpdateTime. Snapshots that differ only in these fields still compare equal.
        if (mConnectionType != data.mConnectionType) return false;
        if (mWifiRssi != data.mWifiRssi) return false;
        if (mWifiNoise != data.mWifiNoise) return false;
        if (mWifiSnr != data.mWifiSnr) return false;
        if (mIsConnectedToCaptivePortal != data.mIsConnectedToCaptivePortal) return false;
        if (mWifiIsBadPassword != data.mWifiIsBadPassword) return false;
        if (mWifiIsProlongedDisconnect != data.mWifiIsProlongedDisconnect) return false;
        if (mWifiUnifiedErrorCode != data.mWifiUnifiedErrorCode) return false;
        if (mWifiNetId != data.mWifiNetId) return false;
        if (mIpv6OnlyNetwork != data.mIpv6OnlyNetwork) return false;
        if (mIsNetworkMetered != data.mIsNetworkMetered) return false;
        if (mWifiCongestion != data.mWifiCongestion) return false;
        if (isWifiEnabled != data.isWifiEnabled) return false;
        // The buckets are enums, so comparing them by identity is exact.
        if (mWifiSignalStrength != data.mWifiSignalStrength) return false;
        return mWifiChannelQuality == data.mWifiChannelQuality;
    }

}
