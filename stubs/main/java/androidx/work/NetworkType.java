/*
 * Stand-in for androidx.work.NetworkType (WorkManager's AAR is not served here): the network a work needs.
 */
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED, CONNECTED
}
