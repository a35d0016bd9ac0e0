/*
 * Process-wide singleton that reports device capabilities. Four hardware flags are read once from
 * PackageManager system features when the instance is built. The other checks are worked out on
 * each call from the SDK level, the device model or the default display's size. createInstance
 * must run before getInstance, because both the constructor and getDisplaySize read the static
 * context it stores; otherwise getInstance throws NullPointerException. The three resolution
 * checks share getDisplaySize, which chooses a display API based on the SDK level.
 */
package com.amazon.ssmsys.build;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class BuildFactory {
    private static final String TAG = BuildFactory.class.getSimpleName();
    /**
     * Replaced on every createInstance call, even when the singleton already exists, so
     * getDisplaySize always uses whichever context was passed most recently.
     */
    private static Context sContext;

    private boolean mHasEthernetBuiltIn = false;
    private boolean mDoesShipWithHdmiExtender = false;
    private boolean mDoesShipWithEthernetAdapter = false;
    private boolean mIsAutomobile = false;

    private static final String TANK = "AFTT";

    private static BuildFactory sBuildFactory;
    private PackageManager mPm;

    /**
     * Reads sContext, so it can only run from createInstance after that field is set. The log
     * statement also calls isLumaAppDashboardEnabled, which works here because mIsAutomobile has
     * already been assigned above it.
     */
    private BuildFactory() {
        mPm = sContext.getPackageManager();

        if (mPm.hasSystemFeature("com.amazon.firetv.ethernet.builtin"))  {
            mHasEthernetBuiltIn = true;
        }

        if (mPm.hasSystemFeature("com.amazon.firetv.ship.with.hdmi.ext")) {
            mDoesShipWithHdmiExtender = true;
        }

        if (mPm.hasSystemFeature("com.amazon.firetv.ship.with.ethernet_adapter")) {
            mDoesShipWithEthernetAdapter = true;
        }

        if (mPm.hasSystemFeature("com.amazon.hardware.automotive_rear_mode")) {
            mIsAutomobile = true;
        }

        Log.d(TAG, "hasEthernetBuiltIn: " + mHasEthernetBuiltIn +
                " doesShipWithHdmiExtender: " + mDoesShipWithHdmiExtender +
                " doesShipWithEthernetAdapter: " + mDoesShipWithEthernetAdapter +
                " isAutomobile: " + mIsAutomobile +
                " isJarvisSupportedForFos5Devices: " +
                isJarvisSupportedForFos5Device() +
                " isLumaAppDashboardEnabled: " + isLumaAppDashboardEnabled());
    }

    public static void createInstance(Context context) {
        sContext = context;

        // The flags are computed from the first context only; later calls just swap sContext and
        // keep the existing instance and its flags.
        if (sBuildFactory == null) {
            sBuildFactory = new BuildFactory();
        }
    }

    public static BuildFactory getInstance() {
        if (sBuildFactory == null) {
            Log.d(TAG, "createInstance(context) is not called before this method is called");
            throw new NullPointerException();
        }
        return sBuildFactory;
    }

    public boolean hasEthernetBuiltIn() {
        return mHasEthernetBuiltIn;
    }

    public boolean doesShipWithHdmiExtender() {
        return mDoesShipWithHdmiExtender;
    }

    public boolean doesShipWithEthernetAdapter() {
        return mDoesShipWithEthernetAdapter;
    }

    public boolean isFireTvAutomobile() {
        return mIsAutomobile;
    }

    public boolean isLumaAppDashboardEnabled() {
        boolean isAutomobile = isFireTvAutomobile();
        // True below API 24. For example, on API 22 with a model other than TANK and no automotive
        // feature, the result is (!true || false) && true = false.
        boolean isVersion5 = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
        boolean isTank =  isJarvisSupportedForFos5Device();

        // Enabled on API 24+ or the Jarvis-capable model, never in automobiles
        return (!isVersion5 || isTank) && !isAutomobile;
    }

    // Check if device support 4K resolution
    public boolean is4kSupported() {
        Point size = getDisplaySize();
        Log.i(TAG, "is4kCompatible: " + size);

        // Both dimensions must reach the threshold. For example, 3840x1600 fails this 4K check but
        // passes is1080pSupported, because 1920 <= 3840 and 1080 <= 1600.
        return (size.x >= 3840 && size.y >= 2160);
    }

    public boolean is1080pSupported() {
        Point size = getDisplaySize();
        Log.i(TAG, "is1080pCompatible: " + size);

        return (size.x >= 1920 && size.y >= 1080);
    }

    // Check if device is fos5 device
    public static boolean isJarvisSupportedForFos5Device() {
        // Exact, case-sensitive match of Build.MODEL against TANK. It is static, so it needs
        // neither an instance nor sContext.
        return Build.MODEL.equals(TANK);
    }

    public boolean is720pSupported() {
        Point size = getDisplaySize();
        Log.i(TAG, "is720pCompatible: " + size);

        return (size.x >= 1280 && size.y >= 720);
    }

    private static Point getDisplaySize() {
        WindowManager windowManager = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();


        // Below API 17 neither branch runs and size stays 0x0, so every resolution check returns
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getDisplaySizeMinApiLevel23(display, size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getDisplaySizeMinApiLevel17(display, size);
        }

        return size;
    }

    @TargetApi (23)
    @SuppressWarnings("deprecation")
    private static void getDisplaySizeMinApiLevel23(Display display, Point size) {
        // Takes the physical size of the current display mode, not the app window, so system bars
        // do not shrink the result.
        Display.Mode mode = display.getMode();
        size.x = mode.getPhysicalWidth();
        size.y = mode.getPhysicalHeight();
    }

    @TargetApi (17)
    @SuppressWarnings("deprecation")
    private static void getDisplaySizeMinApiLevel17(Display display, Point size) {
        display.getRealSize(size);
    }

    public boolean isTPUTEnabled() {
        // True only on API 28 itself, not on any later release.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.P;
    }

    public boolean isWpa3Supported(Context context) {
        return false;
    }
}
