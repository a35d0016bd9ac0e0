/*
 * Checks the newer dashboard NSAActivity as the simulated network changes from Wi-Fi with internet
 * to wired without internet, then to disconnected. For Wi-Fi it also checks the counters of the
 * start metric. Another test checks the spoken announcement when focus reaches the advanced
 * button. tearDown closes every activity opened through NsaTesting.
 */
package com.amazon.ssmsys.networksystemadvisor;

import static com.amazon.ssmsys.networksystemadvisor.NsaTesting.poll;
import static com.amazon.ssmsys.networksystemadvisor.NsaTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.ssmsys.NSAActivity;
import com.amazon.ssmsys.R;
import com.amazon.ssmsys.host.DeviceHost;
import com.amazon.ssmsys.host.DeviceNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NsaDashboardTest {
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
    }

    @Test
    public void dashboardShowsTheNetworkItIsGiven() {
        // 5180 MHz with noise -95 shows as "Home (5GHz)" and appears in the start metric as
        // Channel36 and Noise-95.
        DeviceNetwork.connect(app, ConnectivityManager.TYPE_WIFI, "Home", -60, 5180, true, false);
        DeviceNetwork.noise(-95);
        NSAActivity activity = NsaTesting.open(NSAActivity.class, NsaTesting.launcher());
        poll(3);
        assertEquals("Home (5GHz)", text(activity, R.id.tv_ss_id));
        assertEquals(app.getString(R.string.text_connected_to_wifi), text(activity, R.id.tv_connection_health));
        assertEquals(app.getString(R.string.text_connected_to_internet), text(activity, R.id.tv_internet_health));
        // A good connection shows the speed-test prompt followed by the good-connection text.
        assertEquals(app.getString(R.string.luma_run_speed_test) + app.getString(R.string.good_connection),
                text(activity, R.id.content_recommendation_and_tips));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.measure_throughput).getVisibility());
        // Takes the first record carrying the MetricsType0 counter; the values are encoded in
        // counter names, so the check is on key names only.
        Map<String, Double> start = ((AndroidMetricsFactoryImpl) AndroidMetricsFactoryImpl.getInstance(app))
                .getRecords().stream().filter(e -> e.getCounters().containsKey("MetricsType0"))
                .findFirst().get().getCounters();
        assertTrue(start.keySet().containsAll(Arrays.asList("Channel36", "RSSI-60", "Noise-95", "ChannelQuality2", "Band1")));

        // Wired with the internet flag off shows the wired title, no internet, and a no-internet
        // tip at the end of the recommendations.
        DeviceNetwork.connect(app, ConnectivityManager.TYPE_ETHERNET, null, 0, 0, false, false);
        poll(3);
        assertEquals(app.getString(R.string.text_wired_network), text(activity, R.id.tv_ss_id));
        assertEquals(app.getString(R.string.text_not_connected_to_internet), text(activity, R.id.tv_internet_health));
        assertTrue(text(activity, R.id.content_recommendation_and_tips)
                .endsWith(app.getString(R.string.luma_no_internet_connection)));

        DeviceNetwork.disconnect(app);
        poll(3);
        assertEquals(app.getString(R.string.text_not_connected), text(activity, R.id.tv_ss_id));
        // With no network the measure button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.measure_throughput).getVisibility());
    }

    @Test
    public void screenReaderHearsWhereFocusCanGo() {
        AccessibilityManager accessibility = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // An enabled manager with one service makes the screen treat a screen reader as active.
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setEnabledAccessibilityServiceList(Arrays.asList(new AccessibilityServiceInfo()));
        DeviceNetwork.connect(app, ConnectivityManager.TYPE_WIFI, "Home", -60, 5180, true, false);
        NSAActivity activity = NsaTesting.open(NSAActivity.class, NsaTesting.launcher());
        poll(3);
        View advanced = activity.findViewById(R.id.advanced_but);
        // The focus listener is called directly, and 100 ms of looper time lets a delayed
        // announcement be sent.
        advanced.getOnFocusChangeListener().onFocusChange(advanced, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The expected text is the advanced-button string filled with the speed-test button's
        // navigation hint.
        String expected = app.getString(R.string.text_adv_button_nav, app.getString(R.string.text_nav_to_speed_test_button));
        assertTrue(shadowOf(accessibility).getSentAccessibilityEvents().stream().anyMatch(e ->
                e.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT && e.getText().toString().contains(expected)));
    }
}
