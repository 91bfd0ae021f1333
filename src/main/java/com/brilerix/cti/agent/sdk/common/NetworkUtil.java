/*
 * Reports whether Android currently has an active network that is marked available.
 */
package com.brilerix.cti.agent.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the connectivity service is missing, the method reports that there is no network.
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports available. A null active network
        // gives false.
        return !(networkInfo == null || !networkInfo.isAvailable());

    }
}
