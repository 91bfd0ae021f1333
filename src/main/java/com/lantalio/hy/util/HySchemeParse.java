/*
 * Wraps one parsed Uri and reads page attributes from its query parameters by name, with one
 * getter for each attribute. Each getter returns the decoded value, or null when the parameter is
 * absent.
 */
package com.lantalio.hy.util;

import android.net.Uri;

/**
 * Reads the page attributes of a hy scheme (<scheme>://hy?url=…&type=…&name=…); the parameter
 * names are those of the attribute JSON that WebViewAttributeParseUtil reads.
 */
public class HySchemeParse {

    private final Uri uri;

    public HySchemeParse(Uri uri) {
        // uri must not be null; each getter reads from it.
        this.uri = uri;
    }

    private String get(String key) {
        // getQueryParameter decodes percent escapes and returns the first value when a key
        // repeats. It throws UnsupportedOperationException on a non-hierarchical uri such as a
        // mailto: one.
        return uri.getQueryParameter(key);
    }

    public String getWebViewName() {
        return get("name");
    }

    public String getUrl() {
        return get("url");
    }

    public String getData() {
        return get("data");
    }

    public String getTitleType() {
        return get("type");
    }

    public String getAnimateType() {
        return get("animate");
    }

    public String getNavigation() {
        return get("navigation");
    }

    public String getLoadViewType() {
        return get("loadview");
    }

    public String getMethod() {
        return get("method");
    }

    public String getPostData() {
        // Post data comes from the "query" parameter, not from one named after the getter.
        return get("query");
    }

    public String getMixedMode() {
        return get("mixedmode");
    }

    public String getOrientation() {
        return get("orientation");
    }

    public String getRMenuVisibility() {
        return get("rmenu");
    }

    public String getLoadingViewAlpha() {
        return get("loadingViewAlpha");
    }

    public String getNotLoadingHasRes() {
        return get("notLoadingHasRes");
    }
}
