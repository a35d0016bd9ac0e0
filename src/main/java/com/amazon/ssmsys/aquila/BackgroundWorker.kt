package com.amazon.ssmsys.aquila

import android.content.Context
import android.os.Build
import androidx.work.BackoffPolicy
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
import com.amazon.ssmsys.Constant.AGGRESSIVE_RANDOM_BOOT_DELAY_MINS
import com.amazon.ssmsys.Constant.BACKOFF_TIME_MINUTES
import com.amazon.ssmsys.Utils
import com.amazon.ssmsys.aquila.listeners.MediaPlaybackListener
import com.amazon.ssmsys.cloudconfig.ArcusManager
import com.amazon.ssmsys.cloudconfig.ArcusSyncWorker
import com.amazon.ssmsys.data.CloudConfigData
import com.amazon.ssmsys.data.RunType
import com.amazon.ssmsys.data.TriggerCriteria
import com.amazon.ssmsys.utils.Log
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Worker class for module Aquila
 * @property context
 * @property workerParams
 * @constructor Creates aquila background worker
 */
internal class BackgroundWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * The three unique work names are kept mutually exclusive. Each scheduling function cancels
     * the other two before enqueueing its own.
     */
    companion object {
        private val TAG: String = BackgroundWorker::class.java.simpleName

        /**
         * Tag for NSA worker
         */
        internal const val BG_WORKER_NAME = "NSA-Worker"

        /**
         * Tag for idle criteria's one time work (set when criteria is idle)
         */
        internal const val BG_WORKER_IDLE_ONETIME = "NSA-Worker-idle-time-delay"

        /**
         * Tag for one time work override (when there's no schedule)
         */
        internal const val BG_WORKER_DELAY_ONETIME = "NSA-Worker-one-time-delay"

        /**
         * Repeat interval
         */
        private const val REPEAT_WORK_INTERVAL = 1L // Hours

        /**
         * Tag used for input data to check if work needs reschedule or not
         */
        private const val SHOULD_RESCHEDULE = "reschedule_worker"

        /**
         * Register background worker using WorkManager with periodic work request
         * @param context
         */
        internal fun registerAquilaBackgroundWorker(context: Context) {
            // Below API 24 (N) nothing is scheduled and no log is written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val backgroundConstraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresDeviceIdle(true)
                    .build()

                val periodicBGWork = PeriodicWorkRequest
                    .Builder(
                        BackgroundWorker::class.java,
                        REPEAT_WORK_INTERVAL,
                        TimeUnit.HOURS
                    )
                    .setConstraints(backgroundConstraints)
                    .build()

                val workManager = WorkManager.getInstance(context.applicationContext)
                // Pending one-time works are cancelled so that only the periodic schedule stays
                // active.
                workManager.cancelUniqueWork(BG_WORKER_IDLE_ONETIME)
                workManager.cancelUniqueWork(BG_WORKER_DELAY_ONETIME)
                // Enqueue work with the id of job name
                workManager.enqueueUniquePeriodicWork(
                    BG_WORKER_NAME,
                    ExistingPeriodicWorkPolicy.KEEP,
                    periodicBGWork
                )

                Log.d(TAG, "Enqueued periodic bg work with id: ${periodicBGWork.id}")
            }
        }

        /**
         * Enqueues a one time work with option of delay
         * @param context
         * @param delay time in milleseconds
         */
        internal fun scheduleOneTimeWork(context: Context, delay: Long? = null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val backgroundConstraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                val oneTimeBGWork = OneTimeWorkRequest
                    .Builder(BackgroundWorker::class.java)
                    .setConstraints(backgroundConstraints)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_TIME_MINUTES, TimeUnit.MINUTES)

                // A null or negative delay gets the fixed two-minute start and no reschedule flag,
                // so a run started this way never triggers a config resync.
                if (delay == null || delay < 0) {
                    oneTimeBGWork.setInitialDelay(AGGRESSIVE_RANDOM_BOOT_DELAY_MINS, TimeUnit.MINUTES)
                } else {
                    val inputData: Data = Data.Builder().putBoolean(SHOULD_RESCHEDULE, true).build()
                    oneTimeBGWork.setInitialDelay(delay, TimeUnit.MILLISECONDS).setInputData(inputData)
                }

                val builtWork = oneTimeBGWork.build()

                val workManager = WorkManager.getInstance(context.applicationContext)
                // Cancelling the periodic and idle works means this delayed work is the only
                // pending run. REPLACE drops any earlier delayed work.
                workManager.cancelUniqueWork(BG_WORKER_NAME)
                workManager.cancelUniqueWork(BG_WORKER_IDLE_ONETIME)

                workManager.enqueueUniqueWork(
                    BG_WORKER_DELAY_ONETIME,
                    ExistingWorkPolicy.REPLACE,
                    builtWork
                )
                Log.d(TAG, "Scheduled one time work w/o idle req with id ${builtWork.id}")
            }
        }

        /**
         * Enqueues a work with requirement for idle time
         * @param context
         * @param delay
         */
        internal fun scheduleOneTimeIdleWork(context: Context, delay: Long) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val backgroundConstraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresDeviceIdle(true)
                    .build()

                val inputData: Data = Data.Builder()
                    .putBoolean(SHOULD_RESCHEDULE, true)
                    .build()

                val oneTimeBGWork = OneTimeWorkRequest
                    .Builder(BackgroundWorker::class.java)
                    .setInputData(inputData)
                    .setConstraints(backgroundConstraints)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    .build()

                val workManager = WorkManager.getInstance(context.applicationContext)
                // The same exclusivity applies here: the periodic and delayed works are cancelled
                // before the idle work replaces any earlier one.
                workManager.cancelUniqueWork(BG_WORKER_NAME)
                workManager.cancelUniqueWork(BG_WORKER_DELAY_ONETIME)

                workManager.enqueueUniqueWork(
                    BG_WORKER_IDLE_ONETIME,
                    ExistingWorkPolicy.REPLACE,
                    oneTimeBGWork
                )
                Log.d(TAG, "Scheduled one time work with idle req with id ${oneTimeBGWork.id}")
            }
        }
    }

    /**
     * Do background work while registered
     * @return Result success when work is done
     * @return Result retry when Worker or job is cancelled
     */
    override suspend fun doWork(): Result {
        Log.d(TAG, "Starting my work")

        val dsnHashCode: Int = Utils.getDsnHashCode(context)
        // If cannot obtain the hash code, do not proceed with upload
        if (dsnHashCode == -1) {
            Log.wtf(TAG, "Cannot get the device's DSN exiting")
            return Result.retry()
        }

        val aquilaManager = AquilaManager.instance()

        val cloudConfig = ArcusManager.getArcusManager()?.getCloudConfig()
            ?: return Result.retry()

        // A device whose hash is above releasedPercent is outside the rollout and reports success
        // without working; a hash equal to releasedPercent still runs.
        if (dsnHashCode > cloudConfig.releasedPercent || !cloudConfig.isExperimentEnabled) {
            return Result.success()
        }

        if (cloudConfig.stopOnMediaPlay) {
            if (MediaPlaybackListener.isMediaPlayingCurrently(context)) {
                Log.d(TAG, "Media playback happening will retry again")

                // During playback a follow-up run is scheduled only when both the input flag and
                // the manager ask for it. The current run still returns retry.
                if (inputData.getBoolean(SHOULD_RESCHEDULE, false) && aquilaManager?.shouldReschedule() == true) {
                    Log.d(TAG, "Should reschedule another work")
                    ArcusSyncWorker.handleArcusConfigSync(cloudConfig, context)
                }
                return Result.retry()
            } else {
                // Obtain application context and register media broadcast listener
                val applicationContext = context.applicationContext
                // The listener is registered only when nothing is playing at the start of the run.
                MediaPlaybackListener.registerMediaPlaybackListener(applicationContext)
            }
        }

        var workerState: Result = Result.retry()
        return try {

            Log.d(TAG, "Starting my work")
            // When there is no AquilaManager instance, the run is treated as retry.
            workerState = aquilaManager?.start() ?: Result.retry()

            if (workerState == Result.success() &&
                inputData.getBoolean(SHOULD_RESCHEDULE, false) &&
                aquilaManager?.shouldReschedule() == true
            ) {
                Log.d(TAG, "Rescheduling other works")
                // Reschedule only if the background work was successful
                val arcusManager = ArcusManager.getArcusManager()
                // The config sync is skipped if ArcusManager is no longer available, even though
                // cloudConfig was already read.
                if (arcusManager != null) {
                    ArcusSyncWorker.handleArcusConfigSync(cloudConfig, context)
                }
            }
            handleWorkerReturn(workerState, cloudConfig)
        } catch (e: CancellationException) {
            Log.wtf(TAG, "Background job was cancelled", e)
            aquilaManager?.jobCancelled()
            handleWorkerReturn(
                Result.retry(),
                cloudConfig
            )
        } catch (e: IllegalStateException) {
            Log.wtf(TAG, "Illegal state exception encountered", e)
            handleWorkerReturn(
                Result.retry(),
                cloudConfig
            )
        } finally {
            // Runs on every exit path, including exceptions that are not caught above.
            aquilaManager?.cleanup()
        }
    }

    /**
     * Return the type of result from doWork one time work
     * If triggerCriteria is set to IDLE, success is always returned; when the work did not
     * succeed and the run interval is FIXED, an idle one time work is scheduled after one hour
     * @param returnType
     * @param cloudConfigData
     * @return Result
     */
    private fun handleWorkerReturn(
        returnType: Result,
        cloudConfigData: CloudConfigData
    ): Result {
        Log.d(TAG, "Handling return statement")
        // In IDLE mode every outcome is reported as success, so WorkManager never applies its own
        // backoff. A FIXED interval then schedules the next idle run itself.
        return when (cloudConfigData.getTriggerCriteria()) {
            TriggerCriteria.IDLE -> {
                if (returnType != Result.success()) {
                    Log.d(TAG, "Idle mode override set worker's return as success to run after 1 hour")
                    if (cloudConfigData.getRunInterval().type == RunType.FIXED) {
                        // 3600000 ms = 60 min × 60 s × 1000 ms. This also cancels any periodic or
                        // delayed work.
                        scheduleOneTimeIdleWork(context, 3600000L) // 1 hour
                    }
                }
                Result.success()
            }
            else ->
                returnType
        }
    }
}
