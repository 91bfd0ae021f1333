/*
 * One class answers both handler names, and handlerName picks between adding and removing the
 * event on the calling web view.
 */
package com.lantalio.hy.plugin.event;

import android.text.TextUtils;

import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * A page starts or stops listening to a native event ("event"); only listening pages get it.
 */
public class EventListenerPlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "addEventListener|removeEventListener")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        String event = response.getContextParam().data.getString("event");
        if (TextUtils.isEmpty(event)) {
            response.error(10004, "参数错误", null);
            return;
        }
        IHyWebView hyView = response.getContextParam().hyView;
        // Any name other than addEventListener removes. The annotation routes only the two names
        // here.
        if ("addEventListener".equals(handlerName)) {
            hyView.addEventListener(event);
        } else {
            hyView.removeEventListener(event);
        }
        response.success(null);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
