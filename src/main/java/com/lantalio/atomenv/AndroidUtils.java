/*
 * Reads identifiers and network state through the platform's telephony, Wi-Fi, settings and
 * connectivity services. The no-argument getters use the application context kept by QApplication,
 * so they need it to be attached first; the others take the caller's context.
 */
package com.lantalio.atomenv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lantalio.core.basectx.application.QApplication;

/**
 * Device identifiers for the servers. Each is "" where the device doesn't give it (no
 * permission, no SIM, no network).
 */
public class AndroidUtils {

    public static String getIMEI() {
        return getIMEI(QApplication.getContext());
    }

    public static String getIMEI(Context context) {
        // Reading the device id needs the phone-state permission; without it the platform throws
        // SecurityException, which is caught here and gives "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMac() {
        // The Wi-Fi service is taken from the application context; a missing manager or connection
        // info gives "" rather than a crash.
        WifiManager wm = (WifiManager) QApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }

    public static String getADID(Context context) {
        String adid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return adid == null ? "" : adid;
    }

    /** The network in use: "wifi", the mobile APN, or "" offline. */
    public static String getApnName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        // Wi-Fi has no APN, so it gets the fixed name; for a mobile network the extra info is
        // used, lowercased, e.g. "NET" becomes "net".
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperator() == null ? "" : tm.getSimOperator();
    }
}
