package com.lantalio.qcookie;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * The cookies the WebView holds for a URL, so native requests carry the pages' login.
 */
public class QCookieUtil {

    public static String getCookie(Context context, String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
