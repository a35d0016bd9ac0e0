/*
 * Stand-in for androidx.work.ExistingPeriodicWorkPolicy (WorkManager's AAR is not served here): what enqueuing a periodic work does to unfinished work of the same unique name.
 */
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    KEEP
}
