/*
 * Stand-in for androidx.work.WorkInfo (WorkManager's AAR is not served here): a snapshot of one
 * work's state, as WorkManager's queries return it.
 */
package androidx.work;

import java.util.Set;
import java.util.UUID;

public final class WorkInfo {
    /**
     * This stub has no BLOCKED state, which the public WorkInfo.State has for work waiting on
     * prerequisite work.
     */
    public enum State {
        ENQUEUED, RUNNING, SUCCEEDED, FAILED, CANCELLED;

        public boolean isFinished() {
            return this == SUCCEEDED || this == FAILED || this == CANCELLED;
        }
    }

    private final UUID mId;
    private final State mState;
    private final Set<String> mTags;
    private final int mRunAttemptCount;
    private final long mInitialDelayMillis;
    private final Constraints mConstraints;

    WorkInfo(UUID id, State state, Set<String> tags, int runAttemptCount, long initialDelayMillis,
            Constraints constraints) {
        mId = id;
        mState = state;
        mTags = tags;
        mRunAttemptCount = runAttemptCount;
        mInitialDelayMillis = initialDelayMillis;
        mConstraints = constraints;
    }

    public UUID getId() {
        return mId;
    }

    public State getState() {
        return mState;
    }

    public Set<String> getTags() {
        return mTags;
    }

    public int getRunAttemptCount() {
        return mRunAttemptCount;
    }

    public long getInitialDelayMillis() {
        return mInitialDelayMillis;
    }

    public Constraints getConstraints() {
        return mConstraints;
    }

    @Override
    public String toString() {
        return "WorkInfo{" + mId + ", " + mState + ", " + mTags + ", attempts " + mRunAttemptCount + "}";
    }
}
