/*
 * Stand-in, under Robolectric, for the DRM half of the player's native engine: the native that
 * QzClientDRM declares. A media-DRM event goes to the engine stand-in that created the plug-in.
 */
package com.pelletor.player;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QzClientDRM.class)
public class ShadowQzClientDRM {
    @Implementation
    protected void onEventCPP(long pluginId, byte[] sessionId, int event, int extra, byte[] data) {
        QzClientAndroid.drmEvent(pluginId, sessionId, event, extra, data);
    }
}
