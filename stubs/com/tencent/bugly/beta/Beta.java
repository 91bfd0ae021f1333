// Stand-in for Bugly Beta's Tinker hot-patch installer: this build loads no patches.
package com.tencent.bugly.beta;

public class Beta {

    public static void installTinker() {
    }
}
