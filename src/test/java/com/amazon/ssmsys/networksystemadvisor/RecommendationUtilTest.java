package com.amazon.ssmsys.networksystemadvisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;

import com.amazon.ssmsys.R;
import com.amazon.ssmsys.networksystemadvisor.NsaData.NetworkSetupState;
import com.amazon.ssmsys.networksystemadvisor.utils.RecommendationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendationUtilTest {
    private Application app;
    private RecommendationUtil util;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        util = new RecommendationUtil(app);
    }

    private static NsaData wifi(int rssi, String rssiLevel, int noise, boolean internet) {
        NsaData data = new NsaData("test");
        data.mConnectionType = ConnectivityManager.TYPE_WIFI;
        data.mWifiSsid = "\"Home\"";
        data.mWifiRssi = rssi;
        data.mWifiRssiLevel = rssiLevel;
        data.mWifiIsNoiseAvailable = noise != 0;
        data.mWifiNoise = noise;
        data.mWifiSnr = rssi - noise;
        data.mInternetConnectionStatus = internet;
        data.isWifiEnabled = true;
        return data;
    }

    private NetworkSetupState state(NsaData data) {
        util.setCurrentNetworkState(data);
        return data.mCurrentNetworkState;
    }

    @Test
    public void aNewStateIsReportedOncePollsRepeatIt() {
        assertFalse(util.updateAndNotifyCurrentNetworkState(wifi(-60, "High", 0, true)));
        assertTrue(util.updateAndNotifyCurrentNetworkState(wifi(-60, "High", 0, true)));
        assertFalse(util.updateAndNotifyCurrentNetworkState(wifi(-60, "High", 0, true)));
        NsaData none = new NsaData("test");
        assertFalse(util.updateAndNotifyCurrentNetworkState(none));
        assertTrue(util.updateAndNotifyCurrentNetworkState(none));
    }

    @Test
    public void connectionStatesFollowTheirPriority() {
        NsaData disconnected = new NsaData("test");
        disconnected.isWifiEnabled = true;
        disconnected.mWifiIsBadPassword = true;
        assertEquals(NetworkSetupState.BAD_PASSWORD, state(disconnected));
        disconnected.mWifiIsBadPassword = false;
        disconnected.mWifiIsProlongedDisconnect = true;
        assertEquals(NetworkSetupState.PROLONGED_DISCONNECT, state(disconnected));

        NsaData portal = wifi(-80, "Low", 0, false);
        portal.mIsConnectedToCaptivePortal = true;
        assertEquals(NetworkSetupState.CAPTIVE_PORTAL_DETECTED, state(portal));

        NsaData error = wifi(-60, "High", 0, true);
        error.mIsSpeedTestError = true;
        assertEquals(NetworkSetupState.SPEED_TEST_ERROR, state(error));

        assertEquals(NetworkSetupState.AVERAGE_WIFI_CONNECTION, state(wifi(-75, "Average", 0, true)));
        assertEquals(NetworkSetupState.LOW_WIFI_CONNECTION, state(wifi(-80, "Low", -90, true)));
        assertEquals(NetworkSetupState.LOW_WIFI_CONNECTION, state(wifi(-60, "High", -65, true)));
        assertEquals(NetworkSetupState.NO_INTERNET_ACCESS, state(wifi(-60, "High", 0, false)));
        assertEquals(NetworkSetupState.NO_ISSUES_DETECTED, state(wifi(-60, "High", -95, true)));
    }

    @Test
    public void storedSpeedsGiveTheSpeedRecommendation() {
        app.getSharedPreferences("ssmsys_preferences", 0).edit()
                .putFloat("global_throughput_float", 4f).putFloat("local_throughput_float", 6f).commit();
        NsaData ethernet = new NsaData("test");
        ethernet.mConnectionType = ConnectivityManager.TYPE_ETHERNET;
        ethernet.mInternetConnectionStatus = true;
        assertEquals(NetworkSetupState.LOW_SPEED_INTERNET_BOTTLENECK, state(ethernet));
        util.setRecommendations(ethernet);
        String fewerDevices = app.getString(R.string.luma_recommend_fewer_devices, android.os.Build.MODEL);
        assertEquals(app.getString(R.string.luma_speed_low_internet_bottleneck, fewerDevices), ethernet.mRecommendation);

        app.getSharedPreferences("ssmsys_preferences", 0).edit().putFloat("local_throughput_float", 5f).commit();
        assertEquals(NetworkSetupState.LOW_SPEED, state(ethernet));
    }

    @Test
    public void noConnectionTextNamesTheProductAndTheAdapter() {
        NsaData none = new NsaData("test");
        util.setCurrentNetworkState(none);
        util.setRecommendations(none);
        assertEquals(app.getString(R.string.luma_no_connection, android.os.Build.MODEL,
                app.getString(R.string.luma_recommend_optional_ethernet_adapter)), none.mRecommendation);
    }
}
