package com.amazon.tv.jarvisuilibrary.buttons;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.amazon.tv.jarvisuilibrary.R;
import com.amazon.tv.jarvisuilibrary.ViewUtil;
import com.amazon.tv.jarvisuilibrary.motion.InterpolatorFactory;
import com.amazon.tv.jarvisuilibrary.util.FocusHelper;

public class AppTile extends FrameLayout {

    /**
     * The size of the view when focused normally
     */
    private float mFocusedHeight;
    private float mFocusedWidth;

    /**
     * The size of the view when selected
     */
    private float mSelectedHeight;
    private float mSelectedWidth;

    /**
     * The size of the view when unfocused
     */
    private float mUnfocusedHeight;
    private float mUnfocusedWidth;

    /**
     * The view's z value when it's focused
     */
    private int mFocusedZ;

    private ImageView mImageView;
    /**
     * The view representing a notification. This is invisible by default, and the caller can use
     * showNotification to make it visible.
     */
    private View mNotifView;
    /**
     * A stub to inflate the notification view.
     */
    private ViewStub mNotifStub;

    private static final int BUTTON_SCALE_DURATION_MS = 333;
    private static final int NAVBAR_SCALE_DURATION_MS = 533;

    public AppTile(Context context) {
        super(context);
        init(context);
    }

    public AppTile(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppTile(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        // Initialize all the dimensions.
        mFocusedHeight = context.getResources().getDimensionPixelSize(R.dimen.app_tile_focused_height);
        // Pixel sizes are stored as floats so the scale ratios below use floating-point division.
        mFocusedWidth = context.getResources().getDimensionPixelSize(R.dimen.app_tile_focused_width);
        mSelectedHeight = context.getResources().getDimensionPixelSize(R.dimen.app_tile_selected_height);
        mSelectedWidth = context.getResources().getDimensionPixelSize(R.dimen.app_tile_selected_width);
        mUnfocusedHeight = context.getResources().getDimensionPixelSize(R.dimen.app_tile_unfocused_height);
        mUnfocusedWidth = context.getResources().getDimensionPixelSize(R.dimen.app_tile_unfocused_width);
        mFocusedZ = context.getResources().getDimensionPixelSize(R.dimen.app_tile_focused_z);

        // Set fixed size of the tile.
        setLayoutParams(new ViewGroup.LayoutParams((int) mUnfocusedWidth, (int) mUnfocusedHeight));

        // Make this focusable.
        setFocusable(true);
        // Lets the notification dot, which has negative margins, draw beyond the tile's bounds.
        setClipChildren(false);

        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                float radius = context.getResources().getDimension(R.dimen.image_corner_radius);
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        };

        // Clipping is not enabled here, so this outline only shapes the shadow cast by the
        // translationZ set in setHighlight. The image gets its own clipped rounding below.
        setOutlineProvider(viewOutlineProvider);

        mImageView = new ImageView(context);
        ViewUtil.roundViewCorner(context, mImageView);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(layoutParams);
        addView(mImageView);

        //Add an empty view like viewstub to show the notification in half dot format
        mNotifStub = new ViewStub(context);
        LayoutParams notifStubLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The dot is anchored at the top-right corner.
        notifStubLayoutParams.gravity = Gravity.END | Gravity.TOP;
        // Update margins
        notifStubLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.notification_dot_height) / -2;
        // Negative margins of half the dot size center the dot on the corner. For example, a 16 px
        // dot gets margins of -8.
        notifStubLayoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.notification_dot_width) / -2;
        mNotifStub.setLayoutParams(notifStubLayoutParams);
        mNotifStub.setLayoutResource(R.layout.app_tile_notification);
        addView(mNotifStub);
    }

    public ImageView getImageView(){
        return mImageView;
    }

    /**
     * Show the notification dot, inflating it on first use.
     */
    public void showNotification() {
        if (mNotifView == null) {
            // inflate() replaces the stub and works only once, so the inflated view is cached and
            // reused.
            mNotifView = mNotifStub.inflate();
        }
        mNotifView.setVisibility(VISIBLE);
    }

    /**
     * Hide the notification dot.
     */
    public void clearNotification() {
        if (mNotifView != null) {
            // INVISIBLE keeps the dot's layout space. Nothing happens if the dot was never shown.
            mNotifView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Set as focused. Change to focused size and elevate.
     */
    public void setHighlight() {

        // Raise the z value.
        setTranslationZ(mFocusedZ);

        // Scale up the view.
        animate()
                .scaleX(mFocusedWidth / mUnfocusedWidth)
                .scaleY(mFocusedHeight / mUnfocusedHeight)
                .setDuration(BUTTON_SCALE_DURATION_MS)
                .setInterpolator(InterpolatorFactory.create(InterpolatorFactory.InterpolatorType.DECELERATE));

        invalidate();
    }

    /**
     * Scale up the app to the selected size
     */
    public void scaleAppForSelected() {
        // The layout stays at the unfocused size. The selected size is reached only through scale,
        // measured relative to the unfocused size.
        animate()
                .scaleX(mSelectedWidth / mUnfocusedWidth)
                .scaleY(mSelectedHeight / mUnfocusedHeight)
                .setDuration(NAVBAR_SCALE_DURATION_MS)
                .setInterpolator(InterpolatorFactory.create(InterpolatorFactory.InterpolatorType.ACCELERATE_DECELERATE));
        invalidate();
    }


    /**
     * Set as not-focused. Change to unfocused size and elevation.
     *
     * @see #setHighlight
     */
    public void clearHighlight() {

        // Reset the z translation.
        setTranslationZ(0f);

        // Scale the view back down.
        animate()
                .scaleX(1f)
                .scaleY(1f);
        // No duration or interpolator is given, so the view's animator uses whatever the last
        // animate() call on this view set.
        invalidate();

    }

    public boolean isShowingNotification() {
        // False until showNotification has inflated the dot.
        return mNotifView != null && mNotifView.getVisibility() == View.VISIBLE;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // The default search result is passed through FocusHelper, and its return value is the
        // view that receives focus.
        return FocusHelper
                .focusSearchHonoringOverrides(this, direction, super.focusSearch(focused, direction));
    }

    @Override
    public View focusSearch(int direction) {
        return FocusHelper
                .focusSearchHonoringOverrides(this, direction, super.focusSearch(direction));
    }

    public AnimatorSet createOnClickAnimationSet() {
        // The base is the focused scale, so the click animation expects the tile to be highlighted
        // and ends at the focused size.
        float baseScaleX = mFocusedWidth / mUnfocusedWidth;
        float baseScaleY = mFocusedHeight / mUnfocusedHeight;
        return ViewUtil.createClickAnimationSet(this, baseScaleX, baseScaleY);
    }

}
