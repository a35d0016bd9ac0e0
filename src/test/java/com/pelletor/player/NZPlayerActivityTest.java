package com.pelletor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NZPlayerActivityTest {
    /**
     * A new server per test, built in setUp and closed in tearDown, so no connection carries over
     * between tests.
     */
    private EngineServer server;
    /**
     * Set only by start, so every test must call start before touching it.
     */
    private ActivityController<NZPlayerActivity> player;

    @Before
    public void setUp() throws Exception {
        server = new EngineServer(0);
    }

    private void start(String app) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("127.0.0.1:" + server.getPort() + "/mgr?app=" + app));
        // An explicit component, so Robolectric hands the intent to NZPlayerActivity without
        // resolving it.
        view.setClass(RuntimeEnvironment.getApplication(), NZPlayerActivity.class);
        // setup() drives the activity through create, start and resume, so connecting begins
        // before start returns.
        player = Robolectric.buildActivity(NZPlayerActivity.class, view).setup();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void viewIntentConnectsAndShowsTheApp() throws Exception {
        start("demo");
        // Walks content frame → composite surface → its first child, the media frame. One media
        // child is taken as the sign that the app is shown.
        FrameLayout surface = player.get().findViewById(android.R.id.content);
        QzClientCompositeSurface shown = (QzClientCompositeSurface) surface.getChildAt(0);
        FrameLayout media = (FrameLayout) shown.getChildAt(0);
        PlayerTestSupport.await(() -> media.getChildCount() == 1);
        assertEquals("demo", player.get().getTitle());

        // KEYCODE_DPAD_CENTER is 23, so the server should log "INPUT 0 KEYDOWN 23".
        player.get().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0, 0, 0, 0, 0,
                InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD));
        assertNotNull(server.awaitLine("INPUT 0 KEYDOWN " + KeyEvent.KEYCODE_DPAD_CENTER, 5000));

        // Tearing the activity down should end the session with the reason "onDestroy".
        player.pause().stop().destroy();
        assertNotNull(server.awaitLine("BYE onDestroy", 5000));
    }

    @Test
    public void unknownAppEndsWithItsErrorAndTheOkFinishes() throws Exception {
        start("nosuchapp");
        // The unknown app ends in an error dialog rather than a crash. Its positive button must
        // finish the activity.
        PlayerTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App unavailable", shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PlayerTestSupport.await(() -> player.get().isFinishing());
    }

    @Test
    public void iconMadeByTheServerStartsThePlayerOnItsAppAfterTheTimer() throws Exception {
        start("demo");
        PlayerTestSupport.await(() -> player.get().getTitle().equals("demo"));
        // The link is percent-encoded: "mgr%3Fapp%3Ddemo" stands for "mgr?app=demo".
        server.sendAll("ICON Demo mgr%3Fapp%3Ddemo");
        ShortcutManager shortcuts = player.get().getSystemService(ShortcutManager.class);
        PlayerTestSupport.await(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        assertTrue(player.get().IsPendingIconActivity());
        Intent shortcut = shortcuts.getPinnedShortcuts().get(0).getIntent();

        // A static field, so this 10 ms value stays set after the test ends.
        NZPlayerActivity.s_IconTimerInMs = 10;
        NZPlayerActivityIcon icon = Robolectric.buildActivity(NZPlayerActivityIcon.class, shortcut).setup().get();
        PlayerTestSupport.await(() -> shadowOf(icon).peekNextStartedActivity() != null);
        Intent started = shadowOf(icon).getNextStartedActivity();
        assertEquals(NZPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The icon activity rebuilds the full address from the shortcut and marks the launch with
        // the "Initiate" extra.
        assertEquals("127.0.0.1:" + server.getPort() + "/mgr?app=demo", started.getDataString());
        assertEquals("Yes", started.getStringExtra("Initiate"));
    }
}
