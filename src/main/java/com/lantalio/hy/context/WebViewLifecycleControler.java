/*
 * Forwards each lifecycle event to every registered listener, in registration order. The
 * process-wide instance is the one HyWebView notifies: onCreate before the web view exists,
 * onStart once it is set up, and onDestroy before it is torn down.
 */
package com.lantalio.hy.context;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each web view's lifecycle (fired by HyWebView) to the registered listeners.
 */
public class WebViewLifecycleControler implements IWebViewLifecycle {

    private static final WebViewLifecycleControler INSTANCE = new WebViewLifecycleControler();

    /**
     * This is a copy-on-write list, so each dispatch loop walks a snapshot. A listener may
     * register or unregister during a callback without a ConcurrentModificationException, and the
     * change applies from the next event on.
     */
    private final CopyOnWriteArrayList<IWebViewLifecycle> lifecycles = new CopyOnWriteArrayList<>();

    public static WebViewLifecycleControler getInstance() {
        return INSTANCE;
    }

    public void register(IWebViewLifecycle lifecycle) {
        // Adding a listener that is already present, judged by equals, does nothing, so it never
        // receives an event twice.
        lifecycles.addIfAbsent(lifecycle);
    }

    public void unRegister(IWebViewLifecycle lifecycle) {
        lifecycles.remove(lifecycle);
    }

    @Override
    public void onCreate() {
        for (IWebViewLifecycle lifecycle : lifecycles) {
            lifecycle.onCreate();
        }
    }

    @Override
    public void onStart(IHyWebView hyWebView) {
        for (IWebViewLifecycle lifecycle : lifecycles) {
            lifecycle.onStart(hyWebView);
        }
    }

    @Override
    public void onDestroy(IHyWebView hyWebView) {
        // An exception thrown by one listener propagates and skips the listeners after it.
        for (IWebViewLifecycle lifecycle : lifecycles) {
            lifecycle.onDestroy(hyWebView);
        }
    }
}
