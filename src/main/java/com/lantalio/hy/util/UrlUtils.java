/*
 * Reads parts of urls and OkHttp responses, with defaults where a part is missing: "" for a host,
 * utf-8 for a charset and text/plain for a content type.
 */
package com.lantalio.hy.util;

import android.net.Uri;

import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Response;

public class UrlUtils {

    private static final String[] FONTS = {".woff", ".woff2", ".ttf", ".otf", ".eot"};

    private static final Pattern IP = Pattern.compile("^(\\d{1,3})(\\.\\d{1,3}){3}$");

    public static String getHostByUrl(String url) {
        String host = Uri.parse(url).getHost();
        // A url without a host, such as a relative path, gives "".
        return host == null ? "" : host;
    }

    public static String getQuery(String url, String key) {
        return Uri.parse(url).getQueryParameter(key);
    }

    /**
     * For example, "/f/icon.TTF?v=1" counts as a font, because the query is dropped and case is
     * ignored.
     */
    public static boolean isFont(String url) {
        for (String suffix : FONTS) {
            if (urlSuffixed(url, suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the path of url (query and fragment left out) ends with suffix, ignoring case.
     */
    public static boolean urlSuffixed(String url, String suffix) {
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase().endsWith(suffix.toLowerCase());
    }

    public static boolean ipCheck(String text) {
        // null gives false rather than an exception.
        return text != null && IP.matcher(text).matches();
    }

    public static String getOkHttpEncoding(Response response) {
        MediaType type = response.body().contentType();
        // "text/html; charset=GBK" gives GBK, while a content type without a charset gives utf-8.
        return type == null || type.charset() == null ? "utf-8" : type.charset().name();
    }

    public static String getOkHttpContenttype(Response response) {
        MediaType type = response.body().contentType();
        // Parameters are dropped, so "text/html; charset=utf-8" gives "text/html".
        return type == null ? "text/plain" : type.type() + "/" + type.subtype();
    }
}
