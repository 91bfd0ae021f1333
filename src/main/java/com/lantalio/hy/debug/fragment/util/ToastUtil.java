/*
 * Shows text as a short toast in the given context.
 */
package com.lantalio.hy.debug.fragment.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void toastSth(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
