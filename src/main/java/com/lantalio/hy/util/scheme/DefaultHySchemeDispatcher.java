/*
 * Turns a scheme string into an ACTION_VIEW Intent and starts it. The overloads fill in defaults
 * and funnel into the five-argument sendSchemeForResult, which URL-decodes the scheme and attaches
 * extras and flags. It then hands the intent to the Intent-based method, which chooses between
 * startActivity and startActivityForResult.
 */
package com.lantalio.hy.util.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.net.URLDecoder;

public class DefaultHySchemeDispatcher implements IHySchemeDispatcher {

    @Override
    public void sendScheme(Context context, String scheme) {
        sendScheme(context, scheme, null);
    }

    @Override
    public void sendScheme(Context context, String scheme, Bundle bundle) {
        sendScheme(context, scheme, bundle, 0);
    }

    @Override
    public void sendScheme(Context context, String scheme, Bundle bundle, int flag) {
        // A request code of -1 marks a plain launch that expects no result.
        sendSchemeForResult(context, scheme, -1, bundle, flag);
    }

    @Override
    public void sendScheme(Context context, Intent intent) {
        sendSchemeForResult(context, intent, -1);
    }

    @Override
    public void sendSchemeForResult(Context context, String scheme, int requestCode) {
        sendSchemeForResult(context, scheme, requestCode, null);
    }

    @Override
    public void sendSchemeForResult(Context context, String scheme, int requestCode, Bundle bundle) {
        sendSchemeForResult(context, scheme, requestCode, bundle, 0);
    }

    @Override
    public void sendSchemeForResult(Context context, String scheme, int requestCode, Bundle bundle,
            int flag) {
        try {
            // A decoding failure is only logged, and the undecoded scheme is used; decoding also
            // turns '+' into a space.
            scheme = URLDecoder.decode(scheme, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // A flag of 0 means no flags; setFlags replaces the intent's flags rather than adding to
        // them.
        if (flag != 0) {
            intent.setFlags(flag);
        }
        sendSchemeForResult(context, intent, requestCode);

    }

    @Override
    public void sendSchemeForResult(Context context, Intent intent, int requestCode) {

        // Any non-negative code requires the context to be an Activity, otherwise the cast throws
        // ClassCastException.
        if (requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }

    }

}
