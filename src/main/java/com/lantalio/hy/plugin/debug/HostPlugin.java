package com.lantalio.hy.plugin.debug;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.debug.DebugSettingHelper;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * Debug builds: points a host at an IP in the debug host table (DebugSettingHelper), or takes it
 * out when no ip is given, and answers the whole table.
 */
public class HostPlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "debug.setHost")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        JSONObject data = response.getContextParam().data;
        String host = data.getString("host");
        if (TextUtils.isEmpty(host)) {
            response.error(10004, "参数错误", null);
            return;
        }
        String ip = data.getString("ip");
        if (TextUtils.isEmpty(ip)) {
            DebugSettingHelper.hostMap.remove(host);
        } else {
            DebugSettingHelper.hostMap.put(host, ip);
        }
        DebugSettingHelper.saveData();
        JSONObject result = new JSONObject();
        result.put("hosts", JSON.toJSON(DebugSettingHelper.hostMap));
        response.success(result);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
