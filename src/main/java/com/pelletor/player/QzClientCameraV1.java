/*
 * Represents one camera through the legacy android.hardware.Camera API, addressed by its integer
 * id. init records whether the device faces front or back and opens it briefly to read its
 * parameters. The other lifecycle methods return true without touching the device.
 */
package com.pelletor.player;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

public class QzClientCameraV1 extends QzClientCamera {
    Camera mCameraDevice;

    public QzClientCameraV1(Context c, int id, String idString, String name, Listener cb) {
        super(c, id, idString, name, cb);
    }

    /**
     * Only valid from the SHUTDOWN state. It opens the device briefly to read its parameters and
     * releases it before returning on every path.
     */
    @Override
    public boolean init() {
        if (mState != CameraState.SHUTDOWN) {
            Log.i(mLogTag, "init: Camera not in shutdown state");
            return false;
        }

        Camera localCamera = null;
        try {
            // Get the camera info
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // mId is used directly as the legacy camera index.
            Camera.getCameraInfo(mId, cameraInfo);

            // Translate some of the camera info
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mFace = new String("Front");
            }
            else {
                mFace = new String("Back");
            }

            // Opening can also fail by throwing a runtime exception, for example when the device
            // is in use elsewhere, and that path is handled by the catch below.
            localCamera = Camera.open(mId);
            if (localCamera == null) {
                Log.i(mLogTag, "init: Failed to open camera for reading properties");
                return false;
            }
            Camera.Parameters params = localCamera.getParameters();
            if (params == null) {
                Log.i(mLogTag, "init: Failed to get camera properties");
                localCamera.release();
                return false;
            }

            // Loop over the preview sizes
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
            }

            localCamera.release();

        }
        catch (Exception ex) {
            Log.i(mLogTag, "init: Exception initializing camera: " + ex);
            if (localCamera != null) {
                localCamera.release();
            }
            return false;
        }

        return true;
    }

    @Override
    public boolean shutdown() {
        // init keeps no device open, so there is nothing to release here and success is reported.
        return true;
    }

    @Override
    public boolean open() {
        // Reports success without opening the device, so an open request routed through the
        // manager returns true.
        return true;
    }

    @Override
    public boolean close() {
        return true;
    }

    @Override
    public boolean startPreview(QzClientSurfTexture texture, int width, int height) {
        return true;
    }

    @Override
    public boolean stopPreview() {
        return true;
    }

    @Override
    public boolean startCapture(String mimeType, int width, int height, int iFrameInterval, int outputBitRate, float outputFrameRate, Surface encoderSurface) {
        return true;
    }

    @Override
    public boolean stopCapture() {
        return true;
    }

    @Override
    public boolean releaseCaptureBuffer(int bufIndex) {
        return true;
    }

}
