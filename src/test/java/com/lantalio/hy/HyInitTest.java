package com.lantalio.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.browser.plugin.webview.HeaderPlugin;
import com.lantalio.hy.browserfree.view.QAdLoadingView;
import com.lantalio.hy.browserfree.view.QCamelLoadingView;
import com.lantalio.hy.controller.LoadingViewManager;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.filter.FilterControler;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.util.scheme.DefaultHySchemeDispatcher;
import com.lantalio.hy.util.scheme.SchemeDispatcherControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HyInitTest {

    @Test
    public void initSetsTheManagersAndAppSettingsReachNewPages() throws Exception {
        HyTestSupport.init();
        assertEquals("beeinsuraphone", HyEnvManager.getInstance().getHyEnv().getScheme());
        assertTrue(LoadingViewManager.getInstance().getLoadingView() instanceof QCamelLoadingView);
        assertTrue(LoadingViewManager.getInstance().getAdView() instanceof QAdLoadingView);
        assertTrue(SchemeDispatcherControler.getInstance().getHySchemeDispatcher() instanceof DefaultHySchemeDispatcher);
        boolean defaultFilter = false;
        for (IFilter filter : FilterControler.getInstance().getFilters()) {
            defaultFilter |= filter instanceof DefaultFilter;
        }
        assertTrue(defaultFilter);

        ProjectManager.getInstance().appendUserAgent(" qunarins qunaraphone");
        ProjectManager.getInstance().addGlobalPlugins(Collections.singletonList(HeaderPlugin.class.getName()));
        HyWebBaseActivity page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-transparent"));
        WebView webView = HyTestSupport.webView(page);
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" qunarins qunaraphone"));
        HyTestSupport.js2android(webView, "{\"handlerName\":\"navigator.refresh\",\"data\":{},\"id\":\"cb\"}");
        assertTrue(HyTestSupport.answer(webView).getBooleanValue("ret"));
    }
}
