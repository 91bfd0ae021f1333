/*
 * Answers getNetworkType for the calling web view's context. The static helper is also used by
 * NetworkListener for its change events.
 */
package com.lantalio.hy.plugin.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

import java.util.Locale;

/**
 * The device's network: {"networkType": "wifi", "mobile", … or "none"}.
 */
public class NetworkType implements HyPlugin {

    @Override
    @PluginAnnotation(name = "getNetworkType")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        JSONObject result = new JSONObject();
        result.put("networkType", getNetworkType(response.getContextParam().hyView.getContext()));
        response.success(result);
    }

    /**
     * Gives "none" when there is no connectivity service, no active network, or the network is not
     * connected. Otherwise it gives the lowercased type name: for example, "WIFI" becomes "wifi".
     * Locale.US keeps the lowercasing the same in every device language.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "none" : info.getTypeName().toLowerCase(Locale.US);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
