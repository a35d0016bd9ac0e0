/*
 * Stand-in for androidx.work.ListenableWorker (WorkManager's AAR is not served here): a worker that
 * WorkManager creates with its parameters when its work is due, starts, and stops when the work is
 * cancelled; its Result tells WorkManager what to do next.
 */
package androidx.work;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public abstract class ListenableWorker {
    private final Context mAppContext;
    private final WorkerParameters mParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        mAppContext = appContext;
        mParams = workerParams;
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public final UUID getId() {
        return mParams.mId;
    }

    public final Data getInputData() {
        return mParams.mInputData;
    }

    public final int getRunAttemptCount() {
        return mParams.mRunAttemptCount;
    }

    /** Starts the work; the future completes with its result. */
    public abstract CompletableFuture<Result> startWork();

    /** Called when the work is cancelled while it runs. */
    public void onStopped() {
    }

    public static final class Result {
        enum Kind { SUCCESS, RETRY, FAILURE }

        final Kind mKind;

        private Result(Kind kind) {
            mKind = kind;
        }

        public static Result success() {
            return new Result(Kind.SUCCESS);
        }

        public static Result retry() {
            return new Result(Kind.RETRY);
        }

        public static Result failure() {
            return new Result(Kind.FAILURE);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Result && ((Result) o).mKind == mKind;
        }

        @Override
        public int hashCode() {
            return mKind.hashCode();
        }

        @Override
        public String toString() {
            return mKind.name();
        }
    }
}
