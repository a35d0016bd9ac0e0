/*
 * Outbound commands for a controlled app, each keyed by its client id. QzClientCtlApp calls these,
 * passing Z_ORDER_HIDDEN (-1) as the z-order whenever the window should be hidden.
 */
package com.pelletor.player;

public interface QzClientCtlAppCmdIntf {
    void clientCtlStartAppCmd(int aClientCtlId, String aUrl,
                              int aVideoWidth, int aVideoHeight,
                              int aWindowWidth, int aWindowHeight,
                              int aWindowXOffset, int aWindowYOffset,
                              long aWindowZOrder,
                              boolean aEnableHWDecode);
    void clientCtlStopAppCmd(int aClientCtlId);
    void clientCtlUpdateAppWindowCmd(int aClientCtlId, int aWindowWidth, int aWindowHeight, int aWindowXOffset, int aWindowYOffset, long aWindowZOrder);
    void clientCtlSetAppFocusCmd(int aClientCtlId);
}
