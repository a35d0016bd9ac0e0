/*
 * Callbacks for a compositor's GL surface lifecycle, each keyed by compositor id, plus pause and
 * resume notifications.
 */
package com.pelletor.player;

import android.view.Surface;

public interface QzClientCompositorListener {
    public void onCompositorGLSurfaceCreated(int compId, Surface surf);
    public void onCompositorGLSurfaceChanged(int compId, int width, int height);
    public void onCompositorGLSurfaceDestroyed(int compId);
    public void onPause();
    public void onResume();
}
