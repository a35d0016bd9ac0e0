/*
 * Stand-in for the Java face of the player's native streaming engine, which can't be had here.
 * It talks a small line protocol over TCP to the engine-server stand-in (stubs/test/java,
 * com.pelletor.player.EngineServer) at the host and port of the URL (the text before the first
 * "/"; without a port, the system property pelletor.engine.port, default 7469). Each line is
 * words separated by spaces; texts are URL-encoded and byte data is hex ("-" when empty).
 * Events reach the Listener on the looper of the thread that created the client, never from
 * inside connect() or disconnect(), with exactly one terminal event (connect failed or
 * disconnected) per connection. It renders nothing: surfaces are created and placed, not drawn.
 */
package com.pelletor.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.Surface;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QzClientAndroid implements QzClientInputListener, QzClientCompositorListener, QzClientCtlAppCmdIntf,
        QzClientCameraMgr.Listener {

    public interface Listener {
        void onDeviceConnected();
        void onDeviceConnectFailed(int error, String errorStr);
        void onDeviceDisconnected(int error, String errorStr);
        void onDeviceConnectedToApp(String appName, String appUrl);
        void onDeviceConnectFailedApp(String appName, String appUrl, int error, String errorStr);
        void onDisplayOrientation(int orientation);
        void onLaunchUrl(String url);
        void onLaunchPlayStore(String appPkgName);
        void onShowDesktop();
        void onBringAppToForeground();
        void onSendDeviceUrl(String url);
        void onReceiveRawDataMsg(int msgCode, byte[] data);
        void onUserDocOpenDialog(String oidReq, String oidApp, int docType);
        void onUserDocSaveDialog(String oidReq, String oidApp, String fileName, int docType);
        void onUserDocCopyToStart(String oidReq, String oidApp, int docType, String serverName, String clientName, boolean toClient, int flags, long totalSize);
        void onUserDocCopyToClientData(String oidReq, String oidApp, int flags, byte[] data);
        void onUserDocCopyToStatus(String oidReq, String oidApp, int flags, long bytesWritten);
        void onCopyBmp(String filePath);
        void onRequestPermissions(String[] permissions);
        void onRequestPermission(String manifestPermission);
        void onDismissMessageBox(int msgBoxId);
        void onShowMessageBox(int errorCode, int type, String caption, String msg, int msgBoxId);
        void onDismissWaitCursor();
        void onShowWaitCursor(int cursorType);
        void onRestartClient();
        void onSetScreenLock(boolean locked);
        boolean onExecuteConsoleCommand(String cmd, String cmdResult);
        void onRestartAPK();
        void onFinish();
        void onCompletelyExit(int exitCode);
        boolean onCreateIconActivity(String iconLabel, Bitmap iconBitmap, String url, boolean hide);
        void onShutdown(int error, String reason);
    }

    public static final String PORT_PROPERTY = "pelletor.engine.port";
    public static final int DEFAULT_PORT = 7469;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final String TAG = QzLog.DefaultTag + ".engine";

    /** The lines of the console command being run. */
    private static final StringBuilder sConsoleResponse = new StringBuilder();

    private final Context mContext;
    private final Listener mListener;
    private final Handler mHandler;
    private final List<QzClientGameController> mGameControllers = new ArrayList<>();
    private final Map<Integer, QzClientCtlApp> mClientCtlApps = new HashMap<>();
    private final Map<Integer, Surface> mCompositorSurfaces = new HashMap<>();
    private final Map<String, String> mDeviceProperties = new LinkedHashMap<>();
    private QzClientPreferences mPrefs = new QzClientPreferences();
    private QzClientCompositeSurface mDefaultSurface;
    private int mNextClientCtlAppId = 1;
    private int mFocusedClientCtlAppId = 0;

    private Connection mConnection;
    private boolean mConnecting;
    private boolean mConnected;
    private boolean mShutdownPending;
    private boolean mAddingIcon;
    private boolean mPaused;

    public QzClientAndroid(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device != null && (device.getSources() & (InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)) != 0) {
                mGameControllers.add(new QzClientGameController(id));
            }
        }
    }

    public static String nativeUrlLibraryLaunch() {
        return QzClientConstants.QZ_CLIENT_URL_LIBRARY_LAUNCH;
    }

    /** One line of the answer to the console command being run. */
    public static void nativeExecuteConsoleCommandResponse(String line) {
        synchronized (sConsoleResponse) {
            sConsoleResponse.append(line).append('\n');
        }
    }

    // ---------------------------------------------------------------- connection

    /**
     * Starts connecting to the URL's host; false when a connection is already up or starting.
     * The outcome comes later as onDeviceConnected or onDeviceConnectFailed.
     */
    public boolean connect(String url, int orientation, QzClientPreferences prefs, int width, int height,
                           int nativeCtlPortraitW, int nativeCtlPortraitH, int nativeCtlLandW, int nativeCtlLandH,
                           boolean embedded) {
        if (mConnection != null) {
            return false;
        }
        mPrefs = prefs;
        mPrefs.setPhysicalWidth(width);
        mPrefs.setPhysicalHeight(height);
        mPrefs.setNativeControlsPortraitWidth(nativeCtlPortraitW);
        mPrefs.setNativeControlsPortraitHeight(nativeCtlPortraitH);
        mPrefs.setNativeControlsLandscapeWidth(nativeCtlLandW);
        mPrefs.setNativeControlsLandscapeHeight(nativeCtlLandH);
        mPrefs.setEmbeddedClient(embedded);
        getDefaultSurface();
        mConnecting = true;
        mConnected = false;
        mShutdownPending = false;
        mConnection = new Connection(url == null ? "" : url.trim(), orientation);
        mConnection.start();
        return true;
    }

    /** False when there is no connection; otherwise onDeviceDisconnected follows. */
    public boolean disconnect(String reason) {
        if (mConnection == null || mShutdownPending) {
            return false;
        }
        mShutdownPending = true;
        mConnection.close("BYE " + enc(reason));
        return true;
    }

    public boolean isConnected() { return mConnected; }
    public boolean isConnecting() { return mConnecting; }
    public boolean IsShutdownPending() { return mShutdownPending; }
    public boolean isAddingIcon() { return mAddingIcon; }
    public void setAddingIcon(boolean addingIcon) { mAddingIcon = addingIcon; }

    /** Lifecycle, and the compositor's pause and resume: the server stops and restarts the stream. */
    @Override
    public void onPause() {
        if (!mPaused) {
            mPaused = true;
            send("PAUSE");
        }
    }

    @Override
    public void onResume() {
        if (mPaused) {
            mPaused = false;
            send("RESUME");
        }
    }

    public void SetDeviceProperty(int category, int property, int index, String value) {
        String key = category + " " + property + " " + index;
        mDeviceProperties.put(key, value);
        send("PROP " + key + " " + enc(value));
    }

    public void displayResized(int width, int height) {
        mPrefs.setPhysicalWidth(width);
        mPrefs.setPhysicalHeight(height);
        send("DISPLAY " + width + " " + height);
    }

    public boolean sendRawDataMsg(int msgCode, byte[] data) {
        return send("RAW " + msgCode + " " + hex(data));
    }

    public void nativeMessageBoxResponse(int errorCode, int response, int msgBoxId) {
        send("MSGBOXRESP " + errorCode + " " + response + " " + msgBoxId);
    }

    /**
     * Runs a console command of the client; its answer goes to onExecuteConsoleCommand.
     */
    public void nativeExecuteConsoleCommand(String cmd) {
        String result;
        synchronized (sConsoleResponse) {
            sConsoleResponse.setLength(0);
            if (cmd.trim().equals("dumpCodecs")) {
                QzClientUtils.dumpCodecs();
            } else {
                nativeExecuteConsoleCommandResponse("Unknown command: " + cmd);
            }
            result = sConsoleResponse.toString();
        }
        mHandler.post(() -> mListener.onExecuteConsoleCommand(cmd, result));
    }

    /** Asks the connected manager to start an app; onDeviceConnectedToApp or -FailedApp follows. */
    public boolean sendStartClientCtlApp(String url, int zOrder, boolean visible) {
        return send("STARTAPP " + enc(url) + " " + zOrder + " " + visible);
    }

    // ---------------------------------------------------------------- surfaces and input

    public FrameLayout getDefaultSurface() {
        if (mDefaultSurface == null) {
            mDefaultSurface = new QzClientCompositeSurface(mContext, 0, this, null, this, mGameControllers, mPrefs, true);
            mDefaultSurface.displayInit();
        }
        return mDefaultSurface;
    }

    public void pauseSurface() {
        getDefaultSurface();
        mDefaultSurface.pauseSurface();
        for (QzClientCtlApp app : mClientCtlApps.values()) app.pauseSurface();
    }

    public void resumeSurface(boolean cancelSurfaceDue2PwrUp) {
        getDefaultSurface();
        mDefaultSurface.resumeSurface(cancelSurfaceDue2PwrUp);
        for (QzClientCtlApp app : mClientCtlApps.values()) app.resumeSurface(cancelSurfaceDue2PwrUp);
    }

    public void clearFocus() {
        getDefaultSurface();
        mDefaultSurface.clearFocusFromSurface();
        send("CLEARFOCUS");
    }

    /** Sends input to the app that has the focus: a client-control app, or else the main one. */
    private void input(String event) {
        send("INPUT " + mFocusedClientCtlAppId + " " + event);
    }

    @Override public void notifyMotionUp(int x, int y, int toolType, int buttonState) { input("UP " + x + " " + y + " " + toolType + " " + buttonState); }
    @Override public void notifyMotionDown(int x, int y, int toolType, int buttonState) { input("DOWN " + x + " " + y + " " + toolType + " " + buttonState); }
    @Override public void notifyMotionMove(int x, int y, int relativeX, int relativeY, int toolType, int buttonState) { input("MOVE " + x + " " + y + " " + relativeX + " " + relativeY + " " + toolType + " " + buttonState); }
    @Override public void notifyMotionScroll(int x, int y, int direction) { input("SCROLL " + x + " " + y + " " + direction); }
    @Override public void notifyTouch(int touchType, int flags, int pointerIndex, int touchOp, int x, int y, double pressure) { input("TOUCH " + touchType + " " + flags + " " + pointerIndex + " " + touchOp + " " + x + " " + y + " " + pressure); }
    @Override public void notifyKeyUp(int keyCode, int metaState) { input("KEYUP " + keyCode + " " + metaState); }
    @Override public void notifyKeyDown(int keyCode, int metaState) { input("KEYDOWN " + keyCode + " " + metaState); }
    @Override public void notifyBackButton() { input("BACK"); }
    @Override public void notifyBackPreIme() { input("BACKPREIME"); }

    @Override
    public void notifyJoystickButton(int eventSource, long timeStamp, boolean mouseMode) {
        for (QzClientGameController controller : mGameControllers) {
            input("JOYBUTTON " + controller.getDeviceId() + " " + controller.getButtonState() + " " + timeStamp + " " + mouseMode);
        }
    }

    @Override
    public void notifyJoystickMotion(int clientCtlAppId, long qzWhen, int pxButtonState) {
        for (QzClientGameController controller : mGameControllers) {
            input("JOYMOTION " + controller.getDeviceId() + " " + qzWhen + " " + pxButtonState + " " + controller.getAxisValuesString());
        }
    }

    @Override public void onCompositorGLSurfaceCreated(int compId, Surface surf) { mCompositorSurfaces.put(compId, surf); }
    @Override public void onCompositorGLSurfaceChanged(int compId, int width, int height) { send("SURFACESIZE " + compId + " " + width + " " + height); }
    @Override public void onCompositorGLSurfaceDestroyed(int compId) { mCompositorSurfaces.remove(compId); }

    // ---------------------------------------------------------------- client-control apps

    /** Starts an app in its own surface; its id, or 0 when there is no connection. */
    public int startClientCtlApp(String url, int videoWidth, int videoHeight, int windowWidth, int windowHeight,
                                 int xOffset, int yOffset, long zOrder, float xScale, float yScale,
                                 boolean enableHWDecode, QzClientCtlAppListener listener) {
        if (!mConnected) {
            return 0;
        }
        int id = mNextClientCtlAppId++;
        QzClientCtlApp app = new QzClientCtlApp(mContext, id, url, videoWidth, videoHeight, windowWidth, windowHeight,
                xOffset, yOffset, zOrder, xScale, yScale, enableHWDecode, listener, this, this, this,
                mGameControllers, mPrefs);
        app.mCompositeSurface.displayInit();
        mClientCtlApps.put(id, app);
        app.start();
        return id;
    }

    public boolean stopClientCtlApp(int id) {
        QzClientCtlApp app = mClientCtlApps.get(id);
        return app != null && app.stop();
    }

    public FrameLayout getClientCtlAppSurface(int id) {
        QzClientCtlApp app = mClientCtlApps.get(id);
        return app == null ? null : app.getSurface();
    }

    public boolean updateClientCtlAppWindowScale(int id, float scaleX, float scaleY) {
        QzClientCtlApp app = mClientCtlApps.get(id);
        if (app == null) {
            return false;
        }
        app.updateWindowScale(scaleX, scaleY);
        return app.updateWindow(app.mWindowWidth, app.mWindowHeight, app.mWindowXOffset, app.mWindowYOffset,
                app.mWindowZOrder, scaleX, scaleY);
    }

    public boolean hideClientCtlApp(int id) {
        QzClientCtlApp app = mClientCtlApps.get(id);
        return app != null && app.hide();
    }

    public boolean unhideClientCtlApp(int id) {
        QzClientCtlApp app = mClientCtlApps.get(id);
        return app != null && app.unhide();
    }

    public boolean setFocusClientCtlApp(int id) {
        QzClientCtlApp app = mClientCtlApps.get(id);
        if (app == null) {
            return false;
        }
        app.setFocus();
        return true;
    }

    public boolean removeFocusClientCtlApp(int id) {
        QzClientCtlApp app = mClientCtlApps.get(id);
        if (app == null) {
            return false;
        }
        app.removeFocus();
        if (mFocusedClientCtlAppId == id) {
            mFocusedClientCtlAppId = 0;
        }
        return true;
    }

    @Override
    public void clientCtlStartAppCmd(int id, String url, int videoWidth, int videoHeight, int windowWidth, int windowHeight,
                                     int xOffset, int yOffset, long zOrder, boolean enableHWDecode) {
        send("CTLSTART " + id + " " + enc(url) + " " + videoWidth + " " + videoHeight + " " + windowWidth + " "
                + windowHeight + " " + xOffset + " " + yOffset + " " + zOrder + " " + enableHWDecode);
    }

    @Override
    public void clientCtlStopAppCmd(int id) { send("CTLSTOP " + id); }

    @Override
    public void clientCtlUpdateAppWindowCmd(int id, int windowWidth, int windowHeight, int xOffset, int yOffset, long zOrder) {
        // The engine scales the app's window by the scale the app holds.
        QzClientCtlApp app = mClientCtlApps.get(id);
        send("CTLWINDOW " + id + " " + windowWidth + " " + windowHeight + " " + xOffset + " " + yOffset + " " + zOrder
                + (app != null ? " " + app.mScaleX + " " + app.mScaleY : ""));
    }

    @Override
    public void clientCtlSetAppFocusCmd(int id) {
        mFocusedClientCtlAppId = id;
        send("CTLFOCUS " + id);
    }

    // ---------------------------------------------------------------- cameras and DRM, driven by the server

    /** The engine's DRM plug-ins by id; the native side keeps them process-wide. */
    private static final Map<Long, QzClientAndroid> sDrmOwners = new ConcurrentHashMap<>();
    private final Map<Long, QzClientDRM> mDrmPlugins = new HashMap<>();
    private QzClientCameraMgrV2 mCameraMgr;
    private final Map<Integer, QzClientSurfTexture> mPreviewTextures = new HashMap<>();
    private int mNextTextureName = 1;

    /**
     * Camera and DRM calls of the server, run on the connection's thread as the engine runs them on
     * its own: the camera manager's callbacks wait there for the main looper.
     *   CAMLIST                              -> CAMERA id idString face orientation videoFormats previewFormats..., CAMERAS count
     *   CAMOPEN|CAMCLOSE|CAMSTOPPREVIEW|CAMSTOPCAPTURE id, CAMPREVIEW id w h,
     *   CAMCAPTURE id mime w h iFrameIntervalSec bps fps -> CAMRESULT op id true|false
     *   DRM pluginId method sessionId arg0 arg1 arg2 arg3 arg6 arg7 arg8 arg9 (byte data in hex)
     *                                        -> DRMRESULT pluginId method handled int1..int4 b1..b4
     * The camera natives report CAMEVENT and CAMDATA lines (cameraEvent).
     */
    private void onEngineCall(String line) {
        String[] f = line.split(" ", -1);
        if (f[0].equals("DRM")) {
            long pluginId = Long.parseLong(f[1]);
            QzClientDRM drm = mDrmPlugins.get(pluginId);
            if (drm == null) {
                drm = new QzClientDRM();
                drm.m_pluginId = pluginId;
                mDrmPlugins.put(pluginId, drm);
                sDrmOwners.put(pluginId, this);
            }
            boolean handled = drm.processInfo(dec(f[2]), unhex(f[3]), unhex(f[4]), unhex(f[5]), unhex(f[6]), unhex(f[7]),
                    Integer.parseInt(f[8]), Integer.parseInt(f[9]), Integer.parseInt(f[10]), Integer.parseInt(f[11]));
            send("DRMRESULT " + pluginId + " " + f[2] + " " + handled + " " + drm.m_int1 + " " + drm.m_int2 + " "
                    + drm.m_int3 + " " + drm.m_int4 + " " + hex(drm.m_b1) + " " + hex(drm.m_b2) + " " + hex(drm.m_b3)
                    + " " + hex(drm.m_b4));
            return;
        }
        if (f[0].equals("CAMLIST")) {
            if (mCameraMgr == null) {
                mCameraMgr = new QzClientCameraMgrV2(mContext, this);
                mCameraMgr.init();
            }
            QzClientCamera[] cameras = mCameraMgr.callbackGetCameraList();
            int count = cameras == null ? 0 : cameras.length;
            for (int i = 0; i < count; i++) {
                QzClientCamera c = cameras[i];
                send("CAMERA " + c.getId() + " " + enc(c.getIdString()) + " " + enc(c.mFace) + " " + c.mOrientation
                        + " " + enc(c.mVideoFormats) + " " + enc(c.mPreviewFormats));
            }
            send("CAMERAS " + count);
            return;
        }
        int id = Integer.parseInt(f[1]);
        boolean result = false;
        if (mCameraMgr != null) {
            switch (f[0]) {
                case "CAMOPEN": result = mCameraMgr.callbackOpenCamera(id); break;
                case "CAMCLOSE": result = mCameraMgr.callbackCloseCamera(id); break;
                case "CAMPREVIEW": {
                    QzClientSurfTexture texture = mPreviewTextures.get(id);
                    if (texture == null) {
                        texture = new QzClientSurfTexture(mNextTextureName++);
                        mPreviewTextures.put(id, texture);
                    }
                    result = mCameraMgr.callbackStartPreview(id, texture, Integer.parseInt(f[2]), Integer.parseInt(f[3]));
                    break;
                }
                case "CAMSTOPPREVIEW": result = mCameraMgr.callbackStopPreview(id); break;
                case "CAMCAPTURE":
                    result = mCameraMgr.callbackStartCapture(id, dec(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]),
                            Integer.parseInt(f[5]), Integer.parseInt(f[6]), Float.parseFloat(f[7]), null);
                    break;
                case "CAMSTOPCAPTURE": result = mCameraMgr.callbackStopCapture(id); break;
                default: QzLog.Log.w("QzClientAndroid: unknown camera call: " + line);
            }
        }
        send("CAMRESULT " + f[0].substring(3) + " " + id + " " + result);
    }

    /** What the camera natives report to the engine: OPENED, OPENFAILED, CLOSED, ERROR, ADDED, REMOVED. */
    void cameraEvent(String event, int cameraId, String text) {
        send("CAMEVENT " + event + " " + cameraId + " " + enc(text));
    }

    /** An encoded camera buffer taken by the engine. */
    void cameraData(int cameraId, int bufIndex, int size, long ptsUs, int flags) {
        send("CAMDATA " + cameraId + " " + bufIndex + " " + size + " " + ptsUs + " " + flags);
    }

    /** A media-DRM event of a plug-in, passed to the server of the client that created it. */
    static void drmEvent(long pluginId, byte[] sessionId, int event, int extra, byte[] data) {
        QzClientAndroid owner = sDrmOwners.get(pluginId);
        if (owner != null) {
            owner.send("DRMEVENT " + pluginId + " " + hex(sessionId) + " " + event + " " + extra + " " + hex(data));
        }
    }

    @Override
    public void onCameraAdded(QzClientCamera camera) {
        cameraEvent("ADDED", camera.getId(), "");
    }

    @Override
    public void onCameraRemoved(int id) {
        cameraEvent("REMOVED", id, "");
    }

    // ---------------------------------------------------------------- events from the server

    private QzClientCompositeSurface surfaceOf(int appId) {
        QzClientCtlApp app = mClientCtlApps.get(appId);
        return app != null ? app.mCompositeSurface : (QzClientCompositeSurface) getDefaultSurface();
    }

    private static QzPixelSurfProp prop(String[] f, int at) {
        return new QzPixelSurfProp(Integer.parseInt(f[at]), Integer.parseInt(f[at + 1]), Integer.parseInt(f[at + 2]),
                Integer.parseInt(f[at + 3]), dec(f[at + 4]), Integer.parseInt(f[at + 5]));
    }

    /** Runs on the listener's looper, for the connection that sent it. */
    private void onServerLine(Connection connection, String line) {
        if (connection != mConnection) {
            return;
        }
        String[] f = line.split(" ", -1);
        switch (f[0]) {
            case "CONNECTED":
                mConnecting = false;
                mConnected = true;
                for (Map.Entry<String, String> p : mDeviceProperties.entrySet()) {
                    send("PROP " + p.getKey() + " " + enc(p.getValue()));
                }
                mListener.onDeviceConnected();
                break;
            case "APP": mListener.onDeviceConnectedToApp(dec(f[1]), dec(f[2])); break;
            case "APPFAILED": mListener.onDeviceConnectFailedApp(dec(f[2]), dec(f[3]), Integer.parseInt(f[1]), dec(f[4])); break;
            case "RAW": mListener.onReceiveRawDataMsg(Integer.parseInt(f[1]), unhex(f[2])); break;
            case "MSGBOX": mListener.onShowMessageBox(Integer.parseInt(f[1]), Integer.parseInt(f[2]), dec(f[4]), dec(f[5]), Integer.parseInt(f[3])); break;
            case "DISMISSMSGBOX": mListener.onDismissMessageBox(Integer.parseInt(f[1])); break;
            case "WAITCURSOR": mListener.onShowWaitCursor(Integer.parseInt(f[1])); break;
            case "DISMISSWAITCURSOR": mListener.onDismissWaitCursor(); break;
            case "ORIENTATION": mListener.onDisplayOrientation(Integer.parseInt(f[1])); break;
            case "LAUNCHURL": mListener.onLaunchUrl(dec(f[1])); break;
            case "SHOWDESKTOP": mListener.onShowDesktop(); break;
            case "FOREGROUND": mListener.onBringAppToForeground(); break;
            case "PERMISSION": mListener.onRequestPermission(dec(f[1])); break;
            case "ICON":
                mAddingIcon = true;
                mListener.onCreateIconActivity(dec(f[1]), null, dec(f[2]), false);
                break;
            case "SHUTDOWN": mListener.onShutdown(Integer.parseInt(f[1]), dec(f[2])); break;
            case "CTLSTARTED": { QzClientCtlApp app = mClientCtlApps.get(Integer.parseInt(f[1])); if (app != null) app.eventClientCtlAppStarted(); break; }
            case "CTLFAILED": {
                QzClientCtlApp app = mClientCtlApps.remove(Integer.parseInt(f[1]));
                if (app != null) app.eventClientCtlAppFailed(Integer.parseInt(f[2]), dec(f[3]));
                break;
            }
            case "CTLSTOPPED": {
                QzClientCtlApp app = mClientCtlApps.remove(Integer.parseInt(f[1]));
                if (app != null) {
                    app.mCompositeSurface.deallocateAllSurfaces();
                    app.mCompositeSurface.shutdown();
                    app.eventClientCtlAppStopped();
                }
                break;
            }
            case "SURFALLOC": {
                int appId = Integer.parseInt(f[1]);
                int surfId = Integer.parseInt(f[2]);
                byte[] oid = new byte[QzClientConstants.OID_SIZE];
                oid[0] = (byte) surfId;
                QzClientCtlApp app = mClientCtlApps.get(appId);
                if (app != null) {
                    app.allocateSurface(QzClientCompositeSurface.SURF_TYPE_SURFACE_VIEW, surfId, oid, new byte[QzClientConstants.OID_SIZE], prop(f, 3));
                } else {
                    surfaceOf(appId).allocateSurface(QzClientCompositeSurface.SURF_TYPE_SURFACE_VIEW, surfId, oid, new byte[QzClientConstants.OID_SIZE], prop(f, 3));
                }
                break;
            }
            case "SURFUPDATE": {
                QzClientCtlApp app = mClientCtlApps.get(Integer.parseInt(f[1]));
                if (app != null) app.windowUpdated(Integer.parseInt(f[2]), prop(f, 3));
                else surfaceOf(0).windowUpdated(Integer.parseInt(f[2]), prop(f, 3));
                break;
            }
            case "SURFFREE": surfaceOf(Integer.parseInt(f[1])).deallocateSurface(Integer.parseInt(f[2])); break;
            default: QzLog.Log.w("QzClientAndroid: unknown line from server: " + line);
        }
    }

    /** The one terminal event of a connection. */
    private void onConnectionEnded(Connection connection, int error, String errorStr) {
        if (connection != mConnection) {
            return;
        }
        boolean wasConnected = mConnected;
        mConnection = null;
        mConnecting = false;
        mConnected = false;
        boolean byClient = mShutdownPending;
        mShutdownPending = false;
        mFocusedClientCtlAppId = 0;
        if (mDefaultSurface != null) {
            mDefaultSurface.deallocateAllSurfaces();
        }
        if (mCameraMgr != null) {
            mCameraMgr.shutdown();
            mCameraMgr = null;
        }
        if (wasConnected || byClient) {
            mListener.onDeviceDisconnected(error, errorStr);
        } else {
            mListener.onDeviceConnectFailed(error, errorStr);
        }
    }

    private boolean send(String line) {
        Connection connection = mConnection;
        return connection != null && connection.send(line);
    }

    /** One TCP connection to the engine server, read on its own thread. */
    private class Connection extends Thread {
        private final String mUrl;
        private final int mOrientation;
        private final Socket mSocket = new Socket();
        private PrintWriter mOut;
        private final List<String> mQueued = new ArrayList<>();
        volatile int mServerError = -1;
        volatile String mServerReason;
        private volatile boolean mClosedByClient;

        Connection(String url, int orientation) {
            super("QzClientAndroid");
            setDaemon(true);
            mUrl = url;
            mOrientation = orientation;
        }

        synchronized boolean send(String line) {
            if (mOut == null) {
                if (mClosedByClient) {
                    return false;
                }
                mQueued.add(line);
                return true;
            }
            mOut.print(line + "\n");
            mOut.flush();
            return !mOut.checkError();
        }

        synchronized void close(String lastLine) {
            // Marked first: the server may close as soon as it reads the last line.
            mClosedByClient = true;
            if (mOut != null) {
                send(lastLine);
            }
            try {
                mSocket.close();
            } catch (IOException e) {
                QzLog.Log.w("QzClientAndroid close: " + e);
            }
        }

        @Override
        public void run() {
            int error;
            String errorStr;
            try {
                String address = mUrl.split("[ /]", 2)[0];
                if (mUrl.isEmpty() || address.isEmpty()) {
                    throw new IllegalArgumentException("Invalid URL: \"" + mUrl + "\"");
                }
                int colon = address.lastIndexOf(':');
                String host = colon < 0 ? address : address.substring(0, colon);
                int port = colon < 0 ? Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT) : Integer.parseInt(address.substring(colon + 1));
                mSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                synchronized (this) {
                    mOut = new PrintWriter(mSocket.getOutputStream(), false, StandardCharsets.UTF_8);
                    send("HELLO " + enc(mUrl) + " " + mOrientation + " " + mPrefs.getPhysicalWidth() + " "
                            + mPrefs.getPhysicalHeight() + " " + enc(mPrefs.getDeviceType()) + " " + enc(mPrefs.getDeviceId()));
                    for (String line : mQueued) {
                        send(line);
                    }
                    mQueued.clear();
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("BYE ")) {
                        // The server's reason for ending the session, reported with the disconnect.
                        String[] f = line.split(" ", -1);
                        mServerError = Integer.parseInt(f[1]);
                        mServerReason = f.length > 2 ? dec(f[2]) : "";
                        continue;
                    }
                    if (line.startsWith("CAM") || line.startsWith("DRM ")) {
                        onEngineCall(line);
                        continue;
                    }
                    final String received = line;
                    mHandler.post(() -> onServerLine(this, received));
                }
                error = QzClientConstants.QZ_ERROR_DEVICE_DISCONNECTED;
                errorStr = "Device disconnected";
            } catch (IllegalArgumentException e) {
                error = QzClientConstants.QZ_ERROR_INVALID_URL;
                errorStr = e.getMessage();
            } catch (UnknownHostException e) {
                error = QzClientConstants.QZ_ERROR_TRANSPORT_UNKNOWN_SERVER;
                errorStr = "Unknown server " + e.getMessage();
            } catch (ConnectException e) {
                error = QzClientConstants.QZ_ERROR_NETWORK_CONNECT_REFUSED;
                errorStr = "Network connect refused";
            } catch (SocketTimeoutException e) {
                error = QzClientConstants.QZ_ERROR_NETWORK_CONNECT_TIMEOUT;
                errorStr = "Network connect timeout";
            } catch (IOException e) {
                error = QzClientConstants.QZ_ERROR_SOCKET_ERROR;
                errorStr = "Socket error " + e.getMessage();
            }
            try {
                mSocket.close();
            } catch (IOException e) {
                QzLog.Log.w("QzClientAndroid close: " + e);
            }
            final int endError;
            final String endText;
            if (mServerError >= 0) {
                endError = mServerError;
                endText = mServerReason;
            } else if (mClosedByClient) {
                endError = QzClientConstants.QZ_ERROR_NONE;
                endText = "Disconnected";
            } else {
                endError = error;
                endText = errorStr;
            }
            mHandler.post(() -> onConnectionEnded(this, endError, endText));
        }
    }

    // ---------------------------------------------------------------- encoding

    static String enc(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }

    static String dec(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    static String hex(byte[] data) {
        if (data == null || data.length == 0) {
            return "-";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static byte[] unhex(String text) {
        if (text.equals("-")) {
            return new byte[0];
        }
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
