package com.lantalio.hy.plugin;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;

/**
 * The calling page's hybrid id and its offline package: {hybridId, qpInfo (empty when none is
 * installed), offline (whether the page is served from it)}.
 */
public class HyInfoPlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "hy.getInfo")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        IHyWebView hyView = response.getContextParam().hyView;
        String hybridId = hyView.getProject().getHybridId();
        HybridInfo info = HybridManager.getInstance().getHybridInfoById(hybridId);
        JSONObject result = new JSONObject();
        result.put("hybridId", hybridId);
        result.put("qpInfo", info == null ? new JSONObject() : info.toJsonObj());
        result.put("offline", HybridManager.getInstance().isResCanUse(hybridId, hyView.getUrl()));
        response.success(result);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestory() {
    }
}
