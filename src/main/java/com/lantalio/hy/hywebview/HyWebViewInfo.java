/*
 * Holds the attributes a page was opened with: fourteen strings, two flags and a map of extra
 * string values. Setters fill it, getters read some fields back, and copyTo duplicates one
 * instance into another. Several fields have a setter but no getter, so inside this class only
 * copyTo reads them.
 */
package com.lantalio.hy.hywebview;

import java.util.HashMap;
import java.util.Map;

/**
 * The attributes a page was opened with (see WebViewAttributeParseUtil).
 */
public class HyWebViewInfo {

    private String name;
    private String url;
    private String initData;
    private String hybridId;
    private String navibarType;
    private String animate;
    private String navigation;
    private String loadViewModule;
    private String method;
    private String postData;
    private String mixedMode;
    private String orientation;
    private String rmenu;
    private String loadingViewAlpha;
    /**
     * Defaults to false, while showLoading below defaults to true, so a new instance shows the
     * loading view until setShowLoading(false) is called.
     */
    private boolean notLoadingHasRes;
    private boolean showLoading = true;
    /**
     * Extra values keyed by string. getUserData returns null for a key never set, and setting a
     * key again replaces its value.
     */
    private Map<String, String> userData = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setInitData(String initData) {
        this.initData = initData;
    }

    public String getHybridId() {
        return hybridId;
    }

    public void setHybridId(String hybridId) {
        this.hybridId = hybridId;
    }

    public void setNavibarType(String navibarType) {
        this.navibarType = navibarType;
    }

    public String getAnimate() {
        return animate;
    }

    public void setAnimate(String animate) {
        this.animate = animate;
    }

    public String getNavigation() {
        return navigation;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    public void setLoadViewModule(String loadViewModule) {
        this.loadViewModule = loadViewModule;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getMixedMode() {
        return mixedMode;
    }

    public void setMixedMode(String mixedMode) {
        this.mixedMode = mixedMode;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getRmenu() {
        return rmenu;
    }

    public void setRmenu(String rmenu) {
        this.rmenu = rmenu;
    }

    public void setLoadingViewAlpha(String loadingViewAlpha) {
        this.loadingViewAlpha = loadingViewAlpha;
    }

    public boolean getNotLoadingHasRes() {
        return notLoadingHasRes;
    }

    public void setNotLoadingHasRes(boolean notLoadingHasRes) {
        this.notLoadingHasRes = notLoadingHasRes;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setUserData(String key, String value) {
        userData.put(key, value);
    }

    public String getUserData(String key) {
        return userData.get(key);
    }

    /**
     * Overwrites every field of the target, including those without getters. The strings are
     * shared by reference, but userData gets a new HashMap. A later setUserData on either object
     * therefore does not affect the other. Calling it with this as the target also works, because
     * the new map is built from the old one before being assigned.
     */
    public void copyTo(HyWebViewInfo info) {
        info.name = name;
        info.url = url;
        info.initData = initData;
        info.hybridId = hybridId;
        info.navibarType = navibarType;
        info.animate = animate;
        info.navigation = navigation;
        info.loadViewModule = loadViewModule;
        info.method = method;
        info.postData = postData;
        info.mixedMode = mixedMode;
        info.orientation = orientation;
        info.rmenu = rmenu;
        info.loadingViewAlpha = loadingViewAlpha;
        info.notLoadingHasRes = notLoadingHasRes;
        info.showLoading = showLoading;
        info.userData = new HashMap<>(userData);
    }
}
