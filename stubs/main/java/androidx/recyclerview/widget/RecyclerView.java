// Stand-in for androidx.recyclerview's RecyclerView (the AAR is not served here): only the members
// that jarvisuilibrary's ItemSpacingDecoration uses. Without an adapter, a child's layout position
// is its index among the children.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    public RecyclerView(Context context) {
        super(context);
    }

    /** The position of the child in the laid-out list, or NO_POSITION if it isn't a child. */
    public int getChildLayoutPosition(View child) {
        return indexOfChild(child);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** The state of a layout pass, handed to decorations. */
    public static class State {
    }

    /** Adds offsets around the items of a RecyclerView; none by default. */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }
}
