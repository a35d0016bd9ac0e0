/*
 * Host setup, a stand-in for the TV device under Robolectric: it puts what the device hands the app
 * (its system services and providers) into Robolectric's application context and into each
 * activity's context before the activity is created. The tests and the start command both use it.
 */
package com.amazon.ssmsys.host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.app.SystemServiceRegistry;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.util.Range;
import android.util.Size;

import com.amazon.android.mediacodeclogger.AmazonMediaCodecLogger;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DeviceHost {
    private static final Map<String, Object> SERVICES = new LinkedHashMap<>();
    /** The media-codec logger's service name; the app looks it up by class. */
    public static final String MEDIA_CODEC_LOGGER = "amazon_media_codec_logger";

    private DeviceHost() {
    }

    /** Installs the device's services into the application; call once per test or run. */
    public static void install(Application app) {
        SERVICES.clear();
        putServices(app.getBaseContext());
        DeviceNetwork.install(app);
        ReflectionHelpers.<Map<Class<?>, String>>getStaticField(SystemServiceRegistry.class, "SYSTEM_SERVICE_NAMES")
                .put(AmazonMediaCodecLogger.class, MEDIA_CODEC_LOGGER);
        service(app, MEDIA_CODEC_LOGGER, new AmazonMediaCodecLogger());
        // its hardware AVC decoder: input buffers take a compressed 1080p frame, which comes out as it goes in
        ShadowMediaCodec.addDecoder("video/avc",
                new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        DeviceRegistration.fromProperties(app);
        if (Boolean.getBoolean("device.camera")) {
            addCamera(app);
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                putServices(activity.getBaseContext());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Makes {@code getSystemService(name)} answer {@code service} in the application and in activities created from now on. */
    public static void service(Application app, String name, Object service) {
        SERVICES.put(name, service);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService(name, service);
    }

    /** The device's camera (-Ddevice.camera=true): one, in front, 640x480 at 15-30 fps. */
    public static void addCamera(Context context) {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = Shadow.extract(chars);
        c.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        c.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30)});
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        ((ShadowCameraManager) Shadow.extract(context.getSystemService(Context.CAMERA_SERVICE))).addCamera("0", chars);
    }

    private static void putServices(Context base) {
        for (Map.Entry<String, Object> e : SERVICES.entrySet()) {
            ((ShadowContextImpl) Shadow.extract(base)).setSystemService(e.getKey(), e.getValue());
        }
    }
}
