/*
 * Stand-in for the device camera's capture session (a Robolectric shadow, on Robolectric's own):
 * the repeating request writes a frame 30 times a second, on the main looper's clock, into those of
 * its target surfaces that are an encoder's input (a preview is not drawn), until abortCaptures,
 * another repeating request or close.
 */
package com.amazon.ssmsys.host;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
public class ShadowDeviceCaptureSession extends ShadowCameraCaptureSessionImpl {
    private static final long FRAME_MS = 1000 / 30;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mRepeating;

    @Override
    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                                      Handler handler) {
        abortCaptures();
        mRepeating = new Runnable() {
            @Override
            public void run() {
                for (Surface target : request.getTargets()) {
                    if (target instanceof ShadowDeviceMediaCodec.InputSurface) {
                        ((ShadowDeviceMediaCodec.InputSurface) target).writeFrame(SystemClock.uptimeMillis() * 1000);
                    }
                }
                mHandler.postDelayed(this, FRAME_MS);
            }
        };
        mHandler.post(mRepeating);
        return 1;
    }

    @Implementation
    protected void abortCaptures() {
        mHandler.removeCallbacks(mRepeating);
    }

    @Override
    @Implementation
    protected void close() {
        abortCaptures();
        super.close();
    }
}
