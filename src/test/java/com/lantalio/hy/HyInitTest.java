package com.lantalio.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
import com.lantalio.hy.plugin.share.IShare;
import com.lantalio.hy.plugin.share.ShareControler;
import com.lantalio.hy.share.XShare;
import com.lantalio.hy.storage.IHyStorage;
import com.lantalio.hy.storage.StorageManager;
import com.lantalio.hy.util.scheme.DefaultHySchemeDispatcher;
import com.lantalio.hy.util.scheme.SchemeDispatcherControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HyInitTest {

    @Test
    public void initSetsTheManagersAndAppSettingsReachNewPages() throws Exception {
        IFilter first = new DefaultFilter();
        IFilter second = new DefaultFilter();
        IShare share = new XShare();
        HyTestSupport.vpAppBuild().addFilter(first).addFilter(second).setShare(share).build();
        assertEquals("beeinsuraphone", HyEnvManager.getInstance().getHyEnv().getScheme());
        assertTrue(LoadingViewManager.getInstance().getLoadingView() instanceof QCamelLoadingView);
        assertTrue(LoadingViewManager.getInstance().getAdView() instanceof QAdLoadingView);
        assertTrue(SchemeDispatcherControler.getInstance().getHySchemeDispatcher() instanceof DefaultHySchemeDispatcher);
        assertTrue(FilterControler.getInstance().getFilters().containsAll(Arrays.asList(first, second)));
        assertSame(share, ShareControler.getInstance().getShare());
        IHyStorage storage = StorageManager.getInstance().getStorage("hy_location_info");
        storage.putLong("location_time", 42);
        assertEquals(42, storage.getLong("location_time"));

        ProjectManager.getInstance().appendUserAgent(" qunarins qunaraphone");
        ProjectManager.getInstance().addGlobalPlugins(Collections.singletonList(HeaderPlugin.class.getName()));
        HyWebBaseActivity page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-transparent"));
        WebView webView = HyTestSupport.webView(page);
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" qunarins qunaraphone"));
        HyTestSupport.js2android(webView, "{\"handlerName\":\"navigator.refresh\",\"data\":{},\"id\":\"cb\"}");
        assertTrue(HyTestSupport.answer(webView).getBooleanValue("ret"));
    }
}
