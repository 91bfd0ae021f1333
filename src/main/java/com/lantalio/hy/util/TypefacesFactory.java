/*
 * Loads the hy.ttf asset on the first call and reuses it afterwards; the synchronized method keeps
 * two threads from loading it twice.
 */
package com.lantalio.hy.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The container's icon font (asset hy.ttf), loaded once.
 */
public class TypefacesFactory {

    private static Typeface hyTtf;

    public static synchronized Typeface getHyTtf(Context context) {
        if (hyTtf == null) {
            hyTtf = Typeface.createFromAsset(context.getAssets(), "hy.ttf");
        }
        return hyTtf;
    }
}
