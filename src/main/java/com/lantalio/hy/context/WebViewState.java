/*
 * Each callback is passed the IHyWebView the event came from, so a single listener can serve
 * several web views. AbstractWebViewState supplies empty defaults.
 */
package com.lantalio.hy.context;

/**
 * Load events of a web view.
 */
public interface WebViewState {

    void onProgressChanged(IHyWebView hyWebView, int progress);

    void onJsPrompt(IHyWebView hyWebView, String url);

    void onReceivedTitle(IHyWebView hyWebView, String title);

    void onPageStarted(IHyWebView hyWebView, String url);

    void onPageStopped(IHyWebView hyWebView, String url);

    void onReceivedError(IHyWebView hyWebView, int errorCode, String description, String failingUrl);
}
