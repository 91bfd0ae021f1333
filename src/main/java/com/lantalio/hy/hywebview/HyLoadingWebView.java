package com.lantalio.hy.hywebview;

import android.content.Context;
import android.view.View;

import com.lantalio.hy.browser.view.HyView;
import com.lantalio.hy.controller.ILoadingViewController;
import com.lantalio.hy.controller.LoadingViewController;

/**
 * A HyView with the app's loading view (LoadingViewManager) over it: shown while a page loads,
 * replaced by the failed view with its retry button when loading fails.
 */
public class HyLoadingWebView extends HyView {

    private final ILoadingViewController loadingViewController;

    public HyLoadingWebView(Context context) {
        super(context);
        loadingViewController = new LoadingViewController(this, this);
        addLoadingViewController(loadingViewController);
    }

    public ILoadingViewController getLoadingViewController() {
        return loadingViewController;
    }

    /**
     * While the loading or failed view shows, the half-loaded or failed page under it is hidden.
     */
    public void notifyLoadingStatusShow() {
        hyWebView.setVisibility(View.INVISIBLE);
    }

    public void notifyLoadingStatusHide() {
        hyWebView.setVisibility(View.VISIBLE);
    }
}
