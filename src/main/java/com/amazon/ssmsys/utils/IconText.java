/*
 * Converts a string into a Spannable in which every bracketed token whose name is in a static map
 * is covered by a centered image span. The constructor registers MENU and keeps the Resources used
 * to load drawables, and iconizeText scans the text left to right, pairing each "[" with the next
 * "]".
 */
package com.amazon.ssmsys.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;

import com.amazon.ssmsys.R;

import java.util.TreeMap;

/*
    Utilities to replace token strings e.g. "[MENU]" with an icon.

    Usage:
        IconText it = new IconText(getContext().getResources());
        CharSequence textWithIcons = it.iconizeText("some more [MENU] text");
 */
public class IconText {

    private final Resources mRes;

    public IconText(Resources r) {
        mRes = r;
        // The map is static and shared by every instance, so each construction only overwrites
        // this same key.
        mIconMap.put("MENU", R.drawable.menu);
    }

    // translation maps from symbol name to resource id:
    // e.g. "[MENU]" -> R.drawable.menu
    private static final TreeMap<String, Integer> mIconMap = new TreeMap<>();


    public Spannable iconizeText(String text) {
        if (null == text) {
            // Null input gives an empty, span-free result instead of an exception.
            return new SpannableString("");
        }

        SpannableString ss = new SpannableString(text);

        int maxHeight = 0;
        String ICON_START = "[";
        String ICON_END = "]";

        // find icon def
        for (int prevBase = 0; prevBase < text.length(); ) {
            int iconBase = text.indexOf(ICON_START, prevBase);
            if (iconBase < 0) {
                break;
            }
            // The search for "]" starts at the "[" itself, so "a [x [MENU]" yields the name "x
            // [MENU", which matches nothing.
            int iconEnd = text.indexOf(ICON_END, iconBase);
            if (iconEnd < 0) {
                break;
            }

            String iconName = text.substring(iconBase + 1, iconEnd);
            if (mIconMap.containsKey(iconName)) {
                int iconId = mIconMap.get(iconName);
                Drawable icon = mRes.getDrawable(iconId);
                if (icon != null) {
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    // use CenterableDrawableSpan for center alignment
                    DynamicDrawableSpan imageSpan = new CenterableDrawableSpan(icon);
                    // The end is exclusive, so iconEnd + 1 covers both brackets; "[MENU]" at index
                    // 5 spans 5 to 11.
                    ss.setSpan(imageSpan, iconBase, iconEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    maxHeight = Math.max(maxHeight, icon.getIntrinsicHeight());
                }
            }
            // Resuming after "]" keeps the scan moving forward and stops tokens from overlapping.
            prevBase = iconEnd + 1;
        }
        return ss;
    }

}
