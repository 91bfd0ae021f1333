package com.lantalio.tools;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Immersive status bar: the bar takes the page's colour, with the page's content below it.
 */
public class ImmersiveStatusBarUtils {

    /** Status bar colours come with API 21; before it the bar keeps the system's. */
    public static void setStatusBarBgColorAndOffset(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /** Lets the page shrink above the soft keyboard instead of being covered by it. */
    public static void adaptShowKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
