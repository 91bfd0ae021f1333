/*
 * Logs a failure the app survived, then appends it with a timestamp to crash.log in the app's
 * files folder.
 */
package com.lantalio.tools.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Records a failure the app survives (a "caught crash") in files/crash.log, with its stack trace
 * when there is one.
 */
public class CrashClerk {

    private final File file;

    public CrashClerk(Context context) {
        file = new File(context.getFilesDir(), "crash.log");
    }

    public void crash(Throwable t, String msg) {
        QLog.e("CrashClerk", msg, t);
        FileWriter writer = null;
        try {
            // The true flag appends, so earlier entries stay, and the file is created on first
            // use.
            writer = new FileWriter(file, true);
            // A null Throwable writes only the time-and-message line.
            writer.write(new Date() + " " + msg + "\n" + (t == null ? "" : Log.getStackTraceString(t) + "\n"));
        } catch (IOException e) {
            QLog.e(e);
        } finally {
            // writer stays null when the FileWriter constructor failed, and then there is nothing
            // to close.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    QLog.e(e);
                }
            }
        }
    }
}
