/*
 * Stand-in for androidx.work.WorkerParameters (WorkManager's AAR is not served here): what a worker
 * is created with, its work's id, input, tags and run attempt.
 */
package androidx.work;

import java.util.Set;
import java.util.UUID;

public final class WorkerParameters {
    final UUID mId;
    final Data mInputData;
    final Set<String> mTags;
    final int mRunAttemptCount;

    WorkerParameters(UUID id, Data inputData, Set<String> tags, int runAttemptCount) {
        mId = id;
        mInputData = inputData;
        mTags = tags;
        mRunAttemptCount = runAttemptCount;
    }
}
