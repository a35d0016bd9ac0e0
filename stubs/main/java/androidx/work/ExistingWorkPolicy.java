/*
 * Stand-in for androidx.work.ExistingWorkPolicy (WorkManager's AAR is not served here): what enqueuing a one-time work does to unfinished work of the same unique name.
 */
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE
}
