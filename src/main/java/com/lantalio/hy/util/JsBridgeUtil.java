package com.lantalio.hy.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.context.IHyWebView;

/**
 * The page side of the bridge, injected into every page by HyAndroidWebView. A page calls
 * WebViewJavascriptBridge.invoke(handlerName, data, success, error) and listens to native events
 * with WebViewJavascriptBridge.on(event, listener). A call reaches native as the JSON
 * {"handlerName", "data", "id"} through WebViewJavascriptBridgeNative._js2android, or through
 * prompt(message, '__bridge__') where that interface is missing. Native answers through
 * WebViewJavascriptBridge._handleMessageFromNative with {"id", "ret", "data"} (plus "errcode" and
 * "errmsg" when ret is false) for a call, or {"event", "data"} for an event.
 */
public class JsBridgeUtil {

    private static final String SCRIPT = "if(!window.WebViewJavascriptBridge){(function(){"
            + "var seq=0,calls={},listeners={};"
            + "function send(msg){var s=JSON.stringify(msg);"
            + "if(window.WebViewJavascriptBridgeNative){WebViewJavascriptBridgeNative._js2android(s);}"
            + "else{prompt(s,'__bridge__');}}"
            + "window.WebViewJavascriptBridge={"
            + "invoke:function(handlerName,data,success,error){var id='cb_'+(++seq)+'_'+new Date().getTime();"
            + "calls[id]={success:success,error:error};send({handlerName:handlerName,data:data||{},id:id});},"
            + "on:function(event,listener){(listeners[event]=listeners[event]||[]).push(listener);},"
            + "_handleMessageFromNative:function(msg){"
            + "if(msg.event){var ls=listeners[msg.event]||[];for(var i=0;i<ls.length;i++){ls[i](msg.data);}return;}"
            + "var call=calls[msg.id];if(!call){return;}"
            + "if(msg.ret){call.success&&call.success(msg.data);}"
            + "else{call.error&&call.error({code:msg.errcode,msg:msg.errmsg,data:msg.data});}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
            + "document.dispatchEvent(e);"
            + "})();}";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public String getString() {
        return SCRIPT;
    }

    /**
     * Hands message to the page's bridge on the main thread. A javascript: url is percent-decoded,
     * so '%' (which JSON holds only inside strings) goes as its JSON escape \\u0025.
     */
    public static void sendToPage(final IHyWebView hyWebView, JSONObject message) {
        final String js = "javascript:window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("
                + message.toJSONString().replace("%", "\\u0025") + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hyWebView.loadUrl(js);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    hyWebView.loadUrl(js);
                }
            });
        }
    }
}
