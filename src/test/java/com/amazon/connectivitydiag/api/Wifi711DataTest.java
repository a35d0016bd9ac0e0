/*
 * Robolectric tests of Wifi711Data against a shadowed WifiManager and DeviceNetwork prepared in
 * setUp: usable channels, loopback DHCP addresses, two scan results and a noise of -92. One test
 * steps the connection's RSSI and checks the strength bucket, the SNR quality bucket and the
 * bad-channel flag after each updateNetworkData. The other builds the text report twice, before
 * and after the scan results change, while a DiagStubServer runs, and looks for whole lines in it.
 */
package com.amazon.connectivitydiag.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.amazon.connectivitydiag.api.IWifi711Data.WifiSignalQualityBucket;
import com.amazon.connectivitydiag.api.IWifi711Data.WifiSignalStrengthBucket;
import com.amazon.ssmsys.host.DeviceHost;
import com.amazon.ssmsys.host.DeviceNetwork;
import com.amazon.ssmsys.host.DiagStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Wifi711DataTest {
    private Application mApp;
    private static final String BSSID = "0a:1b:2c:3d:4e:5f"; // the access point DeviceNetwork connects to
    private ShadowWifiManager mWifi;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        DeviceHost.install(mApp);
        WifiManager manager = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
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
        // Home shares BSSID and 2437 MHz (channel 6) with the connection that connect makes, which
        // the report gives as its current channel; Other sits on 2412 MHz, channel 1.
        mWifi.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", BSSID, "[WPA2-PSK-CCMP][ESS]", -60, 2437),
                ShadowScanResult.newInstance("Other", "aa:bb:cc:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
        // Every SNR the tests check is RSSI minus this noise, for example -60 - (-92) = 32.
        DeviceNetwork.noise(-92);
    }

    /**
     * Every test connection goes to Home on 2437 MHz; only the RSSI varies.
     */
    private void connect(int rssi) {
        DeviceNetwork.connect(mApp, ConnectivityManager.TYPE_WIFI, "Home", rssi, 2437, true, false);
    }

    @Test
    public void signalStrengthAndChannelQualityBuckets() {
        Wifi711Data data = new Wifi711Data(mApp);
        // Before any updateNetworkData the strength request reports not initialised.
        assertEquals(IWifi711Data.WifiResult.WIFI_RESULT_ERROR_NOT_INITED, data.getSignalStrength().result);

        // Each RSSI is paired by index with the bucket of the same ordinal, so the enum's first
        // five values must run in this order: -76 gives values()[0] and -60 gives values()[4].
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
        // An SNR of 32 must not count as bad channel quality; the lines below check the opposite
        // at SNR 7.
        assertEquals(false, data.isBadChannelQuality().data);
        connect(-85); // SNR 7
        data.updateNetworkData();
        assertEquals(WifiSignalQualityBucket.WIFI_SIGNAL_QUALITY_POOR, data.getSignalStrength().signal.quality);
        assertEquals(true, data.isBadChannelQuality().data);
    }

    @Test
    public void sevenOneOneReportDescribesTheConnection() throws Exception {
        // The report's DSN line is taken from this build serial.
        ShadowBuild.setSerial("G070VM1234567890");
        connect(-58);
        // The stub is stopped in finally, so a report that throws does not leave it running.
        DiagStubServer server = new DiagStubServer(80);
        String report;
        String crowded;
        try {
            // This first report sees only the setUp scan results, with access points on channels 6
            // and 1.
            report = new Wifi711Data(mApp).get711Data();
            // An access point on 11, the last 2.4 GHz channel, takes nothing from the 5 GHz ones
            // listed after it; with 165 taken, 36 is the first free one.
            mWifi.setScanResults(Arrays.asList(
                    ShadowScanResult.newInstance("Home", BSSID, "[WPA2-PSK-CCMP][ESS]", -58, 2437),
                    ShadowScanResult.newInstance("Eleven", "aa:bb:cc:00:00:0b", "[WPA2-PSK-CCMP][ESS]", -60, 2462),
                    ShadowScanResult.newInstance("Upper", "aa:bb:cc:00:00:a5", "[WPA2-PSK-CCMP][ESS]", -50, 5825)));
            crowded = new Wifi711Data(mApp).get711Data();
        } finally {
            server.stop();
        }
        // The message carries the whole crowded report so a failure shows what was built.
        assertTrue(crowded, crowded.contains("\n        [7.2.2] 5.0 GHz :  36\n"));
        // Each line must match whole between newlines, so indentation and the double space after
        // each colon are part of the check; SNR 34 is -58 - (-92).
        for (String line : new String[] {"    [1.1] DSN :  G070VM1234567890", "    [3.2] AP \"Home\" (" + BSSID + ")",
                "        [3.2.1] Signal :  -58", "        [3.2.5] Noise :  -92", "        [3.2.6] SNR :  34",
                "    [5.1] Gateway reachable :  Yes (1)", "    [5.3] Internet reachable :  No (0): www.example.com not reachable",
                "    [5.5] Amazon servers reachable :  Yes (1)", "    [7.1] Current channel :  6",
                "        [7.2.1] 2.4 GHz :  4", "        [7.2.2] 5.0 GHz :  165"}) {
            assertTrue(line + " in\n" + report, report.contains("\n" + line + "\n"));
        }
    }
}
