/*
 * Callbacks that QzClientCtlApp raises with its own id on start, failure, stop and input focus.
 */
package com.pelletor.player;

public interface QzClientCtlAppListener
{
    void onClientCtlAppStarted(int aClientCtlAppId);
    void onClientCtlAppFailed(int aClientCtlAppId, int aErrorCode, String aErrorMessage);
    void onClientCtlAppStopped(int aClientCtlAppId);
    void onRxInputFocus(int aClientCtlAppId);
}
