/*
 * Rewrites an open-page request's JSON in place before it is used. It completes relative urls,
 * sets a fixed type and makes sure there is a navigation object with a type. It also maps short
 * animation names to the names that AnimationTool.getAnimate understands.
 */
package com.lantalio.hy.browser.plugin.webview;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.ContextParam;

/**
 * 参数格式适配
 */
public class ParamTransform {
    
    public static void openParamTranform(ContextParam contextParam) throws Exception {
        JSONObject obj = contextParam.data;
        String url = obj.getString("url");
        if (url.startsWith("/")) {// url为相对地址时补全scheme和host
            Uri originUrl = Uri.parse(contextParam.hyView.getHyWebViewInfo().getUrl());
            obj.put("url", originUrl.getScheme() + "://" + originUrl.getHost() + url);
        }
        obj.put("type", "navibar-cq");// type字段写死
        JSONObject navigation = obj.getJSONObject("naviBar");
        if (navigation == null) {
            navigation = new JSONObject();
            navigation.put("type", "classical-blue");
        } else {
            if (navigation.size() == 0 || navigation.getString("type") == null) {
                navigation.put("type", "classical-blue");
            }
        }
        // The result is stored under the navigation key, not back under naviBar, so later readers
        // must use the new key.
        obj.put("navigation", navigation);
    }
    
    public static void changeAnimationToOld(ContextParam contextParam) {
        JSONObject obj = contextParam.data;
        String animate = obj.getString("animate");
        if ("top".equals(animate)) {
            obj.put("animate", "moveFromTop");
        } else if ("bottom".equals(animate)) {
            obj.put("animate", "moveFromBottom");
        } else if ("left".equals(animate)) {
            obj.put("animate", "moveFromLeft");
        } else if ("none".equals(animate)) {
            obj.put("animate", "none");
        } else {
            // Null and any unrecognised value, including an explicit right, fall back to
            // moveFromRight.
            obj.put("animate", "moveFromRight");
        }
    }
    
}
