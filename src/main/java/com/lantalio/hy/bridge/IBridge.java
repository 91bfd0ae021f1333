package com.lantalio.hy.bridge;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.Project;
import com.lantalio.hy.context.IHyWebView;

/**
 * Carries page calls to the plugins, and native events to the pages.
 */
public interface IBridge {

    /**
     * A message a page sent (see JsBridgeUtil).
     */
    void receive(IHyWebView hyWebView, String message);

    /**
     * Sends event to every web view of project that listens to it.
     */
    void sendAll(Project project, String event, JSONObject data);

    /**
     * Sends event to hyWebView if it listens to it.
     */
    void sendTo(IHyWebView hyWebView, String event, JSONObject data);

    void destory();
}
