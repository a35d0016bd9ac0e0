/*
 * Holds one client's device, audio, video decode, display and storage settings as plain mutable
 * fields. Each field is read through a getter and written through a setter that stores the
 * argument as given, with no range, null or consistency checks. Boolean features that have
 * enable/disable methods can be changed either through those or through the matching boolean
 * setter, and both write the same field. Every field starts with a usable default, so a new object
 * already describes a 1280x720 display with 44100 Hz audio output, and callers only override what
 * differs. Nothing here is synchronized or volatile.
 */
package com.pelletor.player;

public class QzClientConfig {
    /**
     * Device type and cursor mode start with non-empty strings, while profile, id and both
     * directories start empty rather than null. The setters still accept null and hand it straight
     * back from the getters.
     */
    private String mDeviceType = "phone";
    private String mServerCursor = "auto";
    private String mDeviceProfile = "";
    private boolean mHasTouchscreen = false;
    private boolean mHasMicrophone = false;
    private boolean mLowLatencyAudioSupported = false;
    /**
     * Audio output defaults. At 44100 Hz, a 240-frame buffer holds 240 / 44100 ≈ 5.4 ms of sound.
     * Both constants are public, so other code can compare against them or reset to them.
     */
    public static final int DEFAULT_AUDIO_OUTPUT_SAMPLE_RATE = 44100;
    private int mAudioOutputSampleRate = DEFAULT_AUDIO_OUTPUT_SAMPLE_RATE;
    public static final int DEFAULT_AUDIO_OUTPUT_PCM_FRAMES_PER_BUFFER = 240;
    private int mAudioOutputPCMFramesPerBuffer = DEFAULT_AUDIO_OUTPUT_PCM_FRAMES_PER_BUFFER;
    /**
     * Both audio bias values and both decoder frame counts default to 0. Their setters take any
     * int, including negatives.
     */
    private int mAudioBiasHWCodec = 0;
    private int mAudioBiasSWCodec = 0;
    private boolean mEnableHWDecode = false;
    private int mNumFramesToPrimeDecoder = 0;
    private int mNumFramesToEvictDecoder = 0;
    /**
     * This is the only numeric field whose default is -1. getMaxNumHWDecoders returns the stored
     * value unchanged.
     */
    private int mMaxNumHWDecoders = -1;
    private boolean mEnableHWDecodeDebug = false;
    /**
     * These two flags have no initializer, so Java starts them at false like the other booleans.
     * Availability and enabled state are stored separately, and nothing in this class ties one to
     * the other.
     */
    private boolean mLocatorAvailable;
    private boolean mLocatorEnabled;
    private String mDeviceId = "";
    /**
     * Stays 0 until setAndroidApiVersion stores a value.
     */
    private int mAndroidApiVersion = 0;
    private boolean mEnableYUVBuddyTexture = false;
    /**
     * Frame rates default to 30 for software and 60 for hardware. Both are only stored here, and
     * this class does not choose which one applies.
     */
    private int mSoftwareFPS = 30;
    private int mHardwareFPS = 60;
    /**
     * Physical size defaults to 1280x720 through public constants. Width and height are set
     * independently, so a caller changing one must also set the other to keep a matching pair.
     */
    public static final int DEFAULT_DISPLAY_WIDTH = 1280;
    private int mPhysicalWidth = DEFAULT_DISPLAY_WIDTH;
    public static final int DEFAULT_DISPLAY_HEIGHT = 720;
    private int mPhysicalHeight = DEFAULT_DISPLAY_HEIGHT;
    /**
     * All four native control sizes default to 0 in both orientations, so 0 is the unset value for
     * each of them.
     */
    private int mNativeControlsPortraitWidth = 0;
    private int mNativeControlsPortraitHeight = 0;
    private int mNativeControlsLandscapeWidth = 0;
    private int mNativeControlsLandscapeHeight = 0;
    private boolean mEnableNavigation = false;
    private boolean mHasPhysicalKeyboard = false;
    private boolean mEmbeddedClient = false;
    private boolean mUseSurfaceViewForGraphics = false;
    private String mFilesDir = "";
    private String mExternalFilesDir = "";
    private boolean mPinningEnabled = false;

    public String getDeviceType() { return mDeviceType; }
    public String getServerCursor() { return mServerCursor; }
    public boolean hasTouchscreen() { return mHasTouchscreen; }
    public boolean hasMicrophone() { return mHasMicrophone; }
    public boolean isLowLatencyAudioSupported() { return mLowLatencyAudioSupported; }
    public int getAudioOutputSampleRate() { return mAudioOutputSampleRate; }
    public int getAudioOutputPCMFramesPerBuffer() { return mAudioOutputPCMFramesPerBuffer; }
    public int getAudioBiasHWCodec() { return mAudioBiasHWCodec; }
    public int getAudioBiasSWCodec() { return mAudioBiasSWCodec; }
    public boolean isHWDecodeEnabled() { return mEnableHWDecode; }
    public int getNumFramesToPrimeDecoder() { return mNumFramesToPrimeDecoder; }
    public int getNumFramesToEvictDecoder() { return mNumFramesToEvictDecoder; }
    public int getMaxNumHWDecoders() { return mMaxNumHWDecoders; }
    public boolean isHWDecodeDebugEnabled() { return mEnableHWDecodeDebug; }
    public boolean isLocatorAvailable() { return mLocatorAvailable; }
    public boolean isLocatorEnabled() { return mLocatorEnabled; }
    public String getDeviceId() { return mDeviceId; }
    public int getAndroidApiVersion() { return mAndroidApiVersion; }
    public boolean isYUVBuddyTextureEnabled() { return mEnableYUVBuddyTexture; }
    public int getSoftwareFPS() { return mSoftwareFPS; }
    public int getHardwareFPS() { return mHardwareFPS; }
    public int getPhysicalWidth() { return mPhysicalWidth; }
    public int getPhysicalHeight() { return mPhysicalHeight; }
    public int getNativeControlsPortraitWidth() { return mNativeControlsPortraitWidth; }
    public int getNativeControlsPortraitHeight() { return mNativeControlsPortraitHeight; }
    public int getNativeControlsLandscapeWidth() { return mNativeControlsLandscapeWidth; }
    public int getNativeControlsLandscapeHeight() { return mNativeControlsLandscapeHeight; }
    public boolean isNavigationEnabled() { return mEnableNavigation; }
    public boolean hasPhysicalKeyboard() { return mHasPhysicalKeyboard; }
    public boolean isEmbeddedClient() { return mEmbeddedClient; }
    public boolean useSurfaceViewForGraphics() { return mUseSurfaceViewForGraphics; }
    public String getFilesDir() { return mFilesDir; }
    public String getExternalFilesDir() { return mExternalFilesDir; }
    public String getDeviceProfile() { return mDeviceProfile; }
    /**
     * Unlike the other boolean getters, this one uses a get prefix, so search for
     * getPinningEnabled when tracing where pinning is read.
     */
    public boolean getPinningEnabled() { return mPinningEnabled; }


    public void setDeviceType(String aDeviceType) { mDeviceType = aDeviceType; }
    public void setServerCursor(String aServerCursor) { mServerCursor = aServerCursor; }
    public void setHasTouchscreen(boolean aHasTouchscreen) { mHasTouchscreen = aHasTouchscreen; }
    public void setHasMicrophone(boolean aHasMicrophone) { mHasMicrophone = aHasMicrophone; }
    public void setLowLatencyAudioSupported(boolean aLowLatencyAudioSupported) { mLowLatencyAudioSupported = aLowLatencyAudioSupported; }
    /**
     * These do the same as setLowLatencyAudioSupported(true) and
     * setLowLatencyAudioSupported(false). The HW decode, HW decode debug and YUV buddy texture
     * pairs below follow the same pattern.
     */
    public void enableLowLatencyAudio() { mLowLatencyAudioSupported = true; }
    public void disableLowLatencyAudio() { mLowLatencyAudioSupported = false; }
    public void setAudioOutputSampleRate(int aSampleRate) { mAudioOutputSampleRate = aSampleRate; }
    public void setAudioOutputPCMFramesPerBuffer(int aPCMFramesPerBuffer) { mAudioOutputPCMFramesPerBuffer = aPCMFramesPerBuffer; }
    public void setAudioBiasHWCodec(int aAudioBiasHWCodec) { mAudioBiasHWCodec = aAudioBiasHWCodec; }
    public void setAudioBiasSWCodec(int aAudioBiasSWCodec) { mAudioBiasSWCodec = aAudioBiasSWCodec; }
    public void setEnableHWDecode(boolean aEnableHWDecode) { mEnableHWDecode = aEnableHWDecode; }
    public void enableHWDecode() { mEnableHWDecode = true; }
    public void disableHWDecode() { mEnableHWDecode = false; }
    public void setNumFramesToPrimeDecoder(int aNumFramesToPrimeDecoder) { mNumFramesToPrimeDecoder = aNumFramesToPrimeDecoder; }
    public void setNumFramesToEvictDecoder(int aNumFramesToEvictDecoder) { mNumFramesToEvictDecoder = aNumFramesToEvictDecoder; }
    public void setMaxNumHWDecoders(int aMaxNumHWDecoders) { mMaxNumHWDecoders = aMaxNumHWDecoders; }
    public void setEnableHWDecodeDebug(boolean aEnableHWDecodeDebug) { mEnableHWDecodeDebug = aEnableHWDecodeDebug; }
    public void enableHWDecodeDebug() { mEnableHWDecodeDebug = true; }
    public void disableHWDecodeDebug() { mEnableHWDecodeDebug = false; }
    public void setLocatorAvailable(boolean aLocatorAvailable) { mLocatorAvailable = aLocatorAvailable; }
    public void setLocatorEnabled(boolean aLocatorEnabled) { mLocatorEnabled = aLocatorEnabled; }
    public void setDeviceId(String aDeviceId) { mDeviceId = aDeviceId; }
    public void setAndroidApiVersion(int aAndroidApiVersion) { mAndroidApiVersion = aAndroidApiVersion; }
    public void setEnableYUVBuddyTexture(boolean aEnableYUVBuddyTexture) { mEnableYUVBuddyTexture = aEnableYUVBuddyTexture; }
    public void enableYUVBuddyTexture() { mEnableYUVBuddyTexture = true; }
    public void disableYUVBuddyTexture() { mEnableYUVBuddyTexture = false; }
    public void setSoftwareFPS(int aSoftwareFPS) { mSoftwareFPS = aSoftwareFPS; }
    public void setHardwareFPS(int aHardwareFPS) { mHardwareFPS = aHardwareFPS; }
    public void setPhysicalWidth(int aPhysicalWidth) { mPhysicalWidth = aPhysicalWidth; }
    public void setPhysicalHeight(int aPhysicalHeight) { mPhysicalHeight = aPhysicalHeight; }
    public void setNativeControlsPortraitWidth(int aNativeControlsPortraitWidth) { mNativeControlsPortraitWidth = aNativeControlsPortraitWidth; }
    public void setNativeControlsPortraitHeight(int aNativeControlsPortraitHeight) { mNativeControlsPortraitHeight = aNativeControlsPortraitHeight; }
    public void setNativeControlsLandscapeWidth(int aNativeControlsLandscapeWidth) { mNativeControlsLandscapeWidth = aNativeControlsLandscapeWidth; }
    public void setNativeControlsLandscapeHeight(int aNativeControlsLandscapeHeight) { mNativeControlsLandscapeHeight = aNativeControlsLandscapeHeight; }
    public void setEnableNavigation(boolean aEnableNavigation) { mEnableNavigation = aEnableNavigation; }
    public void setHasPhysicalKeyboard(boolean aHasPhysicalKeyboard) { mHasPhysicalKeyboard = aHasPhysicalKeyboard; }
    public void setEmbeddedClient(boolean aEmbeddedClient) { mEmbeddedClient = aEmbeddedClient; }
    public void setUseSurfaceViewForGraphics(boolean aUseSurfaceViewForGraphics) { mUseSurfaceViewForGraphics = aUseSurfaceViewForGraphics; }
    public void setFilesDir(String aFilesDir) { mFilesDir = aFilesDir; }
    public void setExternalFilesDir(String aExternalFilesDir) { mExternalFilesDir = aExternalFilesDir; }
    public void setDeviceProfile(String aDeviceProfile) { mDeviceProfile = aDeviceProfile; }
    public void setPinningEnabled(boolean aPinningEnabled) { mPinningEnabled = aPinningEnabled; }
}
