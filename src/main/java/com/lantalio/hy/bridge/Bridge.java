/*
 * Routes JSON calls from pages to plugins and pushes native events back to pages. receive only
 * posts the raw message to a main-looper Handler; dispatch then parses it into a ContextParam
 * (handlerName, data, id), wraps it in a JSResponse, looks up the plugin by handlerName and lets
 * it answer. When no plugin matches or the plugin throws, the page is answered with
 * ERROR_NO_HANDLER. sendAll and sendTo go the other way, sending {event, data} to each listening
 * web view. The Handler is the only state shared between calls, and destory clears what it still
 * holds.
 */
package com.lantalio.hy.bridge;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.debug.fragment.DebugInfoActivity;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginManager;
import com.lantalio.hy.util.EventHandler;
import com.lantalio.hy.util.JsBridgeUtil;
import com.lantalio.hy.util.LogUtil;

import java.util.ArrayList;

/**
 * The bridge of a project. Page calls arrive on the web view's bridge thread and are handled on
 * the main thread, where plugins may touch the UI.
 */
public class Bridge implements IBridge {

    private static final String TAG = "Bridge";

    /**
     * Error code of a call that no plugin answers, or whose plugin failed.
     */
    public static final int ERROR_NO_HANDLER = -1;

    private final PluginManager pluginManager;

    /**
     * Bound to the main looper, so every posted dispatch runs on the UI thread, in the order
     * receive was called, whatever thread receive runs on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Bridge(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    @Override
    public void receive(final IHyWebView hyWebView, final String message) {
        // Posting instead of dispatching inline keeps the bridge thread out of plugin code and
        // lets destory drop calls that have not run yet.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(hyWebView, message);
            }
        });
    }

    private void dispatch(IHyWebView hyWebView, String message) {
        // Outside release the raw message is recorded for the debug screen before parsing, so
        // messages that fail to parse show up there too.
        if (!ProjectManager.getInstance().isRelease()) {
            DebugInfoActivity.add(1, message);
        }
        JSONObject msg;
        // A message that does not parse is only logged; with no id read there is no callback to
        // answer, so the page gets no reply.
        try {
            msg = JSON.parseObject(message);
        } catch (Exception e) {
            LogUtil.e(TAG, "not a bridge message: " + message);
            return;
        }
        ContextParam param = new ContextParam();
        param.hyView = hyWebView;
        param.handlerName = msg.getString("handlerName");
        param.data = msg.getJSONObject("data");
        param.id = msg.getString("id");
        // The response carries the web view and the call id, so either path below answers the same
        // page call.
        JSResponse response = new JSResponse(param);
        HyPlugin plugin = pluginManager.getPlugin(param.handlerName);
        // An unknown handler name is answered with an error instead of being dropped, so the
        // page's callback still fires.
        if (plugin == null) {
            response.error(ERROR_NO_HANDLER, "no plugin for " + param.handlerName, null);
            return;
        }
        // Exceptions from the plugin are caught so they do not escape the main-thread task; the
        // page receives the exception message with ERROR_NO_HANDLER.
        try {
            plugin.receiveJsMsg(response, param.handlerName);
        } catch (Exception e) {
            LogUtil.e(TAG, param.handlerName + " failed", e);
            response.error(ERROR_NO_HANDLER, param.handlerName + " failed: " + e.getMessage(), null);
        }
    }

    @Override
    public void sendAll(Project project, String event, JSONObject data) {
        // Iterates over a copy, so web views added or removed while sending do not disturb the
        // loop.
        for (IHyWebView hyWebView : new ArrayList<>(project.getHyIWebViews())) {
            sendTo(hyWebView, event, data);
        }
    }

    @Override
    public void sendTo(IHyWebView hyWebView, String event, JSONObject data) {
        // Only views registered for the event get it; a view not listening to the event is skipped
        // and nothing is sent to it.
        if (EventHandler.isListening(hyWebView, event)) {
            JSONObject message = new JSONObject();
            message.put("event", event);
            message.put("data", data);
            JsBridgeUtil.sendToPage(hyWebView, message);
        }
    }

    /**
     * Drops the page calls not yet handled; the bridge stays usable for its project's later views.
     */
    @Override
    public void destory() {
        // A null token removes every Runnable this handler still holds; a dispatch already running
        // finishes normally.
        handler.removeCallbacksAndMessages(null);
    }
}
