/*
 * Connects a bare QzClientAndroid to an EngineServer and checks its default surface. It tests two
 * things. Touches and keys on the surface must reach the engine as INPUT lines, with back
 * announced once before the IME. Media surfaces the engine allocates must be stacked by z order.
 * The listener is a dynamic proxy that logs each callback's name, so the exact callback order can
 * be asserted.
 */
package com.pelletor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The engine's default surface: input goes to the engine, media windows are stacked by z order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QzClientCompositeSurfaceTest {
    private EngineServer server;
    private QzClientAndroid client;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new EngineServer(0);
        // Any listener method is recorded by name. Boolean methods answer false, and all others
        // get null.
        QzClientAndroid.Listener listener = (QzClientAndroid.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {QzClientAndroid.Listener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return method.getReturnType() == boolean.class ? false : null;
                });
        client = new QzClientAndroid(RuntimeEnvironment.getApplication(), listener);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private void connect(String app) throws InterruptedException {
        // Waits for onDeviceConnectedToApp, not just onDeviceConnected, so the app session exists
        // before input is sent.
        client.connect("127.0.0.1:" + server.getPort() + "/mgr?app=" + app + " -dpi 160", 1, new QzClientPreferences(),
                1280, 720, 0, 0, 0, 0, false);
        PlayerTestSupport.await(() -> events.contains("onDeviceConnectedToApp"));
    }

    @Test
    public void inputOnTheDefaultSurfaceReachesTheEngine() throws Exception {
        connect("demo");
        FrameLayout surface = client.getDefaultSurface();
        long now = SystemClock.uptimeMillis();
        // A down at (10, 20) should appear as "INPUT 0 TOUCH 0 3 0 1 10 20".
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        KeyEvent center = new KeyEvent(now, now, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DPAD_CENTER, 0, 0, 0, 0, 0, InputDevice.SOURCE_KEYBOARD);
        // only back is announced before the IME
        surface.onKeyPreIme(KeyEvent.KEYCODE_DPAD_CENTER, center);
        surface.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        surface.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, center);
        assertNotNull(server.awaitLine("INPUT 0 TOUCH 0 3 0 1 10 20", 5000));
        assertNotNull(server.awaitLine("INPUT 0 KEYDOWN " + KeyEvent.KEYCODE_DPAD_CENTER, 5000));
        // The surface is given both keys before the IME, yet BACKPREIME must be sent once, for
        // back only.
        assertEquals(1, server.received().stream().filter("INPUT 0 BACKPREIME"::equals).count());

        client.disconnect("done");
        PlayerTestSupport.await(() -> events.contains("onDeviceDisconnected"));
        // Exactly these three callbacks, in this order: no other listener method was called.
        assertEquals(List.of("onDeviceConnected", "onDeviceConnectedToApp", "onDeviceDisconnected"), events);
    }

    @Test
    public void mediaWindowsAreStackedByZOrder() throws Exception {
        // The app allocates surface 7, then surface 8, each with its size, offset and flags.
        server.addApp("two", session -> {
            session.send("SURFALLOC 0 7 640 360 0 0 MT 0");
            session.send("SURFALLOC 0 8 640 360 100 50 M 0");
        });
        connect("two");
        FrameLayout bottom = (FrameLayout) client.getDefaultSurface().getChildAt(0);
        PlayerTestSupport.await(() -> bottom.getChildCount() == 2);
        // Surface 8, allocated second, sits at index 0, below surface 7. The arrival order is
        // reversed here.
        assertEquals(8, bottom.getChildAt(0).getId());
        assertEquals(7, bottom.getChildAt(1).getId());
        // The 100 offset from SURFALLOC becomes the view's left margin.
        assertEquals(100, ((FrameLayout.LayoutParams) bottom.getChildAt(0).getLayoutParams()).leftMargin);
    }
}
