package com.lantalio.upgrader;

import android.content.Context;
import android.os.Process;

import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;

import java.io.File;

public class QunarUtils {

    /** bspatch is always at hand (qunar.lego.utils.diffpatch), so patches can be applied. */
    public static boolean hasDiffPatch() {
        return true;
    }

    /** Runs a command and waits for it to end. */
    public static void exec(String[] cmd) {
        try {
            Runtime.getRuntime().exec(cmd).waitFor();
        } catch (Exception e) {
            QLog.e(e);
        }
    }

    /** Ends the app's process. */
    public static void quitApp(Context context) {
        Process.killProcess(Process.myPid());
    }

    public static File getAppFileDir(Context context) {
        return Storage.getAppFileDir(context);
    }
}
