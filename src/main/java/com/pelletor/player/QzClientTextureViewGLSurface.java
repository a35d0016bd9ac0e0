/*
 * Adapts a TextureView to the compositor surface base class by listening to its SurfaceTexture
 * events. A Surface is made from each texture that becomes available, the base class hears of it
 * before its size, and that Surface is released here when the texture is destroyed.
 */
package com.pelletor.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * Compositor surface on a TextureView: reports its Surface when the texture becomes available,
 * its size changes and its end.
 */
public class QzClientTextureViewGLSurface extends QzClientGLSurface implements TextureView.SurfaceTextureListener
{
	public QzClientTextureViewGLSurface(Context context, Listener listener)
	{
		super(context, listener, new TextureView(context));
		((TextureView) mView).setSurfaceTextureListener(this);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
	{
		// The first size arrives only with this event, so it is passed on right after the new
		// Surface.
		notifyGLSurfaceCreated(new Surface(surfaceTexture));
		notifyGLSurfaceChanged(width, height);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
	{
		notifyGLSurfaceChanged(width, height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
	{
		// The Surface is kept in a local so it is released only after the base class has been told
		// of the end.
		Surface surface = mSurface;
		notifyGLSurfaceDestroyed();
		if (surface != null) {
			surface.release();
		}
		// Returning true lets TextureView release the SurfaceTexture itself after this call.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) { }
}
