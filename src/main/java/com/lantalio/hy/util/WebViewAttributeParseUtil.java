/*
 * Fills a HyWebViewInfo from one of two sources: the query parameters of a hy scheme URI read
 * through HySchemeParse, or a JSON attribute string read with fastjson. Both paths copy each
 * non-empty value into the matching setter and derive the hybrid id from the url. Both also pass
 * loadingViewAlpha through a shared normaliser that maps numbers and keywords to an alpha string.
 * parseNotLoadingHasRes is a separate step that reads the url and notLoadingHasRes already stored,
 * so it is meant to run after either parse.
 */
package com.lantalio.hy.util;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.hywebview.HyWebViewInfo;
import com.lantalio.hy.res.HybridManager;

import java.util.regex.Pattern;

/**
 * webview属性的解析工具类
 * 
 */
public class WebViewAttributeParseUtil {

    /**
     * These are the alpha strings returned by parseLoadingViewAlpha; PRECISION is the maximum
     * number of characters kept from a numeric alpha before it is parsed.
     */
    private static String OPAQUE="1";
    private static String TRANSLUCENT="0.50";
    private static String TRANSPARENT="0";
    private static int PRECISION=3;
    /**
     * 根据hyscheme content解析后的数据解析
     * 
     * @param webViewInfo
     *            hywebview基础信息
     * @param scheme
     *            协议链接
     */
    public static void parseHyScheme(HyWebViewInfo webViewInfo, String scheme) {
        // The scheme is parsed once, and each attribute is copied only when non-empty, so an
        // absent parameter keeps whatever webViewInfo already held.
        Uri uri = Uri.parse(scheme);
        HySchemeParse parse = new HySchemeParse(uri);

        // setname
        String name = parse.getWebViewName();
        if (!TextUtils.isEmpty(name)) {
            webViewInfo.setName(name);
        }

        // seturl
        String url = parse.getUrl();
        if (!TextUtils.isEmpty(url)) {
            webViewInfo.setUrl(url);
        }

        // setdata
        String data = parse.getData();
        if (!TextUtils.isEmpty(data)) {
            webViewInfo.setInitData(data);
        }

        // sethybridId
        String hybrid=URLHelper.getHybridId(url);
        if (!TextUtils.isEmpty(hybrid)) {
            webViewInfo.setHybridId(hybrid);
        }

        // sttitletype
        String titleType = parse.getTitleType();
        if (!TextUtils.isEmpty(titleType)) {
            webViewInfo.setNavibarType(titleType);
        }

        // setanimate
        String animate = parse.getAnimateType();
        if (!TextUtils.isEmpty(animate)) {
            webViewInfo.setAnimate(animate);
        }

        // 是否需要显示titlebar
        String navigation = parse.getNavigation();
        if (!TextUtils.isEmpty(navigation)) {
            webViewInfo.setNavigation(navigation);
        }

        // setloadViewModule
        String loadViewType = parse.getLoadViewType();
        if (!TextUtils.isEmpty(loadViewType)) {
            webViewInfo.setLoadViewModule(loadViewType);
        }

        // setMethod
        String method = parse.getMethod();
        if (!TextUtils.isEmpty(method)) {
            webViewInfo.setMethod(method);
        }

        // setpostData
        String postData = parse.getPostData();
        if (!TextUtils.isEmpty(postData)) {
            webViewInfo.setPostData(postData);
        }

        // mixedmode
        String mixedmode = parse.getMixedMode();
        if (!TextUtils.isEmpty(mixedmode)) {
            webViewInfo.setMixedMode(mixedmode);
        }
        
        // orientation
        String orientation = parse.getOrientation();
        if (!TextUtils.isEmpty(orientation)) {
            webViewInfo.setOrientation(orientation);
        }

        // rmenu
        String rmenu = parse.getRMenuVisibility();
        if (!TextUtils.isEmpty(rmenu)) {
            webViewInfo.setRmenu(rmenu);
        }
        // loadingViewAlpha
        String loadingViewAlpha = parse.getLoadingViewAlpha();
        if (!TextUtils.isEmpty(loadingViewAlpha)) {
            loadingViewAlpha = parseLoadingViewAlpha(loadingViewAlpha);
            webViewInfo.setLoadingViewAlpha(loadingViewAlpha);
        }

        // notloading 是否显示loadingview
        String notloading = parse.getNotLoadingHasRes();
        // Unlike the other fields, this one is always written: any value other than exactly
        // lowercase "true", including a missing one, resets it to false.
        if (!TextUtils.isEmpty(notloading) && "true".equals(notloading)) {
            webViewInfo.setNotLoadingHasRes(true);
        } else {
            webViewInfo.setNotLoadingHasRes(false);
        }
    }

    /**
     * 根据json数据解析
     * 
     * @param webViewInfo
     *            hywebview基础信息
     * @param jsonStr
     *            json字符串
     */
    public static void parseWebViewAttributeJson(HyWebViewInfo webViewInfo, String jsonStr) {
        // Empty input leaves webViewInfo unchanged; otherwise each key is checked, and only keys
        // present with a non-empty value overwrite a field.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        JSONObject json = JSONObject.parseObject(jsonStr);
        // 名字
        if (json.containsKey("name")) {
            String name = json.getString("name");
            if (!TextUtils.isEmpty(name)) {
                webViewInfo.setName(name);
            }
        }

        // 地址
        if (json.containsKey("url")) {
            String url = json.getString("url");
            if (!TextUtils.isEmpty(url)) {
                webViewInfo.setUrl(url);
            }

            // 根据url解析模块名
            String hybrid=URLHelper.getHybridId(url);
            if (!TextUtils.isEmpty(hybrid)) {
                webViewInfo.setHybridId(hybrid);
            }
        }

        // jsondata数据
        if (json.containsKey("data")) {
            String data = json.getString("data");
            if (!TextUtils.isEmpty(data)) {
                webViewInfo.setInitData(data);
            }
        }

        // mixedmode
        if (json.containsKey("mixedmode")) {
            String mixedmode = json.getString("mixedmode");
            if (!TextUtils.isEmpty(mixedmode)) {
                webViewInfo.setMixedMode(mixedmode);
            }
        }

        // 导航栏类型
        if (json.containsKey("type")) {
            String type = json.getString("type");
            if (!TextUtils.isEmpty(type)) {
                webViewInfo.setNavibarType(type);
            }
        }

        // 自定应loadview
        if (json.containsKey("loadview")) {
            String loadview = json.getString("loadview");
            if (!TextUtils.isEmpty(loadview)) {
                webViewInfo.setLoadViewModule(loadview);
            }
        }

        // 自定应动画
        if (json.containsKey("animate")) {
            String animate = json.getString("animate");
            if (!TextUtils.isEmpty(animate)) {
                webViewInfo.setAnimate(animate);
            }
        }

        // 是否开启get或post
        if (json.containsKey("method")) {
            String method = json.getString("method");
            if (!TextUtils.isEmpty(method)) {
                webViewInfo.setMethod(method);
            }
        }

        // 是否post数据
        if (json.containsKey("query")) {
            String query = json.getString("query");
            if (!TextUtils.isEmpty(query)) {
                webViewInfo.setPostData(query);
            }
        }

        // 是否显示navibar
        if (json.containsKey("navigation")) {
            String navigation = json.getString("navigation");
            if (!TextUtils.isEmpty(navigation)) {
                webViewInfo.setNavigation(navigation);
            }
        }

        // orientation
        if (json.containsKey("orientation")) {
            String orientation = json.getString("orientation");
            if (!TextUtils.isEmpty(orientation)) {
                webViewInfo.setOrientation(orientation);
            }
        }

        // rmenu
        if (json.containsKey("rmenu")) {
            String rmenu = json.getString("rmenu");
            if (!TextUtils.isEmpty(rmenu)) {
                webViewInfo.setRmenu(rmenu);
            }
        }
        
        // loadingViewAlpha
        if (json.containsKey("loadingViewAlpha")) {
            String loadingViewAlpha = json.getString("loadingViewAlpha");
            if (!TextUtils.isEmpty(loadingViewAlpha)) {
                loadingViewAlpha = parseLoadingViewAlpha(loadingViewAlpha);
                webViewInfo.setLoadingViewAlpha(loadingViewAlpha);
            }
        }

        // 是否显示loadingview
        if (json.containsKey("notLoadingHasRes")) {
            String notloading = json.getString("notLoadingHasRes");
            // The flag is written only when the key is present; then anything but the exact string
            // "true" sets it to false.
            if (!TextUtils.isEmpty(notloading) && "true".equals(notloading)) {
                webViewInfo.setNotLoadingHasRes(true);
            } else {
                webViewInfo.setNotLoadingHasRes(false);
            }
        }
        
        // Loading can only be switched off here: showLoading equal to the string "false" disables
        // it, while any other value or a missing options object leaves the current setting.
        JSONObject options = json.getJSONObject("options");
        if(options != null){
            String showLoading = options.getString("showLoading");
            if("false".equals(showLoading)){
                webViewInfo.setShowLoading(false);
            }
        }
    }
    
    /**
     * Normalises an alpha to a string between 0 and 1, or returns null when it cannot be read.
     * Numeric input is cut to its first three characters, parsed, and clamped: "0.75" becomes
     * "0.7", and "25" parses to 25 and so gives "1". A lone "." passes the pattern check but fails
     * parsing and yields null. Otherwise the keywords transparent, translucent and opaque, in any
     * letter case, map to "0", "0.50" and "1", and anything else is null.
     */
    private static String parseLoadingViewAlpha(String loadingViewAlpha){
        if (isInteger(loadingViewAlpha) || isDouble(loadingViewAlpha)) {
            // Truncation happens before parsing, so digits are dropped rather than rounded:
            // "0.999" becomes "0.9".
            if (loadingViewAlpha.length() > PRECISION) {
                loadingViewAlpha = loadingViewAlpha.substring(0, PRECISION);
            }
            float alpha;
            try {
                alpha = Float.parseFloat(loadingViewAlpha);
            } catch (NumberFormatException e) {
                return null;
            }
            if (alpha > 1) {
                return OPAQUE;
            } else if (alpha < 0) {
                return TRANSPARENT;
            } else {
                return loadingViewAlpha;
            }
        } else{
            if("transparent".equals(loadingViewAlpha.toLowerCase())){
                return TRANSPARENT;
            } else if("translucent".equals(loadingViewAlpha.toLowerCase())){
                return TRANSLUCENT;
            } else if("opaque".equals(loadingViewAlpha.toLowerCase())){
                return OPAQUE;
            }
            return null;
        }
    }
    
    /**
     * Accepts an optional sign followed by zero or more digits, so a lone "+" or "-" also matches;
     * the pattern is compiled on every call.
     */
    private static boolean isInteger(String value) {
        if (value == null || "".equals(value)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(value).matches();
    }

    /**
     * Same shape as isInteger, but dots may appear anywhere and in any number, so "." and "1..5"
     * match. Such input then fails parsing in parseLoadingViewAlpha after truncation and yields
     * null.
     */
    private static boolean isDouble(String value) {
        if (value == null || "".equals(value)) {
            return false;
        }
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(value).matches();
    }

    /**
     * 解析 设置了notloading 后 是否显示loadingview
     */
    public static void parseNotLoadingHasRes(HyWebViewInfo webViewInfo) {
        // Reads the url and flag already stored on webViewInfo, so it belongs after a parse call.
        // It only ever disables loading, and does so only when notLoadingHasRes is set, a hybrid
        // id is found for the url, and HybridManager reports that id's resources usable for that
        // url.
        String hybridId = URLHelper.getHybridIDByUrl(webViewInfo.getUrl());

        if (webViewInfo.getNotLoadingHasRes() && !TextUtils.isEmpty(hybridId)) {
            if ((HybridManager.getInstance().isResCanUse(hybridId, webViewInfo.getUrl()))) {
                webViewInfo.setShowLoading(false);
            }
        }
    }
}
