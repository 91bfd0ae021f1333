/*
 * Keeps the two chosen views in fields of one process-wide instance. Both are null until their
 * setter runs, so readers must allow for null. A later set replaces the view for every reader that
 * comes after it.
 */
package com.lantalio.hy.controller;

import com.lantalio.hy.view.loading.IAdLoadingView;
import com.lantalio.hy.view.loading.ILoadingView;

/**
 * The loading views the app chose (HyInit): one for pages, one for the ad browser.
 */
public class LoadingViewManager {

    private static final LoadingViewManager INSTANCE = new LoadingViewManager();

    private ILoadingView loadingView;

    private IAdLoadingView adView;

    public static LoadingViewManager getInstance() {
        return INSTANCE;
    }

    public void setLoadingView(ILoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public ILoadingView getLoadingView() {
        return loadingView;
    }

    public void setAdView(IAdLoadingView adView) {
        this.adView = adView;
    }

    public IAdLoadingView getAdView() {
        return adView;
    }
}
