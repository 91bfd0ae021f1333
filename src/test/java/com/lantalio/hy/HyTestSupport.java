package com.lantalio.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.browser.HyMainActivity;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.hywebview.HyWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.URLEncoder;

/**
 * Opens pages in the container that the app's start (VPApp) set up, as the app does, and talks to
 * them as their JavaScript would.
 */
public class HyTestSupport {

    public static final String PAGE = "https://b.partner.example/index?from=partner&hybridid=nb_imall";

    /**
     * The scheme the app sends to open url.
     */
    public static String scheme(String url, String type) throws Exception {
        return "beeinsuraphone://hy/url?url=" + URLEncoder.encode(url, "utf-8") + "&type=" + type + "&name=nb_imall_index";
    }

    /**
     * Sends a hy scheme to HyMainActivity as the app does, and starts the page it opens.
     */
    public static HyWebBaseActivity open(String scheme) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(HyMainActivity.class.getName(), target.activityInfo.name);
        main = Robolectric.buildActivity(HyMainActivity.class, view).setup().get();
        Intent page = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(HyWebBaseActivity.class, page).setup().get();
    }

    /**
     * The HyMainActivity of the last page opened.
     */
    public static HyMainActivity main;

    public static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView(), WebView.class);
    }

    public static IHyWebView hyWebView(Activity activity) {
        return find(activity.getWindow().getDecorView(), HyWebView.class).getIHyWebView();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends message as the page's bridge script does, and lets the main thread handle it.
     */
    public static void js2android(WebView webView, String message) throws Exception {
        Object api = shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method method = api.getClass().getMethod("_js2android", String.class);
        method.setAccessible(true);
        method.invoke(api, message);
        idle();
    }

    /**
     * Calls handlerName as the page's JavaScript does and returns the answer to the call id.
     */
    public static JSONObject call(WebView webView, String handlerName, String data, String id) throws Exception {
        js2android(webView, "{\"handlerName\":\"" + handlerName + "\",\"data\":" + data + ",\"id\":\"" + id + "\"}");
        return answer(webView, id);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last JavaScript handed to the page.
     */
    public static String lastJs(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * The answer to the page's call id, once a plugin's background work has sent it (10 s at most).
     */
    public static JSONObject answer(WebView webView, String id) throws InterruptedException {
        for (int i = 0; i < 500 && !lastJs(webView).contains("\"id\":\"" + id + "\""); i++) {
            Thread.sleep(20);
            idle();
        }
        JSONObject answer = answer(webView);
        assertEquals(id, answer.getString("id"));
        return answer;
    }

    /**
     * The JSON the page's bridge got last, in WebViewJavascriptBridge._handleMessageFromNative(…).
     */
    public static JSONObject answer(WebView webView) {
        String js = lastJs(webView);
        String prefix = "WebViewJavascriptBridge._handleMessageFromNative(";
        assertTrue(js, js.startsWith("javascript:") && js.contains(prefix));
        return JSON.parseObject(js.substring(js.indexOf(prefix) + prefix.length(), js.length() - 1));
    }
}
