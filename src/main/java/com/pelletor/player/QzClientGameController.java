package com.pelletor.player;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

/**
 * One connected gamepad: the buttons it holds down (bits in the order of
 * QzClientCompositeSurface.mJoystickButtonMapping) and its axis values (in the order of
 * getJoystickAxisMapping). Changes are announced to the input listener, which reads the state.
 */
public class QzClientGameController {
    private final int mDeviceId;
    private int mButtonState = 0;
    private final float[] mAxisValues = new float[QzClientCompositeSurface.getJoystickAxisMapping().length];

    public QzClientGameController(int deviceId) {
        mDeviceId = deviceId;
    }

    public int getDeviceId() { return mDeviceId; }
    public int getButtonState() { return mButtonState; }

    public String getAxisValuesString() {
        StringBuilder sb = new StringBuilder();
        for (float value : mAxisValues) {
            sb.append(sb.length() == 0 ? "" : ",").append(value);
        }
        return sb.toString();
    }

    private static int buttonBit(int keyCode) {
        int[] mapping = QzClientCompositeSurface.mJoystickButtonMapping;
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i] == keyCode) {
                return 1 << i;
            }
        }
        return 0;
    }

    public void handleKeyDown(int keyCode, KeyEvent event, QzClientInputListener listener) {
        int bit = buttonBit(keyCode);
        if (bit != 0 && (mButtonState & bit) == 0) {
            mButtonState |= bit;
            listener.notifyJoystickButton(event.getSource(), event.getEventTime(), false);
        }
    }

    public void handleKeyUp(int keyCode, KeyEvent event, QzClientInputListener listener) {
        int bit = buttonBit(keyCode);
        if (bit != 0 && (mButtonState & bit) != 0) {
            mButtonState &= ~bit;
            listener.notifyJoystickButton(event.getSource(), event.getEventTime(), false);
        }
    }

    /**
     * historyPos -1 reads the current sample. Reports a motion when any axis moved since the last
     * values, which are kept in lastAxisValues by axis id.
     */
    public void handleAxisInput(MotionEvent event, int historyPos, HashMap<Integer, Float> lastAxisValues,
                                QzClientInputListener listener) {
        int[] axes = QzClientCompositeSurface.getJoystickAxisMapping();
        boolean changed = false;
        for (int i = 0; i < axes.length; i++) {
            float value = historyPos < 0 ? event.getAxisValue(axes[i]) : event.getHistoricalAxisValue(axes[i], historyPos);
            Float last = lastAxisValues.put(axes[i], value);
            changed |= last == null || last != value;
            mAxisValues[i] = value;
        }
        if (changed) {
            long when = historyPos < 0 ? event.getEventTime() : event.getHistoricalEventTime(historyPos);
            listener.notifyJoystickMotion(0, when, mButtonState);
        }
    }
}
