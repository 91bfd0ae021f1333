/*
 * Tests the screenshot plugins. One path saves the page as a PNG file only when the storage
 * permission is granted. The other tells a page listening for onReceiveScreenshot about new images
 * that MediaStore reports. Permission results and media changes are driven by hand through
 * Robolectric shadows. MediaStore queries are answered by TestProvider from the rows that each
 * step sets just before it sends its change notification.
 */
package com.lantalio.hy.plugin.screenshot;

import static com.lantalio.hy.HyTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.TestProvider;
import com.lantalio.hy.browser.HyWebBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotPluginsTest {

    private HyWebBaseActivity page;

    private WebView webView;

    @Before
    public void setUp() throws Exception {
        page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-none"));
        webView = HyTestSupport.webView(page);
    }

    @Test
    public void screenshotIsSavedOrRefusedWithoutStorage() throws Exception {
        // The first call asks for storage permission, so the answer for s1 exists only after the
        // permission result is handed to the page below.
        HyTestSupport.js2android(webView, "{\"handlerName\":\"screenshot\",\"data\":{},\"id\":\"s1\"}");
        page.onRequestPermissionsResult(31, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject answer = HyTestSupport.answer(webView, "s1");
        // After a denial the answer has ret false and errcode 10006.
        assertFalse(answer.getBooleanValue("ret"));
        assertEquals(10006, answer.getIntValue("errcode"));

        // With the permission already granted, the call is answered straight away with the path of
        // a non-empty .png file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer = call(webView, "screenshot", "{}", "s2");
        String path = answer.getJSONObject("data").getString("path");
        assertTrue(path, path.endsWith(".png") && new File(path).length() > 0);
    }

    @Test
    public void aListeningPageIsToldOfEachScreenshotUntilItUnregisters() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registering TestProvider under the media authority routes the plugin's MediaStore
        // queries to the static columns and rows set in this test.
        Robolectric.buildContentProvider(TestProvider.class).create(MediaStore.AUTHORITY);
        TestProvider.columns = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        call(webView, "addEventListener", "{\"event\":\"onReceiveScreenshot\"}", "e1");
        assertTrue(call(webView, "registerScreenshot", "{}", "r1").getBooleanValue("ret"));

        // DATE_ADDED is in seconds, so the row counts as just added. A camera path is not
        // reported: the last JavaScript the page ran is still the r1 answer.
        TestProvider.rows = new Object[][]{{"/sdcard/DCIM/Camera/IMG_1.jpg", "IMG_1.jpg", System.currentTimeMillis() / 1000}};
        screenshot("content://media/external/images/media/1");
        assertTrue(HyTestSupport.lastJs(webView).contains("r1"));
        // A path under Screenshots is reported as an onReceiveScreenshot event to the listener
        // added through addEventListener.
        TestProvider.rows = new Object[][]{{"/sdcard/Pictures/Screenshots/Screenshot_1.png", "Screenshot_1.png", System.currentTimeMillis() / 1000}};
        screenshot("content://media/external/images/media/2");
        assertEquals("onReceiveScreenshot", HyTestSupport.answer(webView).getString("event"));

        call(webView, "unregisterScreenshot", "{}", "r2");
        // After unregistering, the last JavaScript the page ran stays the r2 answer, so this new
        // screenshot raised no event.
        TestProvider.rows = new Object[][]{{"/sdcard/Pictures/Screenshots/Screenshot_2.png", "Screenshot_2.png", System.currentTimeMillis() / 1000}};
        screenshot("content://media/external/images/media/3");
        assertTrue(HyTestSupport.lastJs(webView).contains("r2"));
    }

    /**
     * Fires the change notification that a newly added image produces, then idles so the observer
     * and any JavaScript it sends run before the asserts.
     */
    private static void screenshot(String uri) {
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse(uri), null);
        HyTestSupport.idle();
    }
}
