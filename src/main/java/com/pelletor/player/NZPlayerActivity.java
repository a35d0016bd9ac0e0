/*
 * Hosts one QzClientAndroid session, drives its surface from the activity lifecycle and answers
 * the client's listener callbacks. handleIntent starts a connection, or, while a session is live,
 * parks the new address in m_sPendingAddress and disconnects. The connect-failed and disconnected
 * callbacks both lead to sessionEnded, which reconnects to a pending address, closes quietly, or
 * shows the stored error before closing. mErrorCode and mErrorReason are set by app failure,
 * shutdown or an error message box, then read once the disconnect arrives. Settings come from the
 * latency service's preference file, which also receives the server used by icon shortcuts.
 */
package com.pelletor.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The standalone player: a VIEW intent with data "<server>/<app>" connects the client to that app
 * and shows its surface until the session ends.
 */
public class NZPlayerActivity extends Activity implements QzClientAndroid.Listener
{
    /** True while the player runs inside a host app (NZPlayerApi) rather than as this activity. */
    public static boolean mEmbeddedMode = false;
    /** Delay before the icon activity opens the player. */
    public static long s_IconTimerInMs = 2000;

    /**
     * Keys in the mServerPrefs file: the server stored on connect, and a flag set when an icon
     * shortcut is created.
     */
    public static final String PrefServerUrl = "ServerUrl";
    public static final String PrefInitiate = "Initiate";
    /**
     * Every permission request the server asks for uses this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Created in onCreate; every lifecycle method and callback uses it after that.
     */
    private QzClientAndroid m_client = null;
    /**
     * Reused across connections; initiateConnection sets each value again before every connect.
     */
    private QzClientPreferences m_prefs = new QzClientPreferences();
    private SharedPreferences mServerPrefs = null;
    /**
     * The address of the current or last session. It stays set after the session ends, so the
     * error dialog and onRestartClient can still use it.
     */
    private String m_sServerAddress = null;
    /** An address to connect to once the current session has ended. */
    private String m_sPendingAddress = null;
    private boolean m_bPendingIconActivity = false;
    /**
     * 0 means no error, which sessionEnded treats as a normal end; initiateConnection clears it
     * for each new session.
     */
    private int mErrorCode = 0;
    private String mErrorReason = "";
    /**
     * At most one box is open. Its id is kept so the server can dismiss only that box.
     */
    private AlertDialog mMessageBox = null;
    private int mMessageBoxId = 0;
    private ProgressDialog mWaitCursor = null;

    /** The server the icon shortcuts start their apps on. */
    public static String getServerUrl(SharedPreferences prefs)
    {
        // Falls back to the client's default launch URL until a connection has stored a server.
        return prefs.getString(PrefServerUrl, QzClientConstants.QZ_CLIENT_DEFAULT_LAUNCH_URL);
    }

    /** True from the creation of an icon shortcut until the player is back in front. */
    public boolean IsPendingIconActivity()
    {
        return m_bPendingIconActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        QzLog.Log.i("NZPlayerActivity.onCreate LifeCycle");
        super.onCreate(savedInstanceState);
        mServerPrefs = getSharedPreferences(NzPlayerLatencyMetricsService.PrefFileName, MODE_PRIVATE);
        m_client = new QzClientAndroid(this, this);
        setContentView(m_client.getDefaultSurface());
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        QzLog.Log.i("NZPlayerActivity.onNewIntent LifeCycle intent=" + intent);
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /** Connects to the intent's address; another app than the one shown replaces it. */
    private void handleIntent(Intent intent)
    {
        // Intents other than VIEW with data, such as a launcher MAIN intent, leave the current
        // session untouched.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null)
            return;
        String address = intent.getData().toString();
        // Example: while server/a is playing, an intent for server/b stores it as pending and
        // disconnects, and sessionEnded then connects to it. The same address while connected or
        // connecting is ignored.
        if (m_client.isConnected() || m_client.isConnecting())
        {
            if (!address.equals(m_sServerAddress))
            {
                // Set before the disconnect so the resulting callback finds it; a newer intent
                // arriving first overwrites it, so only the latest address is opened.
                m_sPendingAddress = address;
                m_client.disconnect("New app " + address);
            }
            return;
        }
        initiateConnection(address);
    }

    private void initiateConnection(String address)
    {
        // Recorded before connecting so the callbacks, the error dialog and onRestartClient refer
        // to this address.
        m_sServerAddress = address;
        // Clears the previous session's error so a clean end of this one finishes without a
        // dialog.
        mErrorCode = 0;
        mErrorReason = "";
        // Defaults apply when the file lacks a key: cursor "false", 30 software and 60 hardware
        // FPS, the TV device type, hardware decode on, 3 frames to prime and 0 to evict.
        m_prefs.setServerCursor(mServerPrefs.getString(NzPlayerLatencyMetricsService.PrefServerCursor, "false"));
        m_prefs.setSoftwareFPS(mServerPrefs.getInt(NzPlayerLatencyMetricsService.PrefSoftwareFPS, 30));
        m_prefs.setHardwareFPS(mServerPrefs.getInt(NzPlayerLatencyMetricsService.PrefHardwareFPS, 60));
        m_prefs.setDeviceType(mServerPrefs.getString(NzPlayerLatencyMetricsService.PrefDeviceType, getString(com.pelletor.playerlib.R.string.device_type_tv)));
        // The stored id, which may be empty, is passed through QzClientUtils.getDeviceId before
        // use.
        m_prefs.setDeviceId(QzClientUtils.getDeviceId(this, mServerPrefs.getString(NzPlayerLatencyMetricsService.PrefDeviceId, "")));
        m_prefs.setEnableHWDecode(mServerPrefs.getBoolean(NzPlayerLatencyMetricsService.PrefEnableHWDecode, true));
        m_prefs.setNumFramesToPrimeDecoder(mServerPrefs.getInt(NzPlayerLatencyMetricsService.PrefNumFramesToPrimeDecoder, 3));
        m_prefs.setNumFramesToEvictDecoder(mServerPrefs.getInt(NzPlayerLatencyMetricsService.PrefNumFramesToEvictDecoder, 0));

        Display display = getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        DisplayMetrics metrics = new DisplayMetrics();
        // Real size and metrics cover the whole display, including the areas kept for system
        // decorations.
        display.getRealSize(realSize);
        display.getRealMetrics(metrics);
        // The client's orientation codes are 2 for portrait and 1 for anything else;
        // onDisplayOrientation maps the same codes back.
        int orientation = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 1;

        // Example: address "host/app" at 320 dpi gives "host/app -dpi 320".
        String connectStr = address + " -dpi " + metrics.densityDpi;
        QzLog.Log.i("NZPlayerActivity.initiateConnection CONNECT URL: " + connectStr);
        m_client.connect(connectStr, orientation, m_prefs, realSize.x, realSize.y, 0, 0, 0, 0, false);
    }

    @Override
    protected void onResume()
    {
        QzLog.Log.i("NZPlayerActivity.onResume LifeCycle");
        super.onResume();
        // Coming back to the front ends the pending state set by onCreateIconActivity.
        m_bPendingIconActivity = false;
        // The surface always resumes, but the session is told only once connected; a client still
        // connecting is not resumed.
        m_client.resumeSurface(false);
        if (m_client.isConnected())
            m_client.onResume();
    }

    @Override
    protected void onPause()
    {
        QzLog.Log.i("NZPlayerActivity.onPause LifeCycle");
        super.onPause();
        // Mirrors onResume: the surface always pauses, and the session is paused only while
        // connected.
        m_client.pauseSurface();
        if (m_client.isConnected())
            m_client.onPause();
    }

    @Override
    protected void onDestroy()
    {
        QzLog.Log.i("NZPlayerActivity.onDestroy LifeCycle");
        // Cleared first so the disconnect below cannot start a new connection through
        // sessionEnded.
        m_sPendingAddress = null;
        m_client.disconnect("onDestroy");
        onDismissWaitCursor();
        if (mMessageBox != null)
            mMessageBox.dismiss();
        super.onDestroy();
    }

    /** Ends the activity once the session is over, showing the error that ended it. */
    private void sessionEnded()
    {
        // A pending address wins over any error: initiateConnection clears the error and the
        // activity stays open.
        if (m_sPendingAddress != null)
        {
            String address = m_sPendingAddress;
            m_sPendingAddress = null;
            initiateConnection(address);
            return;
        }
        // No dialog is shown on an activity that is already going away.
        if (isFinishing() || isDestroyed())
            return;
        if (mErrorCode == 0)
        {
            finish();
            return;
        }
        // The wait cursor is closed first so it does not stay over the error dialog.
        onDismissWaitCursor();
        // Either answer, OK or back, finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle(m_sServerAddress)
                .setMessage(mErrorReason)
                .setPositiveButton("OK", (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    @Override
    public void onDeviceConnected()
    {
        // split("/", 2)[0] keeps the part before the first slash: "host:port/app" stores
        // "host:port". commit writes it synchronously.
        QzLog.Log.i("NZPlayerActivity.onDeviceConnected");
        // The server that the icon shortcuts of this server's apps open again.
        mServerPrefs.edit().putString(PrefServerUrl, m_sServerAddress.split("/", 2)[0]).commit();
    }

    @Override
    public void onDeviceConnectFailed(int error, String errorStr)
    {
        QzLog.Log.i("NZPlayerActivity.onDeviceConnectFailed error=" + error + " " + errorStr);
        // Overwrites any earlier error, because a failed connect is the cause to show.
        mErrorCode = error;
        mErrorReason = errorStr;
        sessionEnded();
    }

    @Override
    public void onDeviceDisconnected(int error, String errorStr)
    {
        QzLog.Log.i("NZPlayerActivity.onDeviceDisconnected error=" + error + " " + errorStr);
        // Keeps an error recorded earlier by onDeviceConnectFailedApp, onShutdown or a message
        // box, so the dialog shows that cause rather than the disconnect's own code.
        if (mErrorCode == 0)
        {
            mErrorCode = error;
            mErrorReason = errorStr;
        }
        sessionEnded();
    }

    @Override
    public void onDeviceConnectedToApp(String sAppName, String sAppUrl)
    {
        QzLog.Log.i("NZPlayerActivity.onDeviceConnectedToApp app=" + sAppName);
        // The app name becomes the activity title, and focus moves to the surface so key events
        // reach the session.
        setTitle(sAppName);
        m_client.getDefaultSurface().requestFocus();
    }

    @Override
    public void onDeviceConnectFailedApp(String sAppName, String sAppUrl, int error, String errorStr)
    {
        QzLog.Log.i("NZPlayerActivity.onDeviceConnectFailedApp app=" + sAppName + " error=" + errorStr);
        // Shown when the disconnect that follows arrives.
        mErrorCode = error;
        mErrorReason = errorStr;
    }

    @Override
    public void onDisplayOrientation(int iOrientation)
    {
        // Codes from the server: 1 is landscape, 2 is portrait, and anything else follows the
        // sensor.
        switch (iOrientation)
        {
            case 1: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
            case 2: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
            default: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); break;
        }
    }

    private void startView(Uri uri)
    {
        try
        {
            // With no app to handle the URI, startActivity throws ActivityNotFoundException; it is
            // logged and the player keeps running.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        catch (ActivityNotFoundException e)
        {
            QzLog.Log.e("NZPlayerActivity: nothing opens " + uri);
        }
    }

    @Override
    public void onLaunchUrl(String sUrl)
    {
        QzLog.Log.i("NZPlayerActivity.onLaunchUrl url=" + sUrl);
        startView(Uri.parse(sUrl));
    }

    @Override
    public void onLaunchPlayStore(String appPkgName)
    {
        QzLog.Log.i("NZPlayerActivity.onLaunchPlayStore appPkgName=" + appPkgName);
        startView(Uri.parse("market://details?id=" + appPkgName));
    }

    @Override
    public void onShowDesktop()
    {
        QzLog.Log.i("NZPlayerActivity.onShowDesktop");
        // The show-desktop that comes with adding an icon does not hide the player.
        if (m_client.isAddingIcon())
        {
            // The flag is reset so the next show-desktop moves the task back.
            m_client.setAddingIcon(false);
            return;
        }
        // The task moves to the background; the activity and its session are not finished.
        moveTaskToBack(true);
    }

    @Override
    public void onBringAppToForeground()
    {
        QzLog.Log.i("NZPlayerActivity.onBringAppToForeground");
    }

    @Override
    public void onSendDeviceUrl(String sUrl)
    {
        QzLog.Log.i("NZPlayerActivity.onSendDeviceUrl: " + sUrl);
    }

    @Override
    public void onReceiveRawDataMsg(int iMsgCode, byte[] rawdata)
    {
        QzLog.Log.i("NZPlayerActivity.onReceiveRawDataMsg code=" + iMsgCode + " length=" + rawdata.length);
    }

    @Override
    public void onUserDocOpenDialog(String sOidReq, String sOidApp, int iDocType)
    {
        QzLog.Log.i("NZPlayerActivity.onUserDocOpenDialog");
    }

    @Override
    public void onUserDocSaveDialog(String sOidReq, String sOidApp, String sServerName, int iDocType)
    {
        QzLog.Log.i("NZPlayerActivity.onUserDocSaveDialog");
    }

    @Override
    public void onUserDocCopyToStart(String sOidReq, String sOidApp, int iDocType, String sServerName, String sClientName, boolean bToClient, int iFlags, long lTotalSize)
    {
        QzLog.Log.i("NZPlayerActivity.onUserDocCopyToStart sServerName=" + sServerName + " sClientName=" + sClientName);
    }

    @Override
    public void onUserDocCopyToClientData(String sOidReq, String sOidApp, int iFlags, byte[] data)
    {
        QzLog.Log.i("NZPlayerActivity.onUserDocCopyToClientData");
    }

    @Override
    public void onUserDocCopyToStatus(String sOidReq, String sOidApp, int iFlags, long lStatusOrError)
    {
        QzLog.Log.i("NZPlayerActivity.onUserDocCopyToStatus");
    }

    @Override
    public void onCopyBmp(String sFileName)
    {
        QzLog.Log.i("NZPlayerActivity.onCopyBmp: filename=" + sFileName);
    }

    @Override
    public void onRequestPermissions(String[] sManifestPermissions)
    {
        QzLog.Log.i("NZPlayerActivity.onRequestPermissions " + Arrays.toString(sManifestPermissions));
        requestPermissions(sManifestPermissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermission(String sManifestPermission)
    {
        // Wraps the one permission so both paths log and request the same way.
        onRequestPermissions(new String[] { sManifestPermission });
    }

    @Override
    public void onDismissMessageBox(int iMsgBoxId)
    {
        QzLog.Log.i("NZPlayerActivity.onDismissMessageBox: " + iMsgBoxId);
        // Only the box with the matching id closes; a stale id for a box already replaced is
        // ignored.
        if (mMessageBox != null && mMessageBoxId == iMsgBoxId)
        {
            mMessageBox.dismiss();
            mMessageBox = null;
        }
    }

    /**
     * The answer goes back to the server; a box that carries an error ends the session once
     * answered.
     */
    @Override
    public void onShowMessageBox(int error, int styleFlags, String caption, String message, int msgId)
    {
        QzLog.Log.i("NZPlayerActivity.onShowMessageBox: error: " + error + " caption: " + caption + " message: " + message + " msgId: " + msgId);
        // A new box replaces one still open, and the old box's answer is never sent.
        if (mMessageBox != null)
            mMessageBox.dismiss();
        // Not cancelable, so back cannot close it without an answer.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(caption).setMessage(message).setCancelable(false);
        builder.setPositiveButton("OK", (dialog, which) -> answerMessageBox(error, QzClientConstants.QZ_MESSAGEBOX_RSP_OK, msgId, caption + ": " + message));
        // A Cancel button appears only when the style flags ask for it.
        if ((styleFlags & QzClientConstants.QZ_MESSAGEBOX_BUTTON_CANCEL) != 0)
            builder.setNegativeButton("Cancel", (dialog, which) -> answerMessageBox(error, QzClientConstants.QZ_MESSAGEBOX_RSP_CANCEL, msgId, caption + ": " + message));
        mMessageBoxId = msgId;
        mMessageBox = builder.show();
    }

    private void answerMessageBox(int error, int response, int msgId, String text)
    {
        // Cleared first; the dialog closes itself after the click.
        mMessageBox = null;
        // The answer reaches the server whether or not the box carries an error.
        m_client.nativeMessageBoxResponse(error, response, msgId);
        // Example: error 5 with caption "Login" and message "Expired" stores "Login: Expired" as
        // the reason and disconnects, so sessionEnded later shows it.
        if (error != 0)
        {
            mErrorCode = error;
            mErrorReason = text;
            m_client.disconnect(text);
        }
    }

    @Override
    public void onDismissWaitCursor()
    {
        QzLog.Log.i("NZPlayerActivity.onDismissWaitCursor");
        if (mWaitCursor != null)
            mWaitCursor.dismiss();
        // Reset even when already null, so repeated dismiss calls are harmless.
        mWaitCursor = null;
    }

    @Override
    public void onShowWaitCursor(int cursor)
    {
        QzLog.Log.i("NZPlayerActivity.onShowWaitCursor: " + cursor);
        // Only one wait cursor shows at a time; the cursor argument is logged but does not change
        // the dialog.
        if (mWaitCursor != null)
            mWaitCursor.dismiss();
        mWaitCursor = new ProgressDialog(this);
        mWaitCursor.setIndeterminate(true);
        mWaitCursor.setCancelable(false);
        mWaitCursor.show();
    }

    /** Connects again to the same app. */
    @Override
    public void onRestartClient()
    {
        QzLog.Log.i("NZPlayerActivity.onRestartClient");
        // Queues the current address, so sessionEnded connects to it again after the disconnect
        // with the error cleared.
        m_sPendingAddress = m_sServerAddress;
        m_client.disconnect("onRestartClient");
    }

    @Override
    public void onSetScreenLock(boolean bLocked)
    {
        QzLog.Log.i("NZPlayerActivity.onSetScreenLock " + bLocked);
    }

    @Override
    public boolean onExecuteConsoleCommand(String sCommand, String sCommandResult)
    {
        QzLog.Log.i("NZPlayerActivity.onExecuteConsoleCommand " + sCommand + ":\n" + sCommandResult);
        return false;
    }

    @Override
    public void onRestartAPK()
    {
        QzLog.Log.i("NZPlayerActivity.onRestartAPK");
    }

    @Override
    public void onFinish()
    {
        QzLog.Log.i("NZPlayerActivity.onFinish");
        finish();
    }

    @Override
    public void onCompletelyExit(int iExitCode)
    {
        QzLog.Log.i("NZPlayerActivity.onCompletelyExit iExitCode=" + iExitCode);
        // The exit code becomes the activity result for a caller that started it for a result.
        setResult(iExitCode);
        finish();
    }

    @Override
    public void onShutdown(int error, String sReason)
    {
        QzLog.Log.i("NZPlayerActivity.onShutdown error=" + error + ", sReason=\"" + sReason + "\"");
        // Stored before disconnecting, so the disconnect keeps this reason and sessionEnded shows
        // it, unless a pending address reconnects first. An error of 0 ends the session quietly.
        mErrorCode = error;
        mErrorReason = sReason;
        m_client.disconnect(sReason);
    }

    /**
     * Pins a launcher shortcut that opens NZPlayerActivityIcon for the app at sUrl (relative to
     * the server). Its first launch starts a new connection.
     */
    @Override
    public boolean onCreateIconActivity(String sIconLabel, Bitmap iconBitmap, String sUrl, boolean hide)
    {
        QzLog.Log.i("NZPlayerActivity.onCreateIconActivity IconLabel=\"" + sIconLabel + "\" sUrl=\"" + sUrl + "\"");
        // Below API 26, or when the launcher cannot pin, no shortcut is created and false is
        // returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return false;
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported())
            return false;
        Intent intent = new Intent(this, NZPlayerActivityIcon.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("iconLabel", sIconLabel);
        intent.putExtra("iconUrl", sUrl);
        // sUrl is the shortcut id, so a second icon for the same URL reuses that id.
        ShortcutInfo.Builder shortcut = new ShortcutInfo.Builder(this, sUrl).setShortLabel(sIconLabel);
        if (iconBitmap != null)
        {
            // The PNG bytes go into the intent's extras with the label and URL, while the shortcut
            // itself uses the bitmap.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            intent.putExtra("iconImage", png.toByteArray());
            shortcut.setIcon(Icon.createWithBitmap(iconBitmap));
        }
        // commit writes the flag synchronously before the pin request is made.
        mServerPrefs.edit().putBoolean(PrefInitiate, true).commit();
        m_bPendingIconActivity = true;
        // The result reports whether the pin request was sent, not whether the user confirmed it;
        // no callback is registered.
        return shortcutManager.requestPinShortcut(shortcut.setIntent(intent).build(), null);
    }
}
