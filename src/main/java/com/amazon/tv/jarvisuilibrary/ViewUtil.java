package com.amazon.tv.jarvisuilibrary;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * Utilities for views, buttons
 */
public final class ViewUtil {

    /**
     * Change the image size and elevation view for a focus animation.
     * When view not focused, elevation will be 0f and the view will shrink to default size;
     * When view focused, elevation will be ELEVATION_FOCUS and the view will resize.
     * @param isFocused Whether the view is being focused
     * @param mImagePixels image height or drawing of the element without the curvature and shadow
     * @param mTileViewHeightPixels height of tile view element
     * @param view the target tile view
     */
    public static void scaleViewWithElevation(boolean isFocused,
                                              int mImagePixels,
                                              int mTileViewHeightPixels,
                                              View view) {

        // Both animations are loaded on every call, but only one is started.
        Context context = view.getContext();
        Animation scaleUp = AnimationUtils.loadAnimation(context, R.anim.multirowgriditem_scaleup);
        Animation scaleDown = AnimationUtils.loadAnimation(context, R.anim.multirowgriditem_scaledown);

        if (isFocused) {
            view.setElevation(ELEVATION_FOCUS);
            view.startAnimation(scaleUp);
        } else {
            view.setElevation(ELEVATION_NOT_FOCUS);
            view.startAnimation(scaleDown);
        }
    }

    /**
     * Set round corner radius for views
     * @param context context used to resolve the corner radius
     * @param view the view to round
     */
    public static void roundViewCorner(Context context, View view) {
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is resolved each time the outline is requested, and the view's
                // current size is used, so the rounding follows resizes.
                float radius = context.getResources().getDimension(R.dimen.image_corner_radius);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        };

        view.setOutlineProvider(viewOutlineProvider);
        // Without clipping, the outline would shape only the shadow and not the drawn content.
        view.setClipToOutline(true);
    }

    /**
     * Convert a view to a circle view
     * @param context unused
     * @param view the view to clip to a circle
     */
    public static void setCircleView(Context context, View view) {
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval fills the view's bounds, so the result is a circle only when width
                // equals height.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        };
        view.setOutlineProvider(viewOutlineProvider);
        view.setClipToOutline(true);
    }

    public static final float SCALE_FACTOR_FOCUS = 1.15f;

    //The elevation of a view containing buttons when the buttons are shown
    private static final float ELEVATION_FOCUS = 8;
    //The elevation of a view containing buttons when the buttons are not shown
    private static final float ELEVATION_NOT_FOCUS = 0;

    /**
     * Duration of the first phase of the click animation.
     */
    private static final long ON_CLICK_SCALE_DOWN_DURATION = 33;

    /**
     * Duration of the second phase in the click animation.
     *
     * @see #ON_CLICK_SCALE_DOWN_DURATION
     */
    private static final long ON_CLICK_SCALE_UP_DURATION = 333;

    /**
     * Scale (down) in first phase of the click animation
     */
    private static final float ON_CLICK_SCALE_DOWN = 0.92f;

    /**
     * Scale (up) in second phase of the click animation
     *
     * @see #ON_CLICK_SCALE_DOWN
     */
    private static final float ON_CLICK_SCALE_UP = 1.f;


    /**
     * Create a filter/mask for a half-circle spotlight.
     *
     * @param radius Radius of the half-circle
     * @param centerColor Center color in the half-circle
     * @param edgeColor Edge color in the half-circle
     * @return the spotlight bitmap
     */
    public static Bitmap createHalfCircleSpotlightBitmap(int radius, int centerColor, int edgeColor) {

        // radius must be positive or createBitmap throws. For example, radius 50 gives a 100x50
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(2 * radius, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[] colors = {centerColor, edgeColor};
        paint.setShader(new RadialGradient(radius, 0, radius, colors, null, Shader.TileMode.MIRROR));

        // The center sits on the top edge at (radius, 0), so only the lower half of the circle
        // falls inside the bitmap. Pixels outside the circle stay transparent.
        canvas.drawCircle(radius, 0, radius, paint);
        return bitmap;
    }

    /**
     * Create a filter/mask for a circular spotlight.
     *
     * @param xSize Width of the spotlight
     * @param ySize Height of the spotlight
     * @param centerColor Center color in the spotlight
     * @param edgeColor Edge color in the spotlight
     * @return the spotlight bitmap
     */
    public static Bitmap createCircularSpotlightBitmap(int xSize, int ySize, int centerColor, int edgeColor) {

        Bitmap bitmap = Bitmap.createBitmap(xSize, ySize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[] colors = {centerColor, edgeColor};

        float xScale = 1;
        float yScale = 1;
        int size = ySize;
        // The gradient is drawn as a circle in a square whose side is the larger dimension, and
        // the shorter axis is then scaled down. For example, 200x100 gives size 200 and yScale
        // 0.5, which produces an ellipse with radii 100 and 50. Equal sizes leave both scales at
        // 1.
        if (xSize > ySize) {
            yScale = ((float)ySize) / xSize;
            size = xSize;
        } else {
            xScale = ((float)xSize) / ySize;
            size = ySize;
        }

        paint.setShader(new RadialGradient(size / 2f, size / 2f, size / 2f, colors, null, Shader.TileMode.MIRROR));

        // The scale must be applied before drawCircle so the circle is drawn as an ellipse filling
        // the bitmap.
        canvas.scale(xScale, yScale);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        return bitmap;
    }
    /**
     * Create an animation set for on-click of a View: it will play the following
     * animations sequentially:
     * 1. scaling the View down to 0.92 of its base scale over 33 ms
     * 2. scaling the View back up to its base scale over 333 ms
     *
     * @param view View for which to create the animation.
     * @param baseScaleX the initial scaleX value of the View
     * @param baseScaleY the initial scaleY value of the View
     * @return {@link AnimatorSet} containing the two above animations
     */
    public static AnimatorSet createClickAnimationSet(View view, float baseScaleX, float baseScaleY) {

        // Bezier control points (0, 0.6) and (0.4, 1) give a fast start that eases into the end.
        Interpolator bottomBarClickInterpolator = PathInterpolatorCompat.create(0.f, 0.6f, 0.4f, 1.f);

        AnimatorSet clickAnimatorSet = new AnimatorSet();
        // The down phase is relative to the base scale. A base of 1.15 goes to about 1.058.
        ObjectAnimator clickAnimatorOut = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", baseScaleX * ViewUtil.ON_CLICK_SCALE_DOWN),
                PropertyValuesHolder.ofFloat("scaleY", baseScaleY * ViewUtil.ON_CLICK_SCALE_DOWN))
                .setDuration(ViewUtil.ON_CLICK_SCALE_DOWN_DURATION);
        ObjectAnimator clickAnimatorIn = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", baseScaleX * ViewUtil.ON_CLICK_SCALE_UP),
                PropertyValuesHolder.ofFloat("scaleY", baseScaleY * ViewUtil.ON_CLICK_SCALE_UP))
                .setDuration(ViewUtil.ON_CLICK_SCALE_UP_DURATION);
        // The interpolator set on the AnimatorSet is applied to both child animators.
        clickAnimatorSet.setInterpolator(bottomBarClickInterpolator);
        // The phases play in order, and the up phase returns exactly to the base scale because
        // ON_CLICK_SCALE_UP is 1.
        clickAnimatorSet.playSequentially(clickAnimatorOut, clickAnimatorIn);
        return clickAnimatorSet;
    }

}
