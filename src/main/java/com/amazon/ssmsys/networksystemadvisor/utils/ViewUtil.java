package com.amazon.ssmsys.networksystemadvisor.utils;

import android.view.View;

public class ViewUtil {

    // This utility method simply returns true if view visibility is set to "View.VISIBLE" else false
    // View.VISIBLE(0), View.INVISIBLE (4), View.GONE (8)
    public static boolean getVisibility (View view) {
        // A null view throws NullPointerException.
        return view.getVisibility() == View.VISIBLE;
    }
}
