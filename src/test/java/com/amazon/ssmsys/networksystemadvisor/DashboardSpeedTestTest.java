package com.amazon.ssmsys.networksystemadvisor;

import static com.amazon.ssmsys.networksystemadvisor.NsaTesting.poll;
import static com.amazon.ssmsys.networksystemadvisor.NsaTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.ssmsys.NSAActivity;
import com.amazon.ssmsys.R;
import com.amazon.ssmsys.host.DeviceHost;
import com.amazon.ssmsys.host.DeviceNetwork;
import com.amazon.ssmsys.host.SpeedTestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DashboardSpeedTestTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceHost.install(app);
        NsaTesting.inlineTasks();
        DeviceNetwork.connect(app, ConnectivityManager.TYPE_WIFI, "Home", -60, 5180, true, false);
        prefs = app.getSharedPreferences("ssmsys_preferences", Context.MODE_PRIVATE);
    }

    /** Turns the main looper in real time (the test runs on the connections' threads) until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        poll(2);
    }

    /** The speed-test button clicks recorded as metrics. */
    private List<Map<String, Object>> clicks() {
        return AmazonMinerva.getRecordedEvents(app).stream().map(MetricEvent::getFields)
                .filter(f -> "speed_test_button_click".equals(f.get("operation"))).collect(Collectors.toList());
    }

    @Test
    public void measureAsksConsentThenShowsStoresAndRecordsTheResult() throws Exception {
        SpeedTestServer server = new SpeedTestServer(443, SpeedTestServer.DEFAULT_RATE);
        try {
            NSAActivity activity = Robolectric.buildActivity(NSAActivity.class, NsaTesting.launcher()).setup().get();
            poll(3);
            activity.findViewById(R.id.measure_throughput).performClick();
            AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
            consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(prefs.getBoolean("speed_test_accepted", false));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());

            waitFor(() -> prefs.contains("speed_test_error"));
            float mbps = prefs.getFloat("global_throughput_float", 0);
            // 10 connections of 2,000,000 bytes/s: 160 Mbps
            assertEquals(160, mbps, 20);
            assertFalse(prefs.getBoolean("speed_test_error", true));
            Long.parseLong(prefs.getString("time_stamp", "-"));
            assertTrue(text(activity, R.id.adv_network_speed_isp_val), text(activity, R.id.adv_network_speed_isp_val)
                    .contains(String.format("%.2f", mbps)));
            assertTrue(activity.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
            assertEquals(1, clicks().size());
            assertEquals(mbps, ((Number) clicks().get(0).get("metadata3")).floatValue(), 0.01);
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedRunAndAbortsTakeTheirErrorPaths() throws Exception {
        ActivityController<NSAActivity> controller =
                Robolectric.buildActivity(NSAActivity.class, NsaTesting.launcher()).setup();
        NSAActivity activity = controller.get();
        poll(3);
        prefs.edit().putBoolean("speed_test_accepted", true).commit();
        View measure = activity.findViewById(R.id.measure_throughput);
        measure.performClick(); // no server
        waitFor(() -> prefs.contains("speed_test_error"));
        assertTrue(prefs.getBoolean("speed_test_error", false));

        SpeedTestServer server = new SpeedTestServer(443, SpeedTestServer.DEFAULT_RATE);
        try {
            measure.performClick();
            Thread.sleep(1000);
            measure.performClick(); // pressed again: stop
            waitFor(() -> prefs.contains("speed_test_error"));
            assertFalse(prefs.getBoolean("speed_test_error", true));

            measure.performClick();
            Thread.sleep(1000);
            controller.pause(); // leaving the page
            waitFor(() -> prefs.contains("speed_test_error"));
        } finally {
            server.stop();
        }
        assertEquals(Arrays.asList("FAIL", "STOP", "STOP"),
                clicks().stream().map(f -> f.get("State")).collect(Collectors.toList()));
    }
}
