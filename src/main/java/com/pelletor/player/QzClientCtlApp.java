/*
 * Represents one app controlled by id and forwards lifecycle and window commands for it through a
 * QzClientCtlAppCmdIntf, while tracking a local StateType. It owns the QzClientCompositeSurface
 * that shows the app's windows and gates its input. The expected order is construct, start (state
 * STARTING, window sent hidden), then an eventClientCtlAppStarted call that picks hidden or
 * visible. After that come hide, unhide, updateWindow and setFocus, then stop and finally
 * eventClientCtlAppStopped. The event methods update the state first and then notify the optional
 * QzClientCtlAppListener with this app's id.
 */
package com.pelletor.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.List;

public class QzClientCtlApp implements QzClientCompositeSurface.InputFocusListener {

    public enum StateType {
        STOPPED,
        STARTING,
        STARTED_VISIBLE,
        STARTED_HIDDEN,
        STOPPING,
    };
    /**
     * Z_ORDER_HIDDEN (-1) is a sentinel that is sent in place of the real z-order whenever the app
     * is hidden. Z_ORDER_VISIBLE replaces a stored -1 when unhide needs a real order.
     */
    public static final long Z_ORDER_VISIBLE = 0x7FFF0000;
    public static final long Z_ORDER_HIDDEN = -1L;

    private static final String TAG = QzLog.DefaultTag + ".clientctl";

    Context mContext = null;
    int mClientCtlAppId = 0;
    String mUrl = null;
    int mVideoWidth = 0;
    int mVideoHeight = 0;
    int mWindowWidth = 0;
    int mWindowHeight = 0;
    int mWindowXOffset = 0;
    int mWindowYOffset = 0;
    float mScaleX = 1.0f;
    float mScaleY = 1.0f;
    /**
     * This is the z-order the caller requested. It can differ from what was last sent, because
     * hidden states send Z_ORDER_HIDDEN without overwriting this value.
     */
    long mWindowZOrder = 0L;
    boolean mEnableHWDecode = false;

    QzClientInputListener mInputListener = null;
    QzClientCtlAppCmdIntf mClientCtlAppCmdIntf = null;
    QzClientCtlAppListener mClientCtlAppListener = null;
    QzClientCompositeSurface mCompositeSurface = null;
    StateType mState = StateType.STOPPED;


    public QzClientCtlApp(Context aContext,
                          int aClientCtlAppId,
                          String aUrl,
                          int aVideoWidth, int aVideoHeight,
                          int aWindowWidth, int aWindowHeight,
                          int aWindowXOffset, int aWindowYOffset,
                          long aWindowZOrder,
                          float aScaleX, float aScaleY,
                          boolean aEnableHWDecode,
                          QzClientCtlAppListener aListener,
                          QzClientCtlAppCmdIntf aClientCtlAppCmdIntf,
                          QzClientInputListener aInputListener,
                          QzClientCompositorListener aCompositorListener,
                          List<QzClientGameController> aGameControllers,
                          QzClientPreferences aPreferences) {

        mContext = aContext;
        mClientCtlAppId = aClientCtlAppId;
        mUrl = aUrl;
        mVideoWidth = aVideoWidth;
        mVideoHeight = aVideoHeight;
        mWindowWidth = aWindowWidth;
        mWindowHeight = aWindowHeight;
        mWindowXOffset = aWindowXOffset;
        mWindowYOffset = aWindowYOffset;
        mWindowZOrder = aWindowZOrder;
        mScaleX = aScaleX;
        mScaleY = aScaleY;
        mEnableHWDecode = aEnableHWDecode;
        mClientCtlAppListener = aListener;
        mClientCtlAppCmdIntf = aClientCtlAppCmdIntf;
        mInputListener = aInputListener;
        // Passes this object as the surface's InputFocusListener, so focus reports come back
        // through onRxInputFocus.
        mCompositeSurface = new QzClientCompositeSurface(mContext, mClientCtlAppId, mInputListener, this, aCompositorListener, aGameControllers, aPreferences, false);
        mState = StateType.STOPPED;
    }


    public boolean start() {
        // The start command always carries Z_ORDER_HIDDEN. The requested mWindowZOrder is only
        // sent once eventClientCtlAppStarted runs. The method returns true whatever happens
        // afterwards.
        mState = StateType.STARTING;
        mClientCtlAppCmdIntf.clientCtlStartAppCmd(
                mClientCtlAppId,
                mUrl,
                mVideoWidth, mVideoHeight,
                mWindowWidth, mWindowHeight,
                mWindowXOffset, mWindowYOffset,
                Z_ORDER_HIDDEN,
                mEnableHWDecode);

        return true;
    }

    public boolean stop() {
        // Input is cut off before the stop command is sent. The state is left unchanged until
        // eventClientCtlAppStopped sets STOPPED.
        mCompositeSurface.disableInput();
        mClientCtlAppCmdIntf.clientCtlStopAppCmd(mClientCtlAppId);

        return true;
    }

    public boolean hide() {
        Log.i(TAG, "Hiding ClientCtlId: " + mClientCtlAppId);
        // Sets STARTED_HIDDEN whatever the current state is, and sends Z_ORDER_HIDDEN.
        // mWindowZOrder is kept so that unhide can restore it.
        mCompositeSurface.disableInput();
        mState = StateType.STARTED_HIDDEN;
        mClientCtlAppCmdIntf.clientCtlUpdateAppWindowCmd(mClientCtlAppId, mWindowWidth, mWindowHeight, mWindowXOffset, mWindowYOffset, Z_ORDER_HIDDEN);

        return true;
    }

    public boolean unhide() {
        Log.i(TAG, "Unhiding ClientCtlId: " + mClientCtlAppId);
        // Only a hidden app can be unhidden. In any other state nothing is sent and the method
        // returns false.
        if (mState != StateType.STARTED_HIDDEN) {
            return false;
        }

        mState = StateType.STARTED_VISIBLE;
        // A stored -1 (for example, an app created hidden) is promoted to Z_ORDER_VISIBLE so the
        // window actually appears. Input stays disabled until setFocus is called.
        if (mWindowZOrder == Z_ORDER_HIDDEN) {
            mWindowZOrder = Z_ORDER_VISIBLE;
        }
        mClientCtlAppCmdIntf.clientCtlUpdateAppWindowCmd(mClientCtlAppId, mWindowWidth, mWindowHeight, mWindowXOffset, mWindowYOffset, mWindowZOrder);

        return true;
    }

    public void setFocus() {
        // Focus is ignored unless the app is visible. The focus command is sent first, and then
        // the local surface starts taking input.
        if (mState != StateType.STARTED_VISIBLE) {
            return;
        }

        mClientCtlAppCmdIntf.clientCtlSetAppFocusCmd(mClientCtlAppId);
        mCompositeSurface.enableInput();
    }

    public void removeFocus() {
        mCompositeSurface.disableInput();
    }

    public FrameLayout getSurface() {
        return mCompositeSurface;
    }

    public void pauseSurface() {
        mCompositeSurface.pauseSurface();
    }

    public void resumeSurface(boolean force) {
        mCompositeSurface.resumeSurface(force);
    }

    public void setZOrder(long aZOrder) {
        // Reuses the current size, offsets and scale, so only the z-order changes. This goes
        // through the same transition rules as updateWindow.
        updateWindow(mWindowWidth, mWindowHeight, mWindowXOffset, mWindowYOffset, aZOrder, mScaleX, mScaleY);
    }

    public boolean updateWindow(int aWindowWidth, int aWindowHeight, int aWindowXOffset, int aWindowYOffset, long aWindowZOrder, float aScaleX, float aScaleY) {
        // The old z-order is captured before it is overwritten so that a crossing into or out of
        // -1 can be detected. Example: STARTED_VISIBLE with z 5, then a call with -1 gives
        // STARTED_HIDDEN, disables input and sends -1. A later call with 5 sees the previous value
        // -1 and goes back to STARTED_VISIBLE, sending 5.
        long previousZOrder = mWindowZOrder;

        mWindowWidth = aWindowWidth;
        mWindowHeight = aWindowHeight;
        mWindowXOffset = aWindowXOffset;
        mWindowYOffset = aWindowYOffset;
        mWindowZOrder = aWindowZOrder;
        mScaleX = aScaleX;
        mScaleY = aScaleY;

        // State changes only when z order crosses into or out of Z_ORDER_HIDDEN, and only for an
        // app that is already started.
        if (mWindowZOrder == Z_ORDER_HIDDEN && previousZOrder != Z_ORDER_HIDDEN) {
            if (mState == StateType.STARTED_VISIBLE) {
                mState = StateType.STARTED_HIDDEN;
            }
            mCompositeSurface.disableInput();
        } else if (mWindowZOrder != Z_ORDER_HIDDEN && previousZOrder == Z_ORDER_HIDDEN
                && (mState == StateType.STARTED_HIDDEN || mState == StateType.STARTED_VISIBLE)) {
            if (mWindowZOrder != Z_ORDER_HIDDEN) {
                mState = StateType.STARTED_VISIBLE;
            } else {
                mState = StateType.STARTED_HIDDEN;
            }
        }

        // Hidden always wins. After hide() with a stored z of 5, a call here with z 5 sees no
        // crossing, so the state stays STARTED_HIDDEN and -1 is sent.
        long zOrder = mWindowZOrder;
        if (mState == StateType.STARTED_HIDDEN) {
            zOrder = Z_ORDER_HIDDEN;
        }

        mClientCtlAppCmdIntf.clientCtlUpdateAppWindowCmd(mClientCtlAppId, mWindowWidth, mWindowHeight, mWindowXOffset, mWindowYOffset, zOrder);

        return true;
    }

    /**
     * Stores the scale only and sends no command.
     */
    public void updateWindowScale(float aScaleX, float aScaleY) {
        mScaleX = aScaleX;
        mScaleY = aScaleY;
    }

    public QzClientPixelSurf allocateSurface(int aClientCtlAppId, int aWindowId, byte[] aData, byte[] aCursorUpdate, QzPixelSurfProp aProp) {
        // The surface type is fixed to SURF_TYPE_SURFACE_VIEW, and the window id, pixel data,
        // cursor data and properties are passed to the composite surface.
        return mCompositeSurface.allocateSurface(QzClientCompositeSurface.SURF_TYPE_SURFACE_VIEW, aWindowId, aData, aCursorUpdate, aProp);
    }

    public void deallocateSurface(int aWindowId) {
        mCompositeSurface.deallocateSurface(aWindowId);
    }

    public void windowUpdated(int aWindowId, QzPixelSurfProp aProp) {
        // Window updates are dropped while the app is hidden.
        if (mState == StateType.STARTED_HIDDEN) {
            return;
        }

        mCompositeSurface.windowUpdated(aWindowId, aProp);
    }

    public void eventClientCtlAppStarted() {
        // The stored z-order decides the started state. When it is visible, the window is re-sent
        // with its real z-order, because start only sent Z_ORDER_HIDDEN.
        if (mWindowZOrder == Z_ORDER_HIDDEN) {
            mState = StateType.STARTED_HIDDEN;
        } else {
            mState = StateType.STARTED_VISIBLE;
            mClientCtlAppCmdIntf.clientCtlUpdateAppWindowCmd(mClientCtlAppId, mWindowWidth, mWindowHeight, mWindowXOffset, mWindowYOffset, mWindowZOrder);
        }

        if (mState == StateType.STARTED_HIDDEN) {
            mCompositeSurface.disableInput();
        }

        if (mClientCtlAppListener != null) {
            mClientCtlAppListener.onClientCtlAppStarted(mClientCtlAppId);
        }
    }

    public void eventClientCtlAppFailed(int aErrorCode, String aErrorMessage) {
        // A failure returns the app to STOPPED and disables input before the listener receives the
        // error code and message.
        mState = StateType.STOPPED;
        mCompositeSurface.disableInput();

        if (mClientCtlAppListener != null) {
            mClientCtlAppListener.onClientCtlAppFailed(mClientCtlAppId, aErrorCode, aErrorMessage);
        }
    }

    public void eventClientCtlAppStopped() {
        mState = StateType.STOPPED;
        mCompositeSurface.disableInput();

        if (mClientCtlAppListener != null) {
            mClientCtlAppListener.onClientCtlAppStopped(mClientCtlAppId);
        }
    }

    /**
     * Forwards this object's own id rather than the incoming parameter.
     */
    public void onRxInputFocus(int clientCtlAppId) {
        if (mClientCtlAppListener != null) {
            mClientCtlAppListener.onRxInputFocus(mClientCtlAppId);
        }
    }
}
