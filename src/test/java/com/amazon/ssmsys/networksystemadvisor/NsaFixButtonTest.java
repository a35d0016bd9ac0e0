package com.amazon.ssmsys.networksystemadvisor;

import static com.amazon.ssmsys.networksystemadvisor.NsaTesting.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.ssmsys.Config;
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

@RunWith(RobolectricTestRunner.class)
public class NsaFixButtonTest {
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

    /** Opens the dashboard for network 7 and presses Fix once it shows. */
    private NSAActivity pressFix() {
        NSAActivity activity = NsaTesting.open(NSAActivity.class, NsaTesting.launcher().putExtra("networkId", 7));
        poll(3);
        View fix = activity.findViewById(R.id.fix);
        assertEquals(View.VISIBLE, fix.getVisibility());
        fix.performClick();
        assertTrue(AmazonMinerva.getRecordedEvents(app).stream()
                .anyMatch(e -> "fix_button_click".equals(e.getFields().get("operation"))));
        return activity;
    }

    private void failure(int unifiedErrorCode) {
        DeviceNetwork.disconnect(app);
        app.getSharedPreferences("ssmsys_preferences", Context.MODE_PRIVATE).edit()
                .putInt("unified_error_code", unifiedErrorCode).commit();
    }

    @Test
    public void wrongPasswordOpensTheSettingsReconnect() {
        failure(2);
        DeviceNetwork.installSettings(app, true);
        NSAActivity activity = pressFix();
        Intent reconnect = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.amazon.device.settings.action.NSA_RECONNECT", reconnect.getAction());
        assertEquals("com.amazon.tv.settings.v2", reconnect.getPackage());
        assertEquals(7, reconnect.getIntExtra("networkId", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void prolongedDisconnectReboots() {
        failure(4);
        pressFix();
        assertEquals(1, shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
    }

    @Test
    public void captivePortalBouncesTheNetwork() {
        DeviceNetwork.connect(app, ConnectivityManager.TYPE_WIFI, "Cafe", -60, 2437, false, true);
        NSAActivity activity = pressFix();
        // The recommendation shows the MENU key as its icon.
        Spanned recommendation = (Spanned) ((TextView) activity.findViewById(R.id.content_recommendation_and_tips)).getText();
        assertEquals(1, recommendation.getSpans(0, recommendation.length(), DynamicDrawableSpan.class).length);
        // Fix shows the dots at once; the model's next poll, a second on, ends the bounce.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dot_scene_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relative_1).getVisibility());
        assertEquals(Pair.create(7, true),
                shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getLastEnabledNetwork());
        poll(1);
        assertEquals(View.GONE, activity.findViewById(R.id.dot_scene_view).getVisibility());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Config.sIsCaptivePortal);
    }
}
