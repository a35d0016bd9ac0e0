/*
 * After the app package is updated, makes sure the cloud config sync worker is registered. It asks
 * WorkManager for work tagged "ArcusSyncWorkerNSA" and calls ArcusSyncWorker's registration only
 * when that lookup comes back null or empty.
 */
package com.amazon.ssmsys.aquila.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.WorkManager
import com.amazon.ssmsys.cloudconfig.ArcusSyncWorker
import com.amazon.ssmsys.utils.Log

class PackageReplacedListener : BroadcastReceiver() {
    companion object {
        val TAG = PackageReplacedListener::class.java.simpleName
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            Log.d(TAG, "NSA Package has been updated")
            //Now check for cloud config SyncWorker registration
            //If not there, then reregister
            context?.let{
                val workInfo = WorkManager.getInstance(it).getWorkInfosByTag("ArcusSyncWorkerNSA")
                // get() blocks the receiver until WorkManager answers the future. Any work info
                // carrying this tag, whatever its state, counts as registered.
                val list = workInfo.get()
                if(list == null || list.isEmpty()) {
                    Log.i(TAG,"No worker registered for Arcus sync, registering now")
                    ArcusSyncWorker.registerArcusSyncWorker(it)
                }
            }

            //if yes, leave things be.
        }
    }
}
