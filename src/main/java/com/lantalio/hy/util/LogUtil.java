/*
 * Writes to the Android log and, outside release environments, copies each line into the debug
 * screen list. Every method logs first and then calls record.
 */
package com.lantalio.hy.util;

import android.util.Log;

import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.debug.fragment.DebugInfoActivity;
import com.lantalio.hy.env.HyEnvManager;

public class LogUtil {

    private static final String TAG = "HyLog";

    public static void i(String tag, String msg) {
        // String.valueOf turns a null msg into "null", because Log throws on a null message.
        Log.i(tag, String.valueOf(msg));
        record(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        record(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
        // The stack trace goes only to logcat; the debug record gets just the throwable's
        // toString.
        record(tag, msg + " " + e);
    }

    public static void e(Throwable e) {
        // getMessage can be null, so it also goes through String.valueOf; the shared HyLog tag is
        // used.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
        record(TAG, String.valueOf(e));
    }

    /**
     * Outside release, the log goes to the debug screens too (DebugInfoActivity, type 0).
     */
    private static void record(String tag, String msg) {
        // Without a context or an environment, only logcat gets the line.
        if (ProjectManager.getInstanceNoCheck().getContext() != null && HyEnvManager.getInstance().getHyEnv() != null
                && !HyEnvManager.getInstance().getHyEnv().isRelease()) {
            DebugInfoActivity.add(0, tag + ": " + msg);
        }
    }
}
