package com.pelletor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NZPlayerApiTest {
    private final List<String> events = new ArrayList<>();
    private Activity host;
    private NZPlayerApi api;

    private final NZPlayerApi.PlayerStatusListener player = new NZPlayerApi.PlayerStatusListener() {
        public void onNZPlayerInit(boolean ok, String err) { events.add("init " + ok + " " + err); }
        public void onNZPlayerShutdown(boolean ok, String err) { events.add("shutdown " + ok); }
        public void onNZPlayerHide() { events.add("hide"); }
        public void onNZPlayerShow() { events.add("show"); }
        public void onDismissMessageBox(int id) { events.add("dismissbox " + id); }
        public void onDismissWaitCursor() { events.add("dismisswait"); }
        public void onShowMessageBox(int code, int type, String caption, String msg, int id) { events.add("box " + code + " " + msg); }
        public void onShowWaitCursor(int type) { events.add("wait " + type); }
    };

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        api = NZPlayerApi.instance();
        // a pass-through decoder: every frame comes out as soon as it goes in
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
    }

    private void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; events " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.yield();
        }
    }

    @Test
    public void firstInitRunsTheDecoderTestAndALaterOneDoesNot() {
        SharedPreferences prefs = host.getSharedPreferences("pelletor.server", Context.MODE_PRIVATE);
        assertTrue(api.init(host, "", NZPlayerApi.DeviceType.TV, false, player));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> !events.isEmpty());
        assertEquals("init true ", events.get(0));
        assertFalse(prefs.getBoolean("FirstRun", true));
        assertTrue(prefs.getBoolean("HWDecode", false));
        assertEquals(0, prefs.getInt("NumFramesToPrimeDecoder", -1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // no decoder now: a second test would fail, but none runs
        ShadowMediaCodec.clearCodecs();
        ShadowDialog.reset();
        events.clear();
        api.init(host, "", NZPlayerApi.DeviceType.TV, false, player);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init true ]", events.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
