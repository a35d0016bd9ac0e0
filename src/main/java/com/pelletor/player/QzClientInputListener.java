package com.pelletor.player;

/**
 * Receives the input of a composite surface, on its way to the remote app. Coordinates are in
 * surface pixels; toolType and buttonState are MotionEvent's.
 */
public interface QzClientInputListener {
    void notifyMotionUp(int x, int y, int toolType, int buttonState);
    void notifyMotionDown(int x, int y, int toolType, int buttonState);
    void notifyMotionMove(int x, int y, int relativeX, int relativeY, int toolType, int buttonState);
    /**
     * direction 1 is wheel up, 0 wheel down.
     */
    void notifyMotionScroll(int x, int y, int direction);
    /**
     * touchOp 1 is down, 2 up, 0 move; flags 1 marks the first pointer, 2 the last.
     */
    void notifyTouch(int touchType, int flags, int pointerIndex, int touchOp, int x, int y, double pressure);
    void notifyKeyUp(int keyCode, int metaState);
    void notifyKeyDown(int keyCode, int metaState);
    void notifyBackButton();
    void notifyBackPreIme();
    void notifyJoystickButton(int eventSource, long timeStamp, boolean mouseMode);
    void notifyJoystickMotion(int clientCtlAppId, long qzWhen, int pxButtonState);
}
