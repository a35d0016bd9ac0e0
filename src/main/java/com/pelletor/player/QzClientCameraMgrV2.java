/*
 * Builds the camera list from the camera2 CameraManager and gives each system camera string id a
 * small integer id from a reusable pool. init enumerates the devices, creates and initializes a
 * QzClientCameraV2 for each one, adds it without reporting to native, then registers for
 * availability changes. shutdown shuts the cameras down, removes that registration and empties the
 * pool, and availability events are only logged.
 */
package com.pelletor.player;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import java.util.ArrayList;

public class QzClientCameraMgrV2 extends QzClientCameraMgr {

    /**
     * Forwards the system's availability events to the outer manager's methods of the same name.
     */
    class AvailabilityCallback extends CameraManager.AvailabilityCallback {
        @Override
        public void onCameraAvailable(String cameraId) {
            QzClientCameraMgrV2.this.onCameraAvailable(cameraId);
        }

        @Override
        public void onCameraUnavailable(String cameraId) {
            QzClientCameraMgrV2.this.onCameraUnavailable(cameraId);
        }
    }

    private static final String TAG = QzLog.DefaultTag + ".cammgrv2";
    private CameraManager mCameraMgr;
    private AvailabilityCallback mCameraAvailabilityCB;
    /**
     * Number of integer ids ever issued, which is also the next fresh id; it is not the size of
     * the free list.
     */
    protected int mCameraIdFreePoolSize;
    /**
     * Holds ids returned through deallocateCameraId, which are reused oldest first.
     */
    protected ArrayList<Integer> mCameraIdFreePool;

    public QzClientCameraMgrV2(Context c, Listener l) {
        super(c, l);

        mCameraAvailabilityCB = new AvailabilityCallback();
        mCameraIdFreePoolSize = 0;
        mCameraIdFreePool = new ArrayList<Integer>();

        // Get the CameraManager from the context
        mCameraMgr = (CameraManager)mContext.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Fails when the camera service is missing, when no camera exists, when any camera fails to
     * initialize or on any exception, and cameras added before a failure stay in the list. The
     * pool is reset first, so three devices get 0, 1 and 2 in the order getCameraIdList returns
     * them.
     */
    @Override
    public boolean init() {

        if (mCameraMgr == null) {
            Log.i(TAG, "QzClientCameraMgrV2.init Failed to get camera manager");
            return false;
        }

        mCameraIdFreePoolSize = 0;
        mCameraIdFreePool.clear();

        try {
            // Initialize all the cameras
            String[] cameraIdList = mCameraMgr.getCameraIdList();
            if (cameraIdList.length < 1) {
                Log.i(TAG, "QzClientCameraMgrV2.init camera list is empty");
                return false;
            }
            Log.i(TAG, "QzClientCameraMgrV2.init number of cameras " + cameraIdList.length);

            QzClientCamera cam;

            for (String cameraIdString : cameraIdList) {

                Integer cameraIdx = allocateCameraId();
                Log.i(TAG, "QzClientCameraMgrV2.init allocate cameraIdx=" + cameraIdx + "cameraStr=\"" + cameraIdString + "\"");

                // Create the new camera instance
                cam = new QzClientCameraV2(mCameraMgr, mContext, cameraIdx, cameraIdString, "Camera" + cameraIdString, this);
                if (!cam.init()) {
                    Log.i(TAG, "QzClientCameraMgrV2.init Failed to initialize camera: " + cameraIdString);
                    return false;
                }
                Log.i(TAG, "QzClientCameraMgrV2.init Success for camera: " + cameraIdString);

                // Add the camera to the camera list
                addCamera(cam, false);
            }

            // Add availability callbacks
            mCameraMgr.registerAvailabilityCallback(mCameraAvailabilityCB, null);
        }
        catch (Exception ex) {
            Log.i(TAG, "QzClientCameraMgrV2init Exception when processing camera list");
            return false;
        }

        return true;
    }

    /**
     * Cameras are shut down through the base class before the callback is unregistered and the
     * pool is reset, so the next allocation starts again at 0.
     */
    @Override
    public boolean shutdown() {
        super.shutdown();

        // Remove availability callbacks
        mCameraMgr.unregisterAvailabilityCallback(mCameraAvailabilityCB);

        mCameraIdFreePoolSize = 0;
        mCameraIdFreePool.clear();
        return true;
    }

    // Reuse a freed id if one is available, otherwise hand out the next new one
    protected Integer allocateCameraId() {
        Integer cameraIdx;
        // Example: after ids 0, 1 and 2 are issued and 1 is freed, the next call returns 1 and the
        // one after returns 3.
        if (!mCameraIdFreePool.isEmpty()) {
            cameraIdx = mCameraIdFreePool.remove(0);
        } else {
            cameraIdx = mCameraIdFreePoolSize;
            mCameraIdFreePoolSize++;
        }
        return cameraIdx;
    }

    /**
     * Appends without a duplicate check, so freeing the same id twice lets it be handed out twice.
     */
    protected void deallocateCameraId(Integer cameraIdx) {
        mCameraIdFreePool.add(cameraIdx);
    }

    /**
     * Only logs; the camera list is not changed when a device appears or disappears.
     */
    public void onCameraAvailable(String cameraId) {
        Log.i(TAG, "QzClientCameraMgrV2.onCameraAvailable cameraId: " + cameraId);
    }

    public void onCameraUnavailable(String cameraId) {
        Log.i(TAG, "QzClientCameraMgrV2.onCameraUnavailable cameraId: " + cameraId);
    }
}
