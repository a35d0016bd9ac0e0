package com.pelletor.player;

/**
 * The client settings handed to QzClientAndroid.connect and to the composite surfaces: the
 * QzClientConfig values plus the ones the player sets on top of them.
 */
public class QzClientPreferences extends QzClientConfig {
    private int mReservedMediaPlayerHWDecoderCount = 0;
    private boolean mFusedLocatorDisabled = false;
    private boolean mFixedPressure = false;

    public void setReservedMediaPlayerHWDecoderCount(int aCount) { mReservedMediaPlayerHWDecoderCount = aCount; }

    public void setEnableHWCodecDebug(boolean aEnable) { setEnableHWDecodeDebug(aEnable); }

    public void setLocatorDisabled(boolean aDisabled) { setLocatorEnabled(!aDisabled); }

    public void setFusedLocatorDisabled(boolean aDisabled) { mFusedLocatorDisabled = aDisabled; }

    /**
     * The compositor draws on a TextureView unless a SurfaceView is asked for.
     */
    public boolean useGLTextureView() { return !useSurfaceViewForGraphics(); }
    public void setUseGLTextureView(boolean aUseTextureView) { setUseSurfaceViewForGraphics(!aUseTextureView); }

    /**
     * When enabled, touches of more than one finger report pressure 1.
     */
    public boolean isFixedPressureEnabled() { return mFixedPressure; }
}
