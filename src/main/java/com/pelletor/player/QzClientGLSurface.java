/*
 * Keeps a view and the surface it produces, and passes surface created, changed and destroyed
 * notifications on to an optional listener. Subclasses call the protected notify methods; a
 * created notification stores the surface and a destroyed one clears it, so getSurface gives null
 * until creation and again after destruction.
 */
package com.pelletor.player;

import android.content.Context;
import android.view.Surface;
import android.view.View;

public class QzClientGLSurface
{
	protected static final String m_logTag = QzLog.DefaultTag + ".qzglsurf";

	protected Context mContext;
	protected Listener mListener;
	protected View mView;
	protected Surface mSurface;

	public QzClientGLSurface(
			Context context,
			Listener listener,
			View view)
	{
		mContext = context;
		mListener = listener;
		mView = view;
	}

	public View getView() {	return(mView);	}
	public Surface getSurface() {
		return(mSurface);
	}

	protected void notifyGLSurfaceCreated(Surface surface)
	{
		mSurface = surface;

		// The listener may be null; the surface is still recorded, so getSurface works without
		// one.
		if (mListener != null) {
			mListener.onGLSurfaceCreated(surface);
		}
	}

	protected void notifyGLSurfaceChanged(int width,int height)
	{
		if (mListener != null) {
			mListener.onGLSurfaceChanged(width,height);
		}
	}

	protected void notifyGLSurfaceDestroyed()
	{
		mSurface = null;
		if (mListener != null) {
			mListener.onGLSurfaceDestroyed();
		}
	}

	public interface Listener
	{
		void onGLSurfaceCreated(Surface surface);
		void onGLSurfaceChanged(int width,int height);
		void onGLSurfaceDestroyed();
	}
}
