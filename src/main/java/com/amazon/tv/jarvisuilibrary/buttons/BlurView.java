package com.amazon.tv.jarvisuilibrary.buttons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.amazon.tv.jarvisuilibrary.R;

/**
 * BlurView implements a simple blur effect: it draws a source view's visual content
 * into a downscaled bitmap and blurs it using Android built-in Gaussian Blur
 * {@link ScriptIntrinsicBlur}. Without a source view it draws the overlay color.
 */

public class BlurView extends FrameLayout {

    private final static String TAG = BlurView.class.getSimpleName();

    private int mBlurViewWidth;
    private int mBlurViewHeight;
    private View mSourceView;
    private Canvas mBlurringCanvas;
    private int mDownsampleFactor;
    private int mOverlayColor;

    // Holding the blurred image,
    private Bitmap mBitmapToBlur, mBlurredBitmap;

    private RenderScript mRenderScript;
    private ScriptIntrinsicBlur mIntrinsicBlur;
    private Allocation mBlurInput, mBlurOutput;
    private boolean mDownSampleFactorChanged;
    private ViewTreeObserver mSourceViewTreeObserver;

    private int[] mSourceViewLocation;
    private int[] mBlurViewLocation;

    public BlurView(Context context) {
        super(context);
        init(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mOverlayColor = context.getResources().getColor(R.color.blur_default_color);
        // A factor of 8 blurs a bitmap 1/8 the size in each dimension. For example, 1920x1080
        // becomes 240x135.
        mDownsampleFactor = 8; // default downscaling factor
        mBlurViewLocation = new int[2];
        mSourceViewLocation = new int[2];
    }

    /**
     * Set the source (sibling) view to be blurred.
     *
     * @param sourceView the target view to be blurred.
     */
    public void setSourceView(View sourceView) {

        // A null source is ignored, and any previously set source stays active.
        if (sourceView == null) {
            Log.e(TAG, "Got a null view.");
            return;
        }

        // Detach the listener from the previous source's observer so the old source can no longer
        // trigger invalidation.
        if (mSourceViewTreeObserver != null) {
            if (!mSourceViewTreeObserver.isAlive()) {
                mSourceViewTreeObserver = mSourceView.getViewTreeObserver();
            }
            mSourceViewTreeObserver.removeOnPreDrawListener(mPreDrawListener);
        }
        mSourceView = sourceView;
        mSourceViewTreeObserver = mSourceView.getViewTreeObserver();
        mSourceViewTreeObserver.addOnPreDrawListener(mPreDrawListener);

    }

    /**
     * Set the amount of downscaling to apply on the source view before blurring.
     *
     * @param downsampleFactor Default value is 8.
     */
    public void setDownsampleFactor(int downsampleFactor) {
        // The flag forces prepare() to rebuild its buffers on the next draw. A factor of 0 makes
        // prepare() divide by zero.
        mDownsampleFactor = downsampleFactor;
        mDownSampleFactorChanged = true;
    }

    /**
     * Set the color drawn when no source view is set
     * @param overlayColor overlay color
     */
    public void setOverlayColor(int overlayColor) {
        mOverlayColor = overlayColor;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // RenderScript objects exist only while the view is attached. onDraw with a source set
        // relies on them through prepare().
        mRenderScript = RenderScript.create(getContext());
        mIntrinsicBlur = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
        if (mSourceView != null && mSourceViewTreeObserver == null) {
            mSourceViewTreeObserver = mSourceView.getViewTreeObserver();
            mSourceViewTreeObserver.addOnPreDrawListener(mPreDrawListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the source from invalidating a detached view.
        if (mSourceViewTreeObserver != null) {
            if (!mSourceViewTreeObserver.isAlive()) {
                mSourceViewTreeObserver = mSourceView.getViewTreeObserver();
            }
            mSourceViewTreeObserver.removeOnPreDrawListener(mPreDrawListener);
            mSourceViewTreeObserver = null;
        }
        if (mRenderScript != null) {
            mRenderScript.destroy();
        }
        mBlurringCanvas = null;
    }

    /**
     * The source may draw this view as part of itself. Skipping the blurring canvas prevents
     * recursion and keeps the blur from including its own output.
     */
    @Override
    public void draw(Canvas canvas) {
        // Skip drawing this view into its own blurring canvas.
        if (canvas != mBlurringCanvas) {
            super.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mSourceView != null) {
            if (prepare()) {

                //Erasing blur canvas with the source background color or transparent
                if (mSourceView.getBackground() instanceof ColorDrawable) {
                    // The blur bitmap is filled with the source's background color so undrawn
                    // areas blend into the source rather than into black.
                    mBitmapToBlur.eraseColor(((ColorDrawable) mSourceView.getBackground()).getColor());
                } else {
                    mBitmapToBlur.eraseColor(Color.TRANSPARENT);
                }

                //Gets window absolute location
                mSourceView.getLocationOnScreen(mSourceViewLocation);
                // The translate below runs after the 1/mDownsampleFactor scale set in prepare(),
                // so the offset is in full-size pixels. A source at (0,0) and this view at
                // (100,200) shift by (-100,-200).
                getLocationOnScreen(mBlurViewLocation);

                //Save the blurring canvas
                mBlurringCanvas.save();

                // Translate the glass view according to relative position of the backing input view
                mBlurringCanvas.translate(mSourceViewLocation[0] - mBlurViewLocation[0], mSourceViewLocation[1] - mBlurViewLocation[1]);
                //Draw the view to the canvas
                mSourceView.draw(mBlurringCanvas);
                //Doing blur in RS
                mBlurInput.copyFrom(mBitmapToBlur);
                // Input and output are separate allocations because the intrinsic blur cannot
                // write in place.
                mIntrinsicBlur.setInput(mBlurInput);
                mIntrinsicBlur.forEach(mBlurOutput);
                //Copy data to output bitmap
                mBlurOutput.copyTo(mBlurredBitmap);
                //Save the canvas and scale back up for drawing
                canvas.save();
                // This scale reverses the downsampling, so the small blurred bitmap covers this
                // view's full area.
                canvas.scale(mDownsampleFactor, mDownsampleFactor);
                //Draw the blurred surface
                canvas.drawBitmap(mBlurredBitmap, 0, 0, null);
                canvas.restore();
                // Restoring drops this frame's translation but keeps the scale from prepare(),
                // which was applied before the save.
                mBlurringCanvas.restore();
            }
        } else {
            //Draw a default color filter on top of whatever is underneath
            canvas.drawColor(mOverlayColor);
        }
    }

    /**
     * Buffers are rebuilt only when missing, when the factor changes or when the view resizes.
     * Returns false only if a bitmap cannot be created.
     */
    protected boolean prepare() {

        final int width = getWidth();
        final int height = getHeight();

        if (mBlurringCanvas == null || mDownSampleFactorChanged || mBlurViewWidth != width || mBlurViewHeight != height) {

            mDownSampleFactorChanged = false;

            //Reference the view's new width and height
            mBlurViewWidth = width;
            mBlurViewHeight = height;

            final int scaledWidth = width / mDownsampleFactor;
            // Integer division truncates. A view smaller than the factor gives a zero dimension,
            // and createBitmap rejects that.
            final int scaledHeight = height / mDownsampleFactor;
            if (scaledWidth <= 0 || scaledHeight <= 0) {
                mBlurringCanvas = null;
                return false;
            }

            //Bitmap buffer for the blur backing
            if (mBlurredBitmap == null || mBlurredBitmap.getWidth() != scaledWidth || mBlurredBitmap.getHeight() != scaledHeight) {

                //Create bitmaps to feed the RS script
                if (mBitmapToBlur != null) {
                    mBitmapToBlur.recycle();
                }
                mBitmapToBlur = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (mBitmapToBlur == null) {
                    return false;
                }
                if (mBlurredBitmap != null) {
                    mBlurredBitmap.recycle();
                }
                mBlurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (mBlurredBitmap == null) {
                    return false;
                }

            }

            //Prepare RS script and buffers for blurring
            mBlurInput = Allocation.createFromBitmap(mRenderScript, mBitmapToBlur, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // The allocations are always rebuilt because they wrap mBitmapToBlur and must match
            // its current size.
            mBlurOutput = Allocation.createTyped(mRenderScript, mBlurInput.getType());
            mBlurringCanvas = new Canvas(mBitmapToBlur);

            //Draw the source view in slightly smaller canvas
            mBlurringCanvas.scale(1 / (float)mDownsampleFactor, 1 / (float)mDownsampleFactor);
        }
        return true;
    }


    /**
     * Invalidate this view before drawing whenever the source view is dirty.
     */
    private ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Redraws this view only when the source has changed, so the blur tracks the source
            // without redrawing every frame.
            if (mSourceView.isDirty()) {
                invalidate();
            }
            // Returning true lets the pending draw pass proceed.
            return true;
        }

    };


}
