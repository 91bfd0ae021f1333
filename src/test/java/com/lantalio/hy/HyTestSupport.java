package com.lantalio.hy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.browserfree.BrowserFreeInit;
import com.lantalio.hy.browserfree.view.QCamelLoadingView;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.hy.util.scheme.IHyStandaloneScheme;
import com.lantalio.hy.util.scheme.SchemeDispatcherControler;
import com.nb.zyt.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/**
 * Sets the container up as VPApp does, opens pages as the app does, and talks to them as their
 * JavaScript would.
 */
public class HyTestSupport {

    public static final String PAGE = "https://b.partner.example/index?from=partner&hybridid=nb_imall";

    public static void init() {
        final Application app = RuntimeEnvironment.getApplication();
        // Fresco's native memory pools don't load on a JVM; the app's own call is then skipped
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        }
        new BrowserFreeInit.Build().setContext(app).setHyEnv(new IHyEnv() {
            public String getScheme() {
                return app.getString(R.string.atom_nbmphome_hy_scheme);
            }

            public String getAtomVersion() {
                return null;
            }

            public String getVersionCode() {
                return "0";
            }

            public String getVersionName() {
                return "0.0.0";
            }

            public boolean isBeta() {
                return false;
            }

            public boolean isDev() {
                return false;
            }

            public boolean isRelease() {
                return true;
            }
        }).setLoadingView(new QCamelLoadingView()).build();
        SchemeDispatcherControler.getInstance().setHyStandaloneScheme(new IHyStandaloneScheme() {
            public List<String> getSchemeList() {
                return Arrays.asList("weixin", "cmblife", "alipays");
            }
        });
    }

    /**
     * The scheme the app sends to open url.
     */
    public static String scheme(String url, String type) throws Exception {
        return "beeinsuraphone://hy/url?url=" + URLEncoder.encode(url, "utf-8") + "&type=" + type + "&name=nb_imall_index";
    }

    /**
     * Opens the page of a hy scheme and returns its activity, started and resumed.
     */
    public static HyWebBaseActivity open(String scheme) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HyWebBaseActivity.class);
        intent.putExtra("params", scheme);
        return Robolectric.buildActivity(HyWebBaseActivity.class, intent).setup().get();
    }

    public static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends message as the page's bridge script does, and lets the main thread handle it.
     */
    public static void js2android(WebView webView, String message) throws Exception {
        Object api = shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method method = api.getClass().getMethod("_js2android", String.class);
        method.setAccessible(true);
        method.invoke(api, message);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last JavaScript handed to the page.
     */
    public static String lastJs(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        return shadow.getLastLoadedUrl();
    }

    public static Uri uri(String s) {
        return Uri.parse(s);
    }
}
