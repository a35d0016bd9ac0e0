package com.amazon.tv.jarvisuilibrary;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount;
    private int mSpacing;

    public ItemSpacingDecoration (int spanCount, int spacing) {
        this.mSpanCount = spanCount;
        this.mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        int position = parent.getChildLayoutPosition(view);
        // mSpanCount must be non-zero or this throws ArithmeticException.
        int column = position % mSpanCount;

        // calculate left, right & bottom. Keep top as zero.
        if (position % mSpanCount != 0) {
            // Column 0 keeps the left offset RecyclerView passed in, which is zero. With 3 columns
            // and spacing 30, column 1 gets left 10 and column 2 gets left 20.
            outRect.left = column * mSpacing / mSpanCount;
        }
        // With 3 columns and spacing 30, the right offsets are 20, 10 and 0. Each gap between
        // neighbours (20+10, 10+20) therefore totals 30. Integer division truncates when spacing
        // is not a multiple of the span count.
        outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
        outRect.bottom = mSpacing;
    }
}
