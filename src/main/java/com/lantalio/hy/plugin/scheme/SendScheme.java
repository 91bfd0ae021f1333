/*
 * Handles "sendScheme". It checks for a non-empty "scheme", copies the optional "data" object into
 * a Bundle, sends both through the hybrid scheme dispatcher and answers success.
 */
package com.lantalio.hy.plugin.scheme;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.util.scheme.SchemeDispatcherControler;

import java.util.Map;

/**
 * Sends a scheme through the app's scheme dispatcher, with the page's "data" as string extras.
 */
public class SendScheme implements HyPlugin {

    @Override
    @PluginAnnotation(name = "sendScheme")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        JSONObject data = response.getContextParam().data;
        String scheme = data.getString("scheme");
        if (TextUtils.isEmpty(scheme)) {
            response.error(10004, "参数错误", null);
            return;
        }
        Bundle bundle = new Bundle();
        // The nested "data" object is optional; without it the scheme goes out with an empty
        // bundle.
        JSONObject extras = data.getJSONObject("data");
        if (extras != null) {
            for (Map.Entry<String, Object> extra : extras.entrySet()) {
                // Every value becomes a string: the number 3 arrives as "3", a nested object as
                // its JSON text, and null as "null".
                bundle.putString(extra.getKey(), String.valueOf(extra.getValue()));
            }
        }
        SchemeDispatcherControler.getInstance().getHySchemeDispatcher()
                .sendScheme(response.getContextParam().hyView.getContext(), scheme, bundle);
        response.success(null);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
