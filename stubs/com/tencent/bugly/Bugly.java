// Stand-in for Tencent Bugly's entry point (crash reporting to its maker's servers, not reachable
// here): it keeps what the app configured and reports nothing.
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {

    public static String appId;
    public static CrashReport.UserStrategy strategy;

    public static void init(Context context, String appId, boolean isDebug, CrashReport.UserStrategy strategy) {
        Bugly.appId = appId;
        Bugly.strategy = strategy;
    }
}
