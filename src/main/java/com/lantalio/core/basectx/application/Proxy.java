package com.lantalio.core.basectx.application;

import android.app.Activity;

import com.lantalio.tools.log.QLog;

/**
 * Where the base activities report that a screen comes to the front or leaves it.
 */
public class Proxy {

    private static final String TAG = "Proxy";

    public static void onResume(Activity activity) {
        QLog.d(TAG, "resume %s", activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        QLog.d(TAG, "pause %s", activity.getClass().getName());
    }
}
