package com.lantalio.atom.share.comm;

import static com.lantalio.atom.share.ShareTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lantalio.atom.share.MainActivity;
import com.lantalio.atom.share.ShareConstent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        Intent sent = null;
        for (int i = 0; i < 500 && sent == null; i++) {
            Thread.sleep(10);
            idle();
            sent = nextStarted();
        }
        assertEquals(SMS, sent.getComponent());
        assertEquals("看看 http://hotdog.example/s/1", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(main.isFinishing());
    }
}
