/*
 * The start command (host side, not part of the app): starts the app under Robolectric from its
 * manifest as Android would (the Application first, then the entry), keeps the main looper turning
 * for the given seconds, then prints the screen's visible text (and a showing dialog's) and writes a PNG of it.
 * The device is a 1080p TV without touch mode, on Wi-Fi (noise floor -92 dBm) unless -Ddevice.network and
 * -Ddevice.noise say otherwise (DeviceNetwork).
 *
 * Options are system properties (stubs/start passes its arguments as such):
 *   start.seconds   how long the main looper turns (default 5)
 *   start.activity  an activity class to start instead of the launcher activity
 *   start.action / start.data / start.extras   the intent (extras as k=v,k=v; "true"/"false" and
 *                   whole numbers are passed as booleans and ints)
 *   start.broadcast an action to broadcast instead of starting an activity
 *   start.worker    a worker class to run once, as WorkManager would, instead of starting an activity
 *   start.after     an action to broadcast (with the extras) once the activity is up
 *   start.keys      KeyEvent names (DPAD_DOWN,DPAD_CENTER,...), each pressed once a second on the
 *                   window in front; an activity of the app that the app starts comes in front
 *   start.png       where the screen's PNG goes (default target/screen.png)
 *   device.automotive=true  the device has the automotive feature (the classic screen)
 *   device.idle=SECONDS     the screen goes off that many seconds into the run (the device is idle)
 *   device.video=SECONDS    a video session starts that many seconds into the run
 * At the end the run prints what the device was asked to do: other apps' activities, reboots, a Wi-Fi
 * network enabled again.
 */
package com.amazon.ssmsys.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.amazon.android.mediacodeclogger.AmazonMediaCodecLogger;
import com.amazon.android.mediacodeclogger.VideoSessionInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final List<Intent> ASKED = new ArrayList<>();
    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("device.automotive")) {
            // The application is created lazily: the device's features are there before it reads them.
            ReflectionHelpers.<Map<String, Boolean>>getStaticField(ShadowPackageManager.class, "systemFeatureList")
                    .put("com.amazon.hardware.automotive_rear_mode", true);
        }
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a TV has no touch mode
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("device.network") == null) {
            System.setProperty("device.network", "wifi"); // the TV on its Wi-Fi, unless the run says otherwise
        }
        if (System.getProperty("device.noise") == null) {
            System.setProperty("device.noise", "-92"); // and its Wi-Fi's noise floor
        }
        DeviceHost.install(app);
        Handler main = new Handler(Looper.getMainLooper());
        if (Integer.getInteger("device.idle") != null) {
            main.postDelayed(() -> {
                System.out.println("device: screen off");
                shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
            }, Integer.getInteger("device.idle") * 1000L);
        }
        if (Integer.getInteger("device.video") != null) {
            main.postDelayed(() -> {
                System.out.println("device: video session started");
                app.getSystemService(AmazonMediaCodecLogger.class).videoSessionStarted(new VideoSessionInfo("avc"));
            }, Integer.getInteger("device.video") * 1000L);
        }
        long seconds = Long.getLong("start.seconds", 5);
        String broadcast = System.getProperty("start.broadcast");
        String worker = System.getProperty("start.worker");
        ActivityController<? extends Activity> controller = null;
        if (broadcast != null) {
            app.sendBroadcast(intent(new Intent(broadcast)));
        } else if (worker != null) {
            @SuppressWarnings("unchecked")
            Class<? extends ListenableWorker> cls = (Class<? extends ListenableWorker>) Class.forName(worker);
            WorkManager.getInstance(app).enqueueUniqueWork(worker, ExistingWorkPolicy.REPLACE,
                    new OneTimeWorkRequest.Builder(cls).build());
        } else {
            Intent intent = intent(new Intent(System.getProperty("start.action", Intent.ACTION_MAIN)));
            String activity = System.getProperty("start.activity");
            if (activity != null) {
                intent.setClassName(app, activity);
            } else {
                intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                // As a launcher does: the activity whose filter takes MAIN/LAUNCHER (no DEFAULT needed).
                android.content.pm.ActivityInfo info =
                        app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
                intent.setClassName(info.packageName, info.name);
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(cls, intent).setup();
            if (System.getProperty("start.after") != null) {
                turnLooper(2);
                app.sendBroadcast(intent(new Intent(System.getProperty("start.after"))));
            }
            String keys = System.getProperty("start.keys");
            if (keys != null) {
                turnLooper(2);
                for (String key : keys.split(",")) {
                    press(controller.get(), KeyEvent.class.getField("KEYCODE_" + key.trim()).getInt(null));
                    turnLooper(1);
                    controller = front(app, controller);
                }
            }
        }
        turnLooper(seconds);
        if (worker != null) {
            System.out.println("work " + worker + ": " + WorkManager.getInstance(app).getWorkInfosForUniqueWork(worker).get());
        }
        if (controller != null) {
            controller = front(app, controller);
            View root = controller.get().getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            collectText(root, text);
            Dialog dialog = showingDialog();
            View dialogRoot = dialog != null ? dialog.getWindow().getDecorView() : null;
            if (dialogRoot != null) {
                collectText(dialogRoot, text);
            }
            System.out.println("---- screen text ----");
            System.out.print(text);
            System.out.println("---- end ----");
            writePng(root, dialogRoot, new File(System.getProperty("start.png", "target/screen.png")));
            System.out.println("---- device asked ----");
            for (Intent started : ASKED) {
                System.out.println("startActivity: " + started + " " + started.getExtras());
            }
            for (String reason : shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons()) {
                System.out.println("reboot(" + reason + ")");
            }
            Pair<Integer, Boolean> enabled = shadowOf(app.getSystemService(WifiManager.class)).getLastEnabledNetwork();
            if (enabled != null) {
                System.out.println("Wi-Fi enableNetwork(" + enabled.first + ", " + enabled.second + ")");
            }
            System.out.println("---- end ----");
            for (ActivityController<? extends Activity> open : OPEN) {
                open.destroy();
            }
            controller.pause().stop().destroy();
        }
        turnLooper(0);
    }

    /**
     * Sends a key, down and up, to the window in front: a showing dialog, else the activity. Where no
     * view takes an arrow key, focus moves as the view root would move it.
     */
    private static void press(Activity activity, int code) {
        Dialog dialog = showingDialog();
        Window window = dialog != null ? dialog.getWindow() : activity.getWindow();
        long now = SystemClock.uptimeMillis();
        boolean handled = window.getCallback().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN
                ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = window.getDecorView().findFocus();
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        window.getCallback().dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    }

    /** The dialog showing over the activity, if one is. */
    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The activity in front after the app started activities: one of the app's comes in front (the one
     * before it stops, as Android does); another app's is kept to print at the end.
     */
    private static ActivityController<? extends Activity> front(Application app,
            ActivityController<? extends Activity> controller) throws ClassNotFoundException {
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(started, 0);
            if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                ASKED.add(started);
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            controller.pause();
            ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, started).setup();
            OPEN.add(controller.stop());
            controller = next;
        }
        return controller;
    }

    /** Keeps the main looper turning for the given real seconds, with the clock moving along. */
    public static void turnLooper(long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent intent(Intent intent) {
        String data = System.getProperty("start.data");
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    private static void collectText(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    private static void writePng(View root, View dialogRoot, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogRoot != null) { // a dialog's window, centred over the activity's
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file);
    }
}
