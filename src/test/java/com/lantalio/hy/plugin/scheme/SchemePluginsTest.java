/*
 * Drives the scheme plugins through the bridge of a page that has no navigation bar, and checks
 * the Intents they start under Robolectric. sendScheme and its qunar.sendScheme alias start an
 * activity straight away and answer at once. schemeForResult starts one for a result, and the
 * JavaScript callback id is answered only when a result comes back to the opening page. That
 * result may arrive directly, with no data at all, or through a second hybrid page going back.
 */
package com.lantalio.hy.plugin.scheme;

import static com.lantalio.hy.HyTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.browser.HyWebBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SchemePluginsTest {

    private static final String SCHEME = "beeinsuraphone://hy?url=https%3A%2F%2Fb.partner.example%2Forder";

    private HyWebBaseActivity page;

    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh page, so any started Intents left over from one test never reach
        // the next.
        page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-none"));
        webView = HyTestSupport.webView(page);
    }

    @Test
    public void schemesGoThroughTheDispatcher() throws Exception {
        // The entries of the data object become string extras on the started Intent, so the number
        // 42 is read back as "42".
        assertTrue(call(webView, "sendScheme", "{\"scheme\":\"" + SCHEME + "\",\"data\":{\"orderId\":42}}", "s1").getBooleanValue("ret"));
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals("https://b.partner.example/order", sent.getData().getQueryParameter("url"));
        assertEquals("42", sent.getStringExtra("orderId"));

        assertTrue(call(webView, "qunar.sendScheme", "{\"scheme\":\"" + SCHEME + "\"}", "q1").getBooleanValue("ret"));
        // Host "hy" shows that the alias hands the scheme on unchanged.
        assertEquals("hy", shadowOf(page).getNextStartedActivity().getData().getHost());

        // Both handler names refuse a call without a scheme with the same errcode.
        assertEquals(10004, call(webView, "sendScheme", "{}", "s2").getIntValue("errcode"));
        assertEquals(10004, call(webView, "qunar.sendScheme", "{}", "q2").getIntValue("errcode"));
    }

    @Test
    public void schemeForResultAnswersWithTheResultExtras() throws Exception {
        // The raw bridge message is sent without waiting for an answer, because the answer for r1
        // exists only after a result is delivered.
        HyTestSupport.js2android(webView, "{\"handlerName\":\"schemeForResult\",\"data\":{\"scheme\":\"" + SCHEME + "\"},\"id\":\"r1\"}");
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        // receiveResult matches the result to the opened Intent's request code, and each extra
        // turns into a field of the answer's data, here paid.
        shadowOf(page).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("paid", true));
        JSONObject answer = HyTestSupport.answer(webView, "r1");
        assertTrue(answer.getJSONObject("data").getBooleanValue("paid"));

        // a page that closes with RESULT_OK and no data
        HyTestSupport.js2android(webView, "{\"handlerName\":\"schemeForResult\",\"data\":{\"scheme\":\"" + SCHEME + "\"},\"id\":\"r2\"}");
        // A RESULT_OK with null data is still answered with ret true, so the callback is not left
        // waiting.
        page.onActivityResult(shadowOf(page).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
        assertTrue(HyTestSupport.answer(webView, "r2").getBooleanValue("ret"));
    }

    @Test
    public void schemeForResultAnswersWithTheDataTheOpenedAppPageGoesBackWith() throws Exception {
        HyTestSupport.js2android(webView, "{\"handlerName\":\"schemeForResult\",\"data\":{\"scheme\":\"" + SCHEME + "\"},\"id\":\"r3\"}");
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        // The started Intent's data string is opened as a second hybrid page, the order page.
        HyWebBaseActivity order = HyTestSupport.open(opened.intent.getDataString());
        HyTestSupport.js2android(HyTestSupport.webView(order), "{\"handlerName\":\"webview.back\",\"data\":{\"paid\":true},\"id\":\"b1\"}");
        assertTrue(order.isFinishing());
        // The result set by the order page goes to HyTestSupport.main first, and what main then
        // sets is handed on to page, so the data must survive both hops.
        shadowOf(HyTestSupport.main).receiveResult(order.getIntent(), shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        shadowOf(page).receiveResult(opened.intent, shadowOf(HyTestSupport.main).getResultCode(), shadowOf(HyTestSupport.main).getResultIntent());
        // The back data arrives as one JSON string under data.data, not as separate fields.
        assertEquals("{\"paid\":true}", HyTestSupport.answer(webView, "r3").getJSONObject("data").getString("data"));
    }
}
