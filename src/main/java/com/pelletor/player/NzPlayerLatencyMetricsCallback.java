/*
 * Reports whether latency metrics collection succeeded, or failed with code and message.
 */
package com.pelletor.player;

public interface NzPlayerLatencyMetricsCallback
{
    public void onSuccess();
    public void onFailure(
            int errorCode,
            String errorMessage);
}
