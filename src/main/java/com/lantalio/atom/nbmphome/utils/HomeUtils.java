/*
 * A static helper for app-wide actions; quitApp works from the application context, needing no
 * activity.
 */
package com.lantalio.atom.nbmphome.utils;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.upgrader.QunarUtils;

/**
 * 应用整体操作
 */
public class HomeUtils {

    /**
     * 退出应用
     */
    public static void quitApp() {
        QunarUtils.quitApp(QApplication.getContext());
    }
}
