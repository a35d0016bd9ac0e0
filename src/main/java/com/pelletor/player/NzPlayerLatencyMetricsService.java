/*
 * Runs one latency-test session against a streaming server through QzClientAndroid and reports the
 * result to an NzPlayerLatencyMetricsCallback. serviceHandleIntent stores the server URL, builds
 * the client, syncs settings between the "pelletor.server" preferences file and a
 * QzClientPreferences object, and connects. The client then calls back into the listener methods
 * here. A raw message with code 2 marks the test complete and is acknowledged. Any disconnect is
 * routed to disconnectComplete, which picks onSuccess or onFailure from the shared mErrorCode and
 * mLatencyTestComplete state. serviceDestroy must come after serviceHandleIntent, since the
 * disconnect path dereferences the client that _onCreate creates.
 */
package com.pelletor.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.pelletor.playerlib.R;

import java.util.Arrays;

/**
 * The instance is itself the listener handed to QzClientAndroid in _onCreate, so every status
 * callback below lands on this object and reads or writes the same error fields.
 */
public class NzPlayerLatencyMetricsService implements QzClientAndroid.Listener
{

    /**
     * Keys in the "pelletor.server" preferences file; both locator flags are read in _onCreate
     * with a default of true, so an empty file leaves both locators disabled.
     */
    public static final String PrefDisableLocator = "DisableLocator", PrefDisableFusedLocator = "DisableFusedLocator";
    public static final String PrefDeviceId = "DeviceId";
    public static final String PrefDeviceType = "DeviceType";
    public static final String PrefEnableNavigation = "Navigation";
    public static final String PrefEnableHWDecode = "HWDecode";
    /**
     * Read in initiateConnection with defaults of 3 frames to prime and 0 to evict when nothing
     * has been stored.
     */
    public static final String PrefNumFramesToPrimeDecoder = "NumFramesToPrimeDecoder";
    public static final String PrefNumFramesToEvictDecoder = "NumFramesToEvictDecoder";
    public static final String PrefSoftwareFPS = "SoftwareFPS";
    public static final String PrefHardwareFPS = "HardwareFPS";
    /**
     * Stored as a string rather than a boolean; _onCreate reads it with the string default
     * "false".
     */
    public static final String PrefServerCursor = "ServerCursor";
    /**
     * Written by storeNativeControlDimensions in _onCreate and read back in initiateConnection
     * only when navigation is enabled.
     */
    public static final String PrefNativeControlsPortraitWidth = "NativeControlsPortraitWidth";
    public static final String PrefNativeControlsPortraitHeight = "NativeControlsPortraitHeight";
    public static final String PrefNativeControlsLandscapeWidth = "NativeControlsLandscapeWidth";
    public static final String PrefNativeControlsLandscapeHeight = "NativeControlsLandscapeHeight";

    public static final String sLauncherDeviceProfile = "";

    /**
     * Opened with mode 0 (private to the app) in the constructor; all settings and the device id
     * persist here between runs.
     */
    public static final String PrefFileName = "pelletor.server";
    private static final String TAG = "NzPlayerLatencyMetrics";
    private QzClientAndroid m_client = null;
    private String m_sServerAddress = "";
    private QzClientPreferences m_prefs = new QzClientPreferences();
    /**
     * This category/property pair is sent together with the string from getNetworkType, both
     * before connecting and again in onDeviceConnected.
     */
    public static final int DevicePropertyCategoryNetwork = 0x0010;
    public static final int DevicePropertyNetworkType = 0;
    private boolean mFirstResumeAfterCreate = true;
    private Context mContext = null;
    private NzPlayerLatencyMetricsCallback mCallback = null;
    /**
     * -1 means no error has been recorded; disconnectComplete treats that value as success, and
     * onDeviceDisconnected only fills it while it still holds -1.
     */
    private int mErrorCode = -1;
    private String mErrorReason = null;
    /**
     * Once true, disconnectComplete reports success even if an error code was recorded afterwards.
     */
    private boolean mLatencyTestComplete = false;

    /**
     * Message codes for the raw-data exchange: the server sends EXP_SUCCESS_CODE and this side
     * answers with EXP_SUCCESS_ACK.
     */
    private static final int EXP_SUCCESS_ACK = 1;
    private static final int EXP_SUCCESS_CODE = 2;
    /**
     * Recorded by serviceDestroy when no result exists yet, so an interrupted run reports failure
     * instead of the -1 success default.
     */
    private static final int BG_WORKER_KILL_CODE = -2;

    /**
     * One editor shared by all setters; each setter calls commit, which writes synchronously
     * before returning.
     */
    private SharedPreferences mServerPrefs = null;
    private SharedPreferences.Editor mServerEdit = null;

    /**
     * Volatile because stopKeyEvents writes it on the caller's thread while the key-sending thread
     * reads it in its loop condition.
     */
    private volatile boolean stopKeyEvents = false;


    /**
     * Keeps the application context rather than the given one, so the service does not hold on to
     * an Activity; no connection starts until serviceHandleIntent.
     */
    public NzPlayerLatencyMetricsService(Context context, NzPlayerLatencyMetricsCallback callback)
    {
        mContext = context.getApplicationContext();
        mCallback = callback;
        mServerPrefs = mContext.getSharedPreferences(NzPlayerLatencyMetricsService.PrefFileName, 0);
        mServerEdit = mServerPrefs.edit();
    }

    /**
     * The URL must be stored before _onCreate, which reads it to decide whether to connect;
     * _onResume then forwards a resume only if the client is already connected.
     */
    public void serviceHandleIntent(String url) {

        QzLog.Log.i("NzPlayerLatencyMetricsserviceHandleIntent()");
        m_sServerAddress = url;
        _onCreate();
        _onResume();
    }

    /**
     * Ends the session from outside; a result reported before this call is left as it is.
     */
    public void serviceDestroy()
    {
        QzLog.Log.i("NzPlayerLatencyMetricsserviceDestroy()");

        // Because onDeviceDisconnected overwrites only a -1 code, the -2 set here survives the
        // disconnect that _onDestroy triggers and yields onFailure(-2, "Background worker has been
        // killed").
        if (mErrorCode == -1)
        {
            // No result has been reported yet: the worker was stopped before the
            // test finished, so report it as a failure.
            QzLog.Log.i("NzPlayerLatencyMetricsserviceDestroy called means timeout or video playback. Report as failure");

            mErrorCode = BG_WORKER_KILL_CODE;
            mErrorReason = "Background worker has been killed";
        }
        // Pause is forwarded before the disconnect so the client is told of the pause while it may
        // still be connected.
        _onPause();
        _onDestroy();
    }

    /**
     * Copies persisted settings into m_prefs, writes device type, navigation, id and
     * native-control sizes back to the file, and connects last so initiateConnection reads the
     * values just written.
     */
    private void _onCreate()
    {
        QzLog.Log.i("NzPlayerLatencyMetrics _onCreate()");
        // Create the client for this connection
        m_client = new QzClientAndroid(mContext, this);

        // The client already exists at this point, so a later _onResume or serviceDestroy still
        // has a client to work with even though no connect is attempted.
        if (m_sServerAddress == null || m_sServerAddress.isEmpty()) {
            QzLog.Log.e("NzPlayerLatencyMetricsm_sServerAddress is empty");
            return;
        }

        m_prefs.setDeviceProfile(sLauncherDeviceProfile);
        QzLog.Log.i("NzPlayerLatencyMetrics onCreate Connecting to server: " + m_sServerAddress);
        // With an empty preferences file these lines give server cursor "false", 30 software fps
        // and 60 hardware fps.
        m_prefs.setServerCursor(mServerPrefs.getString(PrefServerCursor, "false"));
        m_prefs.setSoftwareFPS(mServerPrefs.getInt(PrefSoftwareFPS, 30));
        m_prefs.setHardwareFPS(mServerPrefs.getInt(PrefHardwareFPS, 60));
        m_prefs.setLocatorDisabled(mServerPrefs.getBoolean(PrefDisableLocator, true));
        m_prefs.setFusedLocatorDisabled(mServerPrefs.getBoolean(PrefDisableFusedLocator, true));

        QzLog.Log.i("NzPlayerLatencyMetrics onCreate Running on board: " + Build.BOARD);

        if ((m_sServerAddress != null) && (!m_sServerAddress.isEmpty())) {
            QzLog.Log.i("NzPlayerLatencyMetrics onCreate post nz launch change=" + m_sServerAddress);
            QzLog.Log.i("NzPlayerLatencyMetrics onCreate Launch intent Setting profile=\"\"");
        }

        if (m_client != null) {
            // Reports the current network label before connecting; onDeviceConnected sends a fresh
            // reading once the connection is up.
            m_client.SetDeviceProperty(DevicePropertyCategoryNetwork, DevicePropertyNetworkType, 0, getNetworkType());
        }

        // Writing the TV type and navigation off here means initiateConnection reads these values
        // back, not its "phone" default.
        setDeviceType(mContext.getResources().getString(R.string.device_type_tv));
        setNavigation(false);
        setDeviceId();

        // Storing native controls dimensions for every orientation
        Point portraitPhyScreenSize = new Point(1920, 1080);
        Point landscapePhyScreenSize = new Point(1920, 1080);
        Rect portraitDisplayArea = new Rect(0, 0, 1920, 1080);
        Rect landscapeDisplayArea = new Rect(0, 0, 1920, 1080);

        storeNativeControlDimensions(PrefNativeControlsLandscapeWidth, PrefNativeControlsLandscapeHeight, landscapePhyScreenSize, landscapeDisplayArea);
        storeNativeControlDimensions(PrefNativeControlsPortraitWidth, PrefNativeControlsPortraitHeight, portraitPhyScreenSize, portraitDisplayArea);

        // Must stay last: it reads back device id, type and navigation from the preferences
        // written just above.
        initiateConnection();
    }

    /**
     * Called once from serviceHandleIntent and again from onDeviceConnectedToApp; the resume is
     * forwarded only when the client reports a connection, and nothing is done while a shutdown is
     * pending.
     */
    private void _onResume()
    {
        QzLog.Log.i("NzPlayerLatencyMetrics _onResume()");
        boolean bShutDownPending = false;
        if (m_client != null)
            bShutDownPending = m_client.IsShutdownPending();
        QzLog.Log.w("NzPlayerLatencyMetrics onResume Client:" + m_client + " FirstResume:" + mFirstResumeAfterCreate + " bShutDownPending=" + bShutDownPending);

        if (bShutDownPending) {
            QzLog.Log.i("NzPlayerLatencyMetrics_onResume(): completelyExit returnCode=" + Activity.RESULT_CANCELED);
            return;
        }

        if (m_client.isConnected())
            m_client.onResume();
        // Cleared after the first resume; initiateConnection sets it back to true for each new
        // connection.
        if (mFirstResumeAfterCreate) {
            mFirstResumeAfterCreate = false;
        }

    }

    /**
     * The pause is only forwarded to a connected client; with no client or no connection this does
     * nothing.
     */
    private void _onPause()
    {
        QzLog.Log.i("NzPlayerLatencyMetrics _onPause()");

        if (m_client != null && m_client.isConnected())
            m_client.onPause();

    }

    /**
     * The reason string "_onDestroy" is passed to the client's disconnect and appears in its
     * disconnect logging.
     */
    protected void _onDestroy()
    {
        QzLog.Log.i("NzPlayerLatencyMetrics _onDestroy()");

        if (m_client != null) {
            initiateDisconnect("_onDestroy");
        }
    }

    /**
     * Loads the connection settings from preferences into m_prefs, measures the default display,
     * and passes the measurements with the URL to the client's connect.
     */
    private void initiateConnection() {

        QzLog.Log.i("NzPlayerLatencyMetrics initiateConnectioninitiate Connection");
        // The default passed is the current m_prefs value, so when the key is missing m_prefs
        // keeps its own navigation setting.
        QzLog.Log.i("NzPlayerLatencyMetrics initiateConnection enablnavigation =" + mServerPrefs.getBoolean(PrefEnableNavigation, m_prefs.isNavigationEnabled()));
        m_prefs.setDeviceId(mServerPrefs.getString(NzPlayerLatencyMetricsService.PrefDeviceId, ""));
        m_prefs.setDeviceType(mServerPrefs.getString(PrefDeviceType, "phone"));
        m_prefs.setEnableNavigation(mServerPrefs.getBoolean(PrefEnableNavigation, m_prefs.isNavigationEnabled()));
        m_prefs.setEnableHWDecode(mServerPrefs.getBoolean(PrefEnableHWDecode, true));
        m_prefs.setNumFramesToPrimeDecoder(mServerPrefs.getInt(PrefNumFramesToPrimeDecoder, 3));
        m_prefs.setNumFramesToEvictDecoder(mServerPrefs.getInt(PrefNumFramesToEvictDecoder, 0));

        // Get the screen's physical dimensions.
        Display display = null;
        int nativeWidth = 0, nativeHeight = 0;
        int screenDpi = 0;
        WindowManager w = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Configuration config = mContext.getResources().getConfiguration();

        final int screenOrientation = (config.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);

        // KitKat and later use the real display size and metrics, which are not reduced by system
        // decorations; older Honeycomb-era builds use getSize, and earlier ones use getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Point realSize = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                w.getDefaultDisplay().getRealSize(realSize);
                w.getDefaultDisplay().getRealMetrics(metrics);
            } else {
                w.getDefaultDisplay().getSize(realSize);
                w.getDefaultDisplay().getMetrics(metrics);
            }
            nativeWidth = realSize.x;
            nativeHeight = realSize.y;

            // On Marshmallow and later the supported and current display modes are only logged;
            // they do not affect what is sent to the server.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String Modes = new String();
                display = w.getDefaultDisplay();
                for (Display.Mode mode : display.getSupportedModes()) {
                    Modes += mode.toString() + "; ";
                }

                QzLog.Log.i("NzPlayerLatencyMetrics initiateConnection screend - Supported DisplayModes : " + Modes);
                QzLog.Log.i("NzPlayerLatencyMetrics initiateConnection screend - Current DisplayMode : " + display.getMode());
            }

            // The density in dpi is the only metric carried into the connect string.
            screenDpi = metrics.densityDpi;
        } else {
            metrics = new DisplayMetrics();
            display = w.getDefaultDisplay();
            nativeWidth = display.getWidth();
            nativeHeight = display.getHeight();
            display.getMetrics(metrics);
            screenDpi = metrics.densityDpi;
        }

        QzLog.Log.i("NzPlayerLatencyMetrics initiateConnection screend - PhyScreenWidth: " + nativeWidth + " PhyScreenHeight: " + nativeHeight);
        // Native controls dimensions; left at zero unless navigation is enabled.
        int nativeControlsWidth = 0;
        int nativeControlsHeight = 0;
        int nativeControlsLandscapeWidth = 0;
        int nativeControlsLandscapeHeight = 0;

        // _onCreate always stores navigation as false before this runs, so on that path all four
        // native-control sizes stay 0.
        if (m_prefs.isNavigationEnabled())
        {
            // Native controls are enabled. Read the dimensions.
            nativeControlsWidth = mServerPrefs.getInt(NzPlayerLatencyMetricsService.PrefNativeControlsPortraitWidth, 0);
            nativeControlsHeight = mServerPrefs.getInt(NzPlayerLatencyMetricsService.PrefNativeControlsPortraitHeight, 0);
            nativeControlsLandscapeWidth = mServerPrefs.getInt(NzPlayerLatencyMetricsService.PrefNativeControlsLandscapeWidth, 0);
            nativeControlsLandscapeHeight = mServerPrefs.getInt(NzPlayerLatencyMetricsService.PrefNativeControlsLandscapeHeight, 0);
        }

        Log.i("NzPlayerLatencyMetrics dimcheck", "initiateConnection nativeControls - PW: " + nativeControlsWidth + " PH: " + nativeControlsHeight
                + " LW: " + nativeControlsLandscapeWidth + " LH: " + nativeControlsLandscapeHeight);

        mFirstResumeAfterCreate = true;
        // For an address "host" and a density of 320 this gives "host -dpi 320".
        String connectStr = m_sServerAddress + " -dpi " + Integer.toString(screenDpi);
        QzLog.Log.i("NzPlayerLatencyMetrics initiateConnection CONNECT URL: " + connectStr);
        m_client.connect(connectStr, screenOrientation, m_prefs,
                nativeWidth, nativeHeight, nativeControlsWidth, nativeControlsHeight,
                nativeControlsLandscapeWidth, nativeControlsLandscapeHeight, false);
    }

    /**
     * Dereferences m_client directly, so callers must ensure a client was created; _onDestroy
     * checks this before calling.
     */
    protected void initiateDisconnect(String sReason)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics initiateDisconnect sReason=\"" + sReason + "\"");
        m_client.disconnect(sReason);
    }


    /**
     * Each call starts a new thread that sends a DPAD-center press and release about once a second
     * until the flag is set. Resetting the flag first clears any earlier stop. Two calls give two
     * loops that share one flag, so a single stopKeyEvents ends both.
     */
    protected void sendKeyEvents() {
        QzLog.Log.i("NzPlayerLatencyMetricssendKeyEvents");
        stopKeyEvents = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(!stopKeyEvents) {
                    QzLog.Log.i("NzPlayerLatencyMetricsNOTIFYING KEY DOWN");
                    m_client.notifyKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, 0);
                    m_client.notifyKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, 0);
                    QzLog.Log.i("NzPlayerLatencyMetricsNOTIFYING KEY UP");
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        QzLog.Log.e("NzPlayerLatencyMetricsThread exception" + e);
                        stopKeyEvents = true;
                    }

                }
            }
        }).start();

    }

    /**
     * The loop notices the flag only after its current sleep, so up to about one more second can
     * pass before it stops.
     */
    protected void stopKeyEvents() {
        QzLog.Log.i("NzPlayerLatencyMetricsstopKeyEvents");
        stopKeyEvents = true;
    }


    /*=====================*/
    /* BEGIN Status events */
    /*=====================*/

    /********************************
     * Connection established
     ********************************/
    @Override
    public void onDeviceConnected()
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onDeviceConnected");

        // Sends the network label again after the connection is established, using a fresh reading
        // from getNetworkType.
        if (m_client != null) {
            m_client.SetDeviceProperty(DevicePropertyCategoryNetwork, DevicePropertyNetworkType, 0, getNetworkType());
        }
    }

    /********************************
     * Connection failed
     ********************************/
    @Override
    public void onDeviceConnectFailed(int error, String errorStr)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onDeviceConnectFailed error: " + errorStr);

        // The error is recorded unconditionally and reported at once. The failure callback fires
        // unless the test already completed, or unless the error passed in is itself -1.
        mErrorCode = error;
        mErrorReason = errorStr;
        disconnectComplete(error, errorStr);
    }

    /********************************
     * Disconnected from server
     ********************************/
    @Override
    public void onDeviceDisconnected(int error, String errorStr)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onDeviceDisconnected : " + errorStr);

        // Keeps the first recorded error. For example, if onShutdown stored 5, a disconnect with 7
        // still reports 5. A clean disconnect (error 0) with nothing recorded leaves -1 and is
        // reported as success.
        if (mErrorCode == -1 && error != 0) {
            mErrorCode = error;
            mErrorReason = errorStr;
        }
        disconnectComplete(error, errorStr);
    }

    /********************************
     * Success connection to an app
     ********************************/
    @Override
    public void onDeviceConnectedToApp(String sAppName, String sAppInfo)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onDeviceConnectedToApp app:" + sAppName);

        // Attaching to an app triggers the same resume handling as the initial start, including
        // the pending-shutdown check.
        this._onResume();


        QzLog.Log.i("NzPlayerLatencyMetrics onDeviceConnectedToApp EXITING");
    }

    /********************************
     * Connection to an app failed
     ********************************/
    @Override
    public void onDeviceConnectFailedApp(String sAppName, String sAppInfo, int error, String errorStr)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onDeviceConnectFailedApp app:" + sAppName + ", error: " + errorStr);

        // The error is only recorded here; it is reported later, when a disconnect callback
        // reaches disconnectComplete.
        mErrorCode = error;
        mErrorReason = errorStr;
    }

    @Override
    public void onDisplayOrientation(int iOrientation)
    {
        // Orientation requests are only logged: 1 as landscape, 2 as portrait, anything else as
        // sensor. No orientation is actually changed.
        switch (iOrientation)
        {
            case 1:
            {
                QzLog.Log.i("NzPlayerLatencyMetrics onDisplayOrientation Setting display orientation to landscape");
                break;
            }
            case 2:
            {
                QzLog.Log.i("NzPlayerLatencyMetrics onDisplayOrientation Setting display orientation to portrait");
                break;
            }
            default:
                QzLog.Log.i("NzPlayerLatencyMetrics onDisplayOrientation Setting display orientation to sensor");
            break;
        }
    }

    @Override
    public void onLaunchUrl(String sUrl)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onLaunchUrl url : " + sUrl);
    }

    @Override
    public void onLaunchPlayStore(String amazonPackageName) {
        QzLog.Log.i("NzPlayerLatencyMetrics onLaunchPlayStore appPkgName : " + amazonPackageName);
    }

    /********************************
     * Toggle "Show Desktop"
     ********************************/
    @Override
    public void onShowDesktop()
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onShowDesktop");

        // The only effect is clearing the client's adding-icon flag when it is set; otherwise the
        // event is just logged.
        if ((m_client != null) && (m_client.isAddingIcon()) )
        {
            m_client.setAddingIcon(false);
            QzLog.Log.i("NzPlayerLatencyMetrics onShowDesktop adding icon, do not hide all tasks");
            return;
        }
    }

    @Override
    public void onBringAppToForeground()
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onBringAppToForeground");
    }

    @Override
    public void onSendDeviceUrl(String sUrl)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onSendDeviceUrl: " + sUrl);
    }

    /********************************
     * ReceiveRAWData
     ********************************/
    @Override
    public void onReceiveRawDataMsg(int iMsgCode, byte[] rawdata)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onReceiveRawDataMsg param1=" + iMsgCode + " rawData=" + rawdata);
        // Only EXP_SUCCESS_CODE is acted on; any other code is logged and ignored. The flag is set
        // before the acknowledgement (code 1 with one zero byte), so a disconnect that follows
        // still counts as success.
        if(iMsgCode == EXP_SUCCESS_CODE)
        {
            mLatencyTestComplete = true;
            // Send the acknowledgement here
            QzLog.Log.i("NzPlayerLatencyMetricsSending acknowledgement");
            m_client.sendRawDataMsg(EXP_SUCCESS_ACK, new byte[]{0});
        }
    }

    /*===================*/
    /* END Status events */
    /*===================*/





    /*=======================*/
    /* BEGIN Document events */
    /*=======================*/

    /********************************
     * User doc open dialog
     ********************************/
    @Override
    public void onUserDocOpenDialog(String sOidReq, String sOidApp, int iDocType)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onUserDocOpenDialog");
    }

    /********************************
     * User doc save dialog
     ********************************/
    @Override
    public void onUserDocSaveDialog(String sOidReq, String sOidApp, String sServerName, int iDocType)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onUserDocSaveDialog");
    }

    /********************************
     * Server copying to a client
     ********************************/
    @Override
    public void onUserDocCopyToStart(String sOidReq, String sOidApp, int iDocType, String sServerName, String sClientName, boolean bToClient, int iFlags, long lTotalSize)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onUserDocCopyToStart: sOidApp=" + sOidApp + ", sOidReq=" + sOidReq + ", iDocType=" + iDocType + ", sServerName=\"" + sServerName + "\", sClientName=\"" + sClientName + "\", bToClient=" + bToClient + ", iFlags=" + iFlags + ", lTotalSize=" + lTotalSize);
    }

    /********************************
     * Data packet from server destined to a client
     ********************************/
    @Override
    public void onUserDocCopyToClientData(String sOidReq, final String sOidApp, final int sDocType, byte[] data)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onUserDocCopyToClientData");
    }

    /********************************
     * User doc copy complete
     ********************************/
    @Override
    public void onUserDocCopyToStatus(String sOidReq, String sOidApp, int iDocType, long lStatusOrError)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onUserDocCopyToStatus");
    }

    /*=====================*/
    /* END Document events */
    /*=====================*/





    /*===================*/
    /* BEGIN Unsorted */
    /*===================*/

    @Override
    public void onCopyBmp(String sFileName)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onCopyBmp: filename=" + sFileName);
    }

    @Override
    public void onRequestPermission(String sManifestPermission) {
        QzLog.Log.e("NzPlayerLatencyMetrics onRequestPermissions sManifestPermission=" + sManifestPermission);

    }

    @Override
    public void onRequestPermissions(String[] sManifestPermissions) {
        QzLog.Log.e("NzPlayerLatencyMetrics onRequestPermissions=" + Arrays.toString(sManifestPermissions));

    }

    @Override
    public void onDismissMessageBox(int iMsgboxId)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onDismissMessageBox callbackDismissMessageBox: " + iMsgboxId);

    }

    @Override
    public void onShowMessageBox(int error, int styleFlags, String caption, String message, int msgId)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onShowMessageBox: error: " + error + " caption: " + caption + " message: " + message + " msgId: " + msgId);
    }

    @Override
    public void onDismissWaitCursor()
    {
        QzLog.Log.i("NzPlayerLatencyMetrics dismissWaitCursor");
    }

    @Override
    public void onShowWaitCursor(int cursor)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onShowWaitCursor: " + cursor);

    }
    @Override
    public void onRestartClient()
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onRestartClient");
        // Disconnects with reason "onRestartClient"; the resulting disconnect callback is what
        // produces the reported result.
        m_client.disconnect("onRestartClient");
    }

    @Override
    public void onSetScreenLock(boolean bLocked)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onSetScreenLock");
    }

    @Override
    public boolean onExecuteConsoleCommand(String sCommand, String sCommandParams)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onExecuteConsoleCommand");
        // Reports the command as handled without running it.
        return true;
    }

    @Override
    public void onRestartAPK()
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onRestartAPK");
    }

    /*===================*/
    /* END Unsorted */
    /*===================*/

    @Override
    public void onFinish()
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onFinish");
    }

    @Override
    public void onCompletelyExit(int iExitCode)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onCompletelyExit iExitCode=" + iExitCode);
    }

    @Override
    public void onShutdown(int error, String sReason)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onShutdown error=" + error + ", sReason=\"" + sReason + "\"");

        // Overwrites any earlier error; as with app connect failures, the report waits for a
        // disconnect callback.
        mErrorCode = error;
        mErrorReason = sReason;
    }

    @Override
    public boolean onCreateIconActivity(String sIconLabel, Bitmap iconBitmap, String sUrl, boolean useDefaultApp)
    {
        QzLog.Log.i("NzPlayerLatencyMetrics onCreateIconActivity IconLabel=\"" + sIconLabel + "\"");
        QzLog.Log.i("NzPlayerLatencyMetrics onCreateIconActivity sUrl=\"" + sUrl + "\"");
        QzLog.Log.i("NzPlayerLatencyMetrics onCreateIconActivity iconBitmap=" + iconBitmap);

        // Returns true without creating any icon or activity.
        return true;
    }

    /**
     * Logs data in rows of 16 bytes: a 4-digit hex offset, the hex bytes, then printable text. For
     * length 20, two rows are printed at offsets 0000 and 0010. The second row has 4 bytes plus 12
     * blank three-space slots, so its text column lines up. length must not exceed data.length.
     */
    public void hexDump(byte[] data, int length)
    {
        int outLen = 0;

        // outLen advances by the row's byte count in the loop update, so each row's offset is the
        // total of all earlier rows.
        for (int i = 0, addr = 0; i < length; outLen += addr, addr = 0)
        {
            StringBuilder sbLine = new StringBuilder();
            StringBuilder sbText = new StringBuilder();

            addr = length - i;
            if (addr > 16) addr = 16;
            sbLine.append(String.format("bmp %04X : ", outLen));

            for (int j = 0; j < addr; j++, i++)
            {
                // Java bytes are signed, so values 0x80 and above are negative and fall outside
                // 0x20..0x7e; they print as "." here, while %02X still shows them as unsigned hex
                // such as FF.
                if ((data[i] >= 0x20) && (data[i] <= 0x7e))
                {
                    sbText.append((char)data[i]);
                }
                else
                {
                    sbText.append(".");
                }
                sbLine.append(String.format("%02X ", data[i]));
            }
            if (addr != 16)
                for (int j = 0; j < 16 - addr; j++)
                    sbLine.append("   ");
            sbLine.append("    ").append(sbText.toString());

            QzLog.Log.i(sbLine.toString());
        }
    }

    /**
     * Chooses the result from the shared state rather than from the arguments, which are only
     * logged. Each call invokes one of the two callbacks, or none when no callback was given.
     */
    public void disconnectComplete(int error, String errorStr){
        QzLog.Log.w("NzPlayerLatencyMetrics disconnectComplete error=" + error + ", errorStr=" + errorStr);

        // Get the onShutdown or onDeviceDisconnect error code
        QzLog.Log.i("NzPlayerLatencyMetrics Aquila callbacks error=" + mErrorCode + ", errorStr=" + mErrorReason);

        QzLog.Log.w("NzPlayerLatencyMetrics disconnectComplete qzclient stopped");

        // For example, after serviceDestroy set -2 and no success message arrived, this takes the
        // failure branch with (-2, "Background worker has been killed").
        if(mErrorCode == -1 || mLatencyTestComplete == true){
            QzLog.Log.i("NzPlayerLatencyMetrics Calling success callback");
            // Call the success callback
            if(mCallback != null)
                mCallback.onSuccess();
        }
        else{
            QzLog.Log.i("NzPlayerLatencyMetrics Calling failure callback");
            if(mCallback != null)
                mCallback.onFailure(mErrorCode, mErrorReason);
        }
    }


    /**
     * Asks QzClientUtils for an id, seeded with the stored one; a null result leaves the file
     * unchanged.
     */
    public void setDeviceId()
    {
        QzLog.Log.i("NzPlayerLatencyMetrics setDeviceId");

        String deviceIdPref = mServerPrefs.getString(PrefDeviceId, "");
        String deviceId = QzClientUtils.getDeviceId(mContext, deviceIdPref);
        QzLog.Log.i("NzPlayerLatencyMetrics setDeviceId deviceId=" + deviceId);

        // check for the UUID change (returned generated one)
        if ((deviceId != null) && (!deviceId.equals(deviceIdPref))) {
            mServerEdit.putString(PrefDeviceId, deviceId);
            mServerEdit.commit();
        }

    }

    /**
     * Commits right away so initiateConnection, which reads PrefDeviceType, sees the new value.
     */
    public void setDeviceType(String type)
    {
        mServerEdit.putString(PrefDeviceType, type);
        mServerEdit.commit();
    }

    /**
     * Commits right away so initiateConnection reads this value instead of falling back to
     * m_prefs.
     */
    public void setNavigation(boolean navOn)
    {
        mServerEdit.putBoolean(NzPlayerLatencyMetricsService.PrefEnableNavigation, navOn);
        mServerEdit.commit();
    }

    /**
     * Stores the screen size minus the display-area size as the native-control size for one
     * orientation. For example, a 1920x1080 screen with area (0,0,1800,1000) stores 120 and 80. If
     * either side of the area is larger than the screen, nothing is stored, since the puts come
     * after both checks.
     */
    public void storeNativeControlDimensions(String WidthKey, String HeightKey, Point phyScreenSize, Rect dispArea) {
        if(phyScreenSize == null || dispArea == null) {
            QzLog.Log.e("NzPlayerLatencyMetrics storeNativeControlDimensions: Invalid phyScreenSize or dispArea");
            return;
        }

        int nativeControlsWidth = phyScreenSize.x;
        int dispAreaWidth = dispArea.right - dispArea.left;
        if(dispAreaWidth > nativeControlsWidth) {
            QzLog.Log.e("NzPlayerLatencyMetrics storeNativeControlDimensions: Invalid dispAreaWidth: " +
                    dispAreaWidth + " It is bigger than physical screen width : " + nativeControlsWidth);
            return;
        }

        nativeControlsWidth -= dispAreaWidth;
        int nativeControlsHeight = phyScreenSize.y;
        int dispAreaHeight = dispArea.bottom - dispArea.top;

        if (dispAreaHeight > nativeControlsHeight){
            QzLog.Log.e("NzPlayerLatencyMetrics storeNativeControlDimensions: Invalid dispAreaHeight: " +
                    dispAreaHeight + " It is bigger than physical screen height : " + nativeControlsHeight);
            return;
        }

        nativeControlsHeight -= dispAreaHeight;

        Log.i("NzPlayerLatencyMetrics dimcheck", "storeNativeControlDimensions "  + "Storing " + WidthKey + " : " + nativeControlsWidth + " " +
                HeightKey + " : " + nativeControlsHeight);

        mServerEdit.putInt(WidthKey, nativeControlsWidth);
        mServerEdit.putInt(HeightKey, nativeControlsHeight);
        mServerEdit.commit();
    }

    /**
     * Maps the active network to a label. It returns "-" when there is no active network or it is
     * not connected. Mobile networks map by subtype to 2G, 3G, 4G or 5G. Unknown mobile subtypes
     * and any other connected network type give "3G".
     */
    public String getNetworkType() {
        final String DUMMY = "DUMMY", BLUETOOTH = "BLUETOOTH", WIRED = "WIRED", VPN = "VPN", WIFI = "WIFI", _2G = "2G", _3G = "3G" , _4G = "4G", _5G = "5G";

        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nw = cm.getActiveNetworkInfo();
        if (nw != null) {
            if (nw.isConnected()) {
                if (nw.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                    return BLUETOOTH;
                }else if (nw.getType() == ConnectivityManager.TYPE_DUMMY) {
                    return DUMMY;
                }else if (nw.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return WIRED;
                }else if (nw.getType() == ConnectivityManager.TYPE_VPN) {
                    return VPN;
                }else if (nw.getType() == ConnectivityManager.TYPE_WIFI) {
                    return WIFI;
                }else if (nw.getType() == ConnectivityManager.TYPE_MOBILE) {
                    switch (nw.getSubtype()) {
                        //_2G
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            return _2G;
                        //_3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            return _3G;
                            //_4G (19 is LTE carrier aggregation)
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case 19:
                            return _4G;
                            //_5G
                        case TelephonyManager.NETWORK_TYPE_NR:
                            return _5G;
                        default:
                            return _3G;
                    }
                }
                // Reached for a connected network whose type matches none of the branches above.
                return _3G;
            }
        }
        return "-";
    }

}
