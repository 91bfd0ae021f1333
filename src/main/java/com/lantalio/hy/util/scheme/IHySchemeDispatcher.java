/*
 * Contract for opening scheme urls, either plainly or for a result. A call takes a scheme string
 * or a ready Intent, with optional Bundle extras and Intent flags. The implementation in use is
 * the one set on SchemeDispatcherControler.
 */
package com.lantalio.hy.util.scheme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the app's scheme urls that pages hand on (DefaultFilter, SchemeResult).
 */
public interface IHySchemeDispatcher {

    void sendScheme(Context context, String scheme);

    void sendScheme(Context context, String scheme, Bundle bundle);

    /**
     * flag carries Intent flags for the launch.
     */
    void sendScheme(Context context, String scheme, Bundle bundle, int flag);

    void sendScheme(Context context, Intent intent);

    /**
     * The for-result variants take a requestCode so the answer can be matched to its request.
     */
    void sendSchemeForResult(Context context, String scheme, int requestCode);

    void sendSchemeForResult(Context context, String scheme, int requestCode, Bundle bundle);

    void sendSchemeForResult(Context context, String scheme, int requestCode, Bundle bundle, int flag);

    void sendSchemeForResult(Context context, Intent intent, int requestCode);
}
