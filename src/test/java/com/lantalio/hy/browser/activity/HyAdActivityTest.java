/*
 * Follows an ad link from the intent to the share. A view intent with the app's scheme and the ad
 * host resolves to the main activity, which starts the ad browser for a result. The ad browser
 * loads the decoded url. The test then drives the web view's callbacks until the title and the
 * share button show, and picks the first share choice through a recording share stub. Last, it
 * sends two plugin messages straight to the handler: one hides the button and one closes the
 * screen.
 */
package com.lantalio.hy.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.browser.HyMainActivity;
import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.hywebview.HyAdWebView;
import com.lantalio.hy.plugin.share.IShare;
import com.lantalio.hy.plugin.share.IShareCallback;
import com.lantalio.hy.plugin.share.ShareControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HyAdActivityTest {

    @Test
    public void theAdSchemeOpensTheAdBrowserWhoseTitleBarSharesThePage() throws Exception {
        // Collects one line per share call, made of the type, title and url, so the last assertion
        // can check what the title bar handed over.
        final List<String> shared = new ArrayList<>();
        ShareControler.getInstance().setShare(new IShare() { // in place of the app's
            public void share(Context context, String type, Bitmap snapshot, String shareInfo, IShareCallback callBack) {
            }

            // Only this overload records anything. If the snapshot overload were used instead,
            // shared would stay empty and the later get(0) would throw.
            public void share(Context context, String shareType, String title, String text, String url, Bitmap bitmap) {
                shared.add(shareType + " " + title + " " + url);
            }
        });
        String ad = "https://ad.example/promo?id=7";
        // The ad url is URL-encoded into the url query parameter, and the later load check expects
        // it back decoded as the exact original string.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("beeinsuraphone://ad?url=" + URLEncoder.encode(ad, "utf-8")));
        assertEquals(HyMainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        HyMainActivity main = Robolectric.buildActivity(HyMainActivity.class, view).setup().get();
        // The main activity starts the ad browser for a result instead of showing the page itself.
        // The captured intent is replayed to build the ad screen.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(HyAdActivity.class.getName(), started.getComponent().getClassName());

        HyAdActivity page = Robolectric.buildActivity(HyAdActivity.class, started).setup().get();
        WebView webView = HyTestSupport.webView(page);
        assertEquals(ad, shadowOf(webView).getLastLoadedUrl());
        TextView title = page.findViewById(R.id.browser_title_text);
        TextView share = page.findViewById(R.id.browser_right_text);
        // Before any page has loaded, the share button is invisible.
        assertEquals(View.INVISIBLE, share.getVisibility());
        // The started, title and finished calls follow the order a web view reports a load in, and
        // the button is expected to be visible once they have run.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, ad, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "春季活动");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ad);
        shadowOf(webView).pushEntryToHistory(ad); // the page's url, as a web view reports it
        assertEquals("春季活动", title.getText().toString());
        assertEquals(View.VISIBLE, share.getVisibility());

        share.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("春季活动", shadowOf(dialog).getTitle().toString());
        // The first dialog item leads to the share type sendAppMessage, as the recorded line
        // shows.
        shadowOf(dialog).clickOnItem(0);
        assertEquals("sendAppMessage 春季活动 " + ad, shared.get(0));

        // The ad web view is taken as the second child, index 1, of the browser layout, so a
        // change in that layout's child order breaks this cast.
        IHyWebView hyWebView = ((HyAdWebView) ((ViewGroup) page.findViewById(R.id.atom_browser_layout)).getChildAt(1)).getIHyWebView();
        // Messages go straight to the plugin handler with null data, without passing through the
        // JavaScript bridge.
        hyWebView.getPluginHandler().receive("hideOptionMenu", null);
        assertEquals(View.INVISIBLE, share.getVisibility());
        hyWebView.getPluginHandler().receive("webview.back", null);
        // With only one history entry, webview.back finishes the activity rather than going back a
        // page.
        assertTrue(page.isFinishing());
    }
}
