/*
 * Keeps the list of cameras known to the player and bridges them to native code in both
 * directions. Native requests enter through the synchronized callback methods. Each one wraps its
 * request in a CameraOperationTask, posts it to the main looper and blocks until the task has run
 * the matching protected operation and stored the result. The protected operations look a camera
 * up by integer id and delegate to it, returning false when no camera matches. Camera events
 * arrive through the Listener methods and go to native functions with the stored native instance
 * handle; additions and removals are reported too when asked.
 */
package com.pelletor.player;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class QzClientCameraMgr implements QzClientCamera.Listener {
    private static final String TAG = QzLog.DefaultTag + ".cammgr";

    // Operations on camera that are run on the main thread
    enum CameraOperation {
        OPEN_CAMERA,
        CLOSE_CAMERA,
        START_PREVIEW,
        STOP_PREVIEW,
        START_CAPTURE,
        STOP_CAPTURE,
        RELEASE_BUFFER,
    }

    /**
     * Carries one operation's arguments from the calling thread to the main thread and its boolean
     * result back, and the task object itself is the monitor the caller waits on. Fields an
     * operation does not use keep their defaults, and m_surface is filled in only after
     * construction, by callbackStartCapture.
     */
    class CameraOperationTask implements Runnable {
        /**
         * Stays false unless run() assigns it, so the default branch of the switch leaves the
         * caller reading failure.
         */
        private boolean m_result = false;
        private CameraOperation m_operation = CameraOperation.OPEN_CAMERA;
        private int m_cameraId = 0;

        private String m_mimeType = null;
        private int m_width = 0;
        private int m_height = 0;
        private int m_iFrameIntervalSec = 0;
        private int m_outputBps = 0;
        private float m_outputFps;
        private Surface m_surface = null;

        /**
         * Stays -1 except in tasks built by the release-buffer constructor.
         */
        private int m_bufIndex = -1;
        private QzClientSurfTexture m_previewSurf;

        /**
         * Used for the operations that need only a camera id: open, close, stop preview and stop
         * capture.
         */
        public CameraOperationTask(CameraOperation operation, int cameraId) {

            m_operation = operation;
            m_cameraId = cameraId;
        }

        /**
         * The RELEASE_BUFFER operation is implied by this argument pair rather than passed in.
         */
        public CameraOperationTask(int cameraId, int bufIndex) {
            m_operation = CameraOperation.RELEASE_BUFFER;
            m_cameraId = cameraId;
            m_bufIndex = bufIndex;
        }

        /**
         * There is no surface parameter here, so m_surface stays null unless the caller sets it
         * afterwards.
         */
        public CameraOperationTask(int cameraId, String mimeType, int width, int height, int iFrameIntervalSec, int outputBps, float outputFps) {
            m_operation = CameraOperation.START_CAPTURE;
            m_cameraId = cameraId;
            m_mimeType = mimeType;
            m_width = width;
            m_height = height;
            m_iFrameIntervalSec = iFrameIntervalSec;
            m_outputBps = outputBps;
            m_outputFps = outputFps;
        }

        public CameraOperationTask(int cameraId, QzClientSurfTexture texture, int width, int height) {
            m_operation = CameraOperation.START_PREVIEW;
            m_cameraId = cameraId;
            m_previewSurf = texture;
            m_width = width;
            m_height = height;
        }

        public boolean getResult() {

            return m_result;
        }

        @Override
        public void run() {
            // Runs on the main thread. The camera operation executes before the task monitor is
            // taken, so the camera call itself does not hold the task lock.
            switch (m_operation) {
            case OPEN_CAMERA:
                m_result = openCamera(m_cameraId);
                break;

            case CLOSE_CAMERA:
                m_result = closeCamera(m_cameraId);
                break;

            case START_PREVIEW:
                m_result = startPreview(m_cameraId, m_previewSurf, m_width, m_height);
                break;

            case STOP_PREVIEW:
                m_result = stopPreview(m_cameraId);
                break;

            case START_CAPTURE:
                // Capture is started with the surface carried by the task, which may be null.
                m_result = startCapture(m_cameraId, m_mimeType, m_width, m_height, m_iFrameIntervalSec, m_outputBps, m_outputFps, m_surface);
                break;

            case STOP_CAPTURE:
                m_result = stopCapture(m_cameraId);
                break;

            case RELEASE_BUFFER:
                m_result = releaseCaptureBuffer(m_cameraId, m_bufIndex);
                break;

            default:
                break;
            }

            // Notify waiting thread
            synchronized(this) {
                // The caller holds this monitor from before post() until wait() releases it, so
                // this notify cannot fire in the gap between posting and waiting and the
                // completion signal is not lost.
                notifyAll();
            }

        }

    }

    /**
     * The handler is bound to the context's main looper, so every CameraOperationTask runs on the
     * main thread no matter which thread asked for it.
     */
    public QzClientCameraMgr(Context c, Listener l) {
        mContext = c;
        mListener = l;

        // Create handler to perform operations
        m_mainHandler = new Handler(c.getMainLooper());
    }

    public interface Listener {
        void onCameraAdded(QzClientCamera camera);
        void onCameraRemoved(int id);
    }

    protected Context mContext;
    protected Listener mListener;

    /**
     * Cameras are kept in insertion order and lookups return the first match; ids are not checked
     * for uniqueness when a camera is added.
     */
    protected List<QzClientCamera> mCameraList = new ArrayList<QzClientCamera>();

    private Handler m_mainHandler = null;

    /**
     * Passed as the first argument to every native call; init() sets it back to 0.
     */
    private long mNativeInstance = 0;

    /**
     * Resets only the list and the native handle and always returns true; QzClientCameraMgrV2
     * overrides this to enumerate real devices.
     */
    public boolean init() {
        // Clear the camera list
        mCameraList.clear();

        // Reset native instance
        mNativeInstance = 0;

        return true;
    }

    /**
     * Each camera is shut down before the list is emptied. The results of cam.shutdown() are
     * ignored, and true is always returned.
     */
    public boolean shutdown() {
        for (QzClientCamera cam : mCameraList) {
            Log.i(TAG, "Shutting down camera: " + cam.getId());
            cam.shutdown();
        }

        mCameraList.clear();

        return true;
    }

    /**
     * Returns null rather than an empty array when no camera is registered, otherwise a new array
     * in list order, so later list changes do not alter an array already handed out.
     */
    public QzClientCamera[] getCameraList() {
        if (mCameraList.isEmpty()) {
            return null;
        }

        // Populate a array with the cameras
        QzClientCamera[] cameraList = new QzClientCamera[mCameraList.size()];
        int i = 0;
        for (QzClientCamera cam : mCameraList) {
            cameraList[i++] = cam;
        }

        return cameraList;
    }

    protected boolean cameraExists(int cameraId) {
        for (QzClientCamera cam : mCameraList) {
            if (cam.getId() == cameraId) {
                return true;
            }
        }

        return false;
    }

    protected boolean cameraExists(String cameraIdString) {
        for (QzClientCamera cam : mCameraList) {
            Log.i(TAG, "cameraExists camId: " + cam.getIdString());
            if (cam.getIdString().equals(cameraIdString)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear scan that returns the first camera with the id, or null on a miss; operationDesc only
     * labels the log line written on a miss.
     */
    protected QzClientCamera findCamera(int cameraId, String operationDesc) {
        // Find the camera in the list
        QzClientCamera camera = null;
        for (QzClientCamera cam : mCameraList) {
            if (cam.getId() == cameraId) {
                camera = cam;
                break;
            }
        }

        if (camera == null) {
            Log.i(TAG, operationDesc + ": Failed to find camera with Id " + cameraId);
        }

        return camera;
    }

    /**
     * Same lookup by string id, which also logs every id it examines, not only the match.
     */
    protected QzClientCamera findCamera(String cameraIdString, String operationDesc) {
        // Find the camera in the list
        QzClientCamera camera = null;
        for (QzClientCamera cam : mCameraList) {
            Log.i(TAG, "findCamera camId: " + cam.getIdString());
            if (cam.getIdString().equals(cameraIdString)) {
                camera = cam;
                break;
            }
        }

        if (camera == null) {
            Log.i(TAG, operationDesc + ": Failed to find camera with Id " + cameraIdString);
        }

        return camera;
    }

    /**
     * Appends without checking for an existing id. When bReportToNative is set, native code is
     * told about the camera under its integer id; QzClientCameraMgrV2.init passes false.
     */
    protected void addCamera(QzClientCamera camera, boolean bReportToNative) {

        mCameraList.add(camera);

        if (bReportToNative) {
            nativeOnCameraAdded(mNativeInstance, camera.getId(), camera);
        }
    }

    /**
     * Removes only the first camera whose id matches and then stops. When reporting, native code
     * receives the removed camera's id, and nothing happens if no camera matches.
     */
    protected void removeCamera(Integer id, boolean bReportToNative) {
        // Find the camera in the list
        Iterator<QzClientCamera> iterator = mCameraList.iterator();

        while (iterator.hasNext()) {
            QzClientCamera camera = iterator.next();
            if (camera.getId() == id) {
                // Remove the camera from the list
                iterator.remove();

                // Notify native of the removal
                if (bReportToNative) {
                    nativeOnCameraRemoved(mNativeInstance, camera.getId());
                }

                break;
            }
        }
    }

    /**
     * Matches by string id, but native code still receives the removed camera's integer id.
     */
    protected void removeCamera(String cameraIdString, boolean bReportToNative) {
        // Find the camera in the list
        Iterator<QzClientCamera> iterator = mCameraList.iterator();

        while (iterator.hasNext()) {
            QzClientCamera camera = iterator.next();
            Log.i(TAG, "removeCamera camId: " + camera.getIdString());
            if (camera.getIdString().equals(cameraIdString)) {
                // Remove the camera from the list
                iterator.remove();

                // Notify native of the removal
                if (bReportToNative) {
                    nativeOnCameraRemoved(mNativeInstance, camera.getId());
                }

                break;
            }
        }
    }

    /**
     * Called on the main thread from CameraOperationTask.run(). It returns false for an unknown id
     * and the camera's own result otherwise; the operations below follow the same pattern.
     */
    protected boolean openCamera(int cameraId) {
        // Find the camera in the list
        QzClientCamera camera = findCamera(cameraId, "openCamera");
        if (camera == null) {
            return false;
        }

        return camera.open();
    }

    protected boolean closeCamera(int cameraId) {
        // Find the camera in the list
        QzClientCamera camera = findCamera(cameraId, "closeCamera");
        if (camera == null) {
            return false;
        }

        return camera.close();
    }

    /**
     * The texture and output size are passed to the camera unchanged.
     */
    protected boolean startPreview(int cameraId, QzClientSurfTexture texture, int outputWidth, int outputHeight) {
        Log.i(TAG, "startPreview: CameraId: " + cameraId);
        // Find the camera in the list
        QzClientCamera camera = findCamera(cameraId, "startPreview");
        if (camera == null) {
            return false;
        }

        return camera.startPreview(texture, outputWidth, outputHeight);
    }

    protected boolean stopPreview(int cameraId) {
        // Find the camera in the list
        QzClientCamera camera = findCamera(cameraId, "stopPreview");
        if (camera == null) {
            return false;
        }

        return camera.stopPreview();
    }

    protected boolean startCapture(int cameraId, String mimeType, int width, int height, int iFrameInterval, int outputBitRate, float outputFrameRate, Surface surface) {
        // Find the camera in the list
        QzClientCamera camera = findCamera(cameraId, "startCapture");
        if (camera == null) {
            return false;
        }

        return camera.startCapture(mimeType, width, height, iFrameInterval, outputBitRate, outputFrameRate, surface);
    }

    protected boolean stopCapture(int cameraId) {
        // Find the camera in the list
        QzClientCamera camera = findCamera(cameraId, "stopCapture");
        if (camera == null) {
            return false;
        }

        return camera.stopCapture();
    }

    /**
     * bufIndex is handed to the camera with no range check here.
     */
    protected boolean releaseCaptureBuffer(int cameraId, int bufIndex) {
        // Find the camera in the list
        QzClientCamera camera = findCamera(cameraId, "releaseCaptureBuffer");
        if (camera == null) {
            return false;
        }

        return camera.releaseCaptureBuffer(bufIndex);
    }

    /**
     * Synchronized on the manager, so it cannot run while another callback method is holding the
     * lock waiting for its main-thread task.
     */
    protected synchronized QzClientCamera[] callbackGetCameraList() {
        return getCameraList();
    }

    /**
     * Each callback method holds the manager lock for the whole round trip, so at most one task
     * from these entry points is pending at a time; a second caller blocks here until the first
     * returns.
     */
    protected synchronized boolean callbackOpenCamera(int cameraId) {

        return callbackCameraOperation(new CameraOperationTask(CameraOperation.OPEN_CAMERA, cameraId));
    }

    protected synchronized boolean callbackCloseCamera(int cameraId) {

        return callbackCameraOperation(new CameraOperationTask(CameraOperation.CLOSE_CAMERA, cameraId));
    }

    protected synchronized boolean callbackStartPreview(int cameraId, QzClientSurfTexture texture, int width, int height) {

        return callbackCameraOperation(new CameraOperationTask(cameraId, texture, width, height));
    }

    protected synchronized boolean callbackStopPreview(int cameraId) {

        return callbackCameraOperation(new CameraOperationTask(CameraOperation.STOP_PREVIEW, cameraId));
    }

    /**
     * The surface is attached after construction because the capture constructor does not take
     * one.
     */
    protected synchronized boolean callbackStartCapture(int cameraId, String mimeType, int width, int height, int iFrameInterval, int outputBitRate, float outputFrameRate, Surface surface) {

        CameraOperationTask task = new CameraOperationTask(cameraId, mimeType, width, height, iFrameInterval, outputBitRate, outputFrameRate);
        task.m_surface = surface;
        return callbackCameraOperation(task);
    }

    protected synchronized boolean callbackStopCapture(int cameraId) {

        return callbackCameraOperation(new CameraOperationTask(CameraOperation.STOP_CAPTURE, cameraId));
    }

    protected synchronized boolean callbackReleaseCaptureBuffer(int cameraId, int bufIndex) {

        return callbackCameraOperation(new CameraOperationTask(cameraId, bufIndex));
    }

    /**
     * Blocks the calling thread until the main thread has run the task, so it must not be called
     * on the main thread: the posted task could not run while that thread waits, and the call
     * would not return. An interrupt abandons the wait and returns false, though the posted task
     * may still run afterwards.
     */
    protected boolean callbackCameraOperation(CameraOperationTask task) {
        boolean bResult = false;

        try {
            // Lock the task
            synchronized(task) {
                // Post the task to the main thread
                m_mainHandler.post(task);

                // Wait for the notification of completion on this task
                task.wait();

                // Return the result
                bResult = task.getResult();
            }
        }
        catch (InterruptedException iex) {
            Log.w(TAG, "Failed to wait on allocation signal from main task");
        }

        return bResult;
    }

    /**
     * Camera events go straight to native code with the current native handle, on whatever thread
     * the camera reports them.
     */
    @Override
    public void onCameraOpened(int cameraId) {
        nativeOnCameraOpened(mNativeInstance, cameraId);
    }

    @Override
    public void onCameraOpenFailed(int cameraId, String error) {
        nativeOnCameraOpenFailed(mNativeInstance, cameraId, error);
    }

    @Override
    public void onCameraClosed(int cameraId, String error) {
        nativeOnCameraClosed(mNativeInstance, cameraId, error);
    }

    @Override
    public void onCameraError(int cameraId, String error) {
        nativeOnCameraError(mNativeInstance, cameraId, error);
    }

    /**
     * The buffer, its index, size, flags, timestamp and data type are forwarded unchanged.
     */
    @Override
    public void onCameraCaptureData(int cameraId, int bufIndex, ByteBuffer buf, int size, int flags, long pts, int dataType) {

        nativeOnCameraCaptureData(mNativeInstance, cameraId, bufIndex, buf, size, flags, pts, dataType);
    }

    /*
     * Native methods
     */
    protected native void nativeOnCameraAdded(long nativeInst, int cameraId, QzClientCamera camera);
    protected native void nativeOnCameraRemoved(long nativeInst, int cameraId);
    protected native void nativeOnCameraOpened(long nativeInst, int cameraId);
    protected native void nativeOnCameraOpenFailed(long nativeInst, int cameraId, String error);
    protected native void nativeOnCameraClosed(long nativeInst, int cameraId, String error);
    protected native void nativeOnCameraError(long nativeInst, int cameraId, String error);
    protected native void nativeOnCameraCaptureData(long nativeInst, int cameraId, int bufIndex, ByteBuffer buf, int size, int flags, long pts, int dataType);
}
