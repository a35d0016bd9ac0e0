/*
 * Drives the NZPlayerApi facade against an EngineServer. Every listener callback appends a short
 * string to events, so assertions can compare the exact order of callbacks. initWithServer must
 * run first in most tests. It marks the first run as done, inits against the server, drains the
 * init callback and clears events. The tests then cover app launches and replacement, error-code
 * text, permissions, and the decoder test that runs only on a first init.
 */
package com.pelletor.player;

import static com.pelletor.player.PlayerTestSupport.await;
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

import com.amazon.ssmsys.host.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NZPlayerApiTest {
    /**
     * Shared by both listeners. Entries look like "launch 1 true " (a trailing space when the
     * error is empty), so assertions match those exact strings.
     */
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

    private final NZPlayerApi.AppStatusListener app = new NZPlayerApi.AppStatusListener() {
        public void onNZPlayerAppLaunchStarted(int h) { events.add("started " + h); }
        public void onNZPlayerAppLaunch(int h, boolean ok, String err) { events.add("launch " + h + " " + ok + " " + err); }
        public void onNZPlayerAppShutdown(int h, boolean ok, String err) { events.add("shutdown " + h + " " + ok + " " + err); }
        public void onNZPlayerAppReceiveRawDataMsg(int h, int code, byte[] data) { events.add("raw " + h + " " + code + " " + data.length); }
    };

    @Before
    public void setUp() {
        // Installed before the host activity is built, once per test.
        DeviceHost.install(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Taken fresh from instance() in every setUp.
        api = NZPlayerApi.instance();
    }

    /** Inits past the first run, with the engine server as the manager. */
    private EngineServer initWithServer() throws Exception {
        // FirstRun false skips the decoder test that
        // firstInitRunsTheDecoderTestAndALaterOneDoesNot shows on a first init.
        host.getSharedPreferences("pelletor.server", Context.MODE_PRIVATE).edit().putBoolean("FirstRun", false).commit();
        EngineServer server = new EngineServer(0);
        api.init(host, "127.0.0.1:" + server.getPort(), NZPlayerApi.DeviceType.TV, true, player);
        // Runs the posted init callback now, so clearing events drops it and later assertions see
        // only the test's own events.
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        return server;
    }

    @Test
    public void launchedAppRunsUntilAnErrorMessageBoxEndsIt() throws Exception {
        EngineServer server = initWithServer();
        assertEquals(1, api.launchApp(host, "/demo", 1280, 720, app, "Smart", ""));
        await(() -> events.contains("launch 1 true "));
        assertTrue(server.received().get(0).startsWith("HELLO 127.0.0.1%3A" + server.getPort() + "%2Fmgremb%3Fapp%3Ddemo+-dpi+"));
        assertTrue(api.getAppView(1).getChildCount() > 0);
        assertTrue(api.sendRawDataMsg(1, 7, new byte[] {1, 2}));
        await(() -> events.contains("raw 1 7 2"));
        // An instance overload taking a code and two strings. Empty strings keep the mapping from
        // the number alone.
        assertEquals("ErrorLostConnectivity(NoManger)", api.errorCodeString(46, "", ""));

        // the app asks for the camera: the host activity requests it with the player's texts
        server.sendAll("PERMISSION android.permission.CAMERA");
        await(() -> shadowOf(host).getLastRequestedPermission() != null);
        assertEquals(NZPlayerApi.reqPermissionCodeCamera, shadowOf(host).getLastRequestedPermission().requestCode);

        // The error message box goes to no listener (no "box" event). Instead the app is shut
        // down, and the server gets "BYE ErrorNotAvailable()" while the listener sees ErrorNone().
        server.sendAll("MSGBOX 28 0 5 Error Application+not+found.");
        await(() -> events.contains("shutdown 1 false ErrorNone()"));
        assertFalse(events.toString().contains("box"));
        assertTrue(server.received().contains("BYE ErrorNotAvailable%28%29"));
        server.close();
    }

    @Test
    public void appsLaunchedInTurnAfterOneInitEachReportTheirEnd() throws Exception {
        EngineServer server = initWithServer();
        String url = "127.0.0.1:" + server.getPort() + "/";
        // No app by that name: a started event, then a failed launch, with no shutdown event.
        api.launchApp(host, url + "nosuch", 1280, 720, app, "", "");
        await(() -> events.size() > 1);
        assertEquals("[started 1, launch 1 false ErrorNotAvailable()]", events.toString());

        events.clear();
        api.launchApp(host, url + "demo", 1280, 720, app, "", "");
        await(() -> events.contains("launch 1 true "));
        // a queued launch replaces the running app
        assertEquals(10, api.launchApp(host, url + "demo", 1280, 720, app, "Smart", ""));
        await(() -> events.size() > 4);
        api.shutdownApp(1, "done");
        await(() -> events.size() > 5);
        assertEquals("[started 1, launch 1 true , shutdown 1 false ErrorNone(), started 1, launch 1 true , "
                + "shutdown 1 false ErrorNone()]", events.toString());

        // a launch queued while the app still connects replaces it once it has connected
        events.clear();
        api.launchApp(host, url + "demo", 1280, 720, app, "", "");
        // The same replacement, but queued before the first launch has connected. The events match
        // the first five from above.
        assertEquals(10, api.launchApp(host, url + "demo", 1280, 720, app, "", ""));
        await(() -> events.size() > 4);
        assertEquals("[started 1, launch 1 true , shutdown 1 false ErrorNone(), started 1, launch 1 true ]", events.toString());
        api.shutdownApp(1, "done");
        server.close();
    }

    @Test
    public void aDisconnectWithNothingConnectedLeavesNoTimerForTheNextSession() throws Exception {
        // The first session's server is closed at once. The disconnect then happens with nothing
        // connected.
        initWithServer().close();
        api.initiateDisconnect("idle");
        EngineServer server = initWithServer();
        api.launchApp(host, "/demo", 1280, 720, app, "", "");
        await(() -> events.contains("launch 1 true "));
        // Sixty simulated seconds pass with no extra event, so no timer from the earlier
        // disconnect fires in this session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("[started 1, launch 1 true ]", events.toString());
        api.shutdownApp(1, "done");
        server.close();
    }

    @Test
    public void errorCodesResolveAndPrint() throws Exception {
        initWithServer().close();
        // The static overload maps a pair of numbers. A pair it does not know gives
        // "ErrorUnknown()".
        assertEquals("ErrorNotAvailable(SystemBusy)", NZPlayerApi.errorCodeString(2, 5));
        assertEquals("ErrorUnknown()", NZPlayerApi.errorCodeString(9, 9));
        // The reverse mapping: a name such as "ErrorLostConnectivity(AppError)" gives back the
        // pair (3, 3).
        NZPlayerApi.Pair<Integer, Integer> parsed = api.resolveErrorCode("ErrorLostConnectivity(AppError)");
        assertEquals(3, (int) parsed.first);
        assertEquals(3, (int) parsed.second);
        // a caption stands in for a missing code, an unknown name for a code of 0
        assertEquals("ErrorNotAvailable()", api.errorCodeString(0, " Login Failed", "x"));
        assertEquals("ErrorNotAvailable()", api.errorCodeString(46, "", "Nonsense(AppError)"));
        // A code it does not know gives "ErrorNone()", not "ErrorUnknown()".
        assertEquals("ErrorNone()", api.errorCodeString(99, "", ""));
    }

    @Test
    public void firstInitRunsTheDecoderTestAndALaterOneDoesNot() throws Exception {
        SharedPreferences prefs = host.getSharedPreferences("pelletor.server", Context.MODE_PRIVATE);
        // No FirstRun pref yet, so init runs the decoder test behind a dialog. It still returns
        // true at once.
        assertTrue(api.init(host, "", NZPlayerApi.DeviceType.TV, false, player));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> !events.isEmpty());
        assertEquals("init true ", events.get(0));
        // After the test, FirstRun is false, HWDecode is true and NumFramesToPrimeDecoder is 0.
        assertFalse(prefs.getBoolean("FirstRun", true));
        assertTrue(prefs.getBoolean("HWDecode", false));
        assertEquals(0, prefs.getInt("NumFramesToPrimeDecoder", -1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // no decoder now: a second test would fail, but none runs
        ShadowMediaCodec.clearCodecs();
        // Reset so that a null latest dialog proves the second init showed none.
        ShadowDialog.reset();
        events.clear();
        api.init(host, "", NZPlayerApi.DeviceType.TV, false, player);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init true ]", events.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
