/*
 * Stand-in for androidx.work.WorkManager (WorkManager's AAR is not served here). It keeps the works
 * of the application by id and by unique name, with KEEP / REPLACE / cancel as WorkManager has them,
 * and runs each work when it is due: its initial delay (or backoff, or period) has passed on the
 * main looper's clock and its constraints are met (a connected active network; device idle, i.e. not
 * interactive). The worker is created with its parameters and run; a retry comes back after its
 * backoff, a periodic work after its interval. The host turns the main looper to let due work run,
 * looks works up with getWorkInfosForUniqueWork / getWorkInfosByTag (every work carries its worker's
 * class name as a tag) and can run an enqueued work at once with runNow.
 */
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Predicate;

public final class WorkManager {
    private static final String TAG = "WM-WorkManager";
    static final long CONSTRAINT_RECHECK_MILLIS = 60_000L;

    // One per application, so a late call for an earlier application (a background task of an
    // earlier test) cannot replace the current application's instance and lose its works.
    private static final Map<Context, WorkManager> sInstances = new HashMap<>();

    private final Context mContext;
    private final int mLogLevel;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<UUID, Work> mWorks = new LinkedHashMap<>();

    private static final class Work {
        final WorkRequest request;
        final String uniqueName;
        WorkInfo.State state = WorkInfo.State.ENQUEUED;
        int runAttemptCount;
        long dueUptimeMillis;
        int schedule;
        ListenableWorker worker;

        Work(WorkRequest request, String uniqueName) {
            this.request = request;
            this.uniqueName = uniqueName;
        }
    }

    private WorkManager(Context appContext) {
        mContext = appContext;
        mLogLevel = appContext instanceof Configuration.Provider
                ? ((Configuration.Provider) appContext).getWorkManagerConfiguration().mMinimumLoggingLevel
                : Log.INFO;
    }

    public static synchronized WorkManager getInstance(Context context) {
        return sInstances.computeIfAbsent(context.getApplicationContext(), WorkManager::new);
    }

    public synchronized void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy,
            OneTimeWorkRequest request) {
        // REPLACE is the only policy: unfinished work of that name is cancelled first.
        cancelUniqueWork(uniqueWorkName);
        enqueue(new Work(request, uniqueWorkName));
    }

    public synchronized void enqueueUniquePeriodicWork(String uniqueWorkName,
            ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        // KEEP is the only policy: unfinished work of that name stays and the request is dropped.
        if (!find(w -> uniqueWorkName.equals(w.uniqueName) && !w.state.isFinished()).isEmpty()) {
            log(Log.INFO, "Keeping unfinished work " + uniqueWorkName);
            return;
        }
        enqueue(new Work(request, uniqueWorkName));
    }

    public synchronized void cancelUniqueWork(String uniqueWorkName) {
        for (Work work : find(w -> uniqueWorkName.equals(w.uniqueName) && !w.state.isFinished())) {
            log(Log.INFO, "Cancelling " + work.request.mId + " (" + uniqueWorkName + ")");
            work.state = WorkInfo.State.CANCELLED;
            work.schedule++;
            if (work.worker != null) {
                work.worker.onStopped();
                work.worker = null;
            }
        }
    }

    public synchronized Future<List<WorkInfo>> getWorkInfosByTag(String tag) {
        return CompletableFuture.completedFuture(infos(w -> w.request.mTags.contains(tag)));
    }

    public synchronized Future<List<WorkInfo>> getWorkInfosForUniqueWork(String uniqueWorkName) {
        return CompletableFuture.completedFuture(infos(w -> uniqueWorkName.equals(w.uniqueName)));
    }

    /**
     * Host: runs an enqueued work at once, as if its delay had passed and its constraints were met.
     * Returns false when no such work is enqueued.
     */
    public synchronized boolean runNow(UUID id) {
        Work work = mWorks.get(id);
        if (work == null || work.state != WorkInfo.State.ENQUEUED) {
            return false;
        }
        run(work);
        return true;
    }

    private void enqueue(Work work) {
        mWorks.put(work.request.mId, work);
        log(Log.INFO, "Enqueued " + work.request.mId + " (" + work.uniqueName + ", "
                + work.request.mWorkerClass.getName() + ") in " + work.request.mInitialDelayMillis + " ms");
        scheduleIn(work, work.request.mInitialDelayMillis);
    }

    private void scheduleIn(Work work, long delayMillis) {
        work.dueUptimeMillis = SystemClock.uptimeMillis() + delayMillis;
        int schedule = ++work.schedule;
        mHandler.postDelayed(() -> onDue(work, schedule), delayMillis);
    }

    private synchronized void onDue(Work work, int schedule) {
        if (work.schedule != schedule || work.state != WorkInfo.State.ENQUEUED) {
            return;
        }
        if (!constraintsMet(work.request.mConstraints)) {
            log(Log.DEBUG, "Constraints not met for " + work.request.mId);
            int next = ++work.schedule;
            mHandler.postDelayed(() -> onDue(work, next), CONSTRAINT_RECHECK_MILLIS);
            return;
        }
        run(work);
    }

    private boolean constraintsMet(Constraints constraints) {
        if (constraints.mRequiredNetworkType == NetworkType.CONNECTED) {
            ConnectivityManager cm = mContext.getSystemService(ConnectivityManager.class);
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                return false;
            }
        }
        if (constraints.mRequiresDeviceIdle) {
            PowerManager pm = mContext.getSystemService(PowerManager.class);
            return pm != null && !pm.isInteractive();
        }
        return true;
    }

    private void run(Work work) {
        work.state = WorkInfo.State.RUNNING;
        work.schedule++;
        int schedule = work.schedule;
        WorkRequest request = work.request;
        log(Log.INFO, "Starting " + request.mWorkerClass.getName() + " for " + request.mId
                + ", attempt " + work.runAttemptCount);
        CompletableFuture<ListenableWorker.Result> result;
        try {
            Constructor<? extends ListenableWorker> constructor =
                    request.mWorkerClass.getDeclaredConstructor(Context.class, WorkerParameters.class);
            constructor.setAccessible(true);
            work.worker = constructor.newInstance(mContext, new WorkerParameters(request.mId,
                    request.mInputData, request.mTags, work.runAttemptCount));
            result = work.worker.startWork();
        } catch (ReflectiveOperationException | RuntimeException e) {
            result = CompletableFuture.failedFuture(e);
        }
        result.whenComplete((r, error) -> mHandler.post(() -> finish(work, schedule, r, error)));
    }

    private synchronized void finish(Work work, int schedule, ListenableWorker.Result result,
            Throwable error) {
        if (work.schedule != schedule || work.state != WorkInfo.State.RUNNING) {
            return;
        }
        work.worker = null;
        if (error != null) {
            Log.e(TAG, "Work " + work.request.mId + " failed", error);
            result = ListenableWorker.Result.failure();
        }
        log(Log.INFO, "Work " + work.request.mId + " (" + work.uniqueName + ") returned " + result);
        boolean periodic = work.request.mIntervalMillis > 0;
        if (result.mKind == ListenableWorker.Result.Kind.RETRY) {
            work.runAttemptCount++;
            work.state = WorkInfo.State.ENQUEUED;
            scheduleIn(work, backoffMillis(work));
        } else if (periodic) {
            work.runAttemptCount = 0;
            work.state = WorkInfo.State.ENQUEUED;
            scheduleIn(work, work.request.mIntervalMillis);
        } else {
            work.state = result.mKind == ListenableWorker.Result.Kind.SUCCESS
                    ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED;
        }
    }

    private static long backoffMillis(Work work) {
        long delay = work.request.mBackoffDelayMillis;
        int attempt = work.runAttemptCount;
        long backoff = work.request.mBackoffPolicy == BackoffPolicy.LINEAR
                ? delay * attempt
                : delay << Math.min(attempt - 1, 20);
        return Math.min(backoff, WorkRequest.MAX_BACKOFF_MILLIS);
    }

    private List<Work> find(Predicate<Work> filter) {
        List<Work> found = new ArrayList<>();
        for (Work work : mWorks.values()) {
            if (filter.test(work)) {
                found.add(work);
            }
        }
        return found;
    }

    private List<WorkInfo> infos(Predicate<Work> filter) {
        List<WorkInfo> infos = new ArrayList<>();
        for (Work w : find(filter)) {
            infos.add(new WorkInfo(w.request.mId, w.state, w.request.mTags, w.runAttemptCount,
                    w.request.mInitialDelayMillis, w.request.mConstraints));
        }
        return infos;
    }

    private void log(int level, String message) {
        if (level >= mLogLevel) {
            Log.println(level, TAG, message);
        }
    }
}
