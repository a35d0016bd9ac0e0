/*
 * Robolectric shadow standing in for the native half of QzClientCompositeSurface (the engine's
 * comparePixelSurfAbsZOrder). Z orders are dot-separated paths of levels ("M", "MT", "100.5");
 * they compare level by level, numbers as numbers and names as text, and a path sorts below the
 * longer paths it begins.
 */
package com.pelletor.player;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(QzClientCompositeSurface.class)
public class ShadowQzClientCompositeSurface extends ShadowViewGroup {

    @Implementation
    protected static int comparePixelSurfAbsZOrder(String zOrder, String zOrder2) {
        String[] a = zOrder.split("\\.");
        String[] b = zOrder2.split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            int cmp;
            if (a[i].matches("\\d+") && b[i].matches("\\d+")) {
                cmp = Long.compare(Long.parseLong(a[i]), Long.parseLong(b[i]));
            } else {
                cmp = a[i].compareTo(b[i]);
            }
            if (cmp != 0) {
                return cmp;
            }
        }
        return Integer.compare(a.length, b.length);
    }
}
