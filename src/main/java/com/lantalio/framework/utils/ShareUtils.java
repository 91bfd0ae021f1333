package com.lantalio.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the share screen (the share atom's MainActivity) with the share type, its JSON params and
 * an optional bitmap.
 */
public class ShareUtils {

    public static final String BUNDLE_KEY_PARAMS = "params";
    public static final String BUNDLE_KEY_SHARETYPE = "shareType";
    public static final String BUNDLE_KEY_SHAREBMP = "shareBmp";

    private static final String SHARE_ACTIVITY = "com.lantalio.atom.share.MainActivity";

    public static void startShareActivity(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClassName(context, SHARE_ACTIVITY);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
