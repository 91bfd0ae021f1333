package com.lantalio.hy.context;

/**
 * Creation and destruction of the container's web views.
 */
public interface IWebViewLifecycle {

    void onCreate();

    void onStart(IHyWebView hyWebView);

    void onDestroy(IHyWebView hyWebView);
}
