/*
 * Stand-in, under Robolectric, for the camera half of the player's native engine: the natives that
 * QzClientCameraMgr declares. Like the engine it keeps the camera table (each camera's last state),
 * reports each event to the engine stand-in (QzClientAndroid, the manager's listener), takes each
 * encoded buffer and hands it straight back to the camera.
 */
package com.pelletor.player;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

@Implements(QzClientCameraMgr.class)
public class ShadowQzClientCameraMgr {
    @RealObject
    private QzClientCameraMgr realObject;

    /** Camera id to its last state: ADDED, OPENED, OPENFAILED, CLOSED or ERROR. */
    private final Map<Integer, String> mCameras = new TreeMap<>();

    public Map<Integer, String> getCameraTable() {
        return mCameras;
    }

    private void event(String event, int cameraId, String text) {
        mCameras.put(cameraId, event);
        if (realObject.mListener instanceof QzClientAndroid) {
            ((QzClientAndroid) realObject.mListener).cameraEvent(event, cameraId, text);
        }
    }

    @Implementation
    protected void nativeOnCameraAdded(long nativeInst, int cameraId, QzClientCamera camera) {
        event("ADDED", cameraId, "");
    }

    @Implementation
    protected void nativeOnCameraRemoved(long nativeInst, int cameraId) {
        event("REMOVED", cameraId, "");
        mCameras.remove(cameraId);
    }

    @Implementation
    protected void nativeOnCameraOpened(long nativeInst, int cameraId) {
        event("OPENED", cameraId, "");
    }

    @Implementation
    protected void nativeOnCameraOpenFailed(long nativeInst, int cameraId, String error) {
        event("OPENFAILED", cameraId, error);
    }

    @Implementation
    protected void nativeOnCameraClosed(long nativeInst, int cameraId, String error) {
        event("CLOSED", cameraId, error);
    }

    @Implementation
    protected void nativeOnCameraError(long nativeInst, int cameraId, String error) {
        event("ERROR", cameraId, error);
    }

    /**
     * The arguments arrive in QzClientCameraV2's order, whatever their names in the manager: the
     * buffer's offset, its byte count, its time stamp and the codec's flags.
     */
    @Implementation
    protected void nativeOnCameraCaptureData(long nativeInst, int cameraId, int bufIndex, ByteBuffer buf, int offset,
                                             int size, long ptsUs, int flags) {
        if (realObject.mListener instanceof QzClientAndroid) {
            ((QzClientAndroid) realObject.mListener).cameraData(cameraId, bufIndex, size, ptsUs, flags);
        }
        realObject.releaseCaptureBuffer(cameraId, bufIndex);
    }
}
