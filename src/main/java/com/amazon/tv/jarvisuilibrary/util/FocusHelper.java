package com.amazon.tv.jarvisuilibrary.util;

import android.view.View;

/**
 * Focus search that honours the next-focus ids a view declares, which containers otherwise pass
 * over when they pick the next view themselves.
 */
public final class FocusHelper {

    private FocusHelper() {
    }

    /**
     * The view that source names as its next focus in direction, if it is in the hierarchy and
     * can take focus; otherwise defaultResult.
     */
    public static View focusSearchHonoringOverrides(View source, int direction, View defaultResult) {
        int id;
        switch (direction) {
            case View.FOCUS_LEFT:
                id = source.getNextFocusLeftId();
                break;
            case View.FOCUS_RIGHT:
                id = source.getNextFocusRightId();
                break;
            case View.FOCUS_UP:
                id = source.getNextFocusUpId();
                break;
            case View.FOCUS_DOWN:
                id = source.getNextFocusDownId();
                break;
            case View.FOCUS_FORWARD:
                id = source.getNextFocusForwardId();
                break;
            default:
                id = View.NO_ID;
        }
        if (id != View.NO_ID) {
            View override = source.getRootView().findViewById(id);
            if (override != null && override.isFocusable()) {
                return override;
            }
        }
        return defaultResult;
    }
}
