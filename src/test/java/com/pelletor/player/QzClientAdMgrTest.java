/*
 * Drives QzClientAdMgr, which runs ads as engine apps through a manager connection, against an
 * EngineServer. setUp points the engine's port at the server through a system property, and
 * tearDown clears it. The first test uses the shared getInstance manager. It loads an ad queued
 * before the manager connects, resizes it, moves input focus to it, hides and shows it, then
 * unloads it. The second test builds its own manager on a closed port and checks that each queued
 * ad fails.
 */
package com.pelletor.player;

import static com.pelletor.player.PlayerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.InputDevice;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QzClientAdMgrTest {
    /**
     * AdStatusListener callbacks, recorded in order as "loaded 1", "focus 1" and so on.
     */
    private final List<String> events = new ArrayList<>();
    private Activity host;
    private EngineServer server;

    private final QzClientAdMgr.AdStatusListener ads = new QzClientAdMgr.AdStatusListener() {
        public void onAdLoaded(int id) { events.add("loaded " + id); }
        public void onAdLoadFailed(String msg) { events.add("failed " + msg); }
        public void onAdRxInputFocus(int id) { events.add("focus " + id); }
        public void onAdStopped(int id, String err) { events.add("stopped " + id + " " + err); }
    };

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // the ad manager's host name resolves to this machine; its port is the engine server's
        server = new EngineServer(0).addApp("ad1", session -> { });
        // Cleared in tearDown, so the port override ends with the test.
        System.setProperty(QzClientAndroid.PORT_PROPERTY, Integer.toString(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        System.clearProperty(QzClientAndroid.PORT_PROPERTY);
    }

    @Test
    public void adQueuedBeforeTheManagerConnectsLoadsResizesAndUnloads() throws Exception {
        QzClientAdMgr mgr = QzClientAdMgr.getInstance(host);
        // getInstance starts connecting at once. loadAd below is therefore accepted and queued
        // while the manager is not yet connected.
        assertTrue(mgr.isMgrConnecting());
        assertTrue(mgr.loadAd("ad1", 1280, 720, 1280, 720, 1f, 1f, false, ads));
        await(() -> events.contains("loaded 1"));
        assertTrue(server.received().get(0).startsWith("HELLO admgr-host.example%2Fadmgr+-dpi+160 0 2560 2560 "));
        // CTLSTART carries the ad's handle, the encoded URL and both size pairs, as given to
        // loadAd.
        assertTrue(server.received().contains("CTLSTART 1 admgr-host.example%2Fadmgr%3Fapp%3Dad1 1280 720 1280 720 0 0 -1 false"));
        assertTrue(mgr.getAdSurface(1).getChildCount() > 0);
        // launched hidden, the started ad's window is shown at its z order
        assertTrue(server.awaitLine("CTLWINDOW 1 1280 720 0 0 2147418112 1.0 1.0", 5000) != null);

        // The asserted scales 0.5 and 0.25 equal 1280 and 640 each divided by the 2560 sent in
        // HELLO.
        assertTrue(mgr.updateAdSize(1, 1280, 640));
        assertTrue(server.awaitLine("CTLWINDOW 1 1280 720 0 0 2147418112 0.5 0.25", 5000) != null);

        // a key on the ad before it has the focus asks for it; with the focus, keys go to the engine
        QzClientCompositeSurface surface = (QzClientCompositeSurface) mgr.getAdSurface(1);
        KeyEvent key = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, -1, 0, 0, InputDevice.SOURCE_KEYBOARD);
        // The first key only asks for focus through onAdRxInputFocus. Nothing is sent to the
        // engine yet.
        surface.onKeyDown(KeyEvent.KEYCODE_A, key);
        assertTrue(events.contains("focus 1"));
        assertTrue(mgr.adHasFocus(1));
        surface.onKeyDown(KeyEvent.KEYCODE_A, key);
        // KEYCODE_A is 29, so the second key arrives as "INPUT 1 KEYDOWN 29 0".
        assertTrue(server.awaitLine("INPUT 1 KEYDOWN 29 0", 5000) != null);
        assertTrue(mgr.adHidden(1));
        // Hiding sends a CTLWINDOW whose last field is -1 instead of the z order sent when the ad
        // was shown.
        assertTrue(server.awaitLine("CTLWINDOW 1 1280 720 0 0 -1", 5000) != null);
        assertTrue(mgr.adVisible(1));

        assertTrue(mgr.unloadAd(1));
        // The unload is confirmed with "No Error", after which the handle no longer maps to a
        // surface.
        await(() -> events.contains("stopped 1 No Error"));
        assertNull(mgr.getAdSurface(1));
    }

    @Test
    public void failedManagerFailsTheQueuedAds() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        List<String> mgrEvents = new ArrayList<>();
        // A private manager with an explicit address and a MgrStatusListener, not the shared
        // instance.
        QzClientAdMgr mgr = new QzClientAdMgr(host, "127.0.0.1:" + closedPort, new QzClientAdMgr.MgrStatusListener() {
            public void onMgrConnected() { mgrEvents.add("connected"); }
            public void onMgrConnectFailed(String msg) { mgrEvents.add("connect failed"); }
            public void onMgrDisconnected(String msg) { mgrEvents.add("disconnected"); }
        });
        mgr.loadAd("ad1", 1280, 720, 1280, 720, 1f, 1f, false, ads);
        mgr.loadAd("ad2", 1280, 720, 1280, 720, 1f, 1f, false, ads);
        // Both queued ads fail, one event each naming its URL, after a single "connect failed".
        await(() -> events.size() == 2);
        assertEquals("[failed Failed to establish manager connection when loading AdURL: ad1,"
                + " failed Failed to establish manager connection when loading AdURL: ad2]", events.toString());
        assertEquals("[connect failed]", mgrEvents.toString());
    }
}
