/*
 * Stand-in for the remote-configuration service's sync callback (an SDK that can't be had here):
 * exactly one of these is called for each sync.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

public interface ConfigurationSyncCallback {
    void onConfigurationModified(Configuration configuration);

    void onConfigurationUnmodified(Configuration configuration);

    void onThrottle(long throttleMillis);

    void onFailure(Exception exception);
}
