/*
 * Intercepts WebView navigation and resource requests for hybrid pages. Navigation to the project
 * scheme or to hyScheme goes to the scheme dispatcher instead of being loaded. When interception
 * is enabled, resource requests are answered from offline packages held by HybridManager. Below
 * Lollipop, CSS from two fixed host suffixes is piped through ReplaceURLStream, which moves font
 * URLs onto the page host and tags them with crossDomainPrefix. The later request for such a font
 * is restored to its original host and answered from the package or the network, and each page's
 * font URL list is cached in the shared fontUrl map.
 */
package com.lantalio.hy;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.QHepburnMimeTypeUtils;
import com.lantalio.hy.util.QunarWebResourceResponse;
import com.lantalio.hy.util.StatisticsUtil;
import com.lantalio.hy.util.UrlUtils;
import com.lantalio.hy.util.scheme.SchemeDispatcherControler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DefaultFilter implements IFilter {

    private static final String TAG = "DefaultFilter";
    public static final String crossDomainPrefix = "Hy_origin_host_domain=";
    public static final String hyScheme = "qunarhy";
    /**
     * True on API 21 and above; it selects between the header-based cross-origin path for fonts
     * and the host-rewriting path used on older versions.
     */
    public static boolean hasL = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Used for the synchronous fetches in shouldInterceptRequest and netGetStream; built with a 5
     * second connect timeout and library defaults otherwise.
     */
    private OkHttpClient okHttpClient = null;

    /**
     * Maps a page URL to the font URLs of its offline package; it is static, so every
     * DefaultFilter shares it, and only getFontUrl fills and clears it.
     */
    private static Map<String, List<String>> fontUrl = new HashMap<>();

    public DefaultFilter() {
        OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
        mBuilder.connectTimeout(5, TimeUnit.SECONDS);
        okHttpClient = mBuilder.build();
    }

    /**
     * Returns true when the URL is consumed by the scheme dispatcher, even if dispatch throws, and
     * false so the WebView loads anything else. A URL without a scheme yields a null scheme, which
     * matches neither check.
     */
    @Override
    public boolean shouldOverrideUrlLoading(IHyWebView iHyWebView, String url) {
        Uri uri = Uri.parse(url);
        String newUrl = "";

        if (ProjectManager.getInstance().getScheme().equalsIgnoreCase(uri.getScheme()) || hyScheme.equals(uri.getScheme())) {

            if (hyScheme.equals(uri.getScheme())) {
                newUrl = url.replaceFirst(hyScheme, ProjectManager.getInstance().getScheme());
            } else {
                newUrl = url;
            }

            try {
                SchemeDispatcherControler.getInstance().getHySchemeDispatcher().sendScheme(iHyWebView.getContext(), newUrl);
            } catch (Exception e) {
                LogUtil.e("TEST", e.getMessage());
                return true;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null to let the WebView load the request itself, or a response built from offline or
     * fetched data. Steps run in order: restore a rewritten font URL, look up the offline copy,
     * add headers or rewrite CSS, fall back to the network, then wrap the result.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public QunarWebResourceResponse shouldInterceptRequest(IHyWebView iHyWebView, String url, String pageUrl) {

        LogUtil.i(TAG, "interceptRequest url=" + url);

        if (!ProjectManager.getInstance().isResourceIntercept()) {
            return null;
        }

        WebResourceResponse resource = null;

        boolean isFont = false;

        if (!hasL) {
            // A font url rewritten onto the page host carries its original host in crossDomainPrefix; restore it
            if (url.contains(crossDomainPrefix) && UrlUtils.getHostByUrl(url).equals(UrlUtils.getHostByUrl(pageUrl))) {
                isFont = true;
                String domain = UrlUtils.getQuery(url, crossDomainPrefix.replace("=", ""));
                url = url.replace(UrlUtils.getHostByUrl(pageUrl), domain).replace(crossDomainPrefix + domain, "");
                // Removes every ?, which here is only the trailing one, because ReplaceURLStream
                // tags only URLs that had no query.
                if (url.endsWith("?")) {
                    url = url.replace("?", "");
                }
                LogUtil.i(TAG, "font url replaced=" + url);
            }

            // A font on another host that carries no tag is left to the WebView.
            if (UrlUtils.isFont(url) && !isFont && !UrlUtils.getHostByUrl(url).equals(UrlUtils.getHostByUrl(pageUrl))) {
                return null;
            }
        }

        // Offline package lookup; null when no package holds this URL, which is also reported to
        // statistics as a miss.
        resource = HybridManager.getInstance().getResByUrl(url);
        resourcesStatistics(url, resource != null);

        if (resource != null) {
            // The MIME type is taken from the URL, replacing whatever the package lookup set.
            resource.setMimeType(QHepburnMimeTypeUtils.obtainMimeType(url));
        }

        // Lets pages on other origins use an offline font through the wildcard CORS header; the
        // older path gets the same effect by moving fonts onto the page host.
        if (hasL && resource != null && UrlUtils.isFont(url)) {
            Map<String, String> responseHeaders = new HashMap<>();
            responseHeaders.put("Access-Control-Allow-Origin", "*");
            resource.setResponseHeaders(responseHeaders);
        }

        boolean isQunarProject = false;
        // Only hosts ending in either fixed suffix get the CSS rewrite; a URL with no host makes
        // getHost null, so the NullPointerException is caught and the flag stays false.
        try {
            Uri uri = Uri.parse(url);
            isQunarProject = uri.getHost().endsWith(".travel-app.example") || uri.getHost().endsWith(".travel-static.example");
        } catch (Exception e) {
            LogUtil.e("TEST", e.getMessage());
            isQunarProject = false;
        }

        // Below Lollipop, CSS from those hosts is rewritten whether it comes from the network or
        // from the offline package.
        if (!hasL && UrlUtils.urlSuffixed(url, ".css") && isQunarProject) {

            if (resource == null) {
                LogUtil.i(TAG, "net css replaced=" + url);
                Request request = new Request.Builder().url(url).build();
                Response response = null;
                try {
                    response = okHttpClient.newCall(request).execute();
                    // The whole body is read into memory so the response can be closed in finally
                    // without cutting off the stream handed to the WebView.
                    InputStream inputStream = new ByteArrayInputStream(response.body().bytes());
                    inputStream = new ReplaceURLStream(inputStream, UrlUtils.getOkHttpEncoding(response), getFontUrl(url, pageUrl), UrlUtils.getHostByUrl(pageUrl));
                    resource = new WebResourceResponse(UrlUtils.getOkHttpContenttype(response), UrlUtils.getOkHttpEncoding(response), inputStream);
                } catch (IOException e) {
                    LogUtil.e(TAG, String.format("网络请求异常url=%s", url));
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            } else {
                LogUtil.i(TAG, "css replaced=" + url);
                // A null encoding makes ReplaceURLStream keep its utf-8 default.
                resource.setData(new ReplaceURLStream(resource.getData(), null, getFontUrl(url, pageUrl), UrlUtils.getHostByUrl(pageUrl)));
            }
        }

        // A restored font with no offline copy is fetched from its original host using the
        // restored URL.
        if (!hasL && isFont && resource == null) {
            Request request = new Request.Builder().url(url).build();
            Response response = null;
            try {
                response = okHttpClient.newCall(request).execute();
                InputStream inputStream = new ByteArrayInputStream(response.body().bytes());
                resource = new WebResourceResponse(UrlUtils.getOkHttpContenttype(response), UrlUtils.getOkHttpEncoding(response), inputStream);
            } catch (IOException e) {
                LogUtil.e(TAG, String.format("网络请求异常url=%s", url), e);
            } finally {
                if (response != null) {
                    response.close();
                }
            }

        }

        QunarWebResourceResponse result = null;

        if (resource != null) {
            // The status-and-headers constructor is used only on Lollipop and up when headers are
            // present, which this method sets only for offline fonts.
            if (hasL && resource.getResponseHeaders() != null) {
                result = new QunarWebResourceResponse(resource.getMimeType(), resource.getEncoding(), 200, "OK",
                        resource.getResponseHeaders(), resource.getData());
            } else {
                result = new QunarWebResourceResponse(resource.getMimeType(), resource.getEncoding(), resource.getData());
            }
        }

        return result;
    }

    /**
     * Runs a synchronous GET and returns its body as a stream, or null on IOException.
     */
    public InputStream netGetStream(String url) {

        Request request = new Request.Builder().url(url).build();

        try {
            return okHttpClient.newCall(request).execute().body().byteStream();
        } catch (IOException e) {
            LogUtil.e("HyLog", String.format("网络请求异常url=%s", url), e);
            return null;
        }
    }

    /**
     * Returns the font URLs from the offline package of url, or of pageUrl when url maps to none,
     * memoized per pageUrl. A request for the page itself clears its entry first, so each page
     * load rebuilds the list. If neither URL maps to a package, an empty list is returned uncached
     * and the lookup repeats next time.
     */
    public List<String> getFontUrl(String url, String pageUrl) {
        if (url.equals(pageUrl)) {
            fontUrl.remove(pageUrl);
        }

        List<String> pageFontUrls = null;
        if (fontUrl.containsKey(pageUrl)) {
            pageFontUrls = fontUrl.get(pageUrl);
        } else {
            String hybridId = HybridManager.getInstance().getHybrididByUrl(url);

            if (TextUtils.isEmpty(hybridId))
                hybridId = HybridManager.getInstance().getHybrididByUrl(pageUrl);
            pageFontUrls = new ArrayList<>();
            if (!TextUtils.isEmpty(hybridId)) {
                List<String> urls = HybridManager.getInstance().getUrlsByHyId(hybridId);
                for (String resUrl : urls) {
                    if (UrlUtils.isFont(resUrl)) {
                        pageFontUrls.add(resUrl);
                    }
                }
                fontUrl.put(pageUrl, pageFontUrls);
            }

        }
        return pageFontUrls;
    }

    /**
     * Reports a hit or miss for url with its package id and version; the version is 0 when no
     * package info is found.
     */
    private void resourcesStatistics(String url, boolean isOfflineResource) {
        HybridManager manager = HybridManager.getInstance();
        String hybridId = manager.getHybrididByUrl(url);
        HybridInfo info = manager.getHybridInfoById(hybridId);
        StatisticsUtil.resourcesStatictics(hybridId, info != null ? info.version : 0, url, isOfflineResource);
    }

    /**
     * Reads its source fully on the first read(), rewrites listed font URLs onto hostDomain, then
     * serves the re-encoded bytes one at a time. Only the single-byte read is overridden, so bulk
     * reads fall back to InputStream's byte-by-byte loop.
     */
    public static class ReplaceURLStream extends InputStream {

        /**
         * Used both to decode the source and to encode the result; stays utf-8 when the
         * constructor gets null or empty.
         */
        private String encode = "utf-8";

        private InputStream originInputStream;

        private byte[] byteResult;

        private boolean readFinished = false;

        private StringBuilder resultStr = new StringBuilder();

        /**
         * Absolute font URLs to look for; with an empty list the content is unchanged apart from
         * line endings.
         */
        private List<String> urls = new ArrayList<>();

        private int index = 0;

        private String hostDomain;

        private List<String> noUsedForNotGC = new ArrayList<>();

        public ReplaceURLStream(InputStream originInputStream, String encode, List<String> urls, String hostDomain) {
            this.originInputStream = originInputStream;
            if (!TextUtils.isEmpty(encode))
                this.encode = encode;
            if (urls != null)
                this.urls = urls;
            this.hostDomain = hostDomain;
        }

        @Override
        public int available() throws IOException {
            return originInputStream.available();
        }

        @Override
        public void close() throws IOException {
            originInputStream.close();
        }

        @Override
        public int read() throws IOException {

            // The first call does all the work; if decoding fails, byteResult stays null and the
            // stream reads as empty.
            if (!readFinished) {
                readAllStream();
                readFinished = true;
            }

            if (byteResult == null) {
                return -1;
            }

            if (index >= byteResult.length) {
                return -1;
            }

            index++;

            int i = byteResult[index - 1];

            // Bytes are signed in Java, so masking maps e.g. -1 to 255 and keeps -1 free to mean
            // end of stream.
            i = i & 0xFF;

            return i;
        }

        /**
         * Decodes line by line and rejoins with \n, so \r\n endings become \n and every line,
         * including the last, ends with \n.
         */
        private void readAllStream() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(originInputStream, encode));
                String line = null;
                while ((line = reader.readLine()) != null) {

                    noUsedForNotGC.add(line);

                    for (String url : urls) {
                        Uri url_t = Uri.parse(url);
                        String scheme_p = url_t.getScheme();
                        if (!TextUtils.isEmpty(scheme_p))
                            url = url.replace(scheme_p + ":", "");
                        if (line.contains(url)) {
                            // Example with hostDomain m.site.y: url(//fonts.cdn.x/a.woff) becomes
                            // url(//m.site.y/a.woff?Hy_origin_host_domain=fonts.cdn.x), which
                            // shouldInterceptRequest later turns back; URLs that already have a
                            // query are left alone.
                            String replacedUrl = url.replace(url_t.getHost(), hostDomain);

                            if (!url.contains("?")) {
                                line = line.replace(url, replacedUrl + "?" + crossDomainPrefix + url_t.getHost());
                            }
                        }
                    }
                    resultStr.append(line).append("\n");
                }
                noUsedForNotGC = null;
                byteResult = resultStr.toString().getBytes(encode);
            } catch (UnsupportedEncodingException e) {
                LogUtil.e("input", "", e);
            } catch (IOException e) {
                LogUtil.e("input", "", e);
            }
        }
    }
}
