/*
 * Maps the extension of a url's path to a mime type. It tries the fixed table first, then the
 * platform MimeTypeMap, and answers text/plain when neither knows the extension.
 */
package com.lantalio.hy.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Mime type of an offline resource, from the extension of its url.
 */
public class QHepburnMimeTypeUtils {

    /**
     * Checked before the platform map, so these types take precedence for web and font files.
     */
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("html", "text/html");
        TYPES.put("htm", "text/html");
        TYPES.put("css", "text/css");
        TYPES.put("js", "application/javascript");
        TYPES.put("json", "application/json");
        TYPES.put("png", "image/png");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("gif", "image/gif");
        TYPES.put("webp", "image/webp");
        TYPES.put("svg", "image/svg+xml");
        TYPES.put("woff", "font/woff");
        TYPES.put("woff2", "font/woff2");
        TYPES.put("ttf", "font/ttf");
        TYPES.put("otf", "font/otf");
        TYPES.put("eot", "application/vnd.ms-fontobject");
    }

    public static String obtainMimeType(String url) {
        // Only the path is used, so "/a/app.js?v=2" gives the extension js.
        String path = Uri.parse(url).getPath();
        // Lowercased so that "LOGO.PNG" matches the png entry.
        String ext = path == null ? "" : MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase();
        String type = TYPES.get(ext);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        // For example, an extension unknown to both maps is served as text/plain.
        return type == null ? "text/plain" : type;
    }
}
