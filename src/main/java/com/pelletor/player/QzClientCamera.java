package com.pelletor.player;

import android.content.Context;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;

// Abstract class for implementing managing a local camera
public abstract class QzClientCamera {
    public static final String CAM_LOG_PREFIX = "cam";

    /**
     * Zero in every field means the format has not been set.
     */
    public static class OutputFormat  {
        public int mWidth;
        public int mHeight;
        public int mFps;

        public OutputFormat() {
            mWidth = 0;
            mHeight = 0;
            mFps = 0;
        }
    }

    // Camera states
    protected enum CameraState {
        /**
         * Initial state set by the constructor. Subclasses move it through the other states.
         */
        SHUTDOWN,
        INIT,  // camera is wait to be opened
        OPENING,
        OPENED,
        CLOSING,
        ERROR
    };

    public interface Listener {
        // Event when camera is opened
        // param camId - id of the camera that was just opened
        void onCameraOpened(int camId);

        // Event when camera open fails
        // param camId - id of the camera that failed to open
        // param msg - information about open failure
        void onCameraOpenFailed(int camId, String msg);

        // Event when camera is closed
        // param camId - id of the camera that was just closed
        // param msg - information about the close
        void onCameraClosed(int camId, String msg);

        // Event providing information about an error
        // param camId - id of the camera that generated the error
        // param msg - information about the error
        void onCameraError(int camId, String msg);

        // Receive a buffer of captured data
        // param buffer - The captured data
        // param width - width of the captured data
        // param height - height of the captured data
        // param timestamp - sampling time
        // param size - size of data
        void onCameraCaptureData(int camId, int seqNum, ByteBuffer buffer, int width, int height, long timestamp, int size);
    }

    ////////////////////////////////////////////////////////////////
    ////  Methods & Properties for Ancestor Usage
    ////////////////////////////////////////////////////////////////
    // Context
    protected Context mContext;

    // Camera Identifier
    protected int mId;
    protected String mIdString;

    // Camera descriptions
    protected String mDevice;
    protected String mFace;

    // Camera orientation
    protected int mOrientation;

    // Camera Listener
    protected Listener mListener;

    // Camera state
    protected CameraState mState;

    // Logging
    protected String mLogTag;

    // Preview window
    protected QzClientSurfTexture mPreviewSurface;
    protected Size m_previewSize;

    // Pixel formats
    protected String mPreviewFormats;
    protected String mVideoFormats;
    protected String mPixelFormatString;

    // Video capture
    protected boolean mCaptureEnabled;
    protected int mCaptureVideoWidth;
    protected int mCaptureVideoHeight;

    public QzClientCamera(Context context,
                          int camId,
                          String camIdStr,
                          String camDev,
                          Listener listener) {
        // These defaults are overwritten by the constructor arguments below. Only mFace,
        // mOrientation, mState and the capture fields keep their values.
        mId = 0;
        mIdString = Integer.toString(mId);
        // Always "Back" here; the arguments do not set it.
        mFace = new String("Back");
        mOrientation = 0;
        mListener = null;
        mState = CameraState.SHUTDOWN;
        // Replaced at the end of the constructor. The final tag is just the prefix plus camIdStr,
        // so camIdStr "1" gives "cam1", without QzLog.DefaultTag.
        mLogTag = QzLog.DefaultTag + "." + CAM_LOG_PREFIX + mIdString;

        // Default pixel format of videos coming from cameras
        mPixelFormatString = "34363248;";

        // Capture is off until a subclass enables it; the sizes stay 0 until then.
        mCaptureEnabled = false;
        mCaptureVideoWidth = 0;
        mCaptureVideoHeight = 0;

        // Set context and sink
        mContext = context;
        mId = camId;
        mIdString = camIdStr;
        mDevice = camDev;
        mListener = listener;
        // This final assignment is the tag used for all later logging.
        mLogTag = CAM_LOG_PREFIX + mIdString;
    }

    public abstract boolean init();

    public abstract boolean open();

    public abstract boolean close();

    public abstract boolean shutdown();

    public abstract boolean startCapture(String pixelFormat,
                                         int width,
                                         int height,
                                         int fps,
                                         int quality,
                                         float zoom,
                                         Surface previewSurface);


    public abstract boolean stopCapture();

    public abstract boolean releaseCaptureBuffer(int seqnum);

    ////////////////////////////////////////////////////////////////
    ////  Properties Usage
    ////////////////////////////////////////////////////////////////
    public int getId()
    {
        return mId;
    }

    public String getIdString()
    {
        return mIdString;
    }

    /**
     * Only OPENED counts. OPENING and CLOSING report false, so startPreview refuses in those
     * states.
     */
    public boolean isOpened()
    {
        return mState == CameraState.OPENED;
    }

    ////////////////////////////////////////////////////////////////
    ////  Methods for Ancestor Usage
    ////////////////////////////////////////////////////////////////
    public boolean startPreview(QzClientSurfTexture surface, int width, int height) {
        Log.i(mLogTag, "startPreview");

        // Preview is recorded only while OPENED. This base method just stores the surface and size
        // and does not touch the camera.
        if (mState != CameraState.OPENED) {
            Log.i(mLogTag, "startPreview: Can't start preview. Camera is not opened");
            return false;
        }

        mPreviewSurface = surface;
        m_previewSize = new Size(width, height);
        return true;
    }

    /**
     * Clears the preview in any state and always returns true, so calling it twice is harmless.
     */
    public boolean stopPreview() {
        mPreviewSurface = null;
        m_previewSize = null;
        return true;
    }

    /**
     * Every notify helper tolerates a null listener and always reports this camera's mId.
     */
    protected void notifyCameraOpened() {
        if (mListener != null) {
            mListener.onCameraOpened(mId);
        }
    }

    protected void notifyCameraOpenFailed(String msg) {
        if (mListener != null) {
            mListener.onCameraOpenFailed(mId, msg);
        }
    }

    protected void notifyCameraClosed(String msg) {
        if (mListener != null) {
            mListener.onCameraClosed(mId, msg);
        }
    }

    protected void notifyCameraError(String msg) {
        if (mListener != null) {
            mListener.onCameraError(mId, msg);
        }
    }

    /**
     * The buffer, size and timestamp are passed through to the listener unchanged.
     */
    protected void notifyCameraCaptureData(int seqNum,
                                           ByteBuffer buffer,
                                           int width,
                                           int height,
                                           long time,
                                           int size) {
        if (mListener != null) {
            mListener.onCameraCaptureData(mId, seqNum, buffer, width, height, time, size);
        }
    }
}
