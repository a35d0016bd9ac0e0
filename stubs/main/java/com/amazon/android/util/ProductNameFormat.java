/*
 * Stand-in for the device's product-name formatter (com.amazon.android.util): fills a string
 * resource with the device's product name, then the caller's arguments. The name is the system
 * property ro.product.marketname, else Build.MODEL.
 */
package com.amazon.android.util;

import android.content.res.Resources;
import android.os.Build;
import android.os.SystemProperties;

public final class ProductNameFormat {
    public enum Type {
        FULL
    }

    private ProductNameFormat() {
    }

    public static String format(Resources res, int resId, Type type, Object... args) {
        Object[] formatArgs = new Object[args.length + 1];
        formatArgs[0] = SystemProperties.get("ro.product.marketname", Build.MODEL);
        System.arraycopy(args, 0, formatArgs, 1, args.length);
        return String.format(res.getString(resId), formatArgs);
    }
}
