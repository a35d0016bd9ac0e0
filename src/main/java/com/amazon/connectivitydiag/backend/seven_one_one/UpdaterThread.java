/*
 * Samples diagnostic values from a PeriodicLogger on a background thread and posts each sample to
 * a UI Handler at a fixed interval. startThread sets the running flag and starts the thread. Each
 * pass of run then clears the shared string array and refills it only while the logger's parser is
 * running. It then sends a clone of the array, plus a "ready" flag, in a Bundle. The array has one
 * slot per ArrayElements.Label ordinal. Its methods are synchronized on this instance, so a refill
 * from the loop and a direct dumpSevenOneOneData call never interleave.
 */
package com.amazon.connectivitydiag.backend.seven_one_one;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * UpdaterThread is separate class to run the thread of UI update
 *
 */
public class UpdaterThread extends Thread {
    private final String TAG = "SevenOneOne - UpdaterThread";
    private static final boolean DBG = false;
    //runtime variables
    private Context mContext;
    /**
     * Source of every value the thread reports; dumpSevenOneOneData asks it for one string per
     * label.
     */
    private PeriodicLogger mPl;
    /**
     * Shared buffer indexed by Label ordinal. The size passed to the constructor must be at least
     * the number of Label values, or dumpSevenOneOneData throws ArrayIndexOutOfBoundsException on
     * the first label past the end.
     */
    private String[] mLoggerData;
    private Handler mUiHandler;
    /**
     * Written only by the loop in run; each pass takes a fresh message from the handler's pool.
     */
    private Message msg;
    /**
     * Milliseconds to sleep between posts. For example, 1000 gives one update per second plus
     * sampling time, and a negative value makes Thread.sleep throw IllegalArgumentException.
     */
    private int mFrequency;
    /**
     * Volatile so a stopThread call from another thread is seen by the loop's next check.
     */
    private volatile  boolean mIsRunning = false;

    public UpdaterThread(Context context, PeriodicLogger periodicLogger, int size, Handler handler, int frequency) {
        super("UpdaterThread");
        this.mContext = context;
        this.mPl = periodicLogger;
        this.mUiHandler = handler;
        this.mFrequency = frequency;
        // Allocated once and reused for every sample, so its length is fixed for the thread's
        // life.
        this.mLoggerData = new String[size];

        // Fills every slot with "" so a reader never sees null before the first sample.
        initialize();
    }

    @Override
    public void run() {
        // The flag is set by startThread before the thread starts. A stop request is checked once
        // per pass, so the loop can finish its current sleep after stopThread.
        while(mIsRunning) {
            msg = mUiHandler.obtainMessage();
            Bundle bundle = new Bundle();
            // When this is false, the data array sent below is all empty strings, because
            // getSevenOneOneData skips the refill.
            bundle.putBoolean("ready", mPl.IsParserRunning());
            // A cloned snapshot, so the receiver can keep reading it while the next pass
            // overwrites mLoggerData.
            bundle.putStringArray("data", getSevenOneOneData());
            msg.setData(bundle);
            // The message goes to the handler's thread; run never touches UI objects directly.
            mUiHandler.sendMessage(msg);
            try {
                Thread.sleep(mFrequency);
            } catch (InterruptedException e) {
                // Restores the interrupt status and ends the loop, so interrupting the thread also
                // stops it, like stopThread.
                Thread.currentThread().interrupt();
                mIsRunning = false;
                e.printStackTrace();
            }
        }
    }
    /**
     * We want to make these synchronized as it can be used concurrently
     *
     */
    public synchronized void startThread() {
        // The flag is set only for a never-started thread. On a second call start() throws
        // IllegalThreadStateException, since a Java thread can run once.
        if (getState() == Thread.State.NEW) {
            mIsRunning = true;
        }
        this.start();
    }

    /**
     * The loop exits after its current sleep. The same instance cannot be started again, so a new
     * UpdaterThread is needed to resume updates.
     */
    public synchronized void stopThread() {
        mIsRunning = false;
    }

    /**
     * Walks every Label, maps it to one logger getter, and stores the result at its ordinal. It
     * returns the internal array itself, not a copy, so a caller holding it sees later refills.
     */
    public synchronized String[] dumpSevenOneOneData() {
        String data;
        for(ArrayElements.Label element : ArrayElements.Label.values()) {
            // Reset per label so a label matched by no case below ends up as "".
            data = "";
            switch(element) {
                /********************************************************************
                 *                                                                  *
                 *                        TV/Device Data                            *
                 *                                                                  *
                 ********************************************************************/
                case DEVICE_DSN: {
                    data = mPl.getDsn();
                    break;
                }
                case DEVICE_VERSION: {
                    data = mPl.getDeviceVersion();
                    break;
                }
                case DEVICE_REGISTRATION: {
                    data = mPl.getDeviceRegistrationStatus();
                    break;
                }
                case DEVICE_TIME : {
                    data = mPl.getTimestamp();
                    break;
                }
                case DEVICE_TV_MODEL: {
                    data = mPl.getTvModel();
                    break;
                }
                case DEVICE_TV_RES: {
                    data = mPl.getTvRes();
                    break;
                }
                /********************************************************************
                 *                                                                  *
                 *                          State Data                              *
                 *                                                                  *
                 ********************************************************************/
                case STATE_WIRELESS: {
                    data = mPl.getWirelessState();
                    break;
                }
                case STATE_USER_COR: {
                    data = mPl.getUserCoR();
                    break;
                }
                case STATE_COUNTRY_CODE: {
                    data = mPl.getCountryCode();
                    break;
                }
                case STATE_PROFILES: {
                    data = mPl.getProfiles();
                    break;
                }
                /********************************************************************
                 *                                                                  *
                 *                       Connection Data                            *
                 *                                                                  *
                 ********************************************************************/
                case CONNECTION_MAC: {
                    data = mPl.getMacAddr();
                    break;
                }
                case CONNECTION_AP: {
                    data = mPl.getApInfo();
                    break;
                }
                // These connection labels share one getter, which is handed the label to choose
                // the field.
                case CONNECTION_SIGNAL:
                case CONNECTION_CAPTIVE:
                case CONNECTION_SECURITY:
                case CONNECTION_CHANNEL:
                case CONNECTION_NOISE:
                case CONNECTION_SNR:
                case CONNECTION_SCAN:
                case CONNECTION_TYPE: {
                    data = mPl.getConnectionInfo(element);
                    break;
                }
                case NETWORKS: {
                    data = mPl.getNetworks();
                    break;
                }
                /********************************************************************
                 *                                                                  *
                 *                       Interface Data                             *
                 *                                                                  *
                 ********************************************************************/
                case INTERFACE_IP: {
                    data = mPl.getIpAddress();
                    break;
                }
                // Interface fields other than the IP address come from one getter keyed by the
                // label.
                case INTERFACE_NETMASK:
                case INTERFACE_GATEWAY:
                case INTERFACE_CONFIG:
                case INTERFACE_DNS: {
                    data = mPl.getInterfaceUp(element);
                    break;
                }
                /********************************************************************
                 *                                                                  *
                 *                        Internet Data                             *
                 *                                                                  *
                 ********************************************************************/
                case INTERNET_GATEWAY: {
                    data = mPl.getGatewayPingResults();
                    break;
                }
                case INTERNET_DNS: {
                    data = mPl.getDnsPingResults();
                    break;
                }
                case INTERNET_INTERNET: {
                    data = mPl.getInternetPingResults();
                    break;
                }
                case INTERNET_TIME_SRV: {
                    data = mPl.getTimeServerPingResults();
                    break;
                }
                case INTERNET_AMAZON_SRV: {
                    data = mPl.getAmazonPingResults();
                    break;
                }
                case INTERNET_GOOGLE_SRV: {
                    data = mPl.getGooglePingResults();
                    break;
                }
                /********************************************************************
                 *                                                                  *
                 *                        Channel Data                              *
                 *                                                                  *
                 ********************************************************************/
                case CUR_CHANNELS: {
                    data = mPl.getCurrentChannel();
                    break;
                }
                case CHANNEL_REC_24: {
                    data = mPl.getChannelRec24();
                    break;
                }
                case CHANNEL_REC_5: {
                    data = mPl.getChannelRec5();
                    break;
                }
                /********************************************************************
                 *                                                                  *
                 *                       DFU Aspen Data                             *
                 *                                                                  *
                 ********************************************************************/
                case DFU_ASPEN_CONNECTION: {
                    data = mPl.getDfuAspenConnection();
                    break;
                }
                case DFU_ASPEN_DSN: {
                    data = mPl.getDfuAspenDsn();
                    break;
                }
                case DFU_ASPEN_MAC: {
                    data = mPl.getDfuAspenMac();
                    break;
                }
                case DFU_ASPEN_VERSION: {
                    data = mPl.getDfuAspenVersion();
                    break;
                }
                case DFU_ASPEN_BATTERY: {
                    data = mPl.getDfuAspenBattery();
                    break;
                }
                /********************************************************************
                 *                                                                  *
                 *                       Smart Connect Data                         *
                 *                                                                  *
                 ********************************************************************/
                case SIGNAL_HOMEAP:
                case SIGNAL_RECAST_24:
                case SIGNAL_RECAST_50:
                case NETWORK_CONGESTION_HOMEAP:
                case NETWORK_CONGESTION_RECAST_24:
                case NETWORK_CONGESTION_RECAST_50:
                case WIFI_REMOTE:
                case AP_MATCH: {
                    // Every smart connect label is fetched through one getter that receives the
                    // label.
                    data = mPl.getSmartConnectServerData(element);
                    break;
                }
            }
            // A null from any getter is stored as "", so the array never holds null and receivers
            // need no null check.
            if (data != null) {
                mLoggerData[element.ordinal()] = data;
            } else {
                mLoggerData[element.ordinal()] = "";
            }
        }
        // Same object as mLoggerData; the private caller clones it before it leaves the class.
        return mLoggerData;
    }

    /**
     * Clears first, so when the parser is not running the snapshot is all "". Holding the lock
     * across clear and refill keeps another synchronized caller from seeing a half-cleared array.
     */
    private synchronized String[] getSevenOneOneData() {
        initialize();
        if (!mPl.IsParserRunning()) {
            return mLoggerData.clone();
        }
        return dumpSevenOneOneData().clone();
    }

    /**
     * Also called from the constructor, before any other thread can hold the object.
     */
    private synchronized void initialize() {
        for (int i = 0; i < mLoggerData.length; i++) {
            mLoggerData[i] = "";
        }
    }

}
