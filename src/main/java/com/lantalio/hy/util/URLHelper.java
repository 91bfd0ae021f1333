package com.lantalio.hy.util;

import android.net.Uri;
import android.text.TextUtils;

import com.lantalio.hy.data.HyConstent;
import com.lantalio.hy.res.HybridManager;

public class URLHelper {

    /**
     * The hybrid id a page names in its "hybridid" query parameter ("" when it names none); the
     * pages of one id share a Project.
     */
    public static String getHybridId(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String id = Uri.parse(url).getQueryParameter("hybridid");
        return id == null ? "" : id;
    }

    /**
     * The hybrid id of the offline package that holds url, or null.
     */
    public static String getHybridIDByUrl(String url) {
        return TextUtils.isEmpty(url) ? null : HybridManager.getInstance().getHybrididByUrl(url);
    }

    /**
     * Turns a local image id handed to a page ("//imghy" + path, or the older
     * "hylocalresource:" + path) back into the file path; other urls stay as they are.
     */
    public static String getImgOriginUrl(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith(HyConstent.HY_IMG_IDENTIFITION_NEW)) {
            return url.substring(HyConstent.HY_IMG_IDENTIFITION_NEW.length());
        }
        if (url.startsWith(HyConstent.HY_IMG_IDENTIFITION_OLD)) {
            return url.substring(HyConstent.HY_IMG_IDENTIFITION_OLD.length());
        }
        return url;
    }
}
