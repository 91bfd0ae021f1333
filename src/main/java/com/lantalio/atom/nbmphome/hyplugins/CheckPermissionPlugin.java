/*
 * Answers the JS call insur.checkPermission by reading the requested permission type from the call
 * data. Only "notification" is handled: the support library's NotificationManagerCompat reports
 * whether notifications are enabled, giving success or error code 0. Any other type gets error
 * code -1.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import android.support.v4.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

public class CheckPermissionPlugin extends NBBasePlugin implements HyPlugin {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestory() {
        super.onDestory();
    }

    @Override
    @PluginAnnotation(name = "insur.checkPermission")
    public void receiveJsMsg(JSResponse response, String messageName) {
        super.receiveJsMsg(response, messageName);

        JSONObject mData = response.getContextParam().data;
        // A missing "type" key yields null, which falls into the unsupported branch rather than
        // throwing.
        String type = mData.getString("type");

        if("notification".equals(type)){

            boolean isOpened = NotificationManagerCompat.from(QApplication.getContext()).areNotificationsEnabled();

            if(isOpened){
                response.success(null);

            }else{
                response.error(0,"无权限",null);

            }
        } else {
            response.error(-1, "不支持的权限类型", null);
        }

    }
}
