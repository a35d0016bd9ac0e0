package com.amazon.ssmsys;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Predicate;

/** Waits for the app's works while the main looper turns (due work runs, results come back). */
public final class Works {
    private Works() {
    }

    /** The latest work of that unique name once it matches. */
    public static WorkInfo await(String uniqueName, Predicate<WorkInfo> until) throws Exception {
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> works = workManager.getWorkInfosForUniqueWork(uniqueName).get();
            if (!works.isEmpty() && until.test(works.get(works.size() - 1))) {
                return works.get(works.size() - 1);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("No such work " + uniqueName + ": "
                + workManager.getWorkInfosForUniqueWork(uniqueName).get());
    }

    /** A run's end: finished, or enqueued again after a retry. */
    public static boolean ran(WorkInfo work) {
        return work.getState().isFinished() || work.getRunAttemptCount() > 0;
    }
}
