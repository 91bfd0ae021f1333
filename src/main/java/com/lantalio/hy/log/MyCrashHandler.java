/*
 * Process-wide uncaught-exception handler kept as one static instance. init installs it as the
 * default handler and remembers the handler it replaced. Each uncaught exception is written to a
 * file named after the current millisecond and then passed to that earlier handler.
 */
package com.lantalio.hy.log;

import android.content.Context;

import com.lantalio.hy.util.PathUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * In debug mode, writes each crash's stack trace to crash/&lt;time&gt;.log in the container's
 * external directory, then lets the crash go on.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final MyCrashHandler INSTANCE = new MyCrashHandler();

    private Thread.UncaughtExceptionHandler previous;

    public static MyCrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Without this check, a second init would store this handler as previous, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Any failure while writing the log is swallowed, so the exception still reaches the
        // earlier handler.
        try {
            File dir = new File(PathUtil.getInstance().getExternalPath(), "crash");
            dir.mkdirs();
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".log")));
            e.printStackTrace(writer);
            writer.close();
        } catch (Exception ignored) {
        }
        // With no earlier handler, the exception is only logged and nothing else handles it here.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
