/*
 * Tests the layer that ScreenshotDetector.startShareLayer opens over a saved screenshot. On the
 * share path the page route becomes a short link fetched from ShortUrlServer, drawn as a QR code
 * into the image, and handed to the chooser. On the feedback path a given scheme URI is opened
 * with the screenshot's path. setUp starts the server and writes a 480x800 PNG to the app's files
 * directory, and tearDown stops the server so the next test can bind the port again.
 */
package com.lantalio.atom.share;

import static com.lantalio.atom.share.ShareTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lantalio.atom.share.screenshot.ScreenshotDetector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import stubserver.ShortUrlServer;

/**
 * The screenshot share layer, with the short links of the stand-in hotdog service on
 * hotdog.example (port 80: run in a network namespace of its own).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotLayerActivityTest {

    private ShortUrlServer server;
    private Activity page;
    private String screenshot;

    @Before
    public void setUp() throws Exception {
        server = new ShortUrlServer(80);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // A single solid colour gives the decoder no pattern other than the QR code that the layer
        // draws.
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(30, 120, 200));
        // The path in `screenshot` is what both tests pass to startShareLayer.
        File file = new File(app().getFilesDir(), "Screenshot_1.png");
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        screenshot = file.getPath();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Copies the ARGB pixels and turns them into luminance; HybridBinarizer thresholds them, and
     * TRY_HARDER widens the search. decode throws if no code is found, which fails the test.
     */
    private static String decodeQr(Bitmap image) throws Exception {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(),
                image.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    @Test
    public void shareSendsTheScreenshotWithTheQrOfTheShortLink() throws Exception {
        install(NOTES, SMS);
        // The route "hotel/main" is what the short link later redirects to.
        ScreenshotDetector.startShareLayer(page, screenshot, "hotel/main", false, null);
        ScreenShotLayerActivity layer = launchStarted(ScreenShotLayerActivity.class);
        // Polls up to 500 times at 10 ms, reading the private qrcodeUrlShort field. The "" + turns
        // null into "null", so contains() runs safely until a link with "/s/" arrives, and idle()
        // lets the posted callbacks run.
        for (int i = 0; i < 500 && !("" + ReflectionHelpers.<String>getField(layer, "qrcodeUrlShort")).contains("/s/"); i++) {
            Thread.sleep(10);
            idle();
        }
        // Sharing before the short link is in would leave no link to put in the QR code.
        layer.findViewById(R.id.atom_share_ll_share_btn).performClick();
        assertTrue(layer.isFinishing());

        ShareActivity chooser = launchStarted(ShareActivity.class);
        GridView grid = grid(chooser);
        // Only SMS is offered, although NOTES is installed too.
        assertEquals(1, grid.getAdapter().getCount());
        tap(grid, 0);
        Intent sent = nextStarted();
        assertEquals(SMS, sent.getComponent());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI's last segment names the image file in the app's files directory.
        String qr = decodeQr(BitmapFactory.decodeFile(new File(app().getFilesDir(), image.getLastPathSegment()).getPath()));
        // A fresh server issues "/s/1" as its first short link.
        assertEquals("http://hotdog.example/s/1", qr);

        HttpURLConnection link = (HttpURLConnection) new URL(qr).openConnection();
        link.setInstanceFollowRedirects(false);
        assertEquals(302, link.getResponseCode());
        assertEquals(ShareConstent.DEFAULT_URL + "/?scheme=beeinsuraphone%3A%2F%2Fhotel%2Fmain", link.getHeaderField("Location"));
    }

    @Test
    public void feedbackOpensItsSchemeWithTheScreenshot() {
        String feedback = "beeinsuraphone://hy?url=https%3A%2F%2Fb.partner.example%2Ffeedback";
        // With true and a feedback URI, the layer offers the feedback button.
        ScreenshotDetector.startShareLayer(page, screenshot, "hotel/main", true, feedback);
        ScreenShotLayerActivity layer = launchStarted(ScreenShotLayerActivity.class);
        layer.findViewById(R.id.atom_share_ll_feedback_btn).performClick();

        Intent opened = nextStarted();
        // The opened intent's data is the feedback URI itself, and the screenshot path travels in
        // the "screenShotImagePath" extra.
        assertEquals(Uri.parse(feedback), opened.getData());
        assertEquals(screenshot, opened.getStringExtra("screenShotImagePath"));
        assertTrue(layer.isFinishing());
    }
}
