// Stand-in for Walle's channel reader (not served): the channel lives in a signed APK's signing
// block, and this build carries none, so there is no channel.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {

    public static String getChannel(Context context) {
        return null;
    }
}
