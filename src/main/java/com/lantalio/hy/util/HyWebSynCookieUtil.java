package com.lantalio.hy.util;

import android.webkit.CookieManager;

/**
 * The web views' cookies, shared with the app's own requests.
 */
public class HyWebSynCookieUtil {

    /**
     * Handed to HyInit by an app that syncs its own cookies into the web views; the app gives none.
     */
    public interface ISyncCookie {
    }

    public static String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static void removeAllCookie() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }
}
