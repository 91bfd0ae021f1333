package com.lantalio.atom.nbmphome.phone;

import android.util.Log;

import com.ctrip.cti.agent.sdk.eunm.PjsipLogLevel;
import com.lantalio.atom.nbmphome.utils.FileUtils;

import java.io.Writer;

/**
 * Receives the Ctrip SDK's native log lines, each "level message" with a pjsip level (0-6). Lines
 * up to the given level go to logcat and, when a directory is given, are appended to
 * CtripAgentClient/nativeLog.log under it.
 */
public class PhoneNativeLogWriter extends Writer {
    private static final String TAG = "CtripNativeLog";
    private final PjsipLogLevel mLevel;
    private final String mLogDir;

    public PhoneNativeLogWriter(PjsipLogLevel level, String dir) {
        mLevel = level;
        mLogDir = dir == null ? null : dir + "/CtripAgentClient";
    }

    @Override
    public void write(char[] buf, int off, int len) {
        String line = new String(buf, off, len);
        int level = line.isEmpty() ? 0 : Character.digit(line.charAt(0), 10);
        if (level > mLevel.toInt()) {
            return;
        }
        Log.i(TAG, line.trim());
        if (mLogDir != null) {
            FileUtils.writeToFile(mLogDir, "nativeLog.log", line, true);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
