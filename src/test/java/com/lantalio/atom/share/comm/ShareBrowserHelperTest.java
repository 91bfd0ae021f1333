/*
 * Tests the SMS share, where the page's long URL is replaced in the text by a short link from
 * ShortUrlServer. One test starts MainActivity directly with type shareSMS; the other goes through
 * HyAdActivity's share menu. The short link arrives asynchronously, so awaitStarted polls the
 * looper until the SMS intent appears.
 */
package com.lantalio.atom.share.comm;

import static com.lantalio.atom.share.ShareTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lantalio.atom.share.MainActivity;
import com.lantalio.atom.share.ShareConstent;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.browser.HyMainActivity;
import com.lantalio.hy.browser.activity.HyAdActivity;
import com.lantalio.hy.browser.base.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;

import stubserver.ShortUrlServer;

/**
 * A web page's share to one channel, with the stand-in hotdog service on hotdog.example (port 80:
 * run in a network namespace of its own).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBrowserHelperTest {

    private ShortUrlServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, so each one gets "/s/1" as its first short link.
        server = new ShortUrlServer(80);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void smsGetsTheShortLinkInPlaceOfTheLongOne() throws Exception {
        install(NOTES, SMS);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(page, MainActivity.class);
        intent.putExtra(ShareConstent.BUNDLE_KEY_SHARETYPE, "shareSMS");
        intent.putExtra(ShareConstent.BUNDLE_KEY_PARAMS, "{\"title\":\"T\",\"content\":\"看看 http://m.shareapp.example/long?x=1\","
                + "\"shareUrl\":\"http://m.shareapp.example/long?x=1\"}");
        MainActivity main = launch(MainActivity.class, intent);
        // The SMS start happens only once the short link is back, so a single nextStarted call
        // would find nothing.
        Intent sent = awaitStarted();
        assertEquals(SMS, sent.getComponent());
        assertEquals("看看 http://hotdog.example/s/1", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theAdBrowsersSmsPickSendsThePageWithItsShortLink() throws Exception {
        install(NOTES, SMS);
        String ad = "https://ad.example/promo?id=7";
        // The ad URL is URL-encoded into the scheme URI; HyMainActivity forwards it to
        // HyAdActivity through startActivityForResult.
        HyMainActivity scheme = Robolectric.buildActivity(HyMainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("beeinsuraphone://ad?url=" + URLEncoder.encode(ad, "utf-8")))).setup().get();
        HyAdActivity page = Robolectric.buildActivity(HyAdActivity.class, shadowOf(scheme).getNextStartedActivityForResult().intent).setup().get();
        WebView webView = HyTestSupport.webView(page);
        // Title, finished load and history entry give the page the title and URL its share uses.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "春季活动");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ad);
        shadowOf(webView).pushEntryToHistory(ad);
        page.findViewById(R.id.browser_right_text).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // 短信
        // The menu pick starts MainActivity, which must be launched before it can send.
        launchStarted(MainActivity.class);
        Intent sent = awaitStarted();
        assertEquals(SMS, sent.getComponent());
        // The sent text is the page title, a space, then the short link.
        assertEquals("春季活动 http://hotdog.example/s/1", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** What the share starts once the short link is back. */
    private static Intent awaitStarted() throws InterruptedException {
        // Polls up to 500 times at 10 ms, running the looper each round; returns null if nothing
        // is started in that time.
        Intent sent = null;
        for (int i = 0; i < 500 && sent == null; i++) {
            Thread.sleep(10);
            idle();
            sent = nextStarted();
        }
        return sent;
    }
}
