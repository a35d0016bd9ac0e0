package com.amazon.ssmsys.basemvc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

/**
 * A polling monitor. While its client plays, it calls {@link #updateData()} on its monitor thread,
 * then {@link #notifyListeners()} on the main thread, every {@link #getSleepTime()} ms, until it is
 * destroyed. An error in a poll reaches the view's onError on the main thread.
 */
public abstract class BaseModel {
    private static final String TAG = "SystemStatusMonitorSys_" + BaseModel.class.getSimpleName();

    private BaseController mController;
    private HandlerThread mMonitorThread;
    private Handler mMonitorHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mDestroyed;

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            if (!isRunning()) {
                return;
            }
            try {
                updateData();
                mMainHandler.post(() -> {
                    if (isRunning()) {
                        notifyListeners();
                    }
                });
            } catch (RuntimeException e) {
                Log.e(TAG, "Poll failed", e);
                mMainHandler.post(() -> mController.getView().onError(e.getMessage(), e));
            }
            mMonitorHandler.postDelayed(this, getSleepTime());
        }
    };

    void setController(BaseController controller) {
        mController = controller;
    }

    public BaseController getController() {
        return mController;
    }

    private boolean isRunning() {
        ControllerClientStatus status = mController.getClientStatus();
        return !mDestroyed && status.isPlaying() && !status.isQuiting();
    }

    /**
     * Prepares the monitor thread.
     */
    public void monitorCreated() {
        mDestroyed = false;
        if (initializeMonitorThread()) {
            mMonitorThread = new HandlerThread(mController.getName() + "Monitor");
            mMonitorThread.start();
            mMonitorHandler = new Handler(mMonitorThread.getLooper());
        } else {
            mMonitorHandler = mMainHandler;
        }
    }

    /**
     * Starts polling, if the client plays.
     */
    public void monitorPlay() {
        if (mMonitorHandler != null && isRunning()) {
            mMonitorHandler.removeCallbacks(mPoll);
            mMonitorHandler.post(mPoll);
        }
    }

    /**
     * Stops polling and waits for a poll in flight.
     */
    public void monitorDestroyed() {
        mDestroyed = true;
        if (mMonitorHandler != null) {
            mMonitorHandler.removeCallbacks(mPoll);
        }
        if (mMonitorThread != null) {
            mMonitorThread.quitSafely();
            try {
                mMonitorThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mMonitorThread = null;
        }
    }

    protected abstract void initialize();

    protected abstract void updateData();

    protected abstract void notifyListeners();

    protected abstract int getSleepTime();

    protected abstract boolean initializeMonitorThread();
}
