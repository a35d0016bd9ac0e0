/*
 * Checks the advanced network screen NsaAdvancedActivity against a simulated network from
 * DeviceNetwork. It is reached from the dashboard's advanced button and shows connection details
 * and signal quality. It also shows a congestion row driven by a broadcast and data-monitoring
 * rows read from Settings.Global and recorded usage. The DNS row expands and collapses, and a poll
 * that finds no access point shows the not-connected view until the next good poll. tearDown
 * closes every activity opened through NsaTesting so none outlives its test.
 */
package com.amazon.ssmsys.networksystemadvisor;

import static com.amazon.ssmsys.networksystemadvisor.NsaTesting.poll;
import static com.amazon.ssmsys.networksystemadvisor.NsaTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.ssmsys.NSAActivity;
import com.amazon.ssmsys.NsaAdvancedActivity;
import com.amazon.ssmsys.R;
import com.amazon.ssmsys.host.DeviceHost;
import com.amazon.ssmsys.host.DeviceNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NsaAdvancedTest {
    private Application app;

    @After
    public void tearDown() {
        NsaTesting.closeAll();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.install(app);
        NsaTesting.inlineTasks();
        // Wi-Fi at -60 dBm on 5180 MHz with noise -92 gives the advanced screen channel 36 and an
        // SNR of -60 - (-92) = 32 dB.
        DeviceNetwork.connect(app, ConnectivityManager.TYPE_WIFI, "Home", -60, 5180, true, false);
        DeviceNetwork.noise(-92);
    }

    /**
     * Robolectric records started activities without launching them, so the recorded intent,
     * request code 11, is checked and then opened by hand.
     */
    private Activity openAdvanced() {
        NSAActivity dashboard = NsaTesting.open(NSAActivity.class, NsaTesting.launcher());
        poll(2);
        dashboard.findViewById(R.id.advanced_but).performClick();
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        assertEquals(NsaAdvancedActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity advanced = NsaTesting.open(NsaAdvancedActivity.class, started.intent);
        poll(2);
        return advanced;
    }

    @Test
    public void advancedScreenShowsTheConnectionAndItsQuality() {
        Activity advanced = openAdvanced();
        assertEquals("Home", text(advanced, R.id.adv_conn_title));
        assertEquals(app.getString(R.string.text_wifi), text(advanced, R.id.adv_conn_type_val));
        assertEquals("36", text(advanced, R.id.adv_conn_status_chan_val));
        assertEquals("5180 MHz", text(advanced, R.id.adv_conn_status_freq_val));
        assertEquals("0A:1B:2C:3D:4E:5F", text(advanced, R.id.adv_conn_status_bssid_val));
        assertEquals("192.168.1.1", text(advanced, R.id.adv_conn_status_gateway_address_val));
        assertEquals("High (-60 dBm)", text(advanced, R.id.adv_network_status_rssi_val_bar));
        assertEquals("Low (-92 dBm)", text(advanced, R.id.adv_network_status_noise_val_bar));
        assertEquals("Average (32 dB)", text(advanced, R.id.adv_network_status_snr_val_bar));
        // Hidden until a congestion value arrives by broadcast; 75 shows as "Average (75%)", and
        // 101, above a percentage, hides the row again.
        View congestionRow = advanced.findViewById(R.id.adv_network_status_congestion_row);
        assertEquals(View.GONE, congestionRow.getVisibility());
        app.sendBroadcast(new Intent("com.amazon.ssmsys.advanced.congestion").putExtra("value", 75));
        poll(2);
        assertEquals(View.VISIBLE, congestionRow.getVisibility());
        assertEquals("Average (75%)", text(advanced, R.id.adv_network_status_congestion_val_bar));
        app.sendBroadcast(new Intent("com.amazon.ssmsys.advanced.congestion").putExtra("value", 101));
        poll(2);
        assertEquals(View.GONE, congestionRow.getVisibility());

        // On a wired connection the title and type switch to wired texts and the signal-quality
        // table is hidden.
        DeviceNetwork.connect(app, ConnectivityManager.TYPE_ETHERNET, null, 0, 0, true, false);
        poll(2);
        assertEquals(app.getString(R.string.text_wired_connection), text(advanced, R.id.adv_conn_title));
        assertEquals(app.getString(R.string.text_wired), text(advanced, R.id.adv_conn_type_val));
        assertEquals(View.GONE, advanced.findViewById(R.id.adv_network_quality_table).getVisibility());
    }

    @Test
    public void dataMonitoringRowsShowTheUsageGiven() {
        // Monitoring enabled with a limit of 1500, shown as "1,500 GB", and billing day 2, shown
        // as "2nd".
        Settings.Global.putString(app.getContentResolver(), "DATA_MONITORING_ENABLED", "true");
        Settings.Global.putString(app.getContentResolver(), "data_monitoring_data_limit_pref_key", "1500");
        Settings.Global.putString(app.getContentResolver(), "data_monitoring_date_pref_key", "2");
        // 1,000,000 plus 500,000 bytes recorded now counts as 1.5 MB both today and this month,
        // leaving 0 B for the previous month.
        DeviceNetwork.usage(app, ConnectivityManager.TYPE_WIFI, System.currentTimeMillis(), 1_000_000, 500_000);
        Activity advanced = openAdvanced();
        assertEquals(app.getString(R.string.text_enabled), text(advanced, R.id.adv_network_data_monitoring_val));
        assertEquals("1,500 GB", text(advanced, R.id.adv_network_data_monitoring_alert_val));
        assertEquals("1.5 MB", text(advanced, R.id.adv_network_data_usage_daily_val));
        assertEquals("1.5 MB", text(advanced, R.id.adv_network_data_usage_monthly_val));
        assertEquals("0 B", text(advanced, R.id.adv_network_data_usage_previous_month_val));
        assertTrue(text(advanced, R.id.adv_network_data_usage_billing_cycle_statement).contains("2nd"));
        // disconnected, the monitoring settings and usage still show
        DeviceNetwork.disconnect(app);
        poll(2);
        assertEquals(app.getString(R.string.text_enabled), text(advanced, R.id.adv_network_data_monitoring_val));
        assertEquals("1.5 MB", text(advanced, R.id.adv_network_data_usage_daily_val));

        // The configure button opens the data-monitor settings action in the settings package and
        // records its click metric.
        advanced.findViewById(R.id.data_mon_config_button).performClick();
        Intent settings = shadowOf(advanced).getNextStartedActivity();
        assertEquals("com.amazon.device.settings.action.DATA_MONITOR", settings.getAction());
        assertEquals("com.amazon.tv.settings.v2", settings.getPackage());
        assertTrue(AmazonMinerva.getRecordedEvents(app).toString(), AmazonMinerva.getRecordedEvents(app).stream()
                .anyMatch(e -> "configure_button_click_count".equals(e.getFields().get("operation"))));
    }

    @Test
    public void expandableRowOpensAndCloses() {
        Activity advanced = openAdvanced();
        View dnsRow = advanced.findViewById(R.id.adv_conn_status_dns_address_row);
        View dnsList = advanced.findViewById(R.id.adv_conn_status_dns_address_list);
        assertEquals(View.GONE, dnsList.getVisibility());
        dnsRow.performClick();
        assertEquals(View.VISIBLE, dnsList.getVisibility());
        // The expanded list gives IPv6 DNS addresses in full, uncompressed form.
        assertTrue(text(advanced, R.id.adv_conn_status_dns_address_list).contains("2001:4860:4860:0:0:0:0:8888"));
        dnsRow.performClick();
        assertEquals(View.GONE, dnsList.getVisibility());

        // The back button finishes the screen once the main looper runs the click's work.
        advanced.findViewById(R.id.back_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(advanced.isFinishing());
    }

    @Test
    public void aFailedPollShowsTheInitialViewAndPollingGoesOn() {
        // Opened directly with an empty intent, without the dashboard.
        Activity advanced = NsaTesting.open(NsaAdvancedActivity.class, new Intent());
        poll(1);
        assertEquals("Home", text(advanced, R.id.adv_conn_title));
        // Associating: the active network is Wi-Fi, but no access point is known yet.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
        poll(1);
        // With no access point the screen falls back to the not-connected view, and polling
        // carries on, so reconnecting restores the title.
        assertEquals(app.getString(R.string.text_not_connected), text(advanced, R.id.adv_conn_title));
        DeviceNetwork.connect(app, ConnectivityManager.TYPE_WIFI, "Home", -60, 5180, true, false);
        poll(1);
        assertEquals("Home", text(advanced, R.id.adv_conn_title));
    }
}
