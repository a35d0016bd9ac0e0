package com.amazon.ssmsys.basemvc;

/**
 * The state of the screen that owns a controller: a model polls only while its client plays.
 */
public interface ControllerClientStatus {
    boolean isPlaying();

    boolean isQuiting();
}
