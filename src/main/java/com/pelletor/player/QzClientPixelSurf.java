package com.pelletor.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One media window of the remote app (a hardware-decoded video, say), placed in a media container
 * of the composite surface by its window properties. Its view id is its surfId.
 */
public abstract class QzClientPixelSurf {
    protected Context mContext;
    protected int mSurfId;
    protected byte[] mSurfaceOid;
    protected byte[] mOwnerOid;
    protected QzPixelSurfProp mProp;

    public QzClientPixelSurf(Context context, int surfId, byte[] surfaceOid, byte[] ownerOid, QzPixelSurfProp prop) {
        mContext = context;
        mSurfId = surfId;
        mSurfaceOid = surfaceOid;
        mOwnerOid = ownerOid;
        mProp = prop;
    }

    public abstract View getView();
    public abstract void start();
    public abstract void deallocate();
    public abstract void pauseSurface();
    public abstract void resumeSurface(boolean cancelSurfaceDue2PwrUp);

    public int getSurfId() { return mSurfId; }
    public String getZOrder() { return mProp.getZOrder(); }
    public int getMediaSlot() { return mProp.getMediaSlot(); }

    public ViewGroup.LayoutParams genLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mProp.getWindowWidth(), mProp.getWindowHeight(),
                Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = mProp.getXOffset();
        lp.topMargin = mProp.getYOffset();
        return lp;
    }

    /**
     * Takes the new properties. Returns true when the z order or the media slot changed, so the
     * caller places the view again; otherwise the view keeps its place with the new size and offset.
     */
    public boolean windowUpdated(QzPixelSurfProp prop) {
        boolean reZOrder = !prop.getZOrder().equals(mProp.getZOrder()) || prop.getMediaSlot() != mProp.getMediaSlot();
        mProp = prop;
        if (!reZOrder) {
            getView().setLayoutParams(genLayoutParams());
        }
        return reZOrder;
    }
}
