/*
 * Declares the controls a page container has over its loading overlay. They switch it between the
 * loading, failed and hidden states, feed progress, and set the background color and the flags
 * that suppress the loading view.
 */
package com.lantalio.hy.controller;

/**
 * Shows a page's loading and failed views.
 */
public interface ILoadingViewController {

    void setLoadingState();

    void setFailedState();

    void hideLoding();

    void setProgress(int progress);

    void setLoadingBackground(String color);

    String getLoadingBackground();

    void neverShowLoading(boolean neverShowLoading);

    void setNotShowLoadButShowFail(boolean notShowLoadButShowFail);

    void currentLoadNotShowLoading();

    void canShowLoadingAgain();

    void setCustomerLoading(boolean showLoading);
}
