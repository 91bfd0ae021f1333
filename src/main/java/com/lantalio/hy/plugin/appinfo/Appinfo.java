/*
 * Answers native.getAppInfo with the package name of the calling web view's context plus the
 * scheme, version name, version code and environment reported by HyEnvManager's current IHyEnv.
 */
package com.lantalio.hy.plugin.appinfo;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * The app as the container knows it (its IHyEnv): package, scheme, version and environment.
 */
public class Appinfo implements HyPlugin {

    @Override
    @PluginAnnotation(name = "native.getAppInfo")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        IHyEnv env = HyEnvManager.getInstance().getHyEnv();
        JSONObject result = new JSONObject();
        result.put("packageName", response.getContextParam().hyView.getContext().getPackageName());
        result.put("scheme", env.getScheme());
        result.put("versionName", env.getVersionName());
        result.put("versionCode", env.getVersionCode());
        // Release is tested first, so an environment reporting both release and beta shows as
        // "release". One reporting neither shows as "dev".
        result.put("env", env.isRelease() ? "release" : env.isBeta() ? "beta" : "dev");
        response.success(result);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
