/*
 * Routes navigation-bar messages from JavaScript to the page's own plugin handler. receiveJsMsg
 * picks a branch by action. The two display actions forward the caller's id and data and do not
 * answer the JS side here. The two refresh actions go through refreshHeader, which forwards the
 * message and then answers with success or an error.
 */
package com.lantalio.hy.browser.plugin.webview;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.util.LogUtil;

public class HeaderPlugin implements HyPlugin {

    @Override
    public void onDestory() {

    }

    @Override
    public void onCreate() {

    }

    @PluginAnnotation(name = "navigation.display | "
            + "navigation.displayStatus | "
            + "navigation.refresh | "
            + "navigator.refresh")
    @Override
    public void receiveJsMsg(JSResponse response, String action) {
        // The context carries the page id, the JS payload and the HyView whose plugin handler
        // receives every forwarded message.
        ContextParam contextParam = response.getContextParam();
        if ("navigation.display".equals(action)) {
            JSONObject obj = new JSONObject();
            obj.put("id", contextParam.id);
            obj.put("data", contextParam.data);
            contextParam.hyView.getPluginHandler().receive("navigation.display", obj);
        } else if ("navigation.displayStatus".equals(action)) {
            JSONObject obj = new JSONObject();
            obj.put("id", contextParam.id);
            obj.put("data", contextParam.data);
            contextParam.hyView.getPluginHandler().receive("navigation.displayStatus", obj);
        } else if ("navigation.refresh".equals(action)) {
            // This action wraps the payload under a data key, while navigator.refresh below
            // forwards the payload object itself, so the handler sees two different shapes.
            JSONObject obj = new JSONObject();
            obj.put("data", contextParam.data);
            refreshHeader(response, obj, contextParam, action);
            LogUtil.i("TEST", "navigation.refresh");
        } else if ("navigator.refresh".equals(action)) {
            refreshHeader(response, contextParam.data, contextParam, action);
        }
    }

    /**
     * Any exception from the handler becomes error code 20403 instead of propagating, so the JS
     * caller gets a reply either way.
     */
    private void refreshHeader(JSResponse response, JSONObject obj, ContextParam contextParam, String name) {
        try {
            contextParam.hyView.getPluginHandler().receive(name, obj);
            response.success(null);
        } catch (Exception e) {
            LogUtil.e("HyLog", "刷新导航条异常", e);
            response.error(20403, "刷新导航条异常", null);
        }
    }
}
