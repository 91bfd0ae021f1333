/*
 * Declares the web view operations that callers use without touching a platform view: loading and
 * history, settings, lifecycle, the project link, and registries for load listeners, page-status
 * receivers, filters and event names. The only shown user is HyWebView. It creates the view, turns
 * JavaScript on, sets the user agent, joins the web view to a project and destroys it.
 */
package com.lantalio.hy.context;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lantalio.hy.Project;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.hywebview.HyWebViewInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A web view of the container, as plugins, filters and page containers see it.
 */
public interface IHyWebView {

    /**
     * HyWebView adds the returned view to its own layout before it applies any setting, so it
     * calls this first.
     */
    View createView(Context context);

    Context getContext();

    void setDebugable(boolean enable);

    void setLayerType(int layerType, Paint paint);

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    String getTitle();

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    boolean canGoBack();

    void goBack();

    boolean canGoForward();

    void goForward();

    void addJavascriptInterface(Object object, String name, IHyWebView hyWebView);

    void setJavaScriptEnabled(boolean enable);

    void setCacheMode(int cacheMode);

    void setLoadWithOverviewMode(boolean mode);

    int getContentHeight();

    float getScale();

    void setBuiltInZoomControls(boolean mode);

    void clearHistory();

    void postUrl(String url, byte[] postData);

    void restoreState(Bundle outState);

    void saveState(Bundle inState);

    void reload();

    void onResume();

    void onPause();

    void clearViewStatus();

    /**
     * HyWebView.loadUrl calls this only while getProject() returns null, and then registers the
     * web view with that project. So a web view keeps the project of the first url it loads.
     */
    void setProject(Project project);

    Project getProject();

    ViewGroup.LayoutParams getLayoutParams();

    void setVisibility(int visibility);

    int getVisibility();

    void addWebViewState(WebViewState ws);

    void removeWebViewState(WebViewState ws);

    String getUserAgent();

    void setUserAgent(String userAgent);

    void appendUserAgent(String userAgent);

    String getUrl();

    String getOriginalUrl();

    void setBackgoundColor(int color);

    /**
     * HyWebView.onDestory reads getProject() before this call and removes the web view from that
     * project after it.
     */
    void onDestory();

    void setMixedContentMode(int mode);

    boolean onNewIntent(Intent intent);

    boolean addHyPageStatus(IHyPageStatus status);

    boolean removePageStatus(IHyPageStatus status);

    boolean constainsPageStatus(IHyPageStatus status);

    Set<IHyPageStatus> getHyPageStatusSet();

    void clearPageStatus();

    void setPluginHandler(PluginHandler pluginHandler);

    PluginHandler getPluginHandler();

    void addFilter(IFilter filter);

    void removeFilter(IFilter filter);

    List<IFilter> getFilters();

    HyWebViewInfo getHyWebViewInfo();

    void addEventListener(String event);

    void removeEventListener(String event);
}
