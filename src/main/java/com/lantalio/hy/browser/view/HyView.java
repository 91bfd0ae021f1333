package com.lantalio.hy.browser.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.hywebview.HyWebView;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.JSResponse;

/**
 * The content of a page: a HyWebView, with room for overlays above it.
 */
public class HyView extends FrameLayout {

    protected final HyWebView hyWebView;

    public HyView(Context context) {
        super(context);
        hyWebView = new HyWebView(context);
        addView(hyWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public HyWebView getHyWebView() {
        return hyWebView;
    }

    public IHyWebView getIHyWebView() {
        return hyWebView.getIHyWebView();
    }

    public void loadUrl(String url) {
        hyWebView.loadUrl(url);
    }

    public void reload() {
        hyWebView.reload();
    }

    public void onDestory() {
        hyWebView.onDestory();
    }

    /**
     * Answers the page's call id with success, once a native step it waited for is done.
     */
    public void responseSuccess(String id, JSONObject data) {
        ContextParam param = new ContextParam();
        param.hyView = getIHyWebView();
        param.id = id;
        new JSResponse(param).success(data);
    }
}
