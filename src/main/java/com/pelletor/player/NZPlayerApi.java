/*
 * A single shared object drives a remote-app client (QzClientAndroid) on behalf of an embedding
 * Android app: it sets the client up, launches one remote app at a time, shuts it down, forwards
 * keys, resizes and raw messages, and asks for Android permissions the client needs. Client and
 * decoder-test callbacks come back into the Listener methods below, which move the app state
 * machine (m_appStatus) and report to the app's PlayerStatusListener and AppStatusListener. A
 * launch that arrives while an app is active is kept in m_pendingLaunchApp and replayed by
 * disconnectComplete once the current session ends. Error codes and message texts are turned into
 * "<availability error>(<sub error>)" strings, and m_bErrorSent lets at most one of them reach the
 * app listener per launch. init must run first: until it does, and again after onShutdown clears
 * the client, most calls return early.
 */
package com.pelletor.player;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelletor.playerlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the client's session, message-box and permission callbacks as QzClientAndroid.Listener,
 * and the first-run decoder test result as QzHWDecoderTest.Listener.
 */
public class NZPlayerApi implements
        QzClientAndroid.Listener,
        QzHWDecoderTest.Listener
{
    /**
     * deviceTypeToStr turns the chosen value into a lowercase string for the client preferences,
     * e.g. TABLET becomes "tablet".
     */
    public enum DeviceType { PHONE, TABLET, TV, DESKTOP, GOGGLES }

    // listener for player status events
    public static interface PlayerStatusListener
    {
        /**
         * Called once per init from notifyInitResult: posted to the handler when the first run is
         * already done, or after the hardware decoder test on a first run.
         */
        public void onNZPlayerInit(boolean bSuccess, String sError);
        public void onNZPlayerShutdown(boolean bSuccess, String sError);
        /**
         * onShowDesktop calls this hide callback and onBringAppToForeground calls the show
         * callback below.
         */
        public void onNZPlayerHide();
        public void onNZPlayerShow();
        public void onDismissMessageBox(int iMsgBoxId);
        public void onDismissWaitCursor();
        /**
         * Only boxes whose error code is 0 get here, since messageBoxError handles every non-zero
         * code itself.
         */
        public void onShowMessageBox(int iErrorCode, int iType, String sCaption, String sMsg, int iMsgBoxId);
        public void onShowWaitCursor(int iCursorType);
    }

    // listener for app status events
    public static interface AppStatusListener
    {
        // when launch of an app has started
        public void onNZPlayerAppLaunchStarted(int iAppHandle);

        // when this app has been launched or if the app launch failed
        public void onNZPlayerAppLaunch(int iAppHandle, boolean bSuccess, String sError);

        // when this app has been shutdown completely or if termination failed
        public void onNZPlayerAppShutdown(int iAppHandle, boolean bSuccess, String sError);

        // QzApi App interface callbacks:
        public void onNZPlayerAppReceiveRawDataMsg(int iAppHandle, int iMsgCode, byte[] arrData);
    }

    public static QzClientConstants NZPlayerApiConstants = null;

    /**
     * Holds the arguments of one launch that arrived while another app was active; only one is
     * held at a time, and disconnectComplete replays it through launchApp.
     */
    private class PendingLaunchApp {
        public Context m_appContext;
        public String m_appUrl;
        public int m_appWidth;
        public int m_appHeight;
        /**
         * Stays empty unless the queued call gave a profile; on replay an empty profile leaves the
         * profile already in m_prefs in place.
         */
        public String m_appDeviceProfile = "";
        public AppStatusListener m_appStatusListener;
        public String m_additionalParams;
    }

    // app status state machine data
    private enum AppStatus {
        /**
         * Moves EXIT to LAUNCHED when connect succeeds, to RUNNING in onDeviceConnectedToApp, to
         * SHUTTING_DOWN in shutdownApp, and back to EXIT in disconnectComplete or onShutdown.
         */
        EXIT,
        LAUNCHED,
        RUNNING,
        SHUTTING_DOWN
    }

    // generic pair of values
    public static class Pair<Type_A, Type_B> {
        /**
         * Mutable holder with public fields; resolveErrorCode returns its availability error code
         * in first and the sub error code in second.
         */
        public Pair(Type_A val_A, Type_B val_B)
        {
            first = val_A;
            second = val_B;
        }
        public Type_A first;
        public Type_B second;
    };

    // @brief Static single NZPlayerAPI instance
    public static NZPlayerApi instance() { return instance; }
    /**
     * Built eagerly when the class loads, so instance() never returns null, but it is not usable
     * until init has run.
     */
    private static final NZPlayerApi instance = new NZPlayerApi();

    /**
     * Gates the debug toasts in initiateDisconnect; false here and in init, so those toasts stay
     * off.
     */
    private boolean m_toastDebug = false;
    private Context m_context = null;
    private DeviceType m_deviceType = DeviceType.PHONE;
    private PlayerStatusListener m_playerStatusListener = null;
    /**
     * Progress dialog shown only during the first-run decoder test and dismissed in
     * notifyInitResult.
     */
    private ProgressDialog m_dialog = null;
    private AlertDialog mMessageBox = null;
    private ProgressDialog mWaitCursor = null;
    private QzClientAndroid m_client = null;
    private QzClientPreferences m_prefs = new QzClientPreferences();
    private boolean m_disconnecting = false;
    /**
     * Posted with a 50000 ms delay by initiateDisconnect and removed by disconnectComplete; if it
     * runs, the disconnect is forced to finish with error 100.
     */
    private Runnable m_disconnectTimer = null;
    /**
     * Handler on the thread that called init; init results, timeouts and delayed shutdowns all run
     * through it.
     */
    private Handler m_mainHandler = null;
    // mobile device specific settings
    private int m_screenDpi = DisplayMetrics.DENSITY_DEFAULT;
    private boolean m_useTcpTransport = false;
    // HW decoder test results
    private QzHWDecoderTest m_hwDecoderTest = null;
    // Manager to launch URLs
    private String m_mgrUrl = "";
    // Server given to init(); launch URLs that start with "/" are relative to it
    private String m_serverUrl = "";
   //  app status state machine data
    private boolean m_mgrConnected = false;
    /**
     * Set true the first time an app connects and cleared only by init; resolveErrorCode uses it
     * to tell a lost connection from a first-time connect failure.
     */
    private boolean m_bAppActive = false;
    /**
     * Set by the first error sent to a listener. init() and each launch clear it, so until then
     * reportLaunchError reports nothing more.
     */
    private boolean m_bErrorSent = false;
    /**
     * Non-null while a delayed shutdown from messageBoxError is set up; onDismissMessageBox
     * cancels it and clears it.
     */
    private Timer m_timer = null;
    private Context m_appContext = null;
    /**
     * 0 while no launch has connected and 1 after a successful connect, since only one app runs at
     * a time.
     */
    private int m_appHandle = 0;
    private String m_appUrl = "";
    private String m_appLaunchUrl = "";
    private int m_appWidth = 0;
    private int m_appHeight = 0;
    private AppStatusListener m_appStatusListener = null;
    /**
     * Default profile; launchApp overwrites it with the caller's profile, which may be empty.
     */
    private String m_appDeviceProfile = "Smart";
    private String m_additionalParams = "";

    // app status state machine
    private AppStatus m_appStatus = AppStatus.EXIT;

    // pending Launch app request
    private PendingLaunchApp m_pendingLaunchApp = null;

    // disconnect timeout in milliseconds
    private final static int nShutdownTimerInterval = 50000;
    // private constructor for the singleton
    private NZPlayerApi()
    {

    }

    /**
     * Resets every session field, builds the client, dialog and handler, fills in the default
     * client preferences, and reads the screen density. On a first run it starts the hardware
     * decoder test; otherwise it posts the init result. init always returns true, and success or
     * failure reaches the caller only through onNZPlayerInit.
     */
    public boolean init(Context context, String sMgrUrl, DeviceType deviceType, boolean bUseTcpTransport, PlayerStatusListener playerStatusListener)
    {
        QzLog.Log.i("NzPlayerApi.init");
        // Put all defaults on init
        m_context = null;
        // These resets let a second init start a fresh session even after onShutdown has cleared
        // the client and the listener.
        m_deviceType = DeviceType.PHONE;
        m_playerStatusListener = null;
        m_dialog = null;
        mMessageBox = null;
        mWaitCursor = null;
        m_client = null;
        m_prefs = new QzClientPreferences();
        m_disconnecting = false;
        m_disconnectTimer = null;
        m_mainHandler = null;
        m_screenDpi = DisplayMetrics.DENSITY_DEFAULT;
        m_useTcpTransport = false;
        m_hwDecoderTest = null;
        m_mgrUrl = "";
        m_mgrConnected = false;
        m_bAppActive = false;
        m_bErrorSent = false;
        m_timer = null;
        m_appContext = null;
        m_appHandle = 0;
        m_appUrl = "";
        m_appLaunchUrl = "";
        m_appWidth = 0;
        m_appHeight = 0;
        m_appStatusListener = null;
        m_appDeviceProfile = "Smart";
        m_additionalParams = "";
        m_appStatus = AppStatus.EXIT;
        m_pendingLaunchApp = null;

        //ensure flag is set to use embedded player activity
        NZPlayerActivity.mEmbeddedMode = true;
        // save the reference to the context
        m_context = context;
        // Kept apart from m_mgrUrl: launch URLs that begin with "/" get this prefix in launchApp,
        // while m_mgrUrl changes with each launch.
        m_serverUrl = sMgrUrl;
        m_deviceType = deviceType;
        // get whether to use TCP instead of UDP as transport
        m_useTcpTransport = bUseTcpTransport;
        // save the player status listener
        m_playerStatusListener = playerStatusListener;
        // create progress dialog
        m_dialog = new ProgressDialog(m_context);
        // create the client
        m_client = new QzClientAndroid(m_context, this);
        // create the main thread message handler
        m_mainHandler = new Handler(Looper.myLooper());
        // create disconnect timer runnable
        m_disconnectTimer = new Runnable()
           { @Override public void run() { disconnectTimerExpired(); } };
        // get the device ID
        setDeviceId();
        // load the client preferences
        SharedPreferences prefs = m_context.getSharedPreferences("pelletor.server", Context.MODE_PRIVATE);
        // Set the default client preference values
        m_prefs.setServerCursor("client");
        // Fixed defaults sent with every connect; the hardware decode switch and the decoder prime
        // and evict counts are added later in notifyInitResult, from values the decoder test
        // stored.
        m_prefs.setMaxNumHWDecoders(3);
        m_prefs.setReservedMediaPlayerHWDecoderCount(0);
        m_prefs.setEnableHWCodecDebug(false);
        m_prefs.setAudioBiasHWCodec(0);
        m_prefs.setAudioBiasSWCodec(0);
        // software frames per second
        m_prefs.setSoftwareFPS(60);
        // hardware frames per second
        m_prefs.setHardwareFPS(60);
        // keep the android location service enabled
        m_prefs.setLocatorDisabled(false);
        // keep the fused location service enabled
        m_prefs.setFusedLocatorDisabled(false);
        m_prefs.setEnableNavigation(false);
        // get the device ID and other prefs from saved preferences
        m_prefs.setDeviceId(prefs.getString("DeviceId", ""));
        // setDeviceId ran just before, so the DeviceId read on the line above is the value it may
        // have just written back.
        m_prefs.setDeviceType(deviceTypeToStr(m_deviceType));
        m_prefs.setUseGLTextureView(true);

        // get the screen DPI
        WindowManager wm = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
        // Only densityDpi is kept from these metrics, so the choice between real and
        // decoration-free size affects nothing beyond the density read.
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 11)
        {
            // From API 19 on, with navigation not enabled, the real display metrics including
            // system decorations are read; older levels and the navigation case use getMetrics.
            if ( (Build.VERSION.SDK_INT >= 19) && !(m_prefs.isNavigationEnabled()))
            {
                // real display size including system decorations
                wm.getDefaultDisplay().getRealMetrics(dm);
            }
            else
            {
                // display size excluding system decorations
                wm.getDefaultDisplay().getMetrics(dm);
            }
        }
        else
        {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        // Sent as the "-dpi" argument of every launch URL, e.g. 320 gives " -dpi 320".
        m_screenDpi = dm.densityDpi;

        // FirstRun defaults to true, so a fresh install runs the decoder test;
        // hwDecoderTestCompleted writes false only when the test succeeds, so a failed test runs
        // again on the next init.
        if(prefs.getBoolean("FirstRun", true))
        {
            startFirstRun();
        }
        else
        {
            // Posted rather than called, so onNZPlayerInit arrives after init has returned, on the
            // handler's thread.
            m_mainHandler.post(
                new Runnable() {
                                   @Override
                                   public void run() {
                                       notifyInitResult(true, "");
                                   }
                               });
        }
        // This return says nothing about success.
        return true;
    }


    /**
     * Pauses the client surface only while the client is connected; without a client or a
     * connection it only logs.
     */
    public void pause()
    {
        // check if initialized
        if (m_client == null)
        {
            QzLog.Log.i("NzPlayerAPI.pause no client");
            return;
        }
        QzLog.Log.i("NzPlayerAPI.pause connected=" + (m_client.isConnected() ? "true" : "false"));
        if (m_client.isConnected())
        {
            // pause the surface
            m_client.pauseSurface();
        }
    }

    /**
     * Counterpart of pause; resumes the surface only while the client is connected.
     */
    public void resume()
    {
        QzLog.Log.i("NzPlayerAPI.resume");
        // check if initialized
        if (m_client == null)
        {
            QzLog.Log.i("NzPlayerAPI.resume no client");
            return;
        }
        if (m_client.isConnected())
        {
            // resume the surface
            m_client.resumeSurface(false);
        }
    }


    /**
     * Returns 0 with no client, 10 when the launch is queued behind an active app, 100 when it is
     * sent through an already connected manager, -1 when refused or when connect fails, and the
     * handle 1 when a new connect starts.
     */
    public int launchApp(Context context, String sAppUrl, int iAppWidth, int iAppHeight, AppStatusListener appStatusListener, String deviceProfile, String sAdditionalArgs)
    {
        QzLog.Log.i("NzPlayerAPI.launchApp: appUrl=" + sAppUrl + ", appWidth=" + iAppWidth + ", appHeight="+ iAppHeight + ", appDeviceProfile=" + deviceProfile + ", additionalParams=" + sAdditionalArgs);

        // check if initialized
        if (m_client == null)
        {
            QzLog.Log.i("NzPlayerAPI.launchApp: no client");
            return 0;
        }

        //If there is another app in a pending state, let's ERROR out that request first.
        if(m_appStatus != AppStatus.EXIT) //there is currently an app running, so lets just pend this one
        {
            // Any status other than EXIT queues the launch instead of connecting; the client is
            // not touched here except to shut down a RUNNING app.
            QzLog.Log.i("NzPlayerAPI.launchApp: An app is running. Pending this launch."
                    + " status=" + m_appStatus
                    + ", AppUrl: "+ sAppUrl);

            // Only the newest queued launch is kept: the one it replaces gets onNZPlayerAppLaunch
            // with handle 0 and success false.
            if(m_pendingLaunchApp != null) //If another launch (the 2nd or 3rd) had also came in
            {
                QzLog.Log.i("NzPlayerAPI.launchApp: An app is running." +
                        " There is also a pending app launch for AppUrl: " + m_pendingLaunchApp.m_appUrl +
                        " Failing the previous pending app launch");
                if(m_pendingLaunchApp.m_appStatusListener != null)
                {
                    m_bErrorSent = true;
                    m_pendingLaunchApp.m_appStatusListener.onNZPlayerAppLaunch(0, false, "Overridden by new pending launch");
                }

                m_pendingLaunchApp = null;
            }

            //Pend the new App Launch
            m_pendingLaunchApp = new PendingLaunchApp();
            // The context, URL, size, listener and extra arguments are stored as given, to be
            // passed unchanged to launchApp on replay.
            m_pendingLaunchApp.m_appContext = context;
            m_pendingLaunchApp.m_appUrl = sAppUrl;
            m_pendingLaunchApp.m_appWidth = iAppWidth;
            m_pendingLaunchApp.m_appHeight = iAppHeight;
            m_pendingLaunchApp.m_appStatusListener = appStatusListener;
            m_pendingLaunchApp.m_additionalParams = sAdditionalArgs;
            // An empty profile stays empty in the queued request. A non-empty
            // one goes into the shared preferences at once, so it also applies to the connect that
            // replays this request.
            if(!"".equals(deviceProfile)) //this one specified a profile - make sure it gets used on this launch
            {
                // Written into m_prefs at once, so the profile is already in place when the
                // replayed launch connects.
                m_pendingLaunchApp.m_appDeviceProfile = deviceProfile;
                m_prefs.setDeviceProfile(deviceProfile);
            }

            // Only a RUNNING app is shut down here. A LAUNCHED app is shut down once it connects
            // (onDeviceConnectedToApp); in SHUTTING_DOWN a disconnect is already due.
            // disconnectComplete then replays the queued request.
            if(m_appStatus == AppStatus.RUNNING) //need to shutdown the currently running App
            {
                // shutdownApp moves the status to SHUTTING_DOWN and starts the disconnect;
                // disconnectComplete then replays the queued launch, and the caller gets 10 as
                // soon as the launch is queued.
                shutdownApp(0, "launchApp new launch");
            }

            //else the mgr or Launch App has previously connected (m_appStatus == AppStatus.LAUNCHED), so it will pickup the pending launch app

            return 10; //this is just a place holder to make the function return >0
        }

        //Compute launch URLs
        String sAppLaunchUrl = getAppLaunchUrl(sAppUrl);
        // A URL that starts with "/" is on the server given to init()
        if (sAppLaunchUrl.startsWith("/"))
            sAppLaunchUrl = m_serverUrl + sAppLaunchUrl;
        // After getAppLaunchUrl and the server prefix, e.g. init with server "srv" and
        // "mgr:/desk?launch=game" gives the launch URL "srv/desk?launch=game" and the manager URL
        // "srv/desk"; with no "?launch=" both URLs are the same, and the call counts as a manager
        // launch.
        String sMgrUrl = sAppLaunchUrl;
        int pos = sAppLaunchUrl.indexOf("?launch=");
        // A "?launch=" at index 0 is not split off, so such a URL also counts as a manager URL.
        if(pos > 0)
        {
            sMgrUrl = sAppLaunchUrl.substring(0, pos);
        }

        // refuse to launch a manager URL when already connected to a manager
        if(sAppLaunchUrl.equals(sMgrUrl) && m_mgrConnected)
        {
            // Reached when a manager URL is launched while a manager connection is already up.
            QzLog.Log.i("NzPlayerAPI.launchApp: Trying to launch manager URL: " + sAppUrl + " when already connected to one");
            return -1;
        }
        // refuse to launch an app URL whose manager differs from the connected manager
        if(!sAppLaunchUrl.equals(sMgrUrl) && m_mgrConnected && !sMgrUrl.equals(m_mgrUrl))
        {
            QzLog.Log.i("NzPlayerAPI.launchApp: Trying to launch an App URL: " + sAppUrl + " with a manager that is incompatible with currently  connected manager URL : " + m_mgrUrl);
            return -1;
        }
        // With a manager already connected and a compatible app URL, the app is started through
        // client control on that connection, and no new connect is made.
        if(m_mgrConnected)
        {
            QzLog.Log.i("NzPlayerAPI.launchApp: Already connected to manager: " + m_mgrUrl + " Launching app : " + sAppLaunchUrl + " using client control");
            // The status and handle stay as they are; the return of 100 marks this kind of launch.
            m_client.sendStartClientCtlApp(sAppLaunchUrl, 100, true);
            return 100; //to designate this as a special app launch
        }

        // Kept for onDeviceConnected, which checks whether the manager URL is itself the app, and
        // for the manager comparison on later launches; disconnectComplete clears it.
        m_mgrUrl = sMgrUrl;
        m_appLaunchUrl = sAppLaunchUrl;
        QzLog.Log.i("NzPlayerAPI.launchApp: Mgr URL: " + m_mgrUrl + ", App Launch URL: " + m_appLaunchUrl + ", DeviceProfile: "+ m_prefs.getDeviceProfile() + ", AdditionaParams: " + m_additionalParams );

        // check if already launched or not
        if (m_appStatus != AppStatus.EXIT)
        {
            QzLog.Log.e("Cannot launch another app until current app is shutdown. ");
            return -1;
        }

        // connect to the manager
        m_appHandle = 0;
        // Opens a new launch, so the first error of this launch can reach its listener again.
        m_bErrorSent = false;
        m_appContext = context;
        m_appUrl = sAppUrl;
        m_appWidth = iAppWidth;
        m_appHeight = iAppHeight;
        m_appStatusListener = appStatusListener;
        // An empty profile is stored here but not written to m_prefs, so the last profile set
        // stays in effect for the connect.
        m_appDeviceProfile = deviceProfile;
        if(!"".equals(deviceProfile))
            m_prefs.setDeviceProfile(deviceProfile);
        m_additionalParams = sAdditionalArgs;
        // change the app status
        m_appStatus = AppStatus.EXIT;
        // Stays false unless connect succeeds.
        boolean bSuccess = false;
        // Determine orientation flag
        int iOrientation = (m_appWidth > m_appHeight) ? 1 : 2;

        // Generate the full launch URL
        String sLaunchUrl = m_appLaunchUrl + " -dpi " + Integer.toString(m_screenDpi) ;

        if(m_useTcpTransport)
            sLaunchUrl += " -tcp ";

        // Launch arguments are appended with spaces, e.g. "/x" at 320 dpi over TCP with extra "-v"
        // gives "/x -dpi 320 -tcp  -v".
        sLaunchUrl += " " + m_additionalParams;

        QzLog.Log.i("NzPlayerAPI.launchApp CONNECT URL: " + sLaunchUrl);
        // Orientation is 1 when the width is greater than the height and 2 otherwise, e.g.
        // 1920x1080 gives 1 and 1080x1080 gives 2. Success here means only that the connect
        // started: the status becomes LAUNCHED, and RUNNING comes later in onDeviceConnectedToApp.
        if (m_client.connect(sLaunchUrl, iOrientation, m_prefs, m_appWidth, m_appHeight, 0, 0, 0, 0, true))
        {
            bSuccess = true;
            // one app runs at a time, so its handle is always 1
            m_appHandle = 1;
            m_appStatus = AppStatus.LAUNCHED;
        }
        // On failure the status stays EXIT and no listener is told; only the -1 return shows it.
        if (!bSuccess)
        {
            // failed to launch app
            QzLog.Log.i("NzPlayerAPI.launchApp Failed to launch app. URL: " + sLaunchUrl);
            return -1;
        }
        else
        {
            // The listener hears of the start before launchApp returns the handle to the caller.
            if (m_appStatusListener != null)
                m_appStatusListener.onNZPlayerAppLaunchStarted(m_appHandle);
        }
        return m_appHandle;
    }
    /**
     * The handle is only logged; any active app is shut down. Returns false only when no app is
     * active; otherwise the result of the disconnect comes later through disconnectComplete or
     * onShutdown.
     */
    public boolean shutdownApp(int iAppHandle, String sReason)
    {
        QzLog.Log.i("NzPlayerApi.shutdownApp appHandle=" + iAppHandle + ", sReason=\"" + sReason + "\"");
        // check if not launched
        if (m_appStatus == AppStatus.EXIT)
        {
            QzLog.Log.e("NzPlayerAPI.shutdownApp: No app is currently launched");
            return false;
        }
        // change the app status
        m_appStatus = AppStatus.SHUTTING_DOWN;
        // initate shutdown
        initiateDisconnect(sReason);
        return true;
    }
    /**
     * Passes the user's reply to a message box back to the client when connected; otherwise the
     * reply is dropped and only logged.
     */
    public void sendMessageBoxResponse(int iErrorCode, int iResponse, int iMsgBoxId)
    {
        QzLog.Log.i("NzPlayerAPI.sendMessageBoxResponse errorCOde="+iErrorCode+", response="+iResponse+", msgBoxId="+iMsgBoxId);
        // check if initialized
        if (m_client == null)
        {
            QzLog.Log.i("NzPlayerAPI.sendMessageBoxResponse no client");
            return ;
        }
        if(m_client.isConnected())
        {
            m_client.nativeMessageBoxResponse(iErrorCode,iResponse,iMsgBoxId);
        }
        else
        {
            QzLog.Log.i("NzPlayerAPI.sendMessageBoxResponse client not connected");
            return;
        }
    }
    /**
     * Clearing the listener first means the app gets no launch, shutdown or raw-data callbacks for
     * the session being ended, nor any reportLaunchError message.
     */
    public boolean shutdownAppClearListener(int iAppHandle, String sReason)
    {
        QzLog.Log.i("NzPlayerAPI.shutdownAppClearListener appHandle=" + iAppHandle + ", sReason=\"" + sReason + "\"");
        // check if not launched
        if (m_appStatus == AppStatus.EXIT)
        {
            QzLog.Log.e("NzPlayerAPI.shutdownApp: No app is currently launched");
            return false;
        }
        // clear the app status listener
        m_appStatusListener = null;
        // initate shutdown
        return shutdownApp(iAppHandle, sReason);
    }


    /**
     * Returns the client's default surface whatever the app status, so the view can be attached
     * before the app is running; returns null only without a client.
     */
    public FrameLayout getAppView(int iAppHandle)
    {
        FrameLayout flView = null;
        QzLog.Log.i("NzPlayerAPI.getAppView appHandle=" + iAppHandle);
        // check if initialized
        if (m_client == null)
        {
            QzLog.Log.i("NzPlayerAPI.getAppView no client");
            return flView;
        }
        // get the FrameLayout view from client
        flView = m_client.getDefaultSurface();
        return flView;
    }


    /**
     * Forwards the new size only while connected and RUNNING, but returns true whenever a client
     * exists, even when the resize was not sent.
     */
    public boolean resizeApp(int iAppHandle, int iWidth, int iHeight)
    {
        QzLog.Log.i("NzPlayerAPI.resizeApp appHandle=" + iAppHandle + ", width=" + iWidth + ", height" + iHeight);
        // check if initialized
        if (m_client == null)
        {
            QzLog.Log.i("NzPlayerAPI.resizeApp no client");
            return false;
        }
        if(m_client.isConnected() && (m_appStatus == AppStatus.RUNNING))
        {
            m_client.displayResized(iWidth,iHeight);
        }
        else
        {
            QzLog.Log.i("NzPlayerAPI.resizeApp client not connected");
        }
        return true;
    }


    /**
     * Key events are dropped silently while the client is not connected; only a missing client is
     * logged.
     */
    public void sendKeyUp(int iKeyCode, int iDom3Modifiers)
    {
        // check if initialized
        if (m_client == null)
        {
            QzLog.Log.i("NzPlayerAPI.sendKeyUp no client");
            return ;
        }
        if(m_client.isConnected())
        {
            m_client.notifyKeyUp(iKeyCode, iDom3Modifiers);
        }

    }

    public void sendKeyDown(int iKeyCode, int iDom3Modifiers)
    {
        // check if initialized
        if (m_client == null)
        {
            QzLog.Log.i("NzPlayerAPI.sendKeyDown no client");
            return ;
        }
        if(m_client.isConnected())
        {
            m_client.notifyKeyDown(iKeyCode,iDom3Modifiers);
        }
    }


    // clear client keyboard focus
    public void  clearFocus(int iAppHandle)
    {
        // Unlike the key methods, focus is cleared without checking the connection.
        QzLog.Log.i("NzPlayerAPI.clearFocus appHandle=" + iAppHandle);
        // check if initialized
        if (m_client == null)
        {
            QzLog.Log.i("NzPlayerAPI.clearFocus no client");
            return;
        }
        // clear the focus
        m_client.clearFocus();
    }

    /**
     * Sends only while the app is RUNNING; true means the message was handed to the client, false
     * that there is no client or the app is not running.
     */
    public boolean sendRawDataMsg(int iAppHandle, int iMsgCode, byte[] arrData)
    {
        QzLog.Log.i("NzPlayerAPI.sendRawDataMsg appHandle=" + iAppHandle);
        // check if initialized
        if (m_client == null)
        {
            QzLog.Log.i("NzPlayerAPI.sendRawDataMsg no client");
            return false;
        }
        if(m_appStatus == AppStatus.RUNNING)
        {
            m_client.sendRawDataMsg(iMsgCode, arrData);
            return true;
        }
        return false;
    }

    /**
     * The default case shares the PHONE branch, so any value not listed maps to "phone".
     */
    private String deviceTypeToStr(DeviceType eDeviceType)
    {
        switch (eDeviceType)
        {
            default:
            case PHONE:
                return "phone";
            case TABLET:
                return "tablet";
            case TV:
                return "tv";
            case DESKTOP:
                return "desktop";
            case GOGGLES:
                return "goggles";
        }
    }

    /**
     * "mgr:/desk" becomes "/desk"; an app URL such as "/game" has the string from
     * nativeUrlLibraryLaunch inserted after its first "/", giving "/" + prefix + "game". An app
     * URL with no "/" comes back unchanged.
     */
    private String getAppLaunchUrl(String sAppUrl)
    {
        if (sAppUrl.startsWith("mgr:")) // "mgr:" denotes a manager URL
        {
            // For a manager, replace the leading "mgr:" with nothing to get a manager URL
            return sAppUrl.replaceFirst("mgr:", "");
        }
        else
        {
            // For an application, insert the library launch prefix after the first "/"
            return sAppUrl.replaceFirst("/", "/" + QzClientAndroid.nativeUrlLibraryLaunch());
        }
    }

    /**
     * On success it copies the stored decoder test results into m_prefs, with defaults of HWDecode
     * true, 3 frames to prime and 0 to evict; in both cases it dismisses the first-run dialog and
     * tells the player listener.
     */
    private void notifyInitResult(boolean bSuccess, String sError)
    {
        QzLog.Log.i("NzPlayerAPI.notifyInitResult success=" + bSuccess + ", error=\"" + sError + "\"");
        if (bSuccess)
        {
            SharedPreferences prefs = m_context.getSharedPreferences("pelletor.server", Context.MODE_PRIVATE);
            // enable/disable h/w decoder
            m_prefs.setEnableHWDecode(prefs.getBoolean("HWDecode", true));
            // set number of frames to prime the decoder
            m_prefs.setNumFramesToPrimeDecoder(prefs.getInt("NumFramesToPrimeDecoder", 3));
            // set number of frames to evict the decoder
            m_prefs.setNumFramesToEvictDecoder(prefs.getInt("NumFramesToEvictDecoder", 0));
        }

        // Hide the progress dialog
        if (m_dialog.isShowing()) { m_dialog.dismiss(); }

        if (m_playerStatusListener != null)
            m_playerStatusListener.onNZPlayerInit(bSuccess, sError);
    }

    /**
     * Arms the timeout before calling disconnect, so a disconnect that never reports back still
     * ends in disconnectComplete after 50000 ms; with no client it goes straight to onShutdown.
     */
    protected void initiateDisconnect(String sReason)
    {
        QzLog.Log.i("NzPlayerApi.initiateDisconnect m_disconnecting=" + m_disconnecting + ", sReason=\"" + sReason + "\"");
        m_disconnecting = true;
        // ensure the client is initialized
        if (m_client == null)
        {
            QzLog.Log.i("NzPlayerAPI.initiateDisconnect no client");
            onShutdown(0, sReason);
            if (m_toastDebug)
                showToast("NzPlayerApi.initiateDisconnect no client, reason=\"" + sReason + "\"");
            return;
        }
        // start the disconnect timer
        m_mainHandler.postDelayed(m_disconnectTimer, nShutdownTimerInterval);
        // A false return means there was nothing to disconnect, so the timer is removed and
        // shutdown completes at once instead of waiting for a callback.
        if (!m_client.disconnect(sReason))
        {
            // not connected
            m_mainHandler.removeCallbacks(m_disconnectTimer);
            onShutdown(0, sReason);
            if (m_toastDebug)
                showToast("NzPlayerApi.initiateDisconnect not connected, reason=\"" + sReason + "\"");
        }
    }

    /**
     * Marks the manager connected; when the launched URL is the manager URL itself and has the
     * plain "/name" form, no separate app-connected callback is awaited, and the app is treated as
     * connected here.
     */
    @Override
    public void onDeviceConnected()
    {
        QzLog.Log.i("NzPlayerAPI.onDeviceConnected");
        m_mgrConnected = true;


        // The whole URL must be "/" followed by non-whitespace, e.g. "/desk" matches but
        // "srv/desk" or "/a b" do not.
        Pattern pattern = Pattern.compile("\\/\\S+");
        Matcher matcher = pattern.matcher(m_mgrUrl);
        boolean matchFound = matcher.matches();
        if (m_appLaunchUrl.equals(m_mgrUrl) && matchFound) // the manager URL is itself an app
        {
            QzLog.Log.i("NzPlayerAPI.onDeviceConnected manager is app");
            onDeviceConnectedToApp(m_mgrUrl, m_mgrUrl);
        }
    }

    /**
     * A failed connect ends the session the same way as a disconnect, so a queued launch can still
     * be replayed.
     */
    @Override
    public void onDeviceConnectFailed(int iError, String sError)
    {
        QzLog.Log.i("NzPlayerAPI.onDeviceConnectFailed error=" + iError + ", errorString=\"" + sError + "\"");
        m_mgrConnected = false;
        // Check for app disconnect
        disconnectComplete(iError, sError);
    }

    /**
     * Any disconnect, requested or not, ends in disconnectComplete, which reports the error and
     * replays or ends the session.
     */
    @Override
    public void onDeviceDisconnected(int iError, String sError)
    {
        QzLog.Log.i("NzPlayerAPI.onDeviceDisconnected error=" + iError + ", errorString=\"" + sError + "\"");
        m_mgrConnected = false;
        disconnectComplete(iError, sError);
    }

    /**
     * Marks the app RUNNING and active, then tells the listener the launch succeeded.
     */
    @Override
    public void onDeviceConnectedToApp(String sAppName, String sAppUrl)
    {
        QzLog.Log.i("NzPlayerApi.onDeviceConnectedToApp. AppName: " + sAppName + " AppURL: " + sAppUrl);
        m_appStatus = AppStatus.RUNNING;
        m_bAppActive = true;
        if(m_appStatusListener != null)
            m_appStatusListener.onNZPlayerAppLaunch(m_appHandle, true, "");
        // a launch queued while this one connected replaces it
        if(m_pendingLaunchApp != null)
            shutdownApp(m_appHandle, "launchApp new launch");
    }

    /**
     * An app connect failure ends the session through disconnectComplete, which reports it to the
     * listener while the status is still LAUNCHED, so the listener gets onNZPlayerAppLaunch with
     * false.
     */
    @Override
    public void onDeviceConnectFailedApp(String sAppName, String sAppUrl, int iError, String sError)
    {
         QzLog.Log.i("NzPlayerAPI.onDeviceConnectFailedApp appName=" + sAppName + ", appUrl=" + sAppUrl + ",error=" + iError + ", errorString=\"" + sError + "\"");
        // Check for app disconnect
        disconnectComplete(iError, sError);
    }

    /**
     * onDisplayOrientation, onLaunchUrl and onLaunchPlayStore only log.
     */
    @Override
    public void onDisplayOrientation(int iOrientation)
    {
        QzLog.Log.i("NzPlayerAPI.onDisplayOrientation orientation=" + iOrientation);
    }

    @Override
    public void onLaunchUrl(String sUrl)
    {
        QzLog.Log.i("NzPlayerAPI.onLaunchUrl url=\"" + sUrl + "\"");
    }

    @Override
    public void onLaunchPlayStore(String sAppPkgName)
    {
        QzLog.Log.i("NzPlayerAPI.onShowDesktop appPkgName=\"" + sAppPkgName + "\"");
    }

    /**
     * A request from the remote side to show the desktop asks the embedding app to hide the
     * player.
     */
    @Override
    public void onShowDesktop()
    {
        QzLog.Log.i("NzPlayerAPI.onShowDesktop");
        if (m_playerStatusListener != null)
            m_playerStatusListener.onNZPlayerHide();
    }

    @Override
    public void onBringAppToForeground()
    {
        QzLog.Log.i("NzPlayerAPI.onBringAppToForeground");
        if (m_playerStatusListener != null)
            m_playerStatusListener.onNZPlayerShow();
    }

    @Override
    public void onSendDeviceUrl(String sUrl)
    {
        QzLog.Log.i("NzPlayerAPI.onSendDeviceUrl url=\"" + sUrl + "\"");

    }

    /**
     * Raw data from the remote app is passed on with the current handle; it is dropped when the
     * listener is null, e.g. after shutdownAppClearListener.
     */
    @Override
    public void onReceiveRawDataMsg(int iMsgCode, byte[] arrData)
    {
        QzLog.Log.i("NzPlayerAPI.onReceiveRawDataMsg param1=" + iMsgCode);
        if(m_appStatusListener != null)
        {
            m_appStatusListener.onNZPlayerAppReceiveRawDataMsg(m_appHandle,iMsgCode,arrData);
        }
    }

    /**
     * The document open, save and copy callbacks up to onCopyBmp only log.
     */
    @Override
    public void onUserDocOpenDialog(String sOidReq, String sOidApp, int iDocType)
    {
        QzLog.Log.i("NzPlayerAPI.onUserDocOpenDialog sOidReq=" + sOidReq + ", sOidApp=" + sOidApp + ", iDocType=" + iDocType);
    }

    @Override
    public void onUserDocSaveDialog(String sOidReq, String sOidApp, String sFileName, int iDocType)
    {
        QzLog.Log.i("NzPlayerAPI.onUserDocSaveDialog sOidReq=" + sOidReq + ", sOidApp=" + sOidApp + ", iDocType=" + iDocType);
    }

    @Override
    public void onUserDocCopyToStart(String sOidReq, String sOidApp, int iDocType, String sServerName, String sClientName, boolean bToClient, int iFlags, long lTotalSize)
    {
        QzLog.Log.i("NzPlayerAPI.onUserDocSaveDialog sOidReq=" + sOidReq + ", sOidApp=" + sOidApp + ", iDocType=" + iDocType + ", sServerName=" + sServerName + ", sClientName=" + sClientName + ", bToClient=" + bToClient + ", iFlags=" + iFlags + ", lTotalSize=" + lTotalSize);
    }

    @Override
    public void onUserDocCopyToClientData(String sOidReq, String sOidApp, int iFlags, byte[] arrData)
    {
        QzLog.Log.i("NzPlayerAPI.onUserDocCopyToClientData sOidReq=" + sOidReq + ", sOidApp=" + sOidApp + ", iFlags=" + iFlags);
    }

    @Override
    public void onUserDocCopyToStatus(String sOidReq, String sOidApp, int iFlags, long lBytesWritten)
    {
        QzLog.Log.i("NzPlayerAPI.onUserDocCopyToStatus sOidReq=" + sOidReq + ", sOidApp=" + sOidApp + ", iFlags=" + iFlags + ", lBytesWritten=" + lBytesWritten);
    }

    @Override
    public void onCopyBmp(String sFilePath)
    {
        QzLog.Log.i("NzPlayerAPI.onCopyBmp sFilePath=\"" + sFilePath + "\"");
    }

    /**
     * A request for several permissions at once is logged and ignored; only the single-permission
     * callback below acts.
     */
    @Override
    public void onRequestPermissions(String[] arrPermissions)
    {
        QzLog.Log.i("NzPlayerApi.onRequestPermissions");
        QzLog.Log.i("NzPlayerApi.onRequestPermissions ignored!");
    }

    /**
     * Maps each known permission to its request code and rationale strings; read and write storage
     * share reqPermissionExternalStorage.
     */
    @Override
    public void onRequestPermission(String sManifestPermission)
    {
        QzLog.Log.i("NzPlayerAPI.onRequestPermission sManifestPermission=" + sManifestPermission);


        if(sManifestPermission.equals(Manifest.permission.READ_EXTERNAL_STORAGE))
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, reqPermissionExternalStorage, R.string.permission_request_read_extstorage, R.string.permission_reason_read_extstorage);
        else if (sManifestPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, reqPermissionExternalStorage, R.string.permission_request_write_extstorage, R.string.permission_reason_write_extstorage);
        else if (sManifestPermission.equals(Manifest.permission.CAMERA))
            requestPermission(Manifest.permission.CAMERA, reqPermissionCodeCamera, R.string.permission_request_camera, R.string.permission_reason_camera);
        else if (sManifestPermission.equals(Manifest.permission.RECORD_AUDIO))
            requestPermission(Manifest.permission.RECORD_AUDIO, reqPermissionRecordAudio, R.string.permission_request_recordaudio, R.string.permission_reason_recordaudio);
        else if (sManifestPermission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, reqPermissionLocation, R.string.permission_request_location, R.string.permission_reason_location);
        else if (sManifestPermission.equals(Manifest.permission.READ_CONTACTS))
            requestPermission(Manifest.permission.READ_CONTACTS, reqPermissionReadContacts, R.string.permission_request_contacts, R.string.permission_reason_contacts);
        else
        {
            // An unlisted permission gets a message built around its own name: the "allow" string,
            // the permission name, then the "to open" string, sent with reqPermissionOther.
            String sReason = m_context.getResources().getString(R.string.permission_reason_other_allow) +
                             sManifestPermission +
                             m_context.getResources().getString(R.string.permission_reason_other_toopen);
            requestPermission(sManifestPermission, reqPermissionOther, R.string.permission_request_other, sReason);

        }
    }

    /**
     * Resolves the code and text to an availability string, e.g. code 46 before any app has
     * connected gives "ErrorNotAvailable()". It then reports it once through the app listener: a
     * shutdown failure in EXIT, RUNNING or SHUTTING_DOWN, a launch failure in LAUNCHED.
     */
    public void reportLaunchError(int iErrorCode, String sError)
    {
        String sResolvedErr = errorCodeString(iErrorCode, "", sError);
        QzLog.Log.i("NzPlayerApi.reportLaunchError"
                + " no listener"
                + " bErrorSent=" + m_bErrorSent
                + ", m_appStatus=" + m_appStatus
                + ", sResolvedErr=\"" + sResolvedErr + "\""
                +",  error=" + iErrorCode
                + ", errStr=\"" + sError + "\"");
        // At most one error reaches the app listener per launch; later calls only log.
        if(m_bErrorSent)
            return;

        if(m_appStatusListener != null)
        {
            String sErrDetails = errorCodeString(iErrorCode, "", sError);

            m_bErrorSent = true;

            // Called before disconnectComplete resets the status, so the status still shows how
            // far the launch got when the session ended.
            if((m_appStatus == AppStatus.EXIT) || (m_appStatus == AppStatus.RUNNING) || (m_appStatus == AppStatus.SHUTTING_DOWN))
            {
                m_bErrorSent = true;
                m_appStatusListener.onNZPlayerAppShutdown(m_appHandle, false, sResolvedErr);
            }
            else if(m_appStatus  == AppStatus.LAUNCHED)
            {
                m_bErrorSent = true;
                m_appStatusListener.onNZPlayerAppLaunch(m_appHandle, false, sResolvedErr);
            }
        }
        else
            QzLog.Log.i("NzPlayerApi.reportLaunchError no listener");


    }

    /**
     * Single end point for disconnects, connect failures and the timeout: stops the timer, drops
     * the manager connection, reports the error, then ends the player or replays the queued
     * launch.
     */
    public void disconnectComplete(int iError, String sError)
    {
        QzLog.Log.i("NzPlayerApi.disconnectComplete error=" + iError + ", errorStr=\"" + sError + "\"");
        // remove the disconnect timer
        m_mainHandler.removeCallbacks(m_disconnectTimer);
        m_mgrConnected = false;
        m_mgrUrl = "";

        // Must run before the status is reset below, since reportLaunchError chooses between the
        // launch and shutdown callbacks by status.
        reportLaunchError(iError, sError);

        // With the status back at EXIT, the replayed launchApp takes the new-connect path instead
        // of queueing again. Error 100, which the timeout uses, ends the player through onShutdown
        // and drops any queued launch.
        m_appStatus = AppStatus.EXIT;;

        // check if there is a pending app launch
        if(iError == 100)
        {
            QzLog.Log.i("NzPlayerApi.disconnectComplete shutdown");
            onShutdown(iError, sError);
        }
        else if (m_pendingLaunchApp != null)
        {
            QzLog.Log.i("NzPlayerApi.disconnectComplete pending launch app");
            PendingLaunchApp launchApp = m_pendingLaunchApp;
            m_pendingLaunchApp = null;
            // At this point the manager is disconnected and the status is EXIT, so the replay
            // either connects and returns 1 or fails with 0 or -1, and a failure ends the player.
            if(launchApp(launchApp.m_appContext, launchApp.m_appUrl, launchApp.m_appWidth, launchApp.m_appHeight, launchApp.m_appStatusListener, launchApp.m_appDeviceProfile, launchApp.m_additionalParams) <= 0)
            {
                QzLog.Log.i("NzPlayerApi.disconnectComplete pending launch app failed");
                onShutdown(iError, sError);
            }
        }
    }

    /**
     * Runs on the main handler 50000 ms after initiateDisconnect, unless a disconnect callback
     * removed it first.
     */
    public void disconnectTimerExpired()
    {
        QzLog.Log.i("NzPlayerApi.disconnectTimerExpired");
        // force the disconnect complete
        disconnectComplete(100, "Disconnect timed out");
    }

    /**
     * Uses the application context so the toast does not depend on the embedding activity.
     */
    private void showToast(String sMsg)
    {
        QzLog.Log.i("NzPlayerAPI.showToast msg=\"" + sMsg + "\"");
        Toast toast = Toast.makeText(m_context.getApplicationContext(), sMsg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The dialog stays up until notifyInitResult, which hwDecoderTestCompleted calls when the test
     * ends.
     */
    protected void startFirstRun()
    {
        QzLog.Log.i("NzPlayerAPI.startFirstRun");
        m_dialog.setMessage("Initializing Pelletor Client");
        // Show the progress dialog
        m_dialog.show();
        // run the HW decoder test
        startHWDecoderTest();
    }

    /**
     * QzClientUtils.getDeviceId gets the stored ID, which is empty on a first run, and returns the
     * ID to use; it is written back only when non-null and different, so an unchanged ID is not
     * committed again.
     */
    public void setDeviceId()
    {
        QzLog.Log.i("NzPlayerAPI.setDeviceId");
        SharedPreferences prefs = m_context.getSharedPreferences("pelletor.server", Context.MODE_PRIVATE);
        String sDeviceId = prefs.getString("DeviceId", "");
        sDeviceId = QzClientUtils.getDeviceId(m_context, sDeviceId);
        QzLog.Log.i("NzPlayerApi.setDeviceId deviceId=" + sDeviceId);

        // ensure the device ID is valid and set it if returned value is different from what exists
        if (sDeviceId != null && !sDeviceId.equals(prefs.getString("DeviceId", "")))
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("DeviceId", sDeviceId);
            editor.commit();
        }
    }
    
    /**
     * The test calls back into hwDecoderTestCompleted; a failure to start is only logged here.
     */
    private void startHWDecoderTest()
    {
        QzLog.Log.i("NzPlayerAPI.startHWDecoderTest");
        // create the HW decoder test
        m_hwDecoderTest = new QzHWDecoderTest(m_context, this);
        if (!m_hwDecoderTest.runTest())
        {
            // Fail to run the HW decoder test
            QzLog.Log.w("NzPlayerAPI.startHWDecoderTest Failed to run the HW Decoder tests");
        }
        else
        {
            // HW decoder test started
            QzLog.Log.w("NzPlayerAPI.startHWDecoderTest Started HW Decoder tests...");
        }
    }

    /**
     * A successful test stores its decoder choice, the frame counts and FirstRun false in one
     * commit; a failed test stores nothing and sends "HW decode test failed" to onNZPlayerInit.
     */
    @Override
    public void hwDecoderTestCompleted(boolean bResult)
    {
        QzLog.Log.i("NzPlayerAPI.hwDecoderTestCompleted result=" + bResult);
        String sError = "";
        if (bResult)
        {
            // save the result
            SharedPreferences prefs = m_context.getSharedPreferences("pelletor.server", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("HWDecode", m_hwDecoderTest.useHWDecoder());
            editor.putInt("NumFramesToPrimeDecoder", m_hwDecoderTest.getNumFramesToPrimeDecoder());
            editor.putInt("NumFramesToEvictDecoder", m_hwDecoderTest.getNumFramesToEvictDecoder());
            editor.putBoolean("FirstRun", false);
            editor.commit();
        }
        else
        {
            sError = "HW decode test failed";
        }
        // notify the result
        notifyInitResult(bResult, sError);
    }


    /**
     * Dismissing the box cancels a pending delayed shutdown and its wait cursor, so the session
     * goes on; the listener is told in every case.
     */
    @Override
    public void onDismissMessageBox(int iMsgBoxId)
    {
        QzLog.Log.i("NzPlayerApi.onDismissMessageBox: " + iMsgBoxId);

        if(m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;

            QzLog.Log.i("NzPlayerApi.onDismissMessageBox: dismiss wait cursor");
            onDismissWaitCursor();
        }

        if(m_playerStatusListener != null)
        {
            m_playerStatusListener.onDismissMessageBox(iMsgBoxId);
        }
    }

    /**
     * Decides what to do with a client message box: code 0 returns false so the box is shown to
     * the user, and every other code returns true and leads to a shutdown, either at once or after
     * a delay.
     */
    public boolean messageBoxError(int iErrorCode, String sCaption, String sMsg)
    {
        QzLog.Log.i( "NzPlayerApi.messageBoxError: error: "+iErrorCode+" caption: \""+sCaption+"\" message: \""+sMsg +"\"");

        if( iErrorCode == 0)
        {
            return false;
        }

        final String strErr = errorCodeString(iErrorCode, sCaption, sMsg);

        // The six listed codes show a wait cursor and shut down after 4000 ms unless the box is
        // dismissed first; all other non-zero codes shut down at once.
        switch (iErrorCode)
        {
            // these errors wait before shutting down
            case 16:
            case 20:
            case 56:
            case 58:
            case 26:
            case 27:
                // Only one delayed shutdown is set up at a time. m_timer stays set after its task
                // has run, so later delayed codes set up nothing until onDismissMessageBox or init
                // clears it.
                if(m_timer == null)
                {
                    // define a timertask
                    final TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            shutdown(strErr);
                        }
                    };
                    m_timer = new Timer("TimeoutWait");
                    long delay = 4000L;
                    QzLog.Log.i("NzPlayerApi.messageBoxError: start "+delay+"ms timer");
                    onShowWaitCursor(0);
                    m_timer.schedule(task, delay);
                }

                break;
            default:
                QzLog.Log.i("NzPlayerApi.messageBoxError: shutdown, reason=\"" + strErr + "\"");
                shutdown(strErr);
                break;
        }
        return true;
    }

    /**
     * Boxes that messageBoxError handles never reach the player listener; only code 0 boxes are
     * shown.
     */
    @Override
    public void onShowMessageBox(int iErrorCode, int iType, String sCaption, String sMsg, int iMsgBoxId)
    {
        if(messageBoxError(iErrorCode, sCaption, sMsg))
        {
            return;
        }
        QzLog.Log.i("NzPlayerApi.callbackShowMessageBox: error: "+iErrorCode+" caption: "+sCaption + " message: "+ sMsg + " msgId: "+ iMsgBoxId);

        if (m_playerStatusListener != null)
        {
            m_playerStatusListener.onShowMessageBox(iErrorCode, iType, sCaption, sMsg, iMsgBoxId);
        }
    }

    /**
     * The wait-cursor callbacks are passed straight through; onDismissMessageBox and
     * messageBoxError also call them for the delayed shutdown.
     */
    @Override
    public void onDismissWaitCursor()
    {
        QzLog.Log.i( "NzPlayerApi.onDismissWaitCursor");
        if (m_playerStatusListener != null)
        {
            m_playerStatusListener.onDismissWaitCursor();
        }
    }

    @Override
    public void onShowWaitCursor(int iCursorType)
    {
        QzLog.Log.i( "NzPlayerApi.onShowWaitCursor: "+iCursorType);
        if (m_playerStatusListener != null)
        {
            m_playerStatusListener.onShowWaitCursor(iCursorType);
        }
    }


    /**
     * onRestartClient through onCreateIconActivity only log; the two that return a boolean return
     * false.
     */
    @Override
    public void onRestartClient()
    {
        QzLog.Log.i( "NzPlayerApi.onRestartClient");
    }

    @Override
    public void onSetScreenLock(boolean bLocked)
    {
        QzLog.Log.i( "NzPlayerApi.onSetScreenLock");
    }

    @Override
    public boolean onExecuteConsoleCommand(String sCmd, String sCmdResult)
    {
        QzLog.Log.i( "NzPlayerApi.onExecuteConsoleCommand");
        return false;
    }

    @Override
    public void onRestartAPK()
    {
        QzLog.Log.i( "NzPlayerApi.onRestartAPK");
    }

    @Override
    public void onFinish()
    {
        QzLog.Log.i( "NzPlayerApi.onFinish");
    }

    @Override
    public void onCompletelyExit(int iExitCode)
    {
        QzLog.Log.i( "NzPlayerApi.onCompletelyExit iExitCode="+iExitCode);
    }

    @Override
    public boolean onCreateIconActivity(String iconLabel,Bitmap iconBitmap,String url,boolean hide)
    {
        QzLog.Log.i( "NzPlayerApi.onCreateIconActivity iconLabel="+iconLabel+", iconBitmap="+iconBitmap+", sUrl="+url+", hide="+hide);
        return false;
    }

    /**
     * Reports the error through reportLaunchError while the listener is still set, then clears the
     * player listener, the queued launch, the status and the client; until init runs again, calls
     * that need the client return early.
     */
    @Override
    public void onShutdown(int iError, String sError)
    {
        QzLog.Log.i("NzPlayerApi.onShutdown error=" + iError + ", sReason=\"" + sError + "\"");

        reportLaunchError(iError, sError);
        // clear the player status listener
        m_playerStatusListener = null;

        //Need to clear all the state variables for next run
        m_pendingLaunchApp = null;
        m_appStatus = AppStatus.EXIT;

        m_client = null;

    }

    // ************* Permission code

    // constants used for permissions
    public static final int reqPermissionAll = 1000; 
    // request code for camera permission
    public static final int reqPermissionCodeCamera = 1001;
     // request code for external storage read/write permission
    public static final int reqPermissionExternalStorage = 1002;
     // request code for read contacts permission
    public static final int reqPermissionReadContacts = 1003;
     // request code for location permission
    public static final int reqPermissionLocation = 1004;
    // request code for record audio permission
    public static final int reqPermissionRecordAudio = 1005;

    // request code for SMS read write permission
    public static final int reqPermissionSMS = 1006;

    // request code for any other permission
    public static final int reqPermissionOther = 1007;

    // request code for opening a document
    public static final int reqCodeOpenDocument = 100;
    public static final int reqCodeTakePhoto = 101;
    public static final int reqCodePhotoFromGallery = 102;
    public static final int reqCodeVideoFromGallery = 103;
    public static final int reqCodeAudioFromGallery = 104;
    public static final int reqCodeSelectContact = 105;
    public static final int reqCodeAddContact = 106;

    // availability error codes
    public static final int availabilityErrorUnknown              = 1;
    /**
     * The availability codes errorCodeString turns into names, e.g. 2 becomes "ErrorNotAvailable";
     * 0 stands for no error.
     */
    public static final int availabilityErrorNotAvailable         = 2;
    public static final int availabilityErrorLostConnectivity     = 3;
    public static final int availabilityErrorLoosingConnectivity  = 4;

    // availability sub error codes
    public static final int availabilitySubErrorNone              = 0;
    /**
     * Sub error codes placed in parentheses by errorCodeString, e.g. 5 gives "(SystemBusy)"; 0
     * leaves the parentheses empty.
     */
    public static final int availabilitySubErrorNoManger          = 1;
    public static final int availabilitySubErrorBadAppName        = 2;
    public static final int availabilitySubErrorAppError          = 3;
    public static final int availabilitySubErrorAppShuttingDown   = 4;
    public static final int availabilitySubErrorSystemBusy        = 5;
    /**
     *  Requests all of the given permissions.
     */

    public void requestAllPermissions(String[] arrManifestPermission, int iRequestCode)
    {
        QzLog.Log.i("NzPlayerAPI.requestAllPermissions"
                    + " arrManifestPermission=\"{" + arrManifestPermission + "}\""
                    + ", iRequestCode=" + iRequestCode);
        // Copies the array into a list so that an empty array makes no request at all.
        List<String> arrPermissionList = new ArrayList<>();
        for (String sPermission : arrManifestPermission) {
            arrPermissionList.add(sPermission);
        }

        if(arrPermissionList.size() > 0)
            ActivityCompat.requestPermissions(getActivity(m_context), arrPermissionList.toArray(new String[arrPermissionList.size()]), iRequestCode);
    }

    /**
     * These three overloads resolve whichever of the title and message is a resource ID to a
     * string and pass both on to the string-only overload.
     */
    public void requestPermission(String sManifestPermission , int iRequestCode, int resIdRationaleTitle, int resIdRationaleMsg)
    {
        QzLog.Log.i("NzPlayerAPI.requestPermission"
                    + " sManifestPermission=\"" + sManifestPermission + "\""
                    + ", iRequestCode=" + iRequestCode
                    + ", resIdRationaleTitle=" + resIdRationaleTitle
                    + ", resIdRationaleMsg=" + resIdRationaleMsg);
        String sRationaleTitle = m_context.getResources().getString(resIdRationaleTitle);
        String sRationaleMsg = m_context.getResources().getString(resIdRationaleMsg);
        requestPermission(sManifestPermission, iRequestCode, sRationaleTitle, sRationaleMsg);
    }

    public void requestPermission(String sManifestPermission , int iRequestCode, int resIdRationaleTitle, String sRationaleMsg)
    {
        QzLog.Log.i("NzPlayerAPI.requestPermission"
                + " sManifestPermission=\"" + sManifestPermission + "\""
                + ", iRequestCode=" + iRequestCode
                + ", resIdRationaleTitle=" + resIdRationaleTitle
                + ", sRationaleMsg=\"" + sRationaleMsg + "\"");
        String sRationaleTitle = m_context.getResources().getString(resIdRationaleTitle);
        requestPermission(sManifestPermission, iRequestCode, sRationaleTitle, sRationaleMsg);
    }

    public void requestPermission(String sManifestPermission , final int iRequestCode, final String sRationaleTitle,  int resIdRationaleMsg)
    {
        QzLog.Log.i("NzPlayerAPI.requestPermission"
                    + " sManifestPermission=\"" + sManifestPermission + "\""
                    + ", iRequestCode=" + iRequestCode
                    + ", resIdRationaleTitle=\"" + sRationaleTitle + "\""
                    + ", resIdRationaleMsg=" + resIdRationaleMsg);
        String sRationaleMsg = m_context.getResources().getString(resIdRationaleMsg);
        requestPermission(sManifestPermission, iRequestCode, sRationaleTitle, sRationaleMsg);
    }

    public void requestPermission(String sManifestPermission , final int iRequestCode, final String sRationaleTitle,  final String sRationaleMsg)
    {
        QzLog.Log.i("NzPlayerAPI.requestPermission"
                    + " sManifestPermission=\"" + sManifestPermission + "\""
                    + ", iRequestCode=" + iRequestCode
                    + ", resIdRationaleTitle=\"" + sRationaleTitle + "\""
                    + ", resIdRationaleMsg=\"" + sRationaleMsg + "\"");

        // A permission already granted needs nothing; the rest go through a rationale dialog or a
        // direct system request.
        if(ContextCompat.checkSelfPermission(getActivity(m_context), sManifestPermission) != PackageManager.PERMISSION_GRANTED)
        {
            // When Android says a rationale should be shown, no system request is made here; the
            // YES button opens this app's settings page, where the user can grant the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(m_context), sManifestPermission))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(m_context));
                builder.setTitle(sRationaleTitle);
                builder.setMessage(sRationaleMsg);
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // open the app details settings page
                        final Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package",m_context.getPackageName(), null));
                        m_context.startActivity(i);
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            else
            {
                // The result goes to the activity found by getActivity under this request code, so
                // m_context must be or wrap an Activity.
                ActivityCompat.requestPermissions(getActivity(m_context), new String[]{sManifestPermission}, iRequestCode);
            }
        }

    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity; a null context, or a chain
     * without an Activity, gives null.
     */
    public Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }
        return null;
    }

    /**
     * Asks for the storage, camera, microphone and fine location set in one system request under
     * reqPermissionAll.
     */
    protected void requestAllPermissions()
    {
        QzLog.Log.i("NzPlayerAPI.requestAllPermissions");
        String[] arrPermission = {
                   Manifest.permission.READ_EXTERNAL_STORAGE,
                   Manifest.permission.WRITE_EXTERNAL_STORAGE,
                   Manifest.permission_group.STORAGE,
                   Manifest.permission.CAMERA,
                   Manifest.permission.RECORD_AUDIO,
                   Manifest.permission.ACCESS_FINE_LOCATION
               };
        requestAllPermissions(arrPermission, reqPermissionAll);
    }

    // ******** Command Entry Dialog

    public boolean executeConsoleCommand(String sCmd)
    {
        QzLog.Log.i("NzPlayerAPI.executeConsoleCommand sCmd=\"" + sCmd + "\"");
        // Returns false only without a client; otherwise the command goes to the client and true
        // is returned, whatever the command does.
        if(m_client == null)
            return false;

        m_client.nativeExecuteConsoleCommand(sCmd);
        return true;
    }

    /**
     * Ends the current app session. The delayed error boxes call this from their Timer thread, so
     * the shutdown is posted to the main handler.
     */
    public boolean shutdown(final String sReason)
    {
        // Posting moves shutdownApp onto the handler's thread even when the messageBoxError Timer
        // thread calls this; the method returns false only before init has created the handler.
        if (m_mainHandler == null)
            return false;
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                shutdownApp(m_appHandle, sReason);
            }
        });
        return true;
    }

    /**
     * Shortcut for text-only messages: passes error 0, so the message text table below also
     * applies.
     */
    public Pair<Integer,Integer> resolveErrorCode(String sMsg)
    {
        return resolveErrorCode(0, "", sMsg);
    }
    /**
     * First tries to read a message already in the "<error>(<sub error>)" form, e.g.
     * "ErrorNotAvailable(SystemBusy)" gives (2, 5). Otherwise it maps a known message text to a
     * code when the code is 0, then maps the code to an availability pair.
     */
    public Pair<Integer,Integer> resolveErrorCode(Integer iError, String sCaption,String sMsg)
    {
        QzLog.Log.i("NzPlayerAPI.resolveErrorCode"
                    +" m_bAppActive="+m_bAppActive
                    + ", errorCode="+iError
                    + ", caption=\""+sCaption+"\""
                    + ", message=\""+sMsg +"\"" );
        int iErrorCode = availabilityErrorUnknown;
        int iSubErrorCode = availabilitySubErrorNone;
        // Group 1 is the text before "(", group 2 the text inside the last parentheses, e.g.
        // "ErrorLostConnectivity(NoManger)" gives "ErrorLostConnectivity" and "NoManger".
        Pattern pattern = Pattern.compile("\\s*(.*)\\s*\\(\\s*(.*)\\s*\\)");

        Matcher matcher = pattern.matcher(sMsg);
        boolean matchFound = matcher.matches();
        if (matchFound)
        {
            // The message has the form "<availability error>(<sub error>)"
            String sApe = matcher.group(1);
            String sAse = matcher.group(2);

            if (sApe.equals("ErrorNone"))
            {
                iErrorCode = 0;
            }
            else if (sApe.equals("ErrorUnknown"))
            {
                iErrorCode = availabilityErrorUnknown;
            }
            else if (sApe.equals("ErrorLostConnectivity"))
            {
                iErrorCode = availabilityErrorLostConnectivity;
            }
            else if (sApe.equals("ErrorNotAvailable"))
            {
                iErrorCode = availabilityErrorNotAvailable;
            }
            else if (sApe.equals("ErrorLoosingConnectivity"))
            {
                iErrorCode = availabilityErrorLoosingConnectivity;
            }
            else
            {
                iErrorCode = -1;
            }

            if (sAse.equals("NoManger"))
            {
                iSubErrorCode = availabilitySubErrorNoManger;
            }
            else if (sAse.equals("BadName"))
            {
                iSubErrorCode = availabilitySubErrorBadAppName;
            }
            else if (sAse.equals("AppError"))
            {
                iSubErrorCode = availabilitySubErrorAppError;
            }
            else if (sAse.equals("AppShuttingDown"))
            {
                iSubErrorCode = availabilitySubErrorAppShuttingDown;
            }
            else if (sAse.equals("SystemBusy"))
            {
                iSubErrorCode = availabilitySubErrorSystemBusy;
            }
            else
            {
                iSubErrorCode = availabilitySubErrorNone;
            }
            // Only an unknown first name returns -1; it drops the parsed pair and falls through to
            // the code and text checks, while an unknown sub error just becomes none.
            if(iErrorCode != -1)
            {
                return  new Pair<>(iErrorCode, iSubErrorCode);
            }
        }
        // Fills in a code from the exact message text or caption; texts not listed leave 0, which
        // the switch turns into (0, 0).
        if (iError == 0) //if error if not actually sent, then try to detect from messageBox
        {
            if (sMsg.equals("Application is unavailable.  Try again."))
            {
                iError =  46;
            }
            else if (sMsg.equals("Application failed to start.  Try again")) //0x2b
            {
                iError =  43;
            }
            else if (sMsg.equals("Application temporary error. Try again."))
            {
                iError =  46;
            }
            else if (sMsg.equals("No resources available, please try again later"))
            {
                iError = 29;
            }
            else if (sMsg.equals("Application not found."))
            {
                iError =  28;
            }
            else if (sMsg.equals("Application failed to start because the server is restarting."))
            {
                iError =  1;
            }
            else if (sMsg.equals("Application failed to start because the server is offline."))
            {
                iError = 35;
            }
            else if (sMsg.equals("Remote Device is not connected."))
            {
                iError = 46;
            }
            else if (sMsg.equals("Application launched on Remote Device"))
            {
                iError = 46;
            }
            else if (sMsg.equals("Remote Application shutdown."))
            {
                iError =46;
            }
            else if (sMsg.equals("Connecting to Application.  Please wait..."))
            {
                iError = 46;
            }
            else if (sMsg.equals("Attaching User Data. Please wait...."))
            {
                iError = 46;
            }
            else if (sMsg.equals("App shutdown? Do you wish to relaunch?"))
            {
                iError = 46;
            }
            else if (sCaption.equals(" Login Failed"))
            {
                iError = 24;
            }
            else if (sCaption.equals(" Login Success"))
            {
                iError = 0;
            }
            else if (sCaption.equals(" Register Failed"))
            {
                iError = 38;
            }
            else if (sCaption.equals("Register Failed"))
            {
                iError = 38;
            }
            else if (sCaption.equals("AttachFS"))
            {
                iError = 38;
            }
            else if (sCaption.equals("Hello"))
            {
                iError = 38;
            }
        }
        // Groups the numeric codes: the first group depends on whether an app has connected
        // before, the second is always not available, and the third is losing connectivity or not
        // available. Any other code, such as the 100 the disconnect timeout passes, gives (0, 0),
        // i.e. "ErrorNone()".
        switch (iError)
        {
            case 4:
            case 8:
            case 10:
            case 11:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 26:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 38:
            case 39:
            case 42:
            case 46:
            case 51:
                // E.g. code 46 gives (3, 1), "ErrorLostConnectivity(NoManger)", after an app has
                // connected, and (2, 0), "ErrorNotAvailable()", before any has.
                if(m_bAppActive)  //App is already Running
                {
                    iErrorCode = availabilityErrorLostConnectivity;
                    iSubErrorCode = availabilitySubErrorNoManger;
                }
                else
                {
                    iErrorCode = availabilityErrorNotAvailable;  //trying to connect to app first time around
                    iSubErrorCode = availabilitySubErrorNone;
                }
                break;

            case 5:
            case 15:
            case 23:
            case 24:
            case 25:
            case 28:
            case 29:
            case 43:
            case 47:
            case 49:
            case 53:
            case 54:
            case 55:
                iErrorCode = availabilityErrorNotAvailable;
                iSubErrorCode = availabilitySubErrorNone;
                break;

            case 20:
            case 27:
            case 56:
            case 57:
            case 58:
                if(m_bAppActive)  //App is already Running
                    iErrorCode = availabilityErrorLoosingConnectivity;
                else
                    iErrorCode = availabilityErrorNotAvailable;
                iSubErrorCode = availabilitySubErrorNone;
                break;
            default:
                iErrorCode = 0;
                iSubErrorCode = availabilitySubErrorNone;
        }
        return new Pair<>(iErrorCode,iSubErrorCode);
    }
    /**
     * Resolves the code and texts to a pair and formats it, so the result always has the
     * "<name>(<sub>)" form that resolveErrorCode can read back.
     */
    public String errorCodeString(Integer iError ,String caption, String message)
    {

        Pair<Integer,Integer> ape = resolveErrorCode(iError,caption,message);
        return errorCodeString(ape.first, ape.second);
    }

    /**
     * Unlisted codes fall back to "ErrorUnknown" and unlisted or zero sub codes to an empty
     * string, e.g. (9, 0) gives "ErrorUnknown()".
     */
    public static String errorCodeString(int iAppErrorCode, int iAppSubErrorCode)
    {
        String sAppErrorCode = new String();

        switch (iAppErrorCode)
        {
            case 0:
                sAppErrorCode = "ErrorNone";
                break;
            case availabilityErrorUnknown:
                sAppErrorCode = "ErrorUnknown";
                break;
            case availabilityErrorNotAvailable:
                sAppErrorCode = "ErrorNotAvailable";
                break;
            case availabilityErrorLostConnectivity:
                sAppErrorCode = "ErrorLostConnectivity";
                break;
            case availabilityErrorLoosingConnectivity:
                sAppErrorCode = "ErrorLoosingConnectivity";
                break;
            default:
                sAppErrorCode = "ErrorUnknown";
                break;
        }

        String sAppSubErrorCode = new String();

        switch (iAppSubErrorCode)
        {
            case availabilitySubErrorNoManger:
                sAppSubErrorCode = "NoManger";
                break;

            case availabilitySubErrorBadAppName:
                sAppSubErrorCode = "BadName";
                break;

            case availabilitySubErrorAppError:
                sAppSubErrorCode = "AppError";
                break;

            case availabilitySubErrorAppShuttingDown:
                sAppSubErrorCode = "AppShuttingDown";
                break;

            case availabilitySubErrorSystemBusy:
                sAppSubErrorCode = "SystemBusy";
                break;
            default:
                sAppSubErrorCode = "";
        }

        // The same form that the pattern in resolveErrorCode parses, so a formatted string
        // resolves back to the same pair.
        return sAppErrorCode + "(" + sAppSubErrorCode + ")";
    }

}
