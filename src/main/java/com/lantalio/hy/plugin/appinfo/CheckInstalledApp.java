/*
 * Answers checkInstalledApp by asking the calling web view's PackageManager for the package's info
 * and reporting whether it exists.
 */
package com.lantalio.hy.plugin.appinfo;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * Whether the app of "packageName" is installed: {"installed": true|false}.
 */
public class CheckInstalledApp implements HyPlugin {

    @Override
    @PluginAnnotation(name = "checkInstalledApp")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        String packageName = response.getContextParam().data.getString("packageName");
        // A missing or empty name gets error 10004 with no data, and the package manager is not
        // asked.
        if (TextUtils.isEmpty(packageName)) {
            response.error(10004, "参数错误", null);
            return;
        }
        // Starts as true, and only NameNotFoundException from getPackageInfo (flags 0) turns it
        // false.
        boolean installed = true;
        try {
            response.getContextParam().hyView.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        JSONObject result = new JSONObject();
        result.put("installed", installed);
        response.success(result);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
