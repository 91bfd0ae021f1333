package com.lantalio.hy.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Screen facts a page asks for through WebViewJavascriptBridgeNative.__getSystemInfo().
 */
public class DisplayUtils {

    private static DisplayCutout getCutout(Context context) {
        if (Build.VERSION.SDK_INT < 28 || !(context instanceof Activity)) {
            return null;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public static boolean hasNotchInScreen(Context context) {
        DisplayCutout cutout = getCutout(context);
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * Width and height of the notch in pixels, {0, 0} without one.
     */
    public static int[] getNotchSize(Context context) {
        DisplayCutout cutout = getCutout(context);
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            return new int[]{0, 0};
        }
        Rect rect = cutout.getBoundingRects().get(0);
        return new int[]{rect.width(), rect.height()};
    }

    /**
     * Whether the page is drawn under a translucent status bar.
     */
    public static boolean isNeedImmersive(Context context) {
        return context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /**
     * How far the page content must keep below the status bar, in pixels.
     */
    public static int getImmersiveOffset(Context context) {
        if (!isNeedImmersive(context)) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
