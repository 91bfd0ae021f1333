package com.lantalio.atom.nbmphome.phone;

import android.util.Log;

import com.ctrip.cti.agent.sdk.eunm.PjsipLogLevel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Receives the Ctrip SDK's native log lines, each "level message" with a pjsip level (0-6). Lines
 * up to the given level go to logcat and, when a directory is given, are appended to
 * CtripAgentClient/nativeLog.log under it.
 */
public class PhoneNativeLogWriter extends Writer {
    private static final String TAG = "CtripNativeLog";
    private final PjsipLogLevel mLevel;
    private final File mLogFile;

    public PhoneNativeLogWriter(PjsipLogLevel level, String dir) {
        mLevel = level;
        mLogFile = dir == null ? null : new File(dir, "CtripAgentClient/nativeLog.log");
    }

    @Override
    public void write(char[] buf, int off, int len) throws IOException {
        String line = new String(buf, off, len);
        int level = line.isEmpty() ? 0 : Character.digit(line.charAt(0), 10);
        if (level > mLevel.toInt()) {
            return;
        }
        Log.i(TAG, line.trim());
        if (mLogFile != null) {
            mLogFile.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(mLogFile, true);
            try {
                writer.write(line);
            } finally {
                writer.close();
            }
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
