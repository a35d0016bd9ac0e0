/*
 * Wraps one camera2 device: it lists its output formats, opens and closes it, and feeds its frames
 * to a preview texture, to a MediaCodec encoder fed through an input surface, or to both. The
 * state moves through the inherited CameraState: init() needs SHUTDOWN and sets INIT, open() sets
 * OPENING, onOpened sets OPENED, close() sets CLOSING, and onClosed returns the camera to INIT.
 * startPreview and startCapture each drop the current capture session and open a new one that
 * targets whichever surfaces exist. The repeating request starts only once the session reports
 * configured. Encoded buffers go out through notifyCameraCaptureData and come back through
 * releaseCaptureBuffer.
 */
package com.pelletor.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class QzClientCameraV2 extends  QzClientCamera {

    private CameraManager mCameraMgr;
    private CameraDevice mCameraDevice;
    /**
     * One callback instance is reused for every openCaptureSession/openCamera call, so all device
     * and session events route into the outer methods below.
     */
    private CameraStateCallback mStateCallback = new CameraStateCallback();
    private CaptureSessionCallback mCaptureSessionCallback = new CaptureSessionCallback();
    private CaptureRequest.Builder mCaptureRequestBuilder;
    /**
     * Set only in onCaptureSessionConfigured, so a session that is still being configured is not
     * held here and closeCaptureSession cannot reach it.
     */
    private CameraCaptureSession mCaptureSession;

    /**
     * Set by startPreview before a session opens; openCaptureSession uses it as the preview
     * texture's buffer size.
     */
    Size m_previewSize;

    /**
     * Non-null only between a successful startCapture and releaseEncoder or failCapture;
     * openCaptureSession chooses the record template when the encoder's input surface exists.
     */
    MediaCodec m_encoder;
    Surface  m_encoderInputSurface;
    String   m_mimeType;
    int      m_videoWidth;
    int      m_videoHeight;
    float      m_outputFps;
    int      m_iFrameIntervalSec;
    int      m_outputBps;

    /**
     * The manager may be null here; init() rejects a null manager instead of the constructor doing
     * so.
     */
    public QzClientCameraV2(CameraManager cameraMgr, Context context, int type, String id, String logTag, Listener listener) {

        super(context, type, id, logTag, listener);

        mCameraMgr = cameraMgr;
    }

    /**
     * Reads static characteristics without opening the device; it succeeds only if both format
     * strings are built, and then moves SHUTDOWN to INIT so open() may be called.
     */
    public boolean init() {

        if (mCameraMgr == null) {
            Log.i(mLogTag, "init: Failed to get camera manager");
            return false;
        }

        if (mState != CameraState.SHUTDOWN) {
            Log.i(mLogTag, "init: Camera not in shutdown state");
            return false;
        }

        try {

            CameraCharacteristics characteristics = mCameraMgr.getCameraCharacteristics(mIdString);

            int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // 0, 1 and 2 are the camera2 LENS_FACING_FRONT, BACK and EXTERNAL values; any other
            // value leaves mFace as it was.
            switch (lensFacing) {
                case 0:
                    mFace = new String("Front");

                    break;
                case 1:
                    mFace = new String("Back");
                    break;
                case 2:
                    mFace = new String("External");
                    break;
            }

            mOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            Range<Integer> fps_ranges[] = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);

            int maxFps = 0;
            for (Range<Integer> r : fps_ranges) {
                int fps = r.getUpper();
                // Upper bounds of 1000 or more are read as scaled by 1000, so 30000 becomes 30
                // while 60 stays 60.
                if (fps >= 1000) {
                    fps /= 1000;
                }

                if (fps > maxFps) {
                    maxFps = fps;
                }
            }

            // Convert the highest fps into a frame duration in microseconds
            if (maxFps > 0) {
                // For example, 30 fps gives 1000000 / 30 = 33333. From here maxFps holds a
                // duration, not a rate, and getOutputFormats uses it only as the fallback.
                maxFps = 1000000 / maxFps;
            }

            StreamConfigurationMap streamMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            mVideoFormats = getOutputFormats(MediaCodec.class, streamMap, maxFps);
            if (mVideoFormats == null) {
                return false;
            }

            mPreviewFormats = getOutputFormats(SurfaceTexture.class, streamMap, maxFps);
            if (mPreviewFormats == null) {
                return false;
            }

            mState = CameraState.INIT;
            Log.i(mLogTag, "CameraV2.init: Id: " + mIdString + " Face: " + mFace + " VideoFormats: " + mVideoFormats + " PreviewFormats: " + mPreviewFormats);
        }
        catch (Exception e) {
            Log.i(mLogTag, "CameraV2.init: Exception when adding camera: " + e);
            return false;
        }

        return true;
    }

    /**
     * Builds one "WxH@D;" entry per supported size, where D is the minimum frame duration in
     * microseconds. It returns null when the class is not a supported output or anything throws,
     * and an empty string when there are no sizes.
     */
    protected String  getOutputFormats(Class target, StreamConfigurationMap streamMap, int maxMsFps) {

        try {
            if (!StreamConfigurationMap.isOutputSupportedFor(target)) {
                Log.i(mLogTag, "init: Failed to get capture output formats for " + target.getName());
                return null;
            }

            Size[] capSizes = streamMap.getOutputSizes(target);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < capSizes.length; ++i) {
                Size capSize = capSizes[i];
                double msFps = maxMsFps;
                long minFrameDuration = streamMap.getOutputMinFrameDuration(target, capSize);
                // A reported duration of 0 keeps the fallback from init; otherwise nanoseconds are
                // divided by 1000, so 33,333,333 ns gives "1920x1080@33333;".
                if (minFrameDuration > 0) {
                    msFps = minFrameDuration / 1000.0;
                }

                sb.append(capSize.getWidth()).append("x").append(capSize.getHeight()).append("@").append((int) msFps).append(";");
            }

            return sb.toString();
        }
        catch (Exception e) {
            Log.i(mLogTag, "CameraV2.getOutputFormats: Exception when getting output formats: " + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always ends in SHUTDOWN and returns true. Session and encoder go first so nothing targets
     * the device when it closes; the device itself is closed only in OPENED.
     */
    public boolean shutdown() {

        closeCaptureSession();
        mCaptureRequestBuilder  = null;
        releaseEncoder();

        if (mCameraDevice != null && mState == CameraState.OPENED) {
            Log.i(mLogTag, "Closing Camera");
            mCameraDevice.close();
            mCameraDevice = null;
        }

        mVideoFormats = null;
        mPreviewFormats = null;
        mState = CameraState.SHUTDOWN;
        return true;
    }

    /**
     * Only issues the request: true means openCamera was accepted, and the outcome arrives later
     * through onOpened, onDisconnected or onError. The null handler runs those callbacks on the
     * calling thread's looper.
     */
    public boolean open() {

        if (mState != CameraState.INIT) {
            Log.i(mLogTag, "open: Camera open called when not in INIT state");
            return false;
        }

        try {
            // The state is set after the call, so an exception here leaves the camera in INIT.
            mCameraMgr.openCamera(mIdString, mStateCallback, null);
            mState = CameraState.OPENING;

            Log.i(mLogTag, "Opening Camera");
            return true;
        }
        catch (Exception e) {
            Log.i(mLogTag, "open: Camera open failed. Exception: " + e);
            return false;
        }
    }

    /**
     * Returns true even when the camera is not OPENED, so callers cannot tell a no-op from a
     * close. The move to INIT and the closed notification happen in onClosed, not here.
     */
    public boolean close() {

        if (mState != CameraState.OPENED) {
            Log.i(mLogTag, "close: Camera close called when not in OPENED state");
            return true;
        }

        try {
            if (mCameraDevice != null) {
                closeCaptureSession();
                mCameraDevice.close();
                mState = CameraState.CLOSING;
            }

            return true;
        }
        catch (Exception e) {
            Log.i(mLogTag, "open: Camera open failed. Exception: " + e);
            return false;
        }
    }

    /**
     * Needs an opened device and a successful base-class call. It always replaces the current
     * session, so an active encoder surface is carried into the new session as well.
     */
    public boolean startPreview(QzClientSurfTexture surfTex, int width, int height) {

        if (mCameraDevice == null) {
            Log.i(mLogTag, "startPreview: cameraDevice is null");
            return false;
        }

        boolean startPending =  super.startPreview(surfTex, width, height);
        if (!startPending) {
            return false;
        }

        // Stored before the session opens because openCaptureSession reads it.
        m_previewSize = new Size(width, height);

        closeCaptureSession();
        if (!openCaptureSession()) {
            Log.i(mLogTag, "startPreview: Failed to open capture session");
            return false;
        }

        return true;
    }

    /**
     * Closes the session before the base-class stop; no new session is opened, so a running
     * encoder receives no frames until another session is started.
     */
    public boolean stopPreview() {
        closeCaptureSession();
        super.stopPreview();
        return true;
    }

    /**
     * Configures a surface-input encoder with the given format, starts it, and only then opens a
     * session that targets the encoder surface plus the preview surface if one is set. Any failure
     * after the encoder exists goes through failCapture.
     */
    public boolean startCapture(String mime, int w, int h, int iFrameIntervalSec, int bps, float fps, Surface previewSurface) {

        if (mCameraDevice == null) {
            Log.i(mLogTag, "startCapture: cameraDevice is null");
            return false;
        }

        closeCaptureSession();

        m_mimeType = mime;
        m_videoWidth = w;
        m_videoHeight = h;
        m_iFrameIntervalSec = iFrameIntervalSec;
        m_outputBps = bps;
        m_outputFps = fps;

        Log.i(mLogTag, "startCapture. Mime:" + m_mimeType + " W:" + m_videoWidth + " H:" + m_videoHeight + " BPS:" + bps + " FPS:" + fps + " FI:" + m_iFrameIntervalSec);
        try {
            m_encoder = MediaCodec.createEncoderByType(m_mimeType);
            if (m_encoder == null) {
                Log.i(mLogTag, "Failed to create encoder for mime type " + m_mimeType);
                return false;
            }

            MediaFormat format = MediaFormat.createVideoFormat(m_mimeType, m_videoWidth, m_videoHeight);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, m_iFrameIntervalSec);
            format.setInteger(MediaFormat.KEY_BIT_RATE, m_outputBps);
            format.setFloat(MediaFormat.KEY_FRAME_RATE, m_outputFps);
            // Surface color format is required for createInputSurface, which must come after
            // configure and before start.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            Log.i(mLogTag, "BEFORE CONFIGURE");

            m_encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Log.i(mLogTag, "BEFORE CREATE INPUT SURFACE");

            m_encoderInputSurface = m_encoder.createInputSurface();
            if (m_encoderInputSurface == null) {
                return failCapture("Failed to create input surface for encoder");
            }

            // Output arrives asynchronously through EncoderCallback instead of by polling
            // dequeueOutputBuffer.
            m_encoder.setCallback(new EncoderCallback());

            m_encoder.start();
        }
        catch (Exception e) {
            return failCapture("Failed to prepare encoder. Exception: " + e);
        }

        if (!openCaptureSession()) {
            return failCapture("startCapture: Failed to open capture session");
        }

        return true;
    }

    /**
     * A failed start leaves no encoder behind. release() is valid in every codec state, even when
     * the encoder was never started.
     */
    private boolean failCapture(String msg) {
        Log.i(mLogTag, msg);
        if (m_encoderInputSurface != null) {
            m_encoderInputSurface.release();
            m_encoderInputSurface = null;
        }
        if (m_encoder != null) {
            m_encoder.release();
            m_encoder = null;
        }
        return false;
    }

    /**
     * Ends both encoding and preview: the session closes first so the camera stops writing into
     * the encoder surface before the encoder is stopped and released.
     */
    public boolean stopCapture() {

        closeCaptureSession();
        releaseEncoder();

        m_mimeType = null;
        m_videoWidth = 0;
        m_videoHeight = 0;
        m_iFrameIntervalSec = 0;
        m_outputBps = 0;

        super.stopPreview();
        return true;
    }

    /**
     * The codec is stopped before its input surface and the codec itself are released; after this,
     * openCaptureSession falls back to the preview template.
     */
    private void releaseEncoder() {
        if (m_encoder != null) {
            m_encoder.stop();
            if (m_encoderInputSurface!= null) {
                m_encoderInputSurface.release();
                m_encoderInputSurface = null;
            }
            m_encoder.release();
            m_encoder = null;
        }
    }

    /**
     * Returns a buffer index that was passed on by onEncoderOutputBufferAvailable, without
     * rendering it. After the encoder is released this does nothing, yet it still returns true.
     */
    public boolean releaseCaptureBuffer(int index) {

        if (m_encoder != null) {
            m_encoder.releaseOutputBuffer(index, false);
        }
        return true;
    }

    /**
     * Acts only on a close started by close(). Closes from shutdown, onDisconnected or onError
     * leave a different state, so they produce no second notification.
     */
    protected void onClosed(CameraDevice device) {
        Log.i(mLogTag, "onClosed. State: " + mState);

        if (mState == CameraState.CLOSING) {
            mState = CameraState.INIT;
            mCameraDevice = null;
            notifyCameraClosed("Normal Close");
            Log.i(mLogTag, "Camera Closed");
        }
    }

    /**
     * A disconnect while OPENED is reported as a close, and one while OPENING as a failed open; in
     * other states it is only logged.
     */
    protected void onDisconnected(CameraDevice device) {
        Log.i(mLogTag, "onDisconnected. State: " + mState);

        if (mState == CameraState.OPENED) {
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            mState = CameraState.INIT;
            Log.i(mLogTag, "Camera Disconnected when in OPENED state ");
            notifyCameraClosed("Camera Disconnected");
        }
        else if (mState == CameraState.OPENING) {
            mCameraDevice = null;
            mState = CameraState.INIT;
            Log.i(mLogTag, "Camera Open Failed. Camera Disconnected");
            notifyCameraOpenFailed("Camera Disconnected");
        }
    }

    /**
     * Unknown codes keep the "Unknown" label; the state handling then matches onDisconnected.
     */
    protected void onError(CameraDevice device, int error) {
        Log.i(mLogTag, "onError. State: " + mState + " Error: " + error);

        String error_str = "Unknown";
        switch(error) {
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                error_str = "ERROR_CAMERA_IN_USE";
                break;
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                error_str = "ERROR_MAX_CAMERAS_IN_USE";
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                error_str = "ERROR_CAMERA_DISABLED";
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                error_str = "ERROR_CAMERA_DEVICE";
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                error_str = "ERROR_CAMERA_SERVICE";
                break;
        }

        if (mState == CameraState.OPENED) {
            if (mCameraDevice !=  null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            mState = CameraState.INIT;
            Log.i(mLogTag, "Camera Error when in OPENED state. Error:  " + error_str);
            notifyCameraClosed(error_str);
        }
        else if (mState == CameraState.OPENING) {
            mCameraDevice = null;
            mState = CameraState.INIT;
            Log.i(mLogTag, "Camera Open Failed with error:  " + error_str);
            notifyCameraOpenFailed(error_str);
        }
    }

    /**
     * If the state moved away from OPENING before the device arrived, for example through
     * shutdown, the device is closed at once so it is not left open with no owner.
     */
    protected void onOpened(CameraDevice device) {
        Log.i(mLogTag, "onOpened. State: " + mState);

        if (mState == CameraState.OPENING) {

            mCameraDevice = device;
            mState = CameraState.OPENED;
            Log.i(mLogTag, "Camera Opened");
            notifyCameraOpened();
        }
        else {
            device.close();
        }
    }

    /**
     * Starts the repeating request with auto 3A control, using the builder whose targets
     * openCaptureSession already set. If that fails, the whole device is torn down to INIT and
     * reported closed.
     */
    protected void onCaptureSessionConfigured(CameraCaptureSession session) {
        Log.i(mLogTag, "onCaptureSessionConfigured");

        // A session configured after the camera left OPENED is neither stored nor closed here.
        if (mState != CameraState.OPENED) {
            Log.i(mLogTag, "Received onCaptureSessionConfigured when camera is not in opened state");
            return;
        }

        mCaptureSession = session;
        try {
            mCaptureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            CaptureRequest request = mCaptureRequestBuilder.build();
            mCaptureSession.setRepeatingRequest(request, null, null);
        }
        catch (Exception e) {
            Log.i(mLogTag, "onCaptureSessionConfigured: Failed to start capture request. Exception: " + e);
            closeCaptureSession();
            mCameraDevice.close();
            mCameraDevice = null;
            mState = CameraState.INIT;
            notifyCameraClosed("Failed to start capture request");
        }
    }

    /**
     * Only logs; the state and any previous session are left unchanged.
     */
    protected void onCaptureSessionConfigureFailed(CameraCaptureSession session) {
        Log.i(mLogTag, "onCaptureSessionConfigureFailed");

        if (mState != CameraState.OPENED) {
            Log.i(mLogTag, "Received onCaptureSessionConfigured when camera is not in opened state");
        }
    }

    protected void onEncoderError(MediaCodec codec, MediaCodec.CodecException e) {
        Log.i(mLogTag, "onEncoderError : Exception: " + e);
    }

    /**
     * A buffer with data is handed on and stays owned by the caller until releaseCaptureBuffer; an
     * empty or unreadable buffer is returned to the codec at once so it is not held.
     */
    protected void onEncoderOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {

        if (index >= 0 && info.size > 0) {
            ByteBuffer buffer = m_encoder.getOutputBuffer(index);
            if (buffer != null) {

                notifyCameraCaptureData(index, buffer, info.offset, info.size, info.presentationTimeUs, info.flags);
                return;
            }
        }
        if (index >= 0) {
            codec.releaseOutputBuffer(index, false);
        }
    }

    protected void onEncoderOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        Log.i(mLogTag, "Received onEncoderOutputFormatChanged. New Format: " + format);
    }

    /**
     * Builds a fresh request and session from the current surfaces; each output surface is also a
     * request target, so the session and the request always agree.
     */
    protected boolean openCaptureSession() {

        try {
            mCaptureRequestBuilder = mCameraDevice.createCaptureRequest((m_encoderInputSurface != null) ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);

            List<Surface> outputs = new ArrayList<>();

            if (m_encoderInputSurface != null) {
                outputs.add(m_encoderInputSurface);
                mCaptureRequestBuilder.addTarget(m_encoderInputSurface);
            }

            if (mPreviewSurface != null) {

                Log.i(mLogTag, "PREVIEW VIDEO: " + m_previewSize.getWidth() + "x" + m_previewSize.getHeight());
                // The buffer size is set before the surface is added so the camera sizes preview
                // frames to m_previewSize.
                mPreviewSurface.getSurfaceTexture().setDefaultBufferSize(m_previewSize.getWidth(), m_previewSize.getHeight());
                outputs.add(mPreviewSurface.getSurface());
                mCaptureRequestBuilder.addTarget(mPreviewSurface.getSurface());
            }

            // The session callbacks run on this thread's looper.
            mCameraDevice.createCaptureSession(outputs, mCaptureSessionCallback, new Handler(Looper.myLooper()));
        } catch (Exception e) {
            Log.i(mLogTag, "openCaptureSession: Excpetion opening capture session: " + e);
            return false;
        }
        return true;
    }

    /**
     * Null-safe and repeatable. abortCaptures discards pending work quickly, and its failure is
     * only logged so close() still runs; the builder is cleared because it belongs to that
     * session.
     */
    protected void closeCaptureSession() {
        if (mCaptureSession == null) {
            return;
        }

        try {
            mCaptureSession.abortCaptures();
        } catch (Exception e) {
            Log.i(mLogTag, "Exception when closing existing capture session : " + e);
        }
        mCaptureSession.close();
        mCaptureRequestBuilder = null;
        mCaptureSession = null;
    }

    /**
     * Forwards every device event to the outer class so all state changes live in one place.
     */
    private class CameraStateCallback extends CameraDevice.StateCallback {

        @Override
        public void onClosed(CameraDevice camera) {

            QzClientCameraV2.this.onClosed(camera);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {

            QzClientCameraV2.this.onDisconnected(camera);
        }

        @Override
        public void onError(CameraDevice camera, int error) {

            QzClientCameraV2.this.onError(camera, error);
        }

        @Override
        public void onOpened(CameraDevice camera) {

            QzClientCameraV2.this.onOpened(camera);
        }
    }

    /**
     * Forwards session setup results to the outer class; only configured and failed events are
     * handled.
     */
    private class CaptureSessionCallback extends CameraCaptureSession.StateCallback {

        @Override
        public void onConfigured(CameraCaptureSession session) {
            QzClientCameraV2.this.onCaptureSessionConfigured(session);
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            QzClientCameraV2.this.onCaptureSessionConfigureFailed(session);
        }
    }

    /**
     * Forwards encoder events to the outer class; input buffer events are ignored.
     */
    private class EncoderCallback extends MediaCodec.Callback {

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            QzClientCameraV2.this.onEncoderError(codec, e);
        }

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            // Deliberately unused.
            // Our input comes from the surface.
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            QzClientCameraV2.this.onEncoderOutputBufferAvailable(codec, index, info);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            QzClientCameraV2.this.onEncoderOutputFormatChanged(codec, format);
        }
    }
}
