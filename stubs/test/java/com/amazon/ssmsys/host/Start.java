/*
 * The start command (host side, not part of the app): starts the app under Robolectric from its
 * manifest as Android would (the Application first, then the entry), keeps the main looper turning
 * for the given seconds, then prints the screen's visible text (and a showing dialog's) and writes a PNG of it.
 * The device is on Wi-Fi unless -Ddevice.network says otherwise (DeviceNetwork).
 *
 * Options are system properties (stubs/start passes its arguments as such):
 *   start.seconds   how long the main looper turns (default 5)
 *   start.activity  an activity class to start instead of the launcher activity
 *   start.action / start.data / start.extras   the intent (extras as k=v,k=v; "true"/"false" and
 *                   whole numbers are passed as booleans and ints)
 *   start.broadcast an action to broadcast instead of starting an activity
 *   start.worker    a worker class to run once, as WorkManager would, instead of starting an activity
 *   start.after     an action to broadcast (with the extras) once the activity is up
 *   start.png       where the screen's PNG goes (default target/screen.png)
 */
package com.amazon.ssmsys.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("device.network") == null) {
            System.setProperty("device.network", "wifi"); // the TV on its Wi-Fi, unless the run says otherwise
        }
        DeviceHost.install(app);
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
        }
        turnLooper(seconds);
        if (worker != null) {
            System.out.println("work " + worker + ": " + WorkManager.getInstance(app).getWorkInfosForUniqueWork(worker).get());
        }
        if (controller != null) {
            View root = controller.get().getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            collectText(root, text);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                collectText(dialog.getWindow().getDecorView(), text);
            }
            System.out.println("---- screen text ----");
            System.out.print(text);
            System.out.println("---- end ----");
            writePng(root, new File(System.getProperty("start.png", "target/screen.png")));
            controller.pause().stop().destroy();
        }
        turnLooper(0);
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

    private static void writePng(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file);
    }
}
