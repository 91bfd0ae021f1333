package com.lantalio.hy.plugin.webview;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.hywebview.HyWebViewInfo;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.util.WebViewAttributeParseUtil;

/**
 * A page's moves between pages: "webview.open" opens a page described by the web view attributes
 * (url, name, type, animate, navigation, …), "webview.back" steps back, "webview.backTo" returns
 * to the open page of "url" (which is answered once it shows).
 */
public class WebViewAttributePlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "webview.open|webview.back|webview.backTo")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        IHyWebView hyView = response.getContextParam().hyView;
        JSONObject data = response.getContextParam().data;
        if ("webview.back".equals(handlerName)) {
            response.success(null);
            hyView.getPluginHandler().receive("webview.back", data);
            return;
        }
        HyWebViewInfo info = new HyWebViewInfo();
        WebViewAttributeParseUtil.parseWebViewAttributeJson(info, data.toJSONString());
        if (TextUtils.isEmpty(info.getUrl())) {
            response.error(10004, "参数错误", null);
        } else if ("webview.open".equals(handlerName)) {
            ((HyWebBaseActivity) hyView.getContext()).openFromApi(data.toJSONString());
            response.success(null);
        } else {
            ((HyWebBaseActivity) hyView.getContext()).backTo(response.getContextParam().id, info.getUrl());
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
