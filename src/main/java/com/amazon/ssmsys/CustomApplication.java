/*
 * Runs process-wide setup when the app starts: it installs a crash handler, then initializes the
 * shared preference store, Config, the build factory and two managers in a fixed order, and on API
 * 24 and up sets up config sync work. It also supplies WorkManager with its configuration, logging
 * at INFO and above.
 */
package com.amazon.ssmsys;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.work.Configuration;

import com.amazon.ssmsys.aquila.AquilaManager;
import com.amazon.ssmsys.build.BuildFactory;
import com.amazon.ssmsys.cloudconfig.ArcusManager;
import com.amazon.ssmsys.cloudconfig.ArcusSyncWorker;

/**
 * Class inherits from application to ensure initialization at most once.
 * Lifecycle of this class is equal to lifecycle of an app
 */

public class CustomApplication extends Application implements Configuration.Provider, Thread.UncaughtExceptionHandler {
    public static final String TAG = Config.APPNAME + CustomApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(this);
        SharedPrefManager.initSharedPref(this);
        Config.initialize(this);
        BuildFactory.createInstance(this);
        ArcusManager.init(this);
        AquilaManager.init(this);

        // registerWorkers is annotated as needing API 24, so it is called only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerWorkers();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Logs the crash and ends the process itself; the earlier default handler was replaced and
        // is never called.
        Log.e(TAG, "Uncaught exception ", e);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void registerWorkers() {
        Log.i(TAG, "Creating the sync work request");
        ArcusSyncWorker.registerArcusSyncWorker(this);
        ArcusManager arcusManager = ArcusManager.getArcusManager();
        // With no manager, only the worker registration takes effect; otherwise the config is
        // either synced now or the stored one is applied.
        if (arcusManager != null) {
            if (arcusManager.getShouldSync()) {
                Log.d(TAG, "Performing one time config sync");
                ArcusSyncWorker.performOneTimeSync(this);
            } else {
                Log.d(TAG, "Handling old config");
                ArcusSyncWorker.handleArcusConfigSync(arcusManager.getCloudConfig(),this);
            }
        }
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setMinimumLoggingLevel(android.util.Log.INFO)
                .build();
    }
}
