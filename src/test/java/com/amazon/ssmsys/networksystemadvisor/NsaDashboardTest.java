package com.amazon.ssmsys.networksystemadvisor;

import static com.amazon.ssmsys.networksystemadvisor.NsaTesting.poll;
import static com.amazon.ssmsys.networksystemadvisor.NsaTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;
import android.view.View;

import java.util.Arrays;
import java.util.Map;

import com.amazon.ssmsys.NSAActivity;
import com.amazon.ssmsys.R;
import com.amazon.ssmsys.host.DeviceHost;
import com.amazon.ssmsys.host.DeviceNetwork;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        DeviceNetwork.connect(app, ConnectivityManager.TYPE_WIFI, "Home", -60, 5180, true, false);
        DeviceNetwork.noise(-95);
        NSAActivity activity = NsaTesting.open(NSAActivity.class, NsaTesting.launcher());
        poll(3);
        assertEquals("Home (5GHz)", text(activity, R.id.tv_ss_id));
        assertEquals(app.getString(R.string.text_connected_to_wifi), text(activity, R.id.tv_connection_health));
        assertEquals(app.getString(R.string.text_connected_to_internet), text(activity, R.id.tv_internet_health));
        assertEquals(app.getString(R.string.luma_run_speed_test) + app.getString(R.string.good_connection),
                text(activity, R.id.content_recommendation_and_tips));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.measure_throughput).getVisibility());
        Map<String, Double> start = ((AndroidMetricsFactoryImpl) AndroidMetricsFactoryImpl.getInstance(app))
                .getRecords().stream().filter(e -> e.getCounters().containsKey("MetricsType0"))
                .findFirst().get().getCounters();
        assertTrue(start.keySet().containsAll(Arrays.asList("Channel36", "RSSI-60", "Noise-95", "ChannelQuality2", "Band1")));

        DeviceNetwork.connect(app, ConnectivityManager.TYPE_ETHERNET, null, 0, 0, false, false);
        poll(3);
        assertEquals(app.getString(R.string.text_wired_network), text(activity, R.id.tv_ss_id));
        assertEquals(app.getString(R.string.text_not_connected_to_internet), text(activity, R.id.tv_internet_health));
        assertTrue(text(activity, R.id.content_recommendation_and_tips)
                .endsWith(app.getString(R.string.luma_no_internet_connection)));

        DeviceNetwork.disconnect(app);
        poll(3);
        assertEquals(app.getString(R.string.text_not_connected), text(activity, R.id.tv_ss_id));
        assertEquals(View.GONE, activity.findViewById(R.id.measure_throughput).getVisibility());
    }
}
