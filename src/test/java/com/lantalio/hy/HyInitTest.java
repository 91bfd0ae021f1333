/*
 * Checks the state left in the hybrid container's singletons without any setup in the test itself.
 * Robolectric creates the manifest's application before the test runs, so what is asserted is what
 * that start-up installed. The test reads the scheme, loading views, scheme dispatcher, filters,
 * share and storage. It then opens a page to show the app's settings reach a new WebView and that
 * its bridge answers.
 */
package com.lantalio.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.browserfree.util.QShare;
import com.lantalio.hy.browserfree.view.QAdLoadingView;
import com.lantalio.hy.browserfree.view.QCamelLoadingView;
import com.lantalio.hy.controller.LoadingViewManager;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.filter.FilterControler;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.plugin.share.ShareControler;
import com.lantalio.hy.storage.IHyStorage;
import com.lantalio.hy.storage.StorageManager;
import com.lantalio.hy.util.scheme.DefaultHySchemeDispatcher;
import com.lantalio.hy.util.scheme.SchemeDispatcherControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
public class HyInitTest {

    @Test
    public void initSetsTheManagersAndAppSettingsReachNewPages() throws Exception {
        // This scheme must match the one HyTestSupport.scheme builds; otherwise the pages opened
        // by every hybrid test would not resolve.
        assertEquals("beeinsuraphone", HyEnvManager.getInstance().getHyEnv().getScheme());
        assertTrue(LoadingViewManager.getInstance().getLoadingView() instanceof QCamelLoadingView);
        assertTrue(LoadingViewManager.getInstance().getAdView() instanceof QAdLoadingView);
        assertTrue(SchemeDispatcherControler.getInstance().getHySchemeDispatcher() instanceof DefaultHySchemeDispatcher);
        Collection<IFilter> filters = FilterControler.getInstance().getFilters();
        // Exactly one filter is expected, and it is the default one.
        assertEquals(1, filters.size());
        assertTrue(filters.iterator().next() instanceof DefaultFilter);
        assertTrue(ShareControler.getInstance().getShare() instanceof QShare);
        // A round trip on the named store: the long 42 written under location_time is read back as
        // 42.
        IHyStorage storage = StorageManager.getInstance().getStorage("hy_location_info");
        storage.putLong("location_time", 42);
        assertEquals(42, storage.getLong("location_time"));

        HyWebBaseActivity page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-transparent"));
        WebView webView = HyTestSupport.webView(page);
        // The WebView's user agent keeps its default text and gains the app's two tokens, appended
        // after a leading space.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" qunarins qunaraphone"));
        // A navigator.refresh call answering ret true shows the new page's bridge is wired to its
        // plugins.
        assertTrue(HyTestSupport.call(webView, "navigator.refresh", "{}", "cb").getBooleanValue("ret"));
    }
}
