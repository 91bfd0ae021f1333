/*
 * Tests image upload and save against a local UploadServer that records each multipart upload's
 * file field name, form fields and file bytes. setUp writes fixed bytes to a file and builds its
 * localId. The checks then show the bytes reach the server unchanged, and that saveImage downloads
 * them back from the serverId. uploadImage and uploadImage.v1 differ in their answer shape,
 * default field name and error codes. The server is closed after every test.
 */
package com.lantalio.hy.plugin.uploadpic;

import static com.lantalio.hy.HyTestSupport.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.util.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadPluginTest {

    /**
     * Not a real image: the byte-for-byte checks show the upload sends the file exactly as
     * written.
     */
    private static final byte[] IMAGE = "not really a jpeg, but bytes to carry".getBytes();

    private UploadServer server;

    private WebView webView;

    private String localId;

    @Before
    public void setUp() throws Exception {
        server = new UploadServer();
        webView = HyTestSupport.webView(HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-none")));
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(IMAGE);
        out.close();
        // The localId is the marker "//imghy" followed by the absolute path, and
        // URLHelper.getImgOriginUrl turns such an id back into a file path, as the save check
        // does.
        localId = "//imghy" + image.getAbsolutePath();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void uploadedImageGetsAServerIdThatSaveImageBringsBack() throws Exception {
        JSONObject data = new JSONObject();
        data.put("localId", localId);
        data.put("serverAddress", server.url());
        // fileKey names the multipart file field, and each serverParams entry arrives as a form
        // field.
        data.put("fileKey", "img");
        data.put("serverParams", JSONObject.parseObject("{\"orderId\":\"42\"}"));
        JSONObject answer = call(webView, "uploadImage", data.toJSONString(), "u1");
        assertTrue(answer.toJSONString(), answer.getBooleanValue("ret"));
        UploadServer.Upload upload = server.uploads.get(0);
        assertEquals("img", upload.fileField);
        assertEquals("42", upload.fields.get("orderId"));
        assertArrayEquals(IMAGE, upload.file);

        JSONObject save = new JSONObject();
        // The serverId from the upload answer becomes the url that saveImage downloads into a new
        // local file, whose bytes must equal IMAGE.
        save.put("url", answer.getJSONObject("data").getString("serverId"));
        answer = call(webView, "saveImage", save.toJSONString(), "s1");
        assertTrue(answer.toJSONString(), answer.getBooleanValue("ret"));
        String saved = URLHelper.getImgOriginUrl(answer.getJSONObject("data").getString("localId"));
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(saved).toPath()));
    }

    @Test
    public void uploadV1AnswersTheServersReply() throws Exception {
        JSONObject data = new JSONObject();
        data.put("localId", localId);
        data.put("serverAddress", server.url());
        // uploadImage.v1 answers with the server's raw reply as responseData.
        JSONObject answer = call(webView, "uploadImage.v1", data.toJSONString(), "v1");
        assertTrue(answer.toJSONString(), answer.getBooleanValue("ret"));
        assertTrue(answer.getJSONObject("data").getString("responseData").contains("/image/1"));
        // With no fileKey given, the file goes up under the field name "file".
        assertEquals("file", server.uploads.get(0).fileField);
        assertArrayEquals(IMAGE, server.uploads.get(0).file);
    }

    @Test
    public void badInputIsAnsweredWithErrors() throws Exception {
        JSONObject data = new JSONObject();
        data.put("localId", localId);
        // Without serverAddress, uploadImage answers errcode 20504.
        JSONObject answer = call(webView, "uploadImage", data.toJSONString(), "e1");
        assertFalse(answer.getBooleanValue("ret"));
        assertEquals(20504, answer.getIntValue("errcode"));

        data.put("serverAddress", server.url());
        // A non-numeric quality makes uploadImage.v1 answer errcode 10002.
        data.put("quality", "blurry");
        answer = call(webView, "uploadImage.v1", data.toJSONString(), "e2");
        assertEquals(10002, answer.getIntValue("errcode"));

        answer = call(webView, "saveImage", "{}", "e3");
        assertEquals(10004, answer.getIntValue("errcode"));
        // None of the refused calls reached the server.
        assertTrue(server.uploads.isEmpty());
    }

    @Test
    public void uploadWithoutDataIsAnswered() throws Exception {
        // For data that is JSON null the two handlers answer different codes: 20504 and 1.
        assertEquals(20504, call(webView, "uploadImage", "null", "n1").getIntValue("errcode"));
        assertEquals(1, call(webView, "uploadImage.v1", "null", "n2").getIntValue("errcode"));
    }
}
