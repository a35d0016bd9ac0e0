/*
 * Runs a local throughput test on a background thread through the one AmazonWifiManager passed to
 * execute. It then hands the resulting Float to the callback given at construction, on the UI
 * thread. Passing any other number of arguments yields null.
 */
package com.amazon.ssmsys.networksystemadvisor.repository;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.android.service.AmazonWifiManager;
import com.amazon.ssmsys.basemvc.ObjectCallback;

public class LocalThroughput extends AsyncTask<AmazonWifiManager, Integer, Float> {

    private ObjectCallback<Float> mCallback;

    public LocalThroughput(ObjectCallback<Float> callback) {
        mCallback = callback;
    }

    @Override
    protected Float doInBackground(AmazonWifiManager... params) {
        if (params.length != 1) {
            return null;
        } else {
            Log.i(this.getClass().getSimpleName(), "Starting localTPUT test");

            AmazonWifiManager wifiManager = null;
            if (params.length > 0) {
                wifiManager = params[0];
                return wifiManager.runLocalThroughputTest();

            } else {
                return null;
            }

        }

    }

    @Override
    protected void onPostExecute(Float s) {

        // The callback must accept null, which arrives when the argument count was wrong.
        mCallback.onCallback(s);
    }
}
