/*
 * Formats load and resource events as text lines under the HyStatistics tag. Errors go to the
 * error level and the rest to info, and through LogUtil each line also reaches the debug record.
 */
package com.lantalio.hy.util;

/**
 * Load and offline-resource statistics of the container, written to the log.
 */
public class StatisticsUtil {

    private static final String TAG = "HyStatistics";

    public static void resourcesStatictics(String hybridId, int version, String url, boolean isOfflineResource) {
        // For example: "resource <url> hybridId=h version=3 offline=true".
        LogUtil.i(TAG, "resource " + url + " hybridId=" + hybridId + " version=" + version + " offline=" + isOfflineResource);
    }

    public static void webViewLoadUrlStart(String url) {
        LogUtil.i(TAG, "load start " + url);
    }

    public static void webViewLoadUrlEnd(String url) {
        LogUtil.i(TAG, "load end " + url);
    }

    public static void webViewLoadUrlError(String url, String description, int errorCode) {
        // The error code comes before the description and the url, as in "load error -2
        // <description> <url>".
        LogUtil.e(TAG, "load error " + errorCode + " " + description + " " + url);
    }

    public static void hyLogInfo(String url, String type, String info) {
        LogUtil.i(TAG, type + " " + url + " " + info);
    }
}
