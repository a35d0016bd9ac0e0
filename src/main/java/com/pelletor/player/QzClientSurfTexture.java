package com.pelletor.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * A GL texture of the engine wrapped as a SurfaceTexture and a Surface, into which a camera
 * preview is drawn.
 */
public class QzClientSurfTexture {
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    public QzClientSurfTexture(int glTextureName) {
        mSurfaceTexture = new SurfaceTexture(glTextureName);
        mSurface = new Surface(mSurfaceTexture);
    }

    public SurfaceTexture getSurfaceTexture() { return mSurfaceTexture; }
    public Surface getSurface() { return mSurface; }
}
