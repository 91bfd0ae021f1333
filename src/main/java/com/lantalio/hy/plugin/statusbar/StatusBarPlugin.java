/*
 * Handles "statusBar.setColor". It parses the page's "color" string and applies it to the hosting
 * activity's status bar, answering success, or error 10004 when the string can't be parsed.
 */
package com.lantalio.hy.plugin.statusbar;

import android.app.Activity;
import android.graphics.Color;

import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.tools.ImmersiveStatusBarUtils;

/**
 * Colours the page's status bar ("color", e.g. "#1BA9BA").
 */
public class StatusBarPlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "statusBar.setColor")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        int color;
        try {
            color = Color.parseColor(response.getContextParam().data.getString("color"));
        } catch (RuntimeException e) {
            response.error(10004, "参数错误", null);
            return;
        }
        ImmersiveStatusBarUtils.setStatusBarBgColorAndOffset((Activity) response.getContextParam().hyView.getContext(), color);
        response.success(null);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
