package com.lantalio.patch.util;

import com.lantalio.hy.util.HyWebSynCookieUtil;

/** The user centre's login, which lives in the cookies. */
public class UCUtils {

    private static final UCUtils INSTANCE = new UCUtils();

    public static UCUtils getInstance() {
        return INSTANCE;
    }

    /** Logs out: drops the cookies. */
    public void removeCookie() {
        HyWebSynCookieUtil.removeAllCookie();
    }
}
