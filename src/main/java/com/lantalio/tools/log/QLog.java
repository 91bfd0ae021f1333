package com.lantalio.tools.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The app's log, over android.util.Log. A message with arguments is a String.format pattern; a
 * Throwable given as the last argument is logged with its stack trace.
 */
public class QLog {

    private static final String TAG = "QLog";

    public static void v(String tag, String msg, Object... args) {
        Log.v(tag, format(msg, args), throwable(args));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object msg, Object... args) {
        Log.d(tag, format(String.valueOf(msg), args), msg instanceof Throwable ? (Throwable) msg : throwable(args));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args), throwable(args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args), throwable(args));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void e(Throwable t, String msg) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args), throwable(args));
    }

    /** Never null, and never fails: a message that isn't a valid pattern is logged as it is. */
    private static String format(String msg, Object[] args) {
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (IllegalFormatException e) {
            return msg;
        }
    }

    private static Throwable throwable(Object[] args) {
        return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
    }
}
