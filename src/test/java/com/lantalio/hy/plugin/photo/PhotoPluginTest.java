/*
 * Tests the image plugins on a page opened without a navigation bar. setUp writes a small file of
 * known bytes to the files directory to act as the album image. The album path goes from the page
 * to the multi photo chooser to the system picker and back, with each result replayed by hand. The
 * camera path is refused by denying its permission request. Local ids given to the page are mapped
 * back to files with URLHelper so their bytes can be compared.
 */
package com.lantalio.hy.plugin.photo;

import static com.lantalio.hy.HyTestSupport.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.fragment.MultiPhotoChooserActivity;
import com.lantalio.hy.plugin.photo.activity.ImgPreviewActivity;
import com.lantalio.hy.util.URLHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoPluginTest {

    /**
     * Only byte equality is ever checked, so any content will do.
     */
    private static final byte[] IMAGE = "photo bytes".getBytes();

    private HyWebBaseActivity page;

    private WebView webView;

    private File image;

    @Before
    public void setUp() throws Exception {
        page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-none"));
        webView = HyTestSupport.webView(page);
        // The file is rewritten before each test, so every test starts with it in place.
        image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(IMAGE);
        out.close();
    }

    @Test
    public void chooseImageFromTheAlbum() throws Exception {
        // count 2 allows two images, but the picker returns only one.
        HyTestSupport.js2android(webView, "{\"handlerName\":\"chooseImage\",\"data\":{\"sourceType\":[\"album\"],\"count\":2},\"id\":\"c1\"}");
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MultiPhotoChooserActivity.class.getName(), album.intent.getComponent().getClassName());
        // The chooser is built from the intent the page started, and it in turn starts the system
        // content picker.
        Activity chooser = Robolectric.buildActivity(MultiPhotoChooserActivity.class, album.intent).setup().get();
        Intent picker = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker returns a file uri for the album image. The chooser then finishes, and its
        // own result is carried back to the page by hand.
        shadowOf(chooser).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(chooser.isFinishing());
        shadowOf(page).receiveResult(album.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        HyTestSupport.idle();

        JSONObject answer = HyTestSupport.answer(webView, "c1");
        assertTrue(answer.getBooleanValue("ret"));
        String localId = answer.getJSONObject("data").getJSONArray("localIds").getString(0);
        // A local id carries the hylocalresource prefix, and URLHelper.getImgOriginUrl turns it
        // back into the file path.
        assertTrue(localId, localId.startsWith("hylocalresource:"));
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(URLHelper.getImgOriginUrl(localId)).toPath()));
        // Once the call is answered, the page keeps no pending status for it.
        assertTrue(HyTestSupport.hyWebView(page).getHyPageStatusSet().isEmpty());
    }

    @Test
    public void refusedCameraAndBadParametersAreAnsweredWithErrors() throws Exception {
        HyTestSupport.js2android(webView, "{\"handlerName\":\"chooseImage\",\"data\":{\"sourceType\":[\"camera\"]},\"id\":\"c2\"}");
        // 230 is the request code the plugin's camera request is answered under. The denial
        // answers c2 with ret false and 10006.
        page.onRequestPermissionsResult(230, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject answer = HyTestSupport.answer(webView, "c2");
        assertFalse(answer.getBooleanValue("ret"));
        assertEquals(10006, answer.getIntValue("errcode"));

        // a page status is kept only for a call whose parameters are good
        HyTestSupport.hyWebView(page).clearPageStatus();
        // An unknown thumbnail quality is refused with 10002, and no status is kept for the call.
        assertEquals(10002, call(webView, "chooseImage.v1", "{\"thumbnail\":{\"quality\":\"blurry\"}}", "c3").getIntValue("errcode"));
        assertTrue(HyTestSupport.hyWebView(page).getHyPageStatusSet().isEmpty());

        // downloadImage with no fields gives 10003. convertImage with a local id whose file does
        // not exist gives 10004.
        assertEquals(10003, call(webView, "downloadImage", "{}", "d1").getIntValue("errcode"));
        assertEquals(10004, call(webView, "convertImage", "{\"localId\":\"//imghy/no/such.jpg\"}", "v1").getIntValue("errcode"));
    }

    @Test
    public void failedChooseImageCallsAreNotAnsweredByTheNextAlbumResult() throws Exception {
        // The album call is left waiting, and its intent is kept so it can be answered last.
        HyTestSupport.js2android(webView, "{\"handlerName\":\"chooseImage\",\"data\":{\"sourceType\":[\"album\"]},\"id\":\"c4\"}");
        Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
        // A camera call, denied below, falls between the album call and its result.
        HyTestSupport.js2android(webView, "{\"handlerName\":\"chooseImage\",\"data\":{\"sourceType\":[\"camera\"]},\"id\":\"c5\"}");
        page.onRequestPermissionsResult(230, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // A call that passes localIds with count 1 fails with 20502 and must not be answered again
        // later either.
        assertEquals(20502, call(webView, "chooseImage", "{\"localIds\":[\"//imghy" + image.getAbsolutePath() + "\"],\"count\":1}", "c6").getIntValue("errcode"));

        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(image.getAbsolutePath());
        // The result carries file paths under selectedList rather than a data uri.
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedList", chosen));
        HyTestSupport.idle();
        // The last answer is for c4, the call that started the album, and no status is left over
        // from the refused calls.
        assertEquals("c4", HyTestSupport.answer(webView).getString("id"));
        assertTrue(HyTestSupport.hyWebView(page).getHyPageStatusSet().isEmpty());
    }

    @Test
    public void previewShowsTheImagesFromTheCurrentOne() throws Exception {
        // A local image is named by the //imghy prefix followed by its absolute path.
        String first = "//imghy" + image.getAbsolutePath();
        // current names the second url, so the preview opens at index 1.
        JSONObject answer = call(webView, "previewImage", "{\"current\":\"http://img.example/2.jpg\",\"urls\":[\"" + first + "\",\"http://img.example/2.jpg\"]}", "p1");
        assertTrue(answer.getBooleanValue("ret"));
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(ImgPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(ImgPreviewActivity.class, preview).setup().get();
        // The pager is the first child of the content root.
        ViewPager pager = (ViewPager) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void downloadedBase64ImageConvertsBack() throws Exception {
        // NO_WRAP leaves out line breaks, so the string fits inside JSON and can be compared
        // exactly with the answer from convertImage.
        String base64 = Base64.encodeToString(IMAGE, Base64.NO_WRAP);
        JSONObject answer = call(webView, "downloadImage", "{\"base64DataString\":\"" + base64 + "\"}", "d2");
        // The decoded bytes are saved to a file that the returned local id leads back to.
        String localId = answer.getJSONObject("data").getString("localId");
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(URLHelper.getImgOriginUrl(localId)).toPath()));

        answer = call(webView, "convertImage", "{\"localId\":\"" + localId + "\"}", "v2");
        assertEquals(base64, answer.getJSONObject("data").getString("base64DataString"));
    }
}
