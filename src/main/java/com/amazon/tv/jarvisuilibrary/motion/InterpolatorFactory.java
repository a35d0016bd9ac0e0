/*
 * Maps each InterpolatorType to a new Android interpolator on every call.
 */
package com.amazon.tv.jarvisuilibrary.motion;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * The motion curves of the library's animations, by name.
 */
public final class InterpolatorFactory {

    public enum InterpolatorType {
        DECELERATE,
        ACCELERATE_DECELERATE
    }

    private InterpolatorFactory() {
    }

    public static Interpolator create(InterpolatorType type) {
        // A null type throws NullPointerException at the switch instead of reaching default.
        switch (type) {
            case ACCELERATE_DECELERATE:
                return new AccelerateDecelerateInterpolator();
            case DECELERATE:
            // DECELERATE and any unlisted case share a DecelerateInterpolator with its default
            // factor.
            default:
                return new DecelerateInterpolator();
        }
    }
}
