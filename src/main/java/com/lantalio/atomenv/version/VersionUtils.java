package com.lantalio.atomenv.version;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lantalio.core.basectx.application.QApplication;

public class VersionUtils {

    /**
     * The version code of an atom (component). An atom built into the app, with no package of its
     * own installed, has the app's version code.
     */
    public static int getAtomVersionCode(String atomName) {
        Context context = QApplication.getContext();
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(atomName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            try {
                return pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e1) {
                return -1;
            }
        }
    }
}
