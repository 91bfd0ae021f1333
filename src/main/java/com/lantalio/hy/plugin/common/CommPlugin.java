package com.lantalio.hy.plugin.common;

import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * Shows or hides the page's option menu (the title bar's right button) through its container.
 */
public class CommPlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "showOptionMenu|hideOptionMenu")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        ContextParam contextParam = response.getContextParam();
        contextParam.hyView.getPluginHandler().receive(handlerName, contextParam.data);
        response.success(null);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
