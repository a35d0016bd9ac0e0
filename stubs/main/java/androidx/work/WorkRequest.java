/*
 * Stand-in for androidx.work.WorkRequest (WorkManager's AAR is not served here): a worker class to
 * run, with its input, constraints, initial delay, backoff and tags; the worker's class name is
 * always one of its tags.
 */
package androidx.work;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class WorkRequest {
    static final long DEFAULT_BACKOFF_DELAY_MILLIS = 30_000L;
    static final long MAX_BACKOFF_MILLIS = 5 * 60 * 60 * 1000L;

    final UUID mId = UUID.randomUUID();
    final Class<? extends ListenableWorker> mWorkerClass;
    final Constraints mConstraints;
    final Data mInputData;
    final long mInitialDelayMillis;
    final BackoffPolicy mBackoffPolicy;
    final long mBackoffDelayMillis;
    final long mIntervalMillis;
    final Set<String> mTags;

    WorkRequest(Builder<?, ?> builder, long intervalMillis) {
        mWorkerClass = builder.mWorkerClass;
        mConstraints = builder.mConstraints;
        mInputData = builder.mInputData;
        mInitialDelayMillis = builder.mInitialDelayMillis;
        mBackoffPolicy = builder.mBackoffPolicy;
        mBackoffDelayMillis = builder.mBackoffDelayMillis;
        mIntervalMillis = intervalMillis;
        mTags = new LinkedHashSet<>(builder.mTags);
    }

    public UUID getId() {
        return mId;
    }

    public abstract static class Builder<B extends Builder<?, ?>, W extends WorkRequest> {
        final Class<? extends ListenableWorker> mWorkerClass;
        Constraints mConstraints = Constraints.NONE;
        Data mInputData = Data.EMPTY;
        long mInitialDelayMillis;
        BackoffPolicy mBackoffPolicy = BackoffPolicy.EXPONENTIAL;
        long mBackoffDelayMillis = DEFAULT_BACKOFF_DELAY_MILLIS;
        final Set<String> mTags = new LinkedHashSet<>();

        Builder(Class<? extends ListenableWorker> workerClass) {
            mWorkerClass = workerClass;
            mTags.add(workerClass.getName());
        }

        abstract B thisObject();

        /**
         * Building here never rejects backoff criteria on work that requires device idle, which
         * the public builder refuses with an exception.
         */
        public abstract W build();

        public B setConstraints(Constraints constraints) {
            mConstraints = constraints;
            return thisObject();
        }

        public B setInputData(Data inputData) {
            mInputData = inputData;
            return thisObject();
        }

        public B setInitialDelay(long duration, TimeUnit timeUnit) {
            mInitialDelayMillis = timeUnit.toMillis(duration);
            return thisObject();
        }

        /**
         * The delay is only capped at five hours here, while the public builder also raises a
         * delay under ten seconds to ten seconds.
         */
        public B setBackoffCriteria(BackoffPolicy backoffPolicy, long backoffDelay, TimeUnit timeUnit) {
            mBackoffPolicy = backoffPolicy;
            mBackoffDelayMillis = Math.min(timeUnit.toMillis(backoffDelay), MAX_BACKOFF_MILLIS);
            return thisObject();
        }

        public B addTag(String tag) {
            mTags.add(tag);
            return thisObject();
        }
    }
}
