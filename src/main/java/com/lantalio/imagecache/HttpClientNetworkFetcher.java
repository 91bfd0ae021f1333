/*
 * Fetches image bytes for the Fresco pipeline on a fixed pool of 8 threads. Each fetch turns the
 * Uri into a java.net.URI, then offers the string to each registered LoadFetcher whose regex
 * matches it whole; the first one that returns true takes over the callback. Otherwise it sends a
 * cookie-carrying GET through the proxy-configured client and reports the body, a status failure
 * or any thrown error. Handler registration and fetches share fetcherMap under its own lock.
 */
package com.lantalio.imagecache;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.lantalio.network.NetRequestManager;
import com.lantalio.qcookie.QCookieUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie2;

class HttpClientNetworkFetcher extends BaseNetworkFetcher<FetchState> {
    private final static int NUM_NETWORK_THREADS = 8;
    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(NUM_NETWORK_THREADS);

    /**
     * Case-insensitive TreeMap: patterns are tried in case-insensitive alphabetical order, and a
     * pattern that differs from an existing one only by case replaces its handler.
     */
    private Map<String, ImageLoader.LoadFetcher> fetcherMap = new TreeMap<String, ImageLoader.LoadFetcher>(String.CASE_INSENSITIVE_ORDER);

    public HttpClientNetworkFetcher() {

    }

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(final FetchState fetchState, final NetworkFetcher.Callback callback) {
        final Future<?> future = mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                Uri uri = fetchState.getUri();
                Object u = uri;
                String asciiUri = uri.toString();
                try {
                    // Strings java.net.URI rejects, such as ones with raw spaces, fall back to
                    // scheme, host and path only; asciiUri is replaced too, so patterns and
                    // cookies see the shortened form.
                    u = URI.create(asciiUri);
                } catch (IllegalArgumentException e) {
                    u = e;
                    try {
                        asciiUri = uri.getScheme() + "://" +
                                uri.getHost() + uri.getPath();
                        u = URI.create(asciiUri);
                    } catch (Exception ee) {
                        // Reports the first parse error, not the one from the rebuilt string.
                        callback.onFailure(e);
                        return;
                    }
                }

                Map<String, ImageLoader.LoadFetcher> snapshot;
                synchronized (fetcherMap) {
                    // Copying under the lock lets enrolledLoadFetcher run while this thread
                    // iterates, without concurrent modification of the map.
                    snapshot = new LinkedHashMap<String, ImageLoader.LoadFetcher>(fetcherMap);
                }
                Set<String> patterns = snapshot.keySet();
                for (String pattern : patterns) {
                    if (Pattern.matches(pattern, asciiUri)) {
                        // A handler returning false lets later patterns, and then the HTTP path,
                        // try the same URI.
                        if (snapshot.get(pattern).onFetchUri(asciiUri, callback)) {
                            return;
                        }
                    }
                }

                try {
                    DefaultHttpClient httpClient = NetRequestManager.getInstance().setupProxy(ImageLoader.getContext());
                    HttpGet httpGet = new HttpGet((URI) u);
                    //support cookie fetch
                    CookieStore cookieStore = httpClient.getCookieStore();
                    // Cookies stored for this URL are parsed and added to the client's store
                    // before the request; an empty string skips this step.
                    String cookieString = QCookieUtil.getCookie(ImageLoader.getContext(), asciiUri);
                    if (!TextUtils.isEmpty(cookieString)) {
                        QCookieParser parser = new QCookieParser(cookieString, asciiUri);
                        for (BasicClientCookie2 cookie : parser.parse()) {
                            cookieStore.addCookie(cookie);
                        }
                        httpClient.setCookieStore(cookieStore);
                    }
                    HttpResponse response = null;
                    try {
                        // Any Throwable here, whether the instrumentation class is absent or its
                        // execute call throws, leads to a direct execute of the same request.
                        Class<?> instrument = Class.forName("com.lantalio.necro.agent.instrumentation.HttpInstrumentation");
                        Method executeMethod = instrument.getDeclaredMethod("execute", HttpClient.class, HttpUriRequest.class);
                        response = (HttpResponse) executeMethod.invoke(null, httpClient, httpGet);
                    } catch (Throwable e) {
                        response = httpClient.execute(httpGet);
                    }
                    if (response != null) {
                        int statusCode = response.getStatusLine().getStatusCode();
                        InputStream is = response.getEntity().getContent();
                        try {
                            if (statusCode < 200 || statusCode >= 300) {
                                callback.onFailure(new IOException("Unexpected HTTP status " + statusCode));
                            } else {
                                // A length of -1 tells the callback the size is unknown; the
                                // callback must read the stream before returning, since the
                                // finally block closes it and shuts down the client's connections.
                                callback.onResponse(is, -1);
                            }
                        } finally {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                            httpClient.getConnectionManager().shutdown();
                        }
                    }
                } catch (Throwable e) {
                    // Catches failures from client setup, cookie parsing, the request and the
                    // callbacks alike.
                    callback.onFailure(e);
                }
            }
        });

        // cancel(false) never interrupts a running fetch; onCancellation is reported only when
        // cancel returns true.
        fetchState.getContext().addCallbacks(
                new BaseProducerContextCallbacks() {
                    @Override
                    public void onCancellationRequested() {
                        if (future.cancel(false)) {
                            callback.onCancellation();
                        }
                    }
                });
    }

    public void enrolledLoadFetcher(String pattern, ImageLoader.LoadFetcher loadFetcher) {
        synchronized (fetcherMap) {
            fetcherMap.put(pattern, loadFetcher);
        }
    }
}
