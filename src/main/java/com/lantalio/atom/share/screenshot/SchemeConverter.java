package com.lantalio.atom.share.screenshot;

import android.net.Uri;
import android.text.TextUtils;

import com.lantalio.atom.share.ShareConstent;
import com.lantalio.atomenv.GlobalEnv;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns the scheme of an app page into a web address that a QR code can carry.
 */
public class SchemeConverter {

    /**
     * A web address stays as it is; a hybrid page gives its url parameter; any other scheme (a
     * path such as "hotel/main" is taken under the app's own scheme) rides on the web site's
     * address. Null for an empty scheme.
     */
    public static String convertUri(String scheme) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }
        if (scheme.startsWith("http://") || scheme.startsWith("https://")) {
            return scheme;
        }
        if (!scheme.contains("://")) {
            scheme = GlobalEnv.getInstance().getScheme() + "://" + scheme;
        }
        String url = Uri.parse(scheme).getQueryParameter("url");
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return ShareConstent.DEFAULT_URL + "/?scheme=" + URLEncoder.encode(scheme, "UTF-8");
    }
}
