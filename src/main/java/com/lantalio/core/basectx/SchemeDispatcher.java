package com.lantalio.core.basectx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lantalio.tools.log.QLog;

/**
 * Opens the app's own screens from a scheme URI: the activity whose intent filter in the manifest
 * matches the URI is started by a VIEW intent. A URI that no screen of the app takes is logged
 * and dropped.
 */
public class SchemeDispatcher {

    private static final String TAG = "SchemeDispatcher";

    public static void sendScheme(Context context, String scheme) {
        sendScheme(context, scheme, 0);
    }

    public static void sendScheme(Context context, String scheme, int flags) {
        Intent intent = buildIntent(context, scheme);
        if (intent != null) {
            intent.addFlags(flags);
            start(context, intent);
        }
    }

    public static void sendScheme(Context context, String scheme, Bundle extras) {
        Intent intent = buildIntent(context, scheme);
        if (intent != null) {
            if (extras != null) {
                intent.putExtras(extras);
            }
            start(context, intent);
        }
    }

    public static void sendSchemeForResult(Activity activity, String scheme, int requestCode) {
        Intent intent = buildIntent(activity, scheme);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private static Intent buildIntent(Context context, String scheme) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        intent.setPackage(context.getPackageName());
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            QLog.w(TAG, "no screen for scheme %s", scheme);
            return null;
        }
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
