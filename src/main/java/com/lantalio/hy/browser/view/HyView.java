package com.lantalio.hy.browser.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.context.AbstractWebViewState;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.controller.ILoadingViewController;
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

    public IHyWebView getIHyWebView() {
        return hyWebView.getIHyWebView();
    }

    /**
     * Has controller show its loading view while a page loads, and its failed view, with the retry
     * button, when loading fails.
     */
    protected void addLoadingViewController(final ILoadingViewController controller) {
        getIHyWebView().addWebViewState(new AbstractWebViewState() {
            private boolean failed;

            @Override
            public void onProgressChanged(IHyWebView hyWebView, int progress) {
                controller.setProgress(progress);
            }

            @Override
            public void onPageStarted(IHyWebView hyWebView, String url) {
                failed = false;
                controller.setLoadingState();
            }

            @Override
            public void onPageStopped(IHyWebView hyWebView, String url) {
                if (!failed) {
                    controller.hideLoding();
                }
                controller.canShowLoadingAgain();
            }

            @Override
            public void onReceivedError(IHyWebView hyWebView, int errorCode, String description, String failingUrl) {
                failed = true;
                controller.setFailedState();
            }
        });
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
