/*
 * Wraps another IFilter for debug builds. Navigation checks pass straight through to it, while
 * resource interception depends on the debug settings. In cache-only mode it delegates to the
 * wrapped filter and logs each URL served from an offline package into a static list capped at 20
 * entries. Otherwise it fetches a URL itself over OkHttp, sometimes with its host rewritten, when
 * the URL's host is in the debug host list or when clear-cache is on and the URL ends in .js, .css
 * or .string. Every other case returns null.
 */
package com.lantalio.hy.debug;

import android.text.TextUtils;

import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.debug.fragment.bean.OffLineUrlBean;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.QunarWebResourceResponse;
import com.lantalio.hy.util.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DebugDefaultFilter implements IFilter {
    /**
     * Wrapped filter; it receives every shouldOverrideUrlLoading call and every interception made
     * in cache-only mode.
     */
    private IFilter baseFilter;
    /**
     * One client per filter, built in the constructor with a 10 second connect timeout; other
     * timeouts keep the builder defaults.
     */
    private OkHttpClient okHttpClient = null;
    /**
     * Static, so every instance shares it; entries are appended at the end, so index 0 is always
     * the oldest.
     */
    public static List<OffLineUrlBean> mOfflineUrlList = new ArrayList<OffLineUrlBean>(); // 离线url列表

    public DebugDefaultFilter(IFilter baseFilter) {
        this.baseFilter = baseFilter;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);// 向服务器发起连接的超时时间
        okHttpClient = builder.build();
    }

    @Override
    public boolean shouldOverrideUrlLoading(IHyWebView hyWebView, String url) {
        return baseFilter.shouldOverrideUrlLoading(hyWebView, url);
    }

    @Override
    public QunarWebResourceResponse shouldInterceptRequest(IHyWebView hyWebView, String url, String pluginName) {
        // Cache-only mode is checked first and wins over the host-list and clear-cache rules.
        if (DebugSettingHelper.isCacheZip()) { // 纯缓存包模式下走默认拦截器
            QunarWebResourceResponse webResourceResponse = baseFilter.shouldInterceptRequest(hyWebView, url, pluginName);
            if (webResourceResponse != null) { // webResourceResponse不为空即拿到了离线包内容
                OffLineUrlBean offLineUrlBean = new OffLineUrlBean();
                offLineUrlBean.url = url;
                offLineUrlBean.time = System.currentTimeMillis();
                mOfflineUrlList.add(offLineUrlBean);
                // Trim from the front, so the 21st hit evicts the oldest entry and the list holds
                // the 20 most recent.
                while (mOfflineUrlList.size() > 20) {
                    mOfflineUrlList.remove(0);
                }
            }
            return webResourceResponse;
        } else if (DebugSettingHelper.containsHost(UrlUtils.getHostByUrl(url)) || (DebugSettingHelper.isClearCache() && (UrlUtils
                .urlSuffixed(url, ".js") || UrlUtils
                .urlSuffixed(url, ".css") || UrlUtils.urlSuffixed(url, ".string")))) { // 走网络请求获取内容，默认使用okhttpclient，同时拦截.string请求
            // Reached when the host is in the debug host list, or when clear-cache is on and the
            // URL has one of the three asset suffixes.
            LogUtil.e("hydebug", "debug net ......" + url);
            Response mResponse = null;
            try {
                String host = UrlUtils.getHostByUrl(url);
                Request request = null;
                // Configured replacement for this host; it may be an IP or a host name, and an
                // empty value means no mapping.
                String ip = DebugSettingHelper.getHostIP(host);
                boolean isIp = UrlUtils.ipCheck(ip);
                if (DebugSettingHelper.isHostOpen() && !isIp && (!TextUtils.isEmpty(ip))) { // host开启&&
                    // 设置值不为IP&&  设置值不为空
                    String hostReplacedUrl = url.replaceFirst(Pattern.quote(host), Matcher.quoteReplacement(ip));
                    request = new Request.Builder()
                            .url(hostReplacedUrl)
                            .build();
                } else if (DebugSettingHelper.isHostOpen() && (!TextUtils.isEmpty(ip))) { //  host开启&&设置值为IP
                    String hostReplacedUrl = url.replaceFirst(Pattern.quote(host), Matcher.quoteReplacement(ip));
                    Request.Builder builder = new Request.Builder()
                            .url(hostReplacedUrl); //修改url  添加header
                    builder.addHeader("host", host);
                    request = builder.build();
                } else if (DebugSettingHelper.isClearCache() && (UrlUtils.urlSuffixed(url, ".js") ||
                        UrlUtils.urlSuffixed(url, ".css") || UrlUtils.urlSuffixed(url, ".string"))) {
                    // Host mapping is off or empty, so the URL is fetched unchanged, but only for
                    // the clear-cache asset suffixes.
                    request = new Request.Builder()
                            .url(url)
                            .build();
                } else {
                    // A listed host with no usable mapping and no matching suffix ends here;
                    // finally still runs, with mResponse null.
                    return null;
                }
                // Synchronous call on the caller's thread; non-2xx responses are not errors here,
                // and their code and body are passed through.
                mResponse = okHttpClient.newCall(request).execute();//得到Response 对象，
                // The whole body is read into memory because the response is closed in finally,
                // and its stream can't be read after that.
                InputStream isw = new ByteArrayInputStream(mResponse.body().bytes());
                Map<String, String> headers = new HashMap<>();
                // Every proxied response allows any origin.
                headers.put("Access-Control-Allow-Origin", "*");
                // When the reason phrase is empty the numeric code is used instead, so code 200
                // with an empty message gives "200".
                QunarWebResourceResponse res = new QunarWebResourceResponse(UrlUtils.getOkHttpContenttype
                        (mResponse), UrlUtils.getOkHttpEncoding(mResponse), mResponse.code(),
                        TextUtils.isEmpty(mResponse.message()) ? String.valueOf(mResponse.code()) : mResponse.message(),
                        headers, isw);
                return res;

            } catch (IOException e) {
                // Network failures return null, the same result as an unmatched URL.
                LogUtil.e("waimai", String.format("网络请求异常url=%s", url), e);
                return null;
            } finally {
                if (mResponse != null) {
                    mResponse.close();
                }
            }
        }
        // Neither cache-only mode nor the network rules matched.
        return null;
    }
}
