/*
 * Checks the classic dashboard layout, which appears on a device with the automotive rear-mode
 * feature, and the counters it records through AndroidMetricsFactoryImpl. setUp declares the
 * feature, resets process-wide state and reruns the application's onCreate so that startup already
 * sees the feature. The test walks a connected 2.4 GHz Wi-Fi network, then a disconnect with a
 * stored error code, and presses the reboot button that appears.
 */
package com.amazon.ssmsys.networksystemadvisor;

import static com.amazon.ssmsys.networksystemadvisor.NsaTesting.poll;
import static com.amazon.ssmsys.networksystemadvisor.NsaTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.view.View;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.ssmsys.NSAActivity;
import com.amazon.ssmsys.R;
import com.amazon.ssmsys.host.DeviceHost;
import com.amazon.ssmsys.host.DeviceNetwork;
import com.amazon.ssmsys.host.ProcessReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The classic screen, on a device with the automotive feature. Its own sandbox (a distinct
 * instrumentation configuration) is a fresh process in which the screens see that device from
 * their first load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.amazon.ssmsys.build")
public class NsaClassicScreenTest {
    private Application app;

    @After
    public void tearDown() {
        NsaTesting.closeAll();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Declared before the reset and onCreate so the rebuilt application state starts with the
        // feature present.
        shadowOf(app.getPackageManager()).setSystemFeature("com.amazon.hardware.automotive_rear_mode", true);
        ProcessReset.reset();
        app.onCreate();
        DeviceHost.install(app);
        NsaTesting.inlineTasks();
    }

    /**
     * True when any recorded metric event has a counter with this name.
     */
    private boolean recorded(String counter) {
        List<MetricEvent> records = ((AndroidMetricsFactoryImpl) AndroidMetricsFactoryImpl.getInstance(app)).getRecords();
        return records.stream().anyMatch(e -> e.getCounters().containsKey(counter));
    }

    @Test
    public void classicScreenShowsAConnectedThenADisconnectedNetwork() {
        DeviceNetwork.connect(app, ConnectivityManager.TYPE_WIFI, "Home", -60, 2437, true, false);
        NSAActivity activity = NsaTesting.open(NSAActivity.class, NsaTesting.launcher());
        // Opening the screen records the app-count counters at once, before any poll.
        assertTrue(recorded("AppsCount") && recorded("FirstTimeAppsCount"));
        poll(3);
        // 2437 MHz is shown as the 2.4GHz band after the network name.
        assertEquals("Home 2.4GHz", text(activity, R.id.tv_ss_id));
        assertEquals(app.getString(R.string.text_connected_to_wifi), text(activity, R.id.tv_connect_way));
        assertEquals(app.getString(R.string.text_signal_strength_excellent), text(activity, R.id.tv_signal_strength));
        assertEquals(app.getString(R.string.text_connected_to_internet), text(activity, R.id.tv_internet_status));
        assertTrue(text(activity, R.id.content_recommendation_and_tips).endsWith(app.getString(R.string.good_connection)));

        // With this error code stored and the network gone, the reboot button is shown and its
        // display is recorded.
        app.getSharedPreferences("ssmsys_preferences", Context.MODE_PRIVATE).edit()
                .putInt("unified_error_code", 3).commit();
        DeviceNetwork.disconnect(app);
        poll(3);
        assertEquals(app.getString(R.string.text_not_connected_to_internet), text(activity, R.id.tv_internet_status));
        View reboot = activity.findViewById(R.id.reboot);
        assertEquals(View.VISIBLE, reboot.getVisibility());
        assertTrue(recorded("NSARebootButtonDisplayed"));
        reboot.performClick();
        assertTrue(recorded("NSARebootClick"));
        // The click records its counter and reboots once, counted by the PowerManager shadow.
        assertEquals(1, shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
    }
}
