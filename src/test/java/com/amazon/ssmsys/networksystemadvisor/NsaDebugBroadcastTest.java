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
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.amazon.ssmsys.NSAActivity;
import com.amazon.ssmsys.NsaAdvancedActivity;
import com.amazon.ssmsys.R;
import com.amazon.ssmsys.SharedPrefManager;
import com.amazon.ssmsys.Works;
import com.amazon.ssmsys.host.DeviceHost;
import com.amazon.ssmsys.host.DeviceNetwork;
import com.amazon.ssmsys.host.ProcessReset;
import com.amazon.ssmsys.host.SpeedTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NsaDebugBroadcastTest {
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
        DeviceNetwork.connect(app, ConnectivityManager.TYPE_WIFI, "Home", -60, 5180, true, false);
        DeviceNetwork.noise(-95);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NSAActivity dashboard() {
        NSAActivity activity = NsaTesting.open(NSAActivity.class, NsaTesting.launcher());
        poll(2);
        return activity;
    }

    @Test
    public void overridesShowOnBothScreensUntilReset() {
        Activity dashboard = dashboard();
        broadcast(new Intent("com.amazon.ssmsys.advanced.rssi").putExtra("value", -85));
        poll(2);
        assertTrue(text(dashboard, R.id.content_recommendation_and_tips).contains("The Wi-Fi signal is weak"));
        broadcast(new Intent("com.amazon.ssmsys.advanced.reset"));
        poll(2);
        assertTrue(text(dashboard, R.id.content_recommendation_and_tips).endsWith(app.getString(R.string.good_connection)));

        Activity advanced = NsaTesting.open(NsaAdvancedActivity.class, new Intent());
        poll(1);
        broadcast(new Intent("com.amazon.ssmsys.advanced.noise").putExtra("value", -60));
        poll(1);
        assertEquals("High (-60 dBm)", text(advanced, R.id.adv_network_status_noise_val_bar));
        broadcast(new Intent("com.amazon.ssmsys.advanced.congestion").putExtra("value", 60));
        poll(1);
        assertEquals("Average (60%)", text(advanced, R.id.adv_network_status_congestion_val_bar));
        broadcast(new Intent("com.amazon.ssmsys.advanced.reset"));
        poll(1);
        assertEquals("Low (-95 dBm)", text(advanced, R.id.adv_network_status_noise_val_bar));
    }

    @Test
    public void configTestActionDrivesTheDashboard() throws Exception {
        Activity activity = dashboard();
        SpeedTestServer server = new SpeedTestServer(443, SpeedTestServer.DEFAULT_RATE);
        try {
            broadcast(new Intent("com.amazon.ssmsys.CONFIG_TEST_ACTION").putExtra("speedtest", "start"));
            assertEquals(app.getString(R.string.text_stop_speed_test), text(activity, R.id.measure_throughput));
            broadcast(new Intent("com.amazon.ssmsys.CONFIG_TEST_ACTION").putExtra("speedtest", "stop"));
            assertEquals(app.getString(R.string.text_run_speed_test), text(activity, R.id.measure_throughput));
        } finally {
            server.stop();
        }

        WorkManager workManager = WorkManager.getInstance(app);
        int before = workManager.getWorkInfosForUniqueWork("ArcusSyncWorkerNSA-one-time").get().size();
        broadcast(new Intent("com.amazon.ssmsys.CONFIG_TEST_ACTION").putExtra("arcusSync", true));
        List<WorkInfo> works = workManager.getWorkInfosForUniqueWork("ArcusSyncWorkerNSA-one-time").get();
        assertEquals(before + 1, works.size());

        DeviceNetwork.connect(app, ConnectivityManager.TYPE_WIFI, "Cafe", -60, 2437, false, true);
        poll(3);
        broadcast(new Intent("com.amazon.ssmsys.CONFIG_TEST_ACTION").putExtra("clickfixbutton", true));
        // Fix bounced the captive portal's network. (Its dots may be gone already: the idle runs
        // their animation's frames, and the clock they move on reaches the model's next poll.)
        assertTrue(shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getLastEnabledNetwork().second);
    }

    @Test
    public void aquilaConfigWithTheExperimentOffCancelsTheScheduledWork() throws Exception {
        ShadowBuild.setSerial("G070VM2011234567");
        SharedPrefManager.getInstance().setLastSyncConfig("{\"aquila_enabled\":true,"
                + "\"run_interval\":{\"run_type\":\"RANDOM\",\"per_day\":1,\"per_week\":1,\"per_month\":1},"
                + "\"trigger_criteria\":\"IDLE\",\"homework_id\":\"hw1\",\"released_percent\":100,\"max_run_count\":1}");
        SharedPrefManager.getInstance().setLastSyncTime(System.currentTimeMillis());
        ProcessReset.reset();
        app.onCreate();
        Works.await("NSA-Worker", w -> w.getState() == WorkInfo.State.ENQUEUED);

        dashboard();
        broadcast(new Intent("com.amazon.ssmsys.aquila").putExtra("aquila_enabled", false)
                .putExtra("run_type", "FIXED").putExtra("time_to_run", "01:00:00,02:00:00")
                .putExtra("trigger_criteria", "IDLE").putExtra("astrite_url", "https://admgr-host.example")
                .putExtra("homework_id", "hw2"));
        Works.await("NSA-Worker", w -> w.getState() == WorkInfo.State.CANCELLED);
    }
}
