/*
 * Answers one page call. success and error both build a message holding the call's id, a ret flag
 * and data, and hand it to JsBridgeUtil.sendToPage for the web view the call came from. error also
 * adds errcode and errmsg.
 */
package com.lantalio.hy.plugin;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.util.JsBridgeUtil;

/**
 * The answer to one page call; see JsBridgeUtil for what the page receives.
 */
public class JSResponse {

    private final ContextParam contextParam;

    public JSResponse(ContextParam contextParam) {
        this.contextParam = contextParam;
    }

    public ContextParam getContextParam() {
        return contextParam;
    }

    public void success(JSONObject data) {
        JsBridgeUtil.sendToPage(contextParam.hyView, message(true, data));
    }

    /**
     * ret is false here, and callers in these plugins pass null as data. The code and text are
     * added to the message that message() builds.
     */
    public void error(int code, String msg, JSONObject data) {
        JSONObject message = message(false, data);
        message.put("errcode", code);
        message.put("errmsg", msg);
        JsBridgeUtil.sendToPage(contextParam.hyView, message);
    }

    /**
     * The call's id is echoed back so the page can match this answer to its request.
     */
    private JSONObject message(boolean ret, JSONObject data) {
        JSONObject message = new JSONObject();
        message.put("id", contextParam.id);
        message.put("ret", ret);
        message.put("data", data);
        return message;
    }
}
