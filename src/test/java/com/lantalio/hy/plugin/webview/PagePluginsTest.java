/*
 * Tests plugins a page uses on its own view, its container and its project. The page opens with
 * navibar-normal, so a title bar exists for the navigation checks. Moving between pages is checked
 * through the Intent started for a result, the page built from it, and which page is finishing.
 * Option menu calls go to a PluginHandler set on the IHyWebView, and changeJsBridge moves that web
 * view into another project.
 */
package com.lantalio.hy.plugin.webview;

import static com.lantalio.hy.HyTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.context.PluginHandler;
import com.nb.zyt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugins a page uses on its own page and container: navigation bar, moves between pages,
 * option menu, status bar and bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class PagePluginsTest {

    private HyWebBaseActivity page;

    private WebView webView;

    @Before
    public void setUp() throws Exception {
        page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-normal"));
        webView = HyTestSupport.webView(page);
    }

    @Test
    public void navigationBarIsHiddenAskedAndRetitled() throws Exception {
        // The title bar is reached by position, as the first child of the content view's first
        // child, so a change of layout order breaks this lookup.
        View titleBar = ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The answer echoes the new display state, and the title bar becomes GONE rather than
        // INVISIBLE.
        JSONObject answer = call(webView, "navigation.display", "{\"display\":false}", "n1");
        assertFalse(answer.getJSONObject("data").getBooleanValue("display"));
        assertEquals(View.GONE, titleBar.getVisibility());
        assertFalse(call(webView, "navigation.displayStatus", "{}", "n2").getJSONObject("data").getBooleanValue("display"));

        // The title text is nested under title.text, and it lands in the browser title TextView.
        assertTrue(call(webView, "navigation.refresh", "{\"title\":{\"text\":\"订单\"}}", "n3").getBooleanValue("ret"));
        assertEquals("订单", ((TextView) page.findViewById(R.id.browser_title_text)).getText().toString());
    }

    @Test
    public void pagesOpenStepBackAndReturn() throws Exception {
        String second = "https://b.partner.example/detail?hybridid=nb_imall";
        // A webview.open call without url answers errcode 10004.
        assertEquals(10004, call(webView, "webview.open", "{\"type\":\"navibar-none\"}", "o1").getIntValue("errcode"));
        assertTrue(call(webView, "webview.open", "{\"url\":\"" + second + "\",\"type\":\"navibar-none\"}", "o2").getBooleanValue("ret"));
        // The page is started for a result, and its params extra is a scheme whose url query holds
        // the address to open.
        Intent opened = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(HyWebBaseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(second, Uri.parse(opened.getStringExtra("params")).getQueryParameter("url"));

        // The second page is built from the same Intent, as the system would start it.
        HyWebBaseActivity secondPage = Robolectric.buildActivity(HyWebBaseActivity.class, opened).setup().get();
        // backTo with the first page's address finishes the second page, and the first page's
        // bridge receives the answer with id b1.
        HyTestSupport.js2android(HyTestSupport.webView(secondPage), "{\"handlerName\":\"webview.backTo\",\"data\":{\"url\":\"" + HyTestSupport.PAGE + "\"},\"id\":\"b1\"}");
        assertTrue(secondPage.isFinishing());
        assertEquals("b1", HyTestSupport.answer(webView).getString("id"));

        // webview.back on the first page finishes it.
        assertTrue(call(webView, "webview.back", "{}", "b2").getBooleanValue("ret"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void optionMenuStatusBarAndBridgeChange() throws Exception {
        final List<String> keys = new ArrayList<>();
        IHyWebView hyWebView = HyTestSupport.hyWebView(page);
        // Both option menu calls are handed to this handler by key, in call order, as the assert
        // on the joined list shows.
        hyWebView.setPluginHandler(new PluginHandler() {
            @Override
            public void receive(String key, Object data) {
                keys.add(key);
            }
        });
        call(webView, "hideOptionMenu", "{}", "m1");
        call(webView, "showOptionMenu", "{}", "m2");
        assertEquals("[hideOptionMenu, showOptionMenu]", keys.toString());

        assertTrue(call(webView, "statusBar.setColor", "{\"color\":\"#1BA9BA\"}", "c1").getBooleanValue("ret"));
        // The #RRGGBB color is parsed and set as the window's status bar color.
        assertEquals(Color.parseColor("#1BA9BA"), page.getWindow().getStatusBarColor());
        // A color that does not parse answers errcode 10004.
        assertEquals(10004, call(webView, "statusBar.setColor", "{\"color\":\"teal-ish\"}", "c2").getIntValue("errcode"));

        assertEquals(10004, call(webView, "changeJsBridge", "{}", "j1").getIntValue("errcode"));
        // Without hybridId the call answers errcode 10004. With one, the web view's project
        // changes and lists this web view among its web views.
        assertTrue(call(webView, "changeJsBridge", "{\"hybridId\":\"nb_other\"}", "j2").getBooleanValue("ret"));
        assertEquals("nb_other", hyWebView.getProject().getHybridId());
        assertTrue(hyWebView.getProject().getHyIWebViews().contains(hyWebView));
    }
}
