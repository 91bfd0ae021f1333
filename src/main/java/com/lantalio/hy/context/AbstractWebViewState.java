/*
 * Implements every WebViewState callback as a no-op, so a listener overrides only the load events
 * it cares about. The class is abstract even though it has no abstract methods, so it can only be
 * used through a subclass.
 */
package com.lantalio.hy.context;

public abstract class AbstractWebViewState implements WebViewState {

    @Override
    public void onProgressChanged(IHyWebView hyWebView, int progress) {
    }

    @Override
    public void onJsPrompt(IHyWebView hyWebView, String url) {
    }

    @Override
    public void onReceivedTitle(IHyWebView hyWebView, String title) {
    }

    @Override
    public void onPageStarted(IHyWebView hyWebView, String url) {
    }

    @Override
    public void onPageStopped(IHyWebView hyWebView, String url) {
    }

    @Override
    public void onReceivedError(IHyWebView hyWebView, int errorCode, String description, String failingUrl) {
    }
}
