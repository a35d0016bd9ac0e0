/*
 * Stand-in for androidx.work.BackoffPolicy (WorkManager's AAR is not served here): how the wait before a retried work grows.
 */
package androidx.work;

public enum BackoffPolicy {
    EXPONENTIAL, LINEAR
}
