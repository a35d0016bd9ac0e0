package com.amazon.ssmsys.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Sub-class of {@link DynamicDrawableSpan} that centers an image drawable in the text line.
 *
 * Replacement of a string e.g. "[MENU_ICON]" with an image can be done
 * as follows:
 * <pre>
 *     String input = "some text [MENU_ICON] more text";
 *     SpannableString iconizedString = new SpannableString(input);
 *     Drawable menu = getResources().getDrawable(R.drawable.menu_icon);
 *     menu.setBounds(0, 0, menu.getIntrinsicWidth(), menu.getIntrinsicHeight());
 *     int idx = input.indexOf("[MENU_ICON]");
 *     if (idx >= 0) {
 *         iconizedString.setSpan(new CenterableDrawableSpan(menu),
 *                 idx, idx + 11,
 *                 Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
 *     }
 *
 * </pre>
 */

public class CenterableDrawableSpan extends DynamicDrawableSpan {

    private final Drawable mDrawable;
    /**
     * Reused on every draw call so measuring the font allocates nothing per frame.
     */
    private final Paint.FontMetricsInt mFontMetrics;

    public CenterableDrawableSpan(Drawable drawable) {
        // The alignment passed here does not position the image, because draw computes its own
        // vertical offset.
        super(ALIGN_BASELINE);

        // must perform bounds manipulation on the drawable object (e.g.
        // drawable.setBounds(0, 0, bar.getIntrinsicWidth(), bar.getIntrinsicHeight());)
        mDrawable = drawable;

        mFontMetrics = new Paint.FontMetricsInt();
    }

    /**
     * The caller must set bounds on the drawable first, because both the reserved width and the
     * centering below read getBounds().
     */
    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        canvas.save();

        // centered alignment
        paint.getFontMetricsInt(mFontMetrics);
        // Centers the drawable on the font's ascent-plus-descent height, measured up from the line
        // bottom. For example, with ascent -20, descent 5, image height 16 and bottom 100, transY
        // = 100 - 12.5 - 8 = 79.5.
        float transY = bottom - (((float)-1 * mFontMetrics.ascent) + mFontMetrics.descent) * 0.5f - mDrawable.getBounds().height() * 0.5f;
        canvas.translate(x, transY);
        mDrawable.draw(canvas);
        // Pairs with save() so the translation does not leak into later text drawing.
        canvas.restore();
    }
}
