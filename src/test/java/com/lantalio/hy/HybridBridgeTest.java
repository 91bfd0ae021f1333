/*
 * Checks the native side of a page's JavaScript bridge. A message sent through the injected
 * interface or through a JS prompt reaches the plugin named by handlerName. The answer comes back
 * as JavaScript carrying the same call id. setUp opens a fresh navibar-none page before each test,
 * so state such as event listeners starts clean every time.
 */
package com.lantalio.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.context.IHyWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {

    private HyWebBaseActivity page;

    private WebView webView;

    @Before
    public void setUp() throws Exception {
        page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-none"));
        webView = HyTestSupport.webView(page);
    }

    @Test
    public void pageCallReachesPluginAndGetsItsAnswer() throws Exception {
        // The answer's data must carry the device's real model, which shows the plugin filled it.
        JSONObject answer = HyTestSupport.call(webView, "native.getDeviceInfo", "{}", "cb_1");
        assertTrue(answer.getBooleanValue("ret"));
        assertEquals(Build.MODEL, answer.getJSONObject("data").getString("model"));
    }

    @Test
    public void unknownHandlerAnswersError() throws Exception {
        // An unregistered handler still answers its call id, with ret false and errcode -1,
        // instead of leaving the page waiting.
        JSONObject answer = HyTestSupport.call(webView, "no.such", "{}", "cb_2");
        assertFalse(answer.getBooleanValue("ret"));
        assertEquals(-1, answer.getIntValue("errcode"));
    }

    @Test
    public void promptChannelReachesPlugin() {
        // The receiver does nothing because the prompt result itself is never inspected.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult result) {
            }
        });
        // A true return from onJsPrompt means the client consumed the prompt, so the WebView would
        // show no dialog for it.
        boolean handled = shadowOf(webView).getWebChromeClient().onJsPrompt(webView, HyTestSupport.PAGE,
                "{\"handlerName\":\"native.getDeviceInfo\",\"data\":{},\"id\":\"cb_3\"}", "__bridge__", result);
        // The plugin's answer is posted to the main thread, so the looper is idled before the last
        // JavaScript is read.
        HyTestSupport.idle();
        assertTrue(handled);
        assertEquals("cb_3", HyTestSupport.answer(webView).getString("id"));
    }

    @Test
    public void nativeEventsReachOnlyListeningPages() {
        IHyWebView listening = HyTestSupport.hyWebView(page);
        Project project = listening.getProject();
        JSONObject data = new JSONObject();
        data.put("status", "100%");

        // Before this page registers for the event, sendAll leaves no trace of the event name in
        // its last JavaScript.
        project.getBridge().sendAll(project, "insur.onNotification", data);
        assertFalse(HyTestSupport.lastJs(webView).contains("insur.onNotification"));

        // After registering, the same send is delivered, and the parsed message carries both the
        // event name and the data.
        listening.addEventListener("insur.onNotification");
        project.getBridge().sendAll(project, "insur.onNotification", data);
        JSONObject event = HyTestSupport.answer(webView);
        assertEquals("insur.onNotification", event.getString("event"));
        assertEquals("100%", event.getJSONObject("data").getString("status"));
    }
}
