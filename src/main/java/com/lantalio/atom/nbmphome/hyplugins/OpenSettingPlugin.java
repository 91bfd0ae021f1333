/*
 * Opens a system settings screen chosen by the page's type and reports success at once, without
 * waiting for anything the user does there.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.browser.permission.PermissionUtil;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * 打开系统设置：insur.openSetting {type:"notification"} opens the app's notification settings (the
 * permission insur.checkPermission checks), any other type the app's settings page.
 */
public class OpenSettingPlugin extends NBBasePlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "insur.openSetting")
    public void receiveJsMsg(JSResponse response, String messageName) {
        super.receiveJsMsg(response, messageName);
        Context context = response.getContextParam().hyView.getContext();
        JSONObject data = response.getContextParam().data;
        // Missing data also falls through to the app settings page, just as an unknown type such
        // as {type:"location"} does.
        if (data != null && "notification".equals(data.getString("type"))) {
            // EXTRA_APP_PACKAGE points the screen at this app. FLAG_ACTIVITY_NEW_TASK lets the
            // activity start from a context that is not an activity.
            context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            PermissionUtil.gotoPermission(context);
        }
        // Success means only that the screen was requested; nothing the user changes there is
        // reported back.
        response.success(null);
    }
}
