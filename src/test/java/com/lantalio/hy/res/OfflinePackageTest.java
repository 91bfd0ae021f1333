/*
 * Tests offline packages. Each is a zip whose manifest maps page URLs to entries, served by
 * ResServer from a temporary folder. HyResInitializer fetches and installs them through
 * HybridManager, and the page's WebViewClient then answers matching requests from the package.
 * Installs finish on other threads, so each test polls with await before it checks. A test may add
 * newer or broken packages to the folder and ask for updates again, and the version installed
 * before must stay when an update fails.
 */
package com.lantalio.hy.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.plugin.photo.utils.QWebUtil;
import com.lantalio.hy.res.model.HybridInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.ResServer;

/**
 * Binds ports 80 and 9664 (the resource server's): run in a network namespace. The app starts when
 * a test first asks for it, once its resource server is up (or not).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OfflinePackageTest {

    /**
     * The manifest maps this URL to app.js. A request carrying a query string, as in the first
     * test, is still served from the package.
     */
    public static final String JS = "https://b.partner.example/static/app.js";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ResServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
    }

    /**
     * Writes the package &lt;hybridId&gt;-&lt;version&gt;.qp that the stand-in server serves: app.js
     * (with text js) and a font.
     */
    public static void pack(File folder, String hybridId, int version, String js) throws Exception {
        // files maps each page URL to an entry path inside the zip, and it is what getResByUrl and
        // request interception look up.
        JSONObject files = new JSONObject();
        files.put(JS, "app.js");
        files.put("https://b.partner.example/static/icon.woff", "font/icon.woff");
        JSONObject manifest = new JSONObject();
        manifest.put("hybridId", hybridId);
        manifest.put("version", version);
        manifest.put("files", files);
        // Naming the file hybridId-version lets several versions of one package sit side by side
        // in the folder.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, hybridId + "-" + version + ".qp")));
        String[][] entries = {{"manifest.json", manifest.toJSONString()}, {"app.js", js}, {"font/icon.woff", "wOFF"}};
        for (String[] entry : entries) {
            zip.putNextEntry(new ZipEntry(entry[0]));
            zip.write(entry[1].getBytes("UTF-8"));
        }
        // Closing writes the zip's central directory; without it the archive cannot be read.
        zip.close();
    }

    /**
     * Polls up to 200 times, 50 ms apart, so about 10 seconds (200 × 50 = 10000 ms), until the
     * installed version equals the one asked for.
     */
    public static void await(String hybridId, int version) throws Exception {
        for (int i = 0; i < 200; i++) {
            HybridInfo info = HybridManager.getInstance().getHybridInfoById(hybridId);
            if (info != null && info.version == version) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(hybridId + " " + version + " not installed");
    }

    /**
     * The app's resource updater; the first call starts the app (VPApp), which asks the server for
     * its packages.
     */
    private static HyResInitializer res() {
        return HyResInitializer.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the whole response stream and decodes it as UTF-8 for a text compare.
     */
    private static String text(WebResourceResponse response) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        QWebUtil.copy(response.getData(), out);
        return out.toString("UTF-8");
    }

    @Test
    public void packagesAreFetchedAtStartAndThePageGetsItsResourcesFromThem() throws Exception {
        pack(folder.getRoot(), "nb_qp", 1, "var offline = 1;");
        server = new ResServer(folder.getRoot(), 80, 9664); // either address the settings name
        res();
        await("nb_qp", 1);

        WebView webView = HyTestSupport.webView(HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-normal")));
        // The ?v=3 query does not stop the match, and the MIME type follows the .js extension.
        WebResourceResponse js = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, JS + "?v=3");
        assertEquals("application/javascript", js.getMimeType());
        assertEquals("var offline = 1;", text(js));
        WebResourceResponse font = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "https://b.partner.example/static/icon.woff");
        assertEquals("font/woff", font.getMimeType());
        // The font is answered as font/woff with a wildcard CORS header.
        assertEquals("*", font.getResponseHeaders().get("Access-Control-Allow-Origin"));
        // A URL missing from the manifest gets null, so the WebView loads it from the network.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "https://b.partner.example/static/other.js"));
    }

    @Test
    public void checkAndDownloadQpFetchesOnePackageAndANewerVersionReplacesTheOld() throws Exception {
        pack(folder.getRoot(), "nb_qp", 1, "v1");
        pack(folder.getRoot(), "nb_other", 1, "other");
        server = new ResServer(folder.getRoot(), 80, 9664); // either address the settings name
        res();
        await("nb_qp", 1);

        // Newer versions of both packages are ready, but only nb_qp is asked for, so nb_other
        // stays at version 1.
        pack(folder.getRoot(), "nb_qp", 2, "v2");
        pack(folder.getRoot(), "nb_other", 2, "other v2");
        // as CommonPlugins' insur.checkAndDownloadQp does for each hybrid id the page names
        res().sendSingleUpdateRequest(HybridManager.getInstance().getDefaultHybridInfo("nb_qp"));
        await("nb_qp", 2);
        // The installed resource now carries the v2 text, so the newer package replaced the old
        // one.
        assertEquals("v2", text(HybridManager.getInstance().getResByUrl(JS)));
        assertEquals(1, HybridManager.getInstance().getHybridInfoById("nb_other").version);
    }

    @Test
    public void aBrokenPackageOrAServerThatIsDownLeavesTheInstalledPackage() throws Exception {
        res(); // no server yet: nothing is installed, the page goes to the network
        assertNull(HybridManager.getInstance().getResByUrl(JS));

        pack(folder.getRoot(), "nb_qp", 1, "v1");
        server = new ResServer(folder.getRoot(), 80, 9664); // either address the settings name
        res().sendUpdateRequest();
        await("nb_qp", 1);

        // A file that is not a zip stands as version 2 of nb_qp. Its failed install must leave
        // version 1 in place.
        new FileOutputStream(new File(folder.getRoot(), "nb_qp-2.qp")).write("not a zip".getBytes());
        res().sendUpdateRequest();
        pack(folder.getRoot(), "nb_other", 1, "other");
        res().sendUpdateRequest(); // runs after the one before
        // Waiting for nb_other also means the broken update before it has already finished, so the
        // checks below see its final result.
        await("nb_other", 1);
        assertEquals(1, HybridManager.getInstance().getHybridInfoById("nb_qp").version);
        assertEquals("v1", text(HybridManager.getInstance().getResByUrl(JS)));
        // The version 1 resource still counts as usable for nb_qp.
        assertTrue(HybridManager.getInstance().isResCanUse("nb_qp", JS));
    }
}
