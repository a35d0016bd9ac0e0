// Stand-in for androidx.core's PathInterpolatorCompat (the AAR is not served here): the member
// jarvisuilibrary calls, handing on to the platform's PathInterpolator.
package androidx.core.view.animation;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public final class PathInterpolatorCompat {
    private PathInterpolatorCompat() {
    }

    /** A cubic Bezier curve from (0,0) to (1,1) with control points (x1,y1) and (x2,y2). */
    public static Interpolator create(float controlX1, float controlY1, float controlX2, float controlY2) {
        return new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
    }
}
