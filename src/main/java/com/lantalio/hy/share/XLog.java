/*
 * Thin wrapper over android.util.Log. The two-argument overloads use the given tag, or "XLog" when
 * that tag is empty; the one-argument overloads always log under "XLog". Each level maps directly
 * to the matching Log method.
 */
package com.lantalio.hy.share;

import android.util.Log;

public final class XLog {
    private static String XLOG_TAG = "XLog";

    /**
     * An empty TAG falls back to XLOG_TAG, while a null TAG throws NullPointerException at
     * isEmpty().
     */
    public static void v(String TAG, String msg) {
        Log.v(TAG.isEmpty() ? XLOG_TAG : TAG, msg);
    }

    public static void d(String TAG, String msg) {
        Log.d(TAG.isEmpty() ? XLOG_TAG : TAG, msg);
    }

    public static void i(String TAG, String msg) {
        Log.i(TAG.isEmpty() ? XLOG_TAG : TAG, msg);
    }

    public static void w(String TAG, String msg) {
        Log.w(TAG.isEmpty() ? XLOG_TAG : TAG, msg);
    }

    public static void e(String TAG, String msg) {
        Log.e(TAG.isEmpty() ? XLOG_TAG : TAG, msg);
    }

    public static void v(String msg) {
        Log.v(XLOG_TAG, msg);
    }

    public static void d(String msg) {
        Log.d(XLOG_TAG, msg);
    }

    public static void i(String msg) {
        Log.i(XLOG_TAG, msg);
    }

    public static void w(String msg) {
        Log.w(XLOG_TAG, msg);
    }

    public static void e(String msg) {
        Log.e(XLOG_TAG, msg);
    }
}
