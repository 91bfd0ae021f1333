/*
 * Answers "qp.getInfo" for a page. With a non-empty "hybridId", it looks the package up in
 * HybridManager and replies with whether it is installed, its info and the urls it serves.
 */
package com.lantalio.hy.plugin.qp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;

/**
 * The offline package (qp) of "hybridId": {installed, qpInfo, urls (the urls it serves)}.
 */
public class QPHandlerPlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "qp.getInfo")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        String hybridId = response.getContextParam().data.getString("hybridId");
        // An empty id answers error 10004.
        if (TextUtils.isEmpty(hybridId)) {
            response.error(10004, "参数错误", null);
            return;
        }
        HybridInfo info = HybridManager.getInstance().getHybridInfoById(hybridId);
        JSONObject result = new JSONObject();
        result.put("installed", info != null);
        // A package that isn't installed still gets an answer, with an empty qpInfo object and,
        // from getUrlsByHyId, an empty url list.
        result.put("qpInfo", info == null ? new JSONObject() : info.toJsonObj());
        result.put("urls", HybridManager.getInstance().getUrlsByHyId(hybridId));
        response.success(result);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
