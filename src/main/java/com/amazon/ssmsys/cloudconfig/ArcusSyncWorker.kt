/*
 * Fetches cloud configuration through ArcusManager, parses the JSON into CloudConfigData and
 * decides whether and how the experiment work should run. registerArcusSyncWorker sets up a daily
 * sync that needs a network connection, and performOneTimeSync enqueues a single forced run whose
 * input data carries the IS_FORCED_SYNC flag. doWork reads that flag and skips the sync unless one
 * is due or forced. It then refreshes the Arcus attributes, syncs, parses the result and passes it
 * to handleArcusConfigSync. That method runs in a GlobalScope coroutine and either cancels the
 * experiment work or picks one of four BackgroundWorker schedules from the trigger criteria and
 * run type.
 */
package com.amazon.ssmsys.cloudconfig

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.amazon.identity.auth.device.api.MAPCallbackErrorException
import com.amazon.ssmsys.Utils
import com.amazon.ssmsys.aquila.BackgroundWorker
import com.amazon.ssmsys.aquila.FrequencyValidator
import com.amazon.ssmsys.data.CloudConfigData
import com.amazon.ssmsys.data.RunType
import com.amazon.ssmsys.data.TriggerCriteria
import com.amazon.ssmsys.utils.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The Worker responsible for fetching the Cloud config from Arcus. Upon completing sync
 * successfully, it parses the synced config and hands it on to [handleArcusConfigSync].
 */
class ArcusSyncWorker(private val context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        return try {
            Log.d(TAG, "Starting arcus sync work")
            //Without an Arcus Manager there is nothing to sync.
            val arcusManager = ArcusManager.getArcusManager() ?: return Result.success()

            // Only performOneTimeSync puts this flag in the input data; the periodic request has
            // no input data, so it reads the default false.
            val isOneTimeSync = inputData.getBoolean(IS_FORCED_SYNC, false)

            //Only sync when a sync is due or a one time sync was forced.
            if(!arcusManager.shouldSync && !isOneTimeSync){
                return Result.success()
            }
            try {
                // A MAPCallbackErrorException here returns retry, so WorkManager reruns the worker
                // later with backoff. Any other exception type thrown here is not caught by this
                // method and leaves doWork.
                arcusManager.setupArcusAttributes(context)
            }catch (x: MAPCallbackErrorException){
                Log.wtf(TAG, "Error updating attributes for Arcus", x)
                return Result.retry()
            }

            val gson = Gson()
            // The forced flag is handed on, so a one-time request can sync even when shouldSync is
            // false.
            val result = arcusManager.syncConfig(isOneTimeSync)
            // A JsonSyntaxException from fromJson is caught below and turned into a retry.
            // handleArcusConfigSync only launches a coroutine and returns, so success is reported
            // before any experiment work is scheduled.
            handleArcusConfigSync(gson.fromJson(result, CloudConfigData::class.java), context)
            Result.success()
        } catch (x: CancellationException) {
            Log.d(TAG, "Sync was cancelled")
            // Cancellation is reported as retry rather than failure, so the sync runs again later.
            Result.retry()
        } catch (x: JsonSyntaxException) {
            Log.wtf(TAG, "Invalid config provided for JSON")
            Result.retry()
        }
    }

    companion object {
        /**
         * This is both the unique periodic work name and the tag on the request.
         */
        const val WORKER_NAME = "ArcusSyncWorkerNSA"
        private const val ONE_TIME_WORKER_NAME = "ArcusSyncWorkerNSA-one-time"
        /**
         * Read together with TimeUnit.DAYS below, so the periodic sync repeats once a day.
         */
        private const val REPEAT_INTERVAL = 1L
        private const val IS_FORCED_SYNC = "forcedSync"

        /**
         * Registers a recurring one-day sync
         */
        @JvmStatic
        fun registerArcusSyncWorker(context: Context) {
            val constraints: Constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val periodicWorkRequest: PeriodicWorkRequest =
                PeriodicWorkRequest.Builder(
                    ArcusSyncWorker::class.java,
                    REPEAT_INTERVAL,
                    TimeUnit.DAYS
                )
                    .setConstraints(constraints)
                    .addTag(WORKER_NAME)
                    .build()
            val workManager: WorkManager =
                WorkManager.getInstance(context.applicationContext)
            // With KEEP, calling this again while the periodic work exists leaves the existing
            // schedule in place and does not restart its interval.
            workManager.enqueueUniquePeriodicWork(
                WORKER_NAME,
                ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest
            )
            Log.d(TAG, "Registered config sync work")
        }

        @JvmStatic
        fun performOneTimeSync(context: Context) {
            val constraints: Constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // This flag makes doWork sync even when ArcusManager reports that no sync is due.
            val data = Data.Builder().putBoolean(IS_FORCED_SYNC, true).build()
            val oneTimePeriodicWorkRequest: OneTimeWorkRequest =
                OneTimeWorkRequest.Builder(
                    ArcusSyncWorker::class.java
                )
                    .setConstraints(constraints).setInputData(data)
                    .build()
            val workManager: WorkManager =
                WorkManager.getInstance(context.applicationContext)
            // With REPLACE, a second request cancels any pending one-time sync and enqueues the
            // new one.
            workManager.enqueueUniqueWork(
                ONE_TIME_WORKER_NAME,
                ExistingWorkPolicy.REPLACE,
                oneTimePeriodicWorkRequest
            )
            Log.d(TAG, "Requested a one time sync of config")
        }

        @JvmStatic
        fun handleArcusConfigSync(cloudConfigData: CloudConfigData, context: Context) {
            // The coroutine is not tied to the worker, so it can outlive doWork, and exceptions
            // inside it never reach the worker's Result.
            GlobalScope.launch {
                Log.d(TAG, "Handling Arcus Config Sync $cloudConfigData")
                if (!cloudConfigData.isExperimentEnabled) {
                    Log.d(TAG, "Experiment is disabled")
                    //We cancel all the scheduled experiment work here.
                    val workManager: WorkManager =
                        WorkManager.getInstance(context.applicationContext)
                    // These strings have to match the unique names the experiment work is enqueued
                    // under; cancelling a name with no work does nothing.
                    workManager.cancelUniqueWork("NSA-Worker")
                    workManager.cancelUniqueWork("NSA-Worker-one-time-delay")
                    workManager.cancelUniqueWork("NSA-Worker-idle-time-delay")
                    return@launch
                }

                val dsnHashcode = Utils.getDsnHashCode(context)
                //If device is not released yet we do not run a worker.
                if (dsnHashcode == -1 ||
                    dsnHashcode > cloudConfigData.releasedPercent
                ) {
                    Log.d(
                        TAG,
                        "Not released yet $dsnHashcode ${cloudConfigData.releasedPercent}"
                    )
                    return@launch
                }

                //If frequency constraint is not met we do not register our worker.
                val frequencyValidator = FrequencyValidator(cloudConfigData)
                // The validator is built from the same config, and a false result stops scheduling
                // for this sync.
                if(!frequencyValidator.canRunExperiment()){
                    Log.d(TAG, "Frequency constraint met")
                    return@launch
                }

                //For an IDLE Random schedule we register the Aquila background worker.
                //For all the other cases (Aggressive Random, Idle fixed, Aggressive Fixed), we
                //schedule a one time work request
                if (cloudConfigData.triggerCriteria == TriggerCriteria.IDLE) {
                    // getRunDelay supplies the delay for the fixed idle run; the random idle case
                    // registers the Aquila background worker instead.
                    if (cloudConfigData.runInterval.type == RunType.FIXED) {
                        //Idle Fixed
                        Log.d(TAG, "IDLE FIXED")
                        BackgroundWorker.scheduleOneTimeIdleWork(
                            context,
                            cloudConfigData.runInterval.getRunDelay()
                        )
                    } else {
                        //Idle Random
                        Log.d(TAG, "IDLE RANDOM")
                        BackgroundWorker.registerAquilaBackgroundWorker(context)
                    }
                } else {
                    // Every trigger criterion other than IDLE falls into this branch. FIXED passes
                    // getRunDelay as a delay, which the log reports in milliseconds, and any other
                    // run type uses the overload without a delay.
                    if (cloudConfigData.runInterval.type == RunType.FIXED) {
                        //Aggressive Fixed
                        val delay: Long = cloudConfigData.runInterval.getRunDelay()
                        Log.d(TAG, "AGGRESSIVE FIXED in $delay milliseconds")
                        BackgroundWorker.scheduleOneTimeWork(context, delay)
                    } else {
                        //Aggressive Random
                        Log.d(TAG, "AGGRESSIVE RANDOM")
                        BackgroundWorker.scheduleOneTimeWork(context)
                    }
                }
            }
        }

        /**
         * Defined last but evaluated when the companion object is initialised, so it is set before
         * any of these methods run.
         */
        private val TAG = ArcusSyncWorker::class.java.simpleName
    }
}
