package com.pelletor.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class provides a high level client interface into the player to deliver Ads to end customers.
 * Whereas QzClientAndroid implements the internals of the connection with the player,
 * The QzClientAdMgr class implements a higher level interface for client apps to easily use the connection.
 * QzClientAdMgr class is a singleton class, so you can use it across multiple activities.
 */
public class QzClientAdMgr implements QzClientAndroid.Listener, QzClientCtlAppListener {
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Public Interface Data
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Listener interface for receiving Client Manager status events.
     */
    public interface MgrStatusListener {
        /** Called when Manager connection is established */
        void onMgrConnected();
        /**
         * Called when manager connection failed
         *
         * @param statusMsg Explanatory text of the error cause
         */
        void onMgrConnectFailed(String statusMsg);
        /**
         * Called when manager connection is disconnected.
         *
         * @param statusMsg Explanatory text of the error cause
         */
        void onMgrDisconnected(String statusMsg);
    };

    /**
     * Listener interface for receiving ad status events
     */
    public interface AdStatusListener {
        /**
         * Called after ad is successfully loaded.
         * @param adId   Id associated with the Ad.
         *               Used in other QzClientAdMgr methods to identify the ad instance.
         *               Must call QzClientAdMgr::unloadAd(adId) method when ad is no longer needed.
         */
        void onAdLoaded(int adId);
        /**
         * Called when Ad failed to load
         * This is called in both 1) Ad failed to load and
         *                        2) Ad connection is lost in the middle of loading the Ad
         * @param statusMsg Explanatory text of the error cause
         */
        void onAdLoadFailed(String statusMsg);
        /**
         * Called when ad requests input focus.
         * @param adId   Id associated with the Ad.
         */
        void onAdRxInputFocus(int adId);
        /**
         * Called when Ad has stopped.
         * @param errorStr   Text explaining the reason for Ad stop.
         */
        void onAdStopped(int adId, String errorStr);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Public Constants
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static final int AD_WIDTH = 2560;
    /**
     * Full ad size, used both as the connect resolution and as the denominator of the scales in
     * updateAdSize.
     */
    public static final int AD_HEIGHT = 2560;
    /**
     * startClientCtlApp returns this value on failure, so only nonzero ids are ever stored in
     * mAdStatusListenerTable.
     */
    public static final int AD_ID_NONE = 0;  // Use this default Id for initializing AdId.
                                             // If AdId is zero (0), we know not associated with a
                                             // valid Ad

    public static final long Z_ORDER_APP = 0x7FFF0000; // Default Z order of app windows
    public static final long Z_ORDER_HIDDEN = 0x7;     // z order of hidden windows

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Private implementation Data
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Logging
    private static final String TAG = "nzadmgr";

    // Application state
    private Context mContext = null;
    /**
     * At most one message box is tracked; showing a new one dismisses the old one first.
     */
    private AlertDialog mMessageBox = null;  // General purpose message box
    /**
     * At most one wait cursor is tracked, with the same replace-then-show rule as mMessageBox.
     */
    private ProgressDialog mWaitCursor = null;  // wait cursor


    // Management connection with the player
    private String mAdMgrUrl = "admgr-host.example";
    /**
     * Stays null when the instance comes from getInstance, so the onMgr* notifications below are
     * then skipped.
     */
    private MgrStatusListener mMgrStatusListener = null;
    private QzClientAndroid m_client = null;
    /**
     * The same preferences object is reconfigured on every connect attempt, so retries send
     * identical settings.
     */
    private QzClientPreferences mPrefs = new QzClientPreferences();

    // Track pending ad load requests that are issued before manager is connected.
    // For these cases, initiate ad load upon manager connection
    class AdRequest {
        public String mNzAdUrl;
        public int mVideoWidth;
        public int mVideoHeight;
        public int mWindowWidth;
        public int mWindowHeight;
        public float mXScale;
        public float mYScale;
        public boolean mEnableHWDecode;
        public AdStatusListener mAdStatusListener;
    }
    /**
     * Filled only while the manager is not connected. Emptied on connect (replayed), on connect
     * failure and on disconnect (each one failed).
     */
    private List<AdRequest> mPendingAdRequests = new ArrayList<>();

    // Tracking loaded ads
    private HashMap<Integer, AdStatusListener> mAdStatusListenerTable = null;


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Construction
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Implement this as a singleton class. This class does not own any activity, and hence is free
     * to be shared across multiple activities in the client app.
     * @param context Android context (like an activity or service) from which this object
     *                is to be instantiated.
     */
    public static QzClientAdMgr getInstance(Context context) {
        // Reading the volatile field once into a local lets the common path skip the lock and
        // avoids a second volatile read.
        QzClientAdMgr admgr = sAdMgr;
        if (admgr == null) {
            synchronized (QzClientAdMgr.class) {
                admgr = sAdMgr;
                if (admgr == null) {
                    // The first caller's context is kept for the singleton's lifetime, and later
                    // calls ignore theirs. A null URL keeps the default mAdMgrUrl, and a null
                    // listener means no manager status callbacks reach anyone through this path.
                    sAdMgr = admgr = new QzClientAdMgr(context, null, null);
                    // A failed start is only logged; the instance is still published and returned.
                    // A later loadAd retries the connection when none is in progress.
                    admgr.connectMgr();  // Go ahead and connect during instantiation
                }
            }
        }
        return admgr;
    }
    /**
     * Must stay volatile for the double-checked locking in getInstance. Without it, another thread
     * could see a reference to a partly built instance.
     */
    private static volatile QzClientAdMgr sAdMgr;

    /**
     * Constructor
     * @param context Android context (like an activity) from which this object is to be instantiated
     * @param statusListener (optional) status listener interface to receive updates about the
     *                       manager connection
     */
    protected QzClientAdMgr(Context context, String adMgrUrl, MgrStatusListener statusListener) {
        // Kept for the object's lifetime and later cast to Activity to show dialogs.
        mContext = context;
        if (adMgrUrl != null) {
            mAdMgrUrl = adMgrUrl;
        }
        mMgrStatusListener = statusListener;

        // Instantiate the Client
        m_client = new QzClientAndroid(mContext, this);

        mAdStatusListenerTable = new HashMap<>();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Public Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Initates connection with Ad Manager
     * Note: This method is called upon instantiation, but in case manager connection failed,
     * this connection could be called again.
     * Note: manager connection asynchronously handles the connection to the manager
     *
     * @return true if the manager connection establishment procedure was initiated, or false if an error.
     */
    protected boolean connectMgr() {
        int local_width = AD_WIDTH;
        int local_height = AD_HEIGHT;
        // These preferences are set before every connect so a retry does not depend on earlier
        // state.
        mPrefs.disableHWDecode();
        mPrefs.setNumFramesToPrimeDecoder(3);
        mPrefs.setNumFramesToEvictDecoder(0);
        mPrefs.setMaxNumHWDecoders(3);
        mPrefs.setReservedMediaPlayerHWDecoderCount(0);
        // With the default URL the connect string is "admgr-host.example/admgr -dpi 160", at
        // 2560x2560. Returning true only means the attempt started; the outcome arrives in
        // onDeviceConnected or onDeviceConnectFailed.
        if (!m_client.connect(mAdMgrUrl + "/admgr -dpi 160",
                0, mPrefs, local_width, local_height, 0, 0, 0, 0, true)) {
            Log.w(TAG, "QzClientAdMgr.connectMgr: Failed to initiate connection to " +
                    " manager. MgrURL: " + mAdMgrUrl);
            return false;
        }
        return true;
    }

    /**
     * Disconnects from the manager.
     *
     * @param statusMsg Text explaining the reason for manager disconnection
     *
     * @return true if successful establishment of manager disconnection
     */
    protected boolean disconnectMgr(String statusMsg) {
        return(m_client.disconnect(statusMsg));
    }


    /**
     * @return true if manager connection exists
     */
    public boolean isMgrConnected() {
        return(m_client.isConnected());
    }


    /**
     * @return true if manager connection is in the connecting phase
     */
    public boolean isMgrConnecting() {
        return(m_client.isConnecting());
    }


    /**
     * @param nzAdUrl Full URL describing the Ad.
     *                URL have the application URL followed by a set of arguments.
     * @param videoWidth Client ad window width expected by the application
     * @param videoHeight Client ad window height expected by the application
     * @param windowWidth Application window width expected by the application
     * @param windowHeight Application window height expected by the application
     * @param xScale Ad window X scale factor determined by the container app.
     * @param yScale Ad window Y scale factor determined by the container app.
     * @param enableHWDecode Flag to indicate if hardware decode must be enabled n the ad
     * @param statusListener (optional) status listener interface to receive updates about the Ad
     *
     * Return:
     * @return true if Ad load procedure was initiated, false if an error. Refer to adStatusListener
     *         for Ad load status
     */
    public boolean loadAd(String nzAdUrl, int videoWidth, int videoHeight,
                          int windowWidth, int windowHeight, float xScale,
                          float yScale, boolean enableHWDecode,
                          AdStatusListener statusListener) {
        // Initiate ad connection to the application if the client connection with
        // the manager is successful.
        // If manager connection is in process, the client connects to
        // the application upon receiving connection established message.
        if (!isMgrConnected()) {
            // While not connected, the request is queued and true is returned once a connection
            // attempt is under way, even though no load has started. The real result arrives
            // through the listener after the connection succeeds or fails.
            Log.w(TAG, "QzClientAdMgr.loadAd: " + nzAdUrl +
                    ". Manager connection does not exist yet. Queueing the " +
                    " the ad request and initiating manager connection");
            AdRequest adRequest = new AdRequest();
            adRequest.mNzAdUrl = nzAdUrl;
            adRequest.mVideoWidth = videoWidth;
            adRequest.mVideoHeight = videoHeight;
            adRequest.mWindowWidth = windowWidth;
            adRequest.mWindowHeight = windowHeight;
            adRequest.mXScale = xScale;
            adRequest.mYScale = yScale;
            adRequest.mEnableHWDecode = enableHWDecode;
            adRequest.mAdStatusListener = statusListener;
            // No duplicate check: queuing the same URL twice loads it twice.
            mPendingAdRequests.add(adRequest);

            // Initiate manager connection if not already executing
            if(!isMgrConnecting()) {
                if (!connectMgr()) {
                    mPendingAdRequests.remove(adRequest);
                    return false;
                }
            }
            return true;
        }

        // Manager connection exists: Load the Ad
        return initiateAdLoad(nzAdUrl, videoWidth, videoHeight, windowWidth, windowHeight,
                xScale, yScale, enableHWDecode, statusListener);
    }


    /**
     * @param adId Id associated with the Ad. (Refer to QzClientAdMgr.loadAd()).
     *             Must call QzClientAdMgr::unloadAd(adId) method when ad is no longer needed.
     * @return true if the Ad succesfully unloaded
     */
    public boolean unloadAd(int adId) {
        Log.i(TAG, "QzClientAdMgr.unloadAd. Unloading Ad. AdId: " + adId);
        // Only ids still in the table pass. An entry leaves the table when a stop or failure
        // callback arrives, not here.
        if(!checkAdCall(adId, "unloadAd")) {
            return false;
        }

        // Sends the stop request only; the listener is told, and the id dropped, in
        // onClientCtlAppStopped.
        return(m_client.stopClientCtlApp(adId));
    }


    /**
     * @return Surface upon which the ad is drawn. Null if the ad did not exist or
     *         Manager connection is no longer valid.
     */
    public FrameLayout getAdSurface(int adId) {
        if(!checkAdCall(adId, "getAdSurface")) {
            return null;
        }

        return(m_client.getClientCtlAppSurface(adId));
    }


    /**
     * Update the displayed Ad size
     *
     * This API is called by applications that have resized the parent containing the Ad surface.
     * The new size is sent as a scale relative to the full Ad size.
     *
     * @return true if successfully updated the Ad window size.
     *         Manager connection is no longer valid.
     */
    public boolean updateAdSize(int adId, int videoWidth, int videoHeight) {
        if(!checkAdCall(adId, "updateAdSize")) {
            return false;
        }

        // Scales are relative to the 2560 full size. For example, 1280x640 gives 0.5 and 0.25.
        // Values are not checked, so 0 gives a zero scale.
        return (m_client.updateClientCtlAppWindowScale(adId,
                (float)videoWidth / (float)AD_WIDTH,
                (float)videoHeight / (float)AD_HEIGHT));
    }


    /**
     * Hide video in response to app's request
     * @param adId Id associated with the Ad. (Refer to QzClientAdMgr.loadAd()).
     *
     * @return true if the Ad hidden request successfully sent to the desktop.
     *         Manager connection is no longer valid.
     */
    public boolean adHidden(int adId) {
        if (!checkAdCall(adId, "adHidden")) {
            return false;
        }

        return(m_client.hideClientCtlApp(adId));
    }


    /**
     * Unhide video in response to app's request
     * @param adId Id associated with the Ad. (Refer to QzClientAdMgr.loadAd()).
     *
     * @return true if the Ad visible request successfully sent to the desktop.
     *         Manager connection is no longer valid.
     */
    public boolean adVisible(int adId) {
        if(!checkAdCall(adId, "adVisible")) {
            return false;
        }

        return(m_client.unhideClientCtlApp(adId));
    }


    /**
     * Set the container app as having focus.
     * This tells the ad to pick up the window focus.
     * @param adId Id associated with the Ad. (Refer to QzClientAdMgr.loadAd()).
     *
     * @return true if the set ad focus request successfully sent to the desktop.
     *              Manager connection is no longer valid.
     */
    public boolean adHasFocus(int adId) {
        if(!checkAdCall(adId, "adHasFocus")) {
            return false;
        }

        return(m_client.setFocusClientCtlApp(adId));
    }


    /**
     * This API is called by application to inform that it no longer has input focus.
     * @param adId Id associated with the Ad. (Refer to QzClientAdMgr.loadAd()).
     *
     * @return true if the remove ad focus request successfully sent to the desktop.
     *              Manager connection is no longer valid.
     */
    public boolean adLostFocus(int adId) {
        if(!checkAdCall(adId, "adLostFocus")) {
            return false;
        }

        return(m_client.removeFocusClientCtlApp(adId));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Private Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /** Initiate ad load by connecting to the application */
    protected boolean initiateAdLoad(String nzAdUrl, int videoWidth, int videoHeight,
                                     int windowWidth, int windowHeight, float xScale, float yScale,
                                     boolean enableHWDecode, AdStatusListener statusListener) {

        // Example: with the default host and nzAdUrl "x", appUrl is
        // "admgr-host.example/admgr?app=x".
        String appUrl = mAdMgrUrl + "/admgr?app=" + nzAdUrl;
        int adId = m_client.startClientCtlApp(appUrl, videoWidth,
                videoHeight, windowWidth, windowHeight,
                0, 0, Z_ORDER_APP, xScale, yScale, enableHWDecode,
                this);
        Log.i(TAG, "QzClientAdMgr.initiateAdLoad. AdId: " + adId + " Loading AdURL: " + nzAdUrl);
        // A zero id means the start failed; nothing is added to the table, so later ad calls with
        // 0 are rejected.
        if (adId == AD_ID_NONE) {
            Log.w(TAG, "QzClientAdMgr.loadAd: Failed to initiate " +
                    " connection to the app. AdURL: " + nzAdUrl);
            return false;
        }

        // A null listener is still stored. The id then passes checkAdCall, but the status
        // callbacks below skip it because get returns null.
        mAdStatusListenerTable.put(adId, statusListener);
        return true;
    }


    /**
     * Verifies AdId to exist and if manager connection exists for the ad call.
     * Note: This call exists for ad APIs that are called by the application.
     * @param adId Id associated with the Ad. (Refer to QzClientAdMgr.loadAd())
     * @param methodName Identifies the ad API thats is making this call. Used for logging.
     *
     * @return false if the AdId does not exist or if manager connection is no longer valid
     */
    private boolean checkAdCall(int adId, String methodName) {
        // Table membership is what makes an id valid here. The connection check comes second, so
        // an unknown id is reported as missing even when disconnected.
        if(!mAdStatusListenerTable.containsKey(adId)) {
            Log.w(TAG, "QzClientAdMgr." + methodName + ": Ad does not exist. AdId: " + adId);
            return false;
        }

        if (!isMgrConnected()) {
            Log.w(TAG, "QzClientAdMgr." + methodName + ": AdId: " + adId +
                    " Manager connection does not exist yet");
            return false;
        }
        return true;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Implementation of QzClientAndroid.Listener interface
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDeviceConnected() {
        // Queued requests are replayed in arrival order. One failure is reported to its own
        // listener and does not stop the rest. Successful loads are reported later through
        // onClientCtlAppStarted.
        Log.i(TAG, "QzClientAdMgr.onDeviceConnected. Pending AdRequest Count: " +
                mPendingAdRequests.size());

        // Go through the pending ad loads and load the ads
        for (AdRequest request : mPendingAdRequests) {
            if (!initiateAdLoad(request.mNzAdUrl, request.mVideoWidth, request.mVideoHeight,
                    request.mWindowWidth, request.mWindowHeight, request.mXScale,
                    request.mYScale, request.mEnableHWDecode,
                    request.mAdStatusListener)) {

                // Ad failed to load
                if(request.mAdStatusListener != null) {
                    request.mAdStatusListener.onAdLoadFailed(
                            "Failed to initiate ad load. AdURL: " + request.mNzAdUrl);
                }
            }
        }

        // Forget now processed ad requests
        mPendingAdRequests.clear();

        // Notify application that manager connection established
        if (mMgrStatusListener != null) {
            // The application hears about the connection only after every queued load has been
            // started or failed.
            mMgrStatusListener.onMgrConnected();
        }
    }


    /**
     * Every queued request is failed and dropped, not retried. The caller must call loadAd again,
     * which starts a new connection attempt.
     */
    @Override
    public void onDeviceConnectFailed(int error, String statusMsg) {
        // Forget therm now processed ad requests
        List<AdRequest> failedRequests = new ArrayList<>(mPendingAdRequests);
        mPendingAdRequests.clear();

        // Go through the pending ad loads and fail all pending ad loads
        for (AdRequest request : failedRequests) {
            // Ad failed to load
            if (request.mAdStatusListener != null) {
                request.mAdStatusListener.onAdLoadFailed(
                        "Failed to establish manager connection when loading AdURL: " +
                                request.mNzAdUrl);
            }
        }

        // Notify applicant that manager connection failed to establish
        if (mMgrStatusListener != null) {
            mMgrStatusListener.onMgrConnectFailed(statusMsg);
        }
    }


    /**
     * Only queued requests are failed here. Ads already in mAdStatusListenerTable get no callback
     * from this method and stay in the table.
     */
    @Override
    public void onDeviceDisconnected(int error, String statusMsg) {
        // Forget now processed ad requests
        List<AdRequest> failedRequests = new ArrayList<>(mPendingAdRequests);
        mPendingAdRequests.clear();

        // Go through the pending ad loads and fail all pending ad loads
        for (AdRequest request : failedRequests) {
            // Ad failed to load
            if (request.mAdStatusListener != null) {
                request.mAdStatusListener.onAdLoadFailed(
                        "Manager connection disconnected when loading AdURL: " +
                                request.mNzAdUrl);
            }
        }

        // Notify applicant that manager connection was disconnected
        if (mMgrStatusListener != null) {
            mMgrStatusListener.onMgrDisconnected(statusMsg);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Implementation of QzClientCtlAppListener interface
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClientCtlAppStarted(int adId) {
        // App surface has been created
        AdStatusListener statusListener = mAdStatusListenerTable.get(adId);
        // Unknown ids, and ids stored with a null listener, are ignored.
        if (statusListener != null) {
            Log.i(TAG, "QzClientAdMgr. Ad loaded. AdId: " + adId);
            statusListener.onAdLoaded(adId);
        }
    }


    @Override
    public void onClientCtlAppFailed(int adId, int error, String statusMsg) {
        AdStatusListener statusListener = mAdStatusListenerTable.get(adId);
        if (statusListener != null) {
            Log.w(TAG, "QzClientAdMgr. Ad failed to load. AdId: " + adId);
            statusListener.onAdLoadFailed(statusMsg);
        }
        // Removed after the callback, so the listener can still make ad calls with this id
        // from inside onAdLoadFailed.
        mAdStatusListenerTable.remove(adId); // Ad no longer active
    }


    @Override
    public void onClientCtlAppStopped(int adId) {
        Log.i(TAG, "QzClientAdMgr. Ad Stopped. AdId: " + adId);
        AdStatusListener statusListener = mAdStatusListenerTable.get(adId);
        if (statusListener != null) {
            Log.w(TAG, "QzClientAdMgr. Ad stopped. AdId: " + adId);
            // A normal stop always reports the fixed text "No Error".
            statusListener.onAdStopped(adId, "No Error");
        }
        // Removed after notifying; after this, every ad call with this id returns false or
        // null.
        mAdStatusListenerTable.remove(adId); // Ad no longer active
    }


    @Override
    public void onRxInputFocus(int adId) {
        AdStatusListener statusListener = mAdStatusListenerTable.get(adId);
        if (statusListener != null) {
            Log.w(TAG, "QzClientAdMgr. Ad Rx InputFocus. AdId: " + adId);
            statusListener.onAdRxInputFocus(adId);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// Other Simulated Interface Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDismissMessageBox(int msgid) {
        Log.i(TAG, "onDismissMessageBox: " + msgid);
        if (mMessageBox != null) {
            mMessageBox.dismiss();
        }
        mMessageBox = null;
    }


    @Override
    public void onShowMessageBox(int error, int flags, String caption, String message, int msgid) {
        // The builder casts mContext to Activity, so the context given to the first getInstance
        // must be an Activity or this throws ClassCastException.
        Log.i(TAG, "onShowMessageBox: error: " + error + " caption: " + caption + " message: " +
                message + " msgId:" + msgid);

        // Dismiss any pending message
        if (mMessageBox != null)
            mMessageBox.dismiss();

        // Create the dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) mContext);

        // Set message and caption
        builder.setMessage(message)
                .setTitle(caption);

        // Add OK button
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The button only logs; the choice is not reported back to the player.
                Log.i(TAG, "User clicked the OK button msgId=" + msgid);
            }
        });

        // Add Cancel button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Log.i(TAG, "User clicked the Cancel button msgId=" + msgid);
            }
        });

        // Replaces the reference so onDismissMessageBox closes the newest box.
        mMessageBox = builder.create();
        mMessageBox.show();
    }


    @Override
    public void onDismissWaitCursor() {
        Log.i(TAG, "onDismissWaitCursor");
        if (mWaitCursor != null) {
            mWaitCursor.dismiss();
        }
        mWaitCursor = null;
    }


    @Override
    public void onShowWaitCursor(int cursor_id) {
        Log.i(TAG, "onShowWaitCursor: " + cursor_id);

        // Dismiss any pending message
        if (mWaitCursor != null)
            mWaitCursor.dismiss();

        // Same Activity cast as in onShowMessageBox; a service or application context fails here.
        mWaitCursor = new ProgressDialog((Activity) mContext);

        mWaitCursor.setIndeterminate(true);
        // The user cannot cancel it, so it stays up until onDismissWaitCursor is called.
        mWaitCursor.setCancelable(false);

        mWaitCursor.show();
    }


    public void onShowSoftKeyboard() {
    }


    public void onHideSoftKeyboard() {
    }


    @Override
    public void onRestartClient() {
        Log.i(TAG, "QzClientAdmgr.onRestartClient");
    }


    @Override
    public void onSetScreenLock(boolean lock) {
        Log.i(TAG, "QzClientAdmgr.onSetScreenLock");
    }


    @Override
    public void onRestartAPK() {
        Log.i(TAG, "QzClientAdmgr.onRestartAPK");
    }


    @Override
    public void onFinish() { // Exit Java Main UI Loop
        Log.i(TAG, "QzClientAdmgr.onFinish");
    }


    @Override
    public void onCompletelyExit(int flags) {
        Log.i(TAG, "QzClientAdmgr.onCompletelyExit iExitCode=" + flags);
    }


    @Override
    public void onShutdown(int flags, String reason) {
        Log.i(TAG, "QzClientAdmgr.onShutdown error=" + flags + ", sReason=\"" + reason + "\"");
    }


    @Override
    public boolean onExecuteConsoleCommand(String cmd, String result) {
        Log.i(TAG, "QzClientAdmgr.onExecuteConsoleCommand");

        // Console commands are never handled by this class.
        return false;
    }


    @Override
    public boolean onCreateIconActivity(String label, Bitmap bitmap, String url, boolean hids) {
        Log.i(TAG, "QzClientAdmgr.onCreateIconActivity iconLabel=" + label + ", iconBitmap=" +
                bitmap +
                ", sUrl=" + url + ", Hids=" + hids);
        // Icon activities are never created here.
        return false;
    }


    @Override
    public void onDisplayOrientation(int orientation) {
    }


    @Override
    public void onBringAppToForeground() {
    }


    @Override
    public void onSendDeviceUrl(String url) {
    }


    @Override
    public void onReceiveRawDataMsg(int msgType, byte[] msgBuf) {
    }


    @Override
    public void onShowDesktop() {
    }


    @Override
    public void onUserDocOpenDialog(String reqId, String message, int window) {
    }


    @Override
    public void onUserDocSaveDialog(String reqId, String path, String message, int window) {
    }


    @Override
    public void onUserDocCopyToStart(String reqId, String path, int file_type, String caption,
                                     String description, boolean should_create_sub_dir,
                                     int chunk_size, long size) {
    }


    @Override
    public void onUserDocCopyToClientData(String reqId, String path, int seqNum, byte[] data) {
    }


    @Override
    public void onLaunchPlayStore(String nzAdUrl) {
    }


    @Override
    public void onLaunchUrl(String appUrl) {
    }


    @Override
    public void onUserDocCopyToStatus(String reqId, String path, int status, long size) {
    }


    @Override
    public void onRequestPermissions(String[] value) {
    }


    @Override
    public void onRequestPermission(String value) {
    }


    @Override
    public void onCopyBmp(String sValue) {
    }


    @Override
    public void onDeviceConnectFailedApp(String appUrl, String appName, int error, String statusMsg) {
    }


    @Override
    public void onDeviceConnectedToApp(String appUrl, String appName) {
    }
}
