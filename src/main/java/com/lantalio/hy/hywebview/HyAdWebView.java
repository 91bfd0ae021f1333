package com.lantalio.hy.hywebview;

import android.content.Context;

import com.lantalio.hy.browser.view.HyView;
import com.lantalio.hy.context.AbstractWebViewState;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.controller.AdLoadingViewController;

/**
 * A HyView for the ad browser, with the app's ad loading view: a progress bar while a page loads,
 * the failed view with its retry button when loading fails.
 */
public class HyAdWebView extends HyView {

    public HyAdWebView(Context context) {
        super(context);
        final AdLoadingViewController controller = new AdLoadingViewController(this, getIHyWebView());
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
            }

            @Override
            public void onReceivedError(IHyWebView hyWebView, int errorCode, String description, String failingUrl) {
                failed = true;
                controller.setFailedState();
            }
        });
    }
}
