/*
 * Stand-in for androidx.work.PeriodicWorkRequest (WorkManager's AAR is not served here): a work that
 * runs again one interval after each run (15 minutes at least), until it is cancelled.
 */
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest extends WorkRequest {
    static final long MIN_PERIODIC_INTERVAL_MILLIS = 15 * 60 * 1000L;

    PeriodicWorkRequest(Builder builder) {
        super(builder, builder.mIntervalMillis);
    }

    public static final class Builder extends WorkRequest.Builder<Builder, PeriodicWorkRequest> {
        final long mIntervalMillis;

        public Builder(Class<? extends ListenableWorker> workerClass, long repeatInterval,
                TimeUnit repeatIntervalTimeUnit) {
            super(workerClass);
            mIntervalMillis = Math.max(repeatIntervalTimeUnit.toMillis(repeatInterval),
                    MIN_PERIODIC_INTERVAL_MILLIS);
        }

        @Override
        Builder thisObject() {
            return this;
        }

        @Override
        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(this);
        }
    }
}
