package com.lantalio.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.browserfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HybridPageTest {

    @Before
    public void setUp() {
        HyTestSupport.init();
    }

    @Test
    public void pageLoadsItsUrlAndBackStepsThroughHistoryThenCloses() throws Exception {
        HyWebBaseActivity page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-normal"));
        WebView webView = HyTestSupport.webView(page);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(HyTestSupport.PAGE, shadow.getLastLoadedUrl());

        shadow.pushEntryToHistory(HyTestSupport.PAGE);
        shadow.pushEntryToHistory("https://b.partner.example/detail?hybridid=nb_imall");
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());

        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(R.anim.spider_slide_out_right, shadowOf(page).getPendingTransitionExitAnimationResourceId());
    }
}
