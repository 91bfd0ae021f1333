/*
 * Exercises the image loader singleton under Robolectric against two sources: bytes stored under a
 * string key, and an image fetched over HTTP from a local server. The keyed test takes one entry
 * through put, presence check, size lookup, decode through a subscriber and removal. The HTTP test
 * sets a cookie for the URL, then polls the disk cache while driving the main looper until the
 * fetched bytes appear, and checks that the server received the cookie.
 */
package com.lantalio.imagecache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes into pooled bitmaps
public class ImageLoaderTest {

    /**
     * Encodes a blank ARGB bitmap of the given size as PNG at quality 100, which gives the tests
     * real, decodable image bytes with a known width and height.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void keyedDataIsStoredFoundMeasuredAndRemoved() {
        ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
        loader.putDataByKey("avatar/1", png(12, 7));
        assertTrue(loader.hasKeyData("avatar/1"));
        // The size comes back as {width, height}, returned directly with no callback.
        assertArrayEquals(new int[]{12, 7}, loader.getDataSizeFromKey("avatar/1"));
        final int[] got = new int[1];
        loader.getDataFromKey("avatar/1", new ImageLoader.BitmapDataSubscriber() {
            public void onSuccess(Bitmap bitmap) {
                got[0] = bitmap.getWidth();
            }

            public void onFailure() {
            }
        });
        // This check runs right after the call, so it needs onSuccess to have run before
        // getDataFromKey returned; a later delivery would leave got[0] at 0.
        assertEquals(12, got[0]);
        loader.removeDataByKey("avatar/1");
        assertFalse(loader.hasKeyData("avatar/1"));
    }

    @Test
    public void imageIsFetchedOverHttpWithTheAppsCookies() throws Exception {
        final byte[] image = png(3, 3);
        final List<String> cookies = new ArrayList<String>();
        // Port 0 lets the OS pick a free port, which getAddress reads back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/logo.png";
            CookieManager.getInstance().setCookie(url, "sid=42");
            ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
            // Nothing is cached yet, so the first call is expected to return null. The loop then
            // retries up to 200 times, 50 ms apart (about 10 seconds), and idles the main looper
            // each round so queued work can finish.
            assertNull(loader.getFromDiskCacheAndFetch(url));
            InputStream cached = null;
            for (int i = 0; i < 200 && cached == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                cached = loader.getFromDiskCacheAndFetch(url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = cached.read()) != -1; ) {
                body.write(b);
            }
            assertArrayEquals(image, body.toByteArray());
            assertEquals("sid=42", cookies.get(0));
        } finally {
            server.stop(0);
        }
    }
}
