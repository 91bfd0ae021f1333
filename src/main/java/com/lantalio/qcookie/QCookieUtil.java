package com.lantalio.qcookie;

import android.content.Context;

import com.lantalio.hy.util.HyWebSynCookieUtil;

/**
 * The cookies the WebView holds for a URL, so native requests carry the pages' login.
 */
public class QCookieUtil {

    public static String getCookie(Context context, String url) {
        return HyWebSynCookieUtil.getCookie(url);
    }
}
