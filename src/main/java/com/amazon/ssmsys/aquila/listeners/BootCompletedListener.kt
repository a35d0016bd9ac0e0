/*
 * On device boot, schedules one-time background work, but only when a cloud config is available
 * with experiments enabled, a RANDOM run type and the AGGRESSIVE trigger criteria.
 */
package com.amazon.ssmsys.aquila.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.amazon.ssmsys.aquila.BackgroundWorker
import com.amazon.ssmsys.cloudconfig.ArcusManager
import com.amazon.ssmsys.data.RunType
import com.amazon.ssmsys.data.TriggerCriteria
import com.amazon.ssmsys.utils.Log

class BootCompletedListener : BroadcastReceiver() {
    companion object {
        private val TAG = BootCompletedListener::class.java.simpleName
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED) {
            Log.d(TAG, "BootCompleted received by NSA")

            val arcusMgr = ArcusManager.getArcusManager()
            // If either the manager or its config is null, nothing is scheduled.
            arcusMgr?.getCloudConfig()?.let {
                if (it.isExperimentEnabled && it.runInterval.type==RunType.RANDOM
                    && it.triggerCriteria==TriggerCriteria.AGGRESSIVE ) {
                    Log.d(TAG, "Starting a one time request for RANDOM & AGGRESSIVE run")
                    context?.let{
                        // The application context is passed rather than the receiver's short-lived
                        // context.
                        BackgroundWorker.scheduleOneTimeWork(it.applicationContext)
                    }
                }
            }
        }
    }
}
