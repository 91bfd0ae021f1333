/*
 * Walks one hybrid page through its life. WebViewClient callbacks drive the loading and
 * network-failed views. The bridge script is injected at 90 percent progress. Back first steps
 * through WebView history, then closes the page with a slide-out animation. HyMainActivity, which
 * started the page for a result, finishes once that result arrives. A second test shows that a
 * bridge check answering "null" triggers a fresh evaluation.
 */
package com.lantalio.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.framework.view.stateview.NetworkFailedContainer;
import com.lantalio.hy.browserfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HybridPageTest {

    @Test
    public void pageLoadsItsUrlUnderItsLoadingViewsAndBackStepsThroughHistoryThenCloses() throws Exception {
        HyWebBaseActivity page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-normal"));
        WebView webView = HyTestSupport.webView(page);
        ShadowWebView shadow = shadowOf(webView);
        // The page loads the URL decoded from the scheme's url parameter, the same URL that
        // HyTestSupport.scheme encoded.
        assertEquals(HyTestSupport.PAGE, shadow.getLastLoadedUrl());
        assertNotNull(page.findViewById(R.id.browser_title_text));

        View loading = page.findViewById(R.id.pub_hy_ll_Loading);
        View failed = page.findViewById(R.id.pub_hy_ll_network_failed);
        // The page is started again and then fails, to see both views switch.
        shadow.getWebViewClient().onPageStarted(webView, HyTestSupport.PAGE, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, passed through the four-argument onReceivedError
        // overload.
        shadow.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", HyTestSupport.PAGE);
        assertEquals(View.VISIBLE, failed.getVisibility());
        ((NetworkFailedContainer) failed).getBtnNetworkFailed().performClick();
        // Clicking the retry button must reload exactly once.
        assertEquals(1, shadow.getReloadInvocations());
        shadow.getWebViewClient().onPageStarted(webView, HyTestSupport.PAGE, null);
        // At progress 90 the page evaluates JavaScript that refers to the native bridge interface.
        shadow.getWebChromeClient().onProgressChanged(webView, 90);
        assertTrue(shadow.getLastEvaluatedJavascript().contains("WebViewJavascriptBridgeNative._js2android"));
        // Finishing the load hides both the loading view and the failed view.
        shadow.getWebViewClient().onPageFinished(webView, HyTestSupport.PAGE);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, failed.getVisibility());

        // Two history entries give the WebView somewhere to go back to.
        shadow.pushEntryToHistory(HyTestSupport.PAGE);
        shadow.pushEntryToHistory("https://b.partner.example/detail?hybridid=nb_imall");
        // While history remains, back goes back inside the WebView instead of finishing the page.
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());

        assertFalse(HyTestSupport.main.isFinishing());
        // This second back press finishes the page, and the slide-out exit animation is set.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(R.anim.spider_slide_out_right, shadowOf(page).getPendingTransitionExitAnimationResourceId());
        // main stays alive until the page's result arrives. Delivering RESULT_CANCELED for the
        // page's intent makes it finish.
        shadowOf(HyTestSupport.main).receiveResult(page.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(HyTestSupport.main.isFinishing());
    }

    @Test
    public void aBridgeCheckThatAnswersNullInjectsAgain() throws Exception {
        WebView webView = HyTestSupport.webView(HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-normal")));
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().onPageStarted(webView, HyTestSupport.PAGE, null);
        shadow.getWebChromeClient().onProgressChanged(webView, 90);
        // This is the callback of the bridge check that the progress event evaluated.
        ValueCallback<String> check = shadow.getLastEvaluatedJavascriptCallback();
        // The string "null" is what evaluateJavascript reports for a null or undefined value.
        // Answering it must lead to a new evaluation with a different callback.
        check.onReceiveValue("null");
        assertNotSame(check, shadow.getLastEvaluatedJavascriptCallback());
    }
}
