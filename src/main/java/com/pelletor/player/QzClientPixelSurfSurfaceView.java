package com.pelletor.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * A media window on a SurfaceView: the decoder renders into its Surface, which exists between
 * the holder's created and destroyed events.
 */
public class QzClientPixelSurfSurfaceView extends QzClientPixelSurf implements SurfaceHolder.Callback {
    private SurfaceView mSurfaceView;
    private Surface mSurface;

    public QzClientPixelSurfSurfaceView(Context context, int surfId, byte[] surfaceOid, byte[] ownerOid, QzPixelSurfProp prop) {
        super(context, surfId, surfaceOid, ownerOid, prop);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.setId(surfId);
        setSurfaceViewZOrder(prop.getMediaSlot());
    }

    @Override
    public View getView() { return mSurfaceView; }

    public Surface getSurface() { return mSurface; }

    @Override
    public void start() {
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    public void deallocate() {
        mSurfaceView.getHolder().removeCallback(this);
        mSurface = null;
    }

    /**
     * Hiding a SurfaceView gives its Surface up; the decoder stops drawing.
     */
    @Override
    public void pauseSurface() {
        mSurfaceView.setVisibility(View.INVISIBLE);
    }

    /**
     * After a power-up the old Surface is dropped and the window waits for a new one.
     */
    @Override
    public void resumeSurface(boolean cancelSurfaceDue2PwrUp) {
        if (cancelSurfaceDue2PwrUp) {
            mSurface = null;
        }
        mSurfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Slot 1 draws over the compositor, slot 0 under it. The logical media slot stays as it is.
     */
    public void setSurfaceViewZOrder(int mediaSlot) {
        mSurfaceView.setZOrderMediaOverlay(mediaSlot == QzPixelSurfProp.MEDIA_SLOT_TOP);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) { mSurface = holder.getSurface(); }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { mSurface = null; }
}
