package com.lantalio.hy.plugin.debug;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * Debug builds: switches the container's debugging (the debug button and screens) on or off. It
 * writes the setting that DebugSettingHelper reads when the app starts.
 */
public class DebugPlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "debug.setDebugOpen")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        JSONObject data = response.getContextParam().data;
        if (!data.containsKey("open")) {
            response.error(10004, "参数错误", null);
            return;
        }
        boolean open = data.getBooleanValue("open");
        response.getContextParam().hyView.getContext().getSharedPreferences("hy_debug", Context.MODE_PRIVATE)
                .edit().putBoolean("hy_debug_open", open).apply();
        JSONObject result = new JSONObject();
        result.put("open", open);
        response.success(result);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
