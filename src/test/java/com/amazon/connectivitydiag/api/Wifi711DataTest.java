package com.amazon.connectivitydiag.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.amazon.android.service.AmazonWifiManager;
import com.amazon.connectivitydiag.api.IWifi711Data.WifiSignalQualityBucket;
import com.amazon.connectivitydiag.api.IWifi711Data.WifiSignalStrengthBucket;
import com.amazon.ssmsys.host.DeviceHost;
import com.amazon.ssmsys.host.DiagStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Wifi711DataTest {
    private Application mApp;
    private ShadowWifiManager mWifi;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        DeviceHost.install(mApp);
        IWifiManager service = ReflectionHelpers.getField(mApp.getSystemService(WifiManager.class), "mService");
        AmazonWifiManager manager = new AmazonWifiManager(mApp, service, Looper.getMainLooper());
        DeviceHost.service(mApp, Context.WIFI_SERVICE, manager);
        mWifi = Shadow.extract(manager);
        manager.setWifiEnabled(true);
        // The regulatory channels: 1-11, 36-48 and 149-165.
        mWifi.setUsableChannels(Arrays.asList(2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452, 2457, 2462,
                5180, 5200, 5220, 5240, 5745, 5765, 5785, 5805, 5825));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1
        dhcp.dns1 = 0x0100007F;
        dhcp.netmask = 0x00FFFFFF;
        mWifi.setDhcpInfo(dhcp);
        mWifi.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP][ESS]", -60, 2437),
                ShadowScanResult.newInstance("Other", "aa:bb:cc:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
        File stats = File.createTempFile("wireless", null);
        stats.deleteOnExit();
        Files.writeString(stats.toPath(), "Inter-| sta-|   Quality        |   Discarded packets\n"
                + " face | tus | link level noise |  nwid  crypt   frag  retry   misc | beacon | 22\n"
                + " wlan0: 0000   54.  -60.  -92.       0      0      0      0      0        0\n");
        System.setProperty(AmazonWifiManager.WIRELESS_STATS_PROPERTY, stats.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty(AmazonWifiManager.WIRELESS_STATS_PROPERTY);
    }

    private void connect(int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = Shadow.extract(info);
        shadow.setSSID("Home");
        shadow.setBSSID("aa:bb:cc:00:00:01");
        shadow.setRssi(rssi);
        shadow.setFrequency(2437);
        mWifi.setConnectionInfo(info);
    }

    @Test
    public void signalStrengthAndChannelQualityBuckets() {
        Wifi711Data data = new Wifi711Data(mApp);
        assertEquals(IWifi711Data.WifiResult.WIFI_RESULT_ERROR_NOT_INITED, data.getSignalStrength().result);

        int[] rssi = {-76, -75, -70, -65, -60};
        WifiSignalStrengthBucket[] level = WifiSignalStrengthBucket.values();
        for (int i = 0; i < rssi.length; i++) {
            connect(rssi[i]);
            data.updateNetworkData();
            IWifi711Data.SigStrengthRsp rsp = data.getSignalStrength();
            assertEquals(IWifi711Data.WifiResult.WIFI_RESULT_OK, rsp.result);
            assertEquals(-92, rsp.signal.noise);
            assertEquals(level[i], rsp.signal.level);
        }
        // SNR -60 - -92 = 32
        assertEquals(WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_GOOD, data.getSignalStrength().signal.quality);
        assertEquals(false, data.isBadChannelQuality().data);
        connect(-85); // SNR 7
        data.updateNetworkData();
        assertEquals(WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_POOR, data.getSignalStrength().signal.quality);
        assertEquals(true, data.isBadChannelQuality().data);
    }

    @Test
    public void sevenOneOneReportDescribesTheConnection() throws Exception {
        ShadowBuild.setSerial("G070VM1234567890");
        connect(-58);
        DiagStubServer server = new DiagStubServer(80);
        String report;
        try {
            report = new Wifi711Data(mApp).get711Data();
        } finally {
            server.stop();
        }
        for (String line : new String[] {"    [1.1] DSN :  G070VM1234567890", "    [3.2] AP \"Home\" (aa:bb:cc:00:00:01)",
                "        [3.2.1] Signal :  -58", "        [3.2.5] Noise :  -92", "        [3.2.6] SNR :  34",
                "    [5.1] Gateway reachable :  Yes (1)", "    [5.3] Internet reachable :  No (0): www.example.com not reachable",
                "    [5.5] Amazon servers reachable :  Yes (1)", "    [7.1] Current channel :  6",
                "        [7.2.1] 2.4 GHz :  4", "        [7.2.2] 5.0 GHz :  165"}) {
            assertTrue(line + " in\n" + report, report.contains("\n" + line + "\n"));
        }
    }
}
