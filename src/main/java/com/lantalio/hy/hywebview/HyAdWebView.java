package com.lantalio.hy.hywebview;

import android.content.Context;

import com.lantalio.hy.browser.view.HyView;
import com.lantalio.hy.controller.AdLoadingViewController;

/**
 * A HyView for the ad browser, with the app's ad loading view: a progress bar while a page loads,
 * the failed view with its retry button when loading fails.
 */
public class HyAdWebView extends HyView {

    public HyAdWebView(Context context) {
        super(context);
        addLoadingViewController(new AdLoadingViewController(this, getIHyWebView()));
    }
}
