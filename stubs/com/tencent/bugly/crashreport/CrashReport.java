// Stand-in for Bugly's CrashReport (crash reporting to its maker's servers, not reachable here):
// it keeps the strategy and user data it is given.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReport {

    public static final Map<String, String> userData = new LinkedHashMap<>();

    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        public String appChannel;
        public CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.crashHandleCallback = callback;
        }
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static void testJavaCrash() {
        throw new RuntimeException("This Crash create for Test!");
    }
}
