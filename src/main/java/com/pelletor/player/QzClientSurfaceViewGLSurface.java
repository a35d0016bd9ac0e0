/*
 * Adapts a SurfaceView to the compositor surface base class. The view is made in the constructor
 * and passed up as mView, and each holder callback is forwarded as the base class's created,
 * changed or destroyed notification, in the order the holder delivers them.
 */
package com.pelletor.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Compositor surface on a SurfaceView: forwards its holder's created, changed and destroyed
 * events.
 */
public class QzClientSurfaceViewGLSurface extends QzClientGLSurface implements SurfaceHolder.Callback
{
	public QzClientSurfaceViewGLSurface(Context context, Listener listener)
	{
		// The cast below relies on the base constructor storing this SurfaceView in mView, and the
		// callback is added only after super returns.
		super(context, listener, new SurfaceView(context));
		((SurfaceView) mView).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		notifyGLSurfaceCreated(holder.getSurface());
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		notifyGLSurfaceChanged(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		notifyGLSurfaceDestroyed();
	}
}
