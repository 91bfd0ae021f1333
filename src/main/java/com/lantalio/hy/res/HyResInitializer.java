package com.lantalio.hy.res;

import android.app.Application;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the offline packages (qp) up to date from the resource server. The server answers GET
 * &lt;server url&gt; (with ?hybridId=… for one package) with a JSON list of its packages,
 * [{"hybridId", "version", "url"}]; each one newer than the installed is downloaded from its url
 * and installed (HybridManager). Requests run one after another off the main thread.
 */
public class HyResInitializer {

    private static final String TAG = "HyResInitializer";

    private static HyResInitializer instance;

    private static String serverUrl = "http://res-release.example/hybridUpgrade";

    private final Application application;

    // one request at a time; the thread ends when idle
    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private static final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();

    private HyResInitializer(Application application) {
        this.application = application;
    }

    /**
     * At the app's start: loads the installed packages and asks the server for newer ones.
     */
    public static synchronized HyResInitializer getInstance(Application application) {
        if (instance == null || instance.application != application) {
            instance = new HyResInitializer(application);
            HybridManager.getInstance().load();
            instance.sendUpdateRequest();
        }
        return instance;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String url) {
        serverUrl = url;
    }

    public void sendUpdateRequest() {
        update(serverUrl);
    }

    public void sendSingleUpdateRequest(HybridInfo info) {
        update(Uri.parse(serverUrl).buildUpon().appendQueryParameter("hybridId", info.hybridId).build().toString());
    }

    private void update(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray updates = JSON.parseArray(new String(get(url), "UTF-8"));
                    for (int i = 0; i < updates.size(); i++) {
                        JSONObject update = updates.getJSONObject(i);
                        String hybridId = update.getString("hybridId");
                        HybridInfo installed = HybridManager.getInstance().getHybridInfoById(hybridId);
                        if (installed == null || installed.version < update.getIntValue("version")) {
                            download(hybridId, update.getString("url"));
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "update from " + url + " failed", e);
                }
            }
        });
    }

    private void download(String hybridId, String url) {
        File file = null;
        try {
            file = File.createTempFile(hybridId, ".download", PathUtil.getInstance().getHyPath());
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(get(url));
            } finally {
                out.close();
            }
            HybridInfo info = HybridManager.getInstance().install(file, hybridId);
            LogUtil.i(TAG, "installed " + hybridId + " version " + info.version);
        } catch (IOException e) {
            if (file != null) {
                file.delete();
            }
            LogUtil.e(TAG, "package " + hybridId + " from " + url + " not installed", e);
        }
    }

    /**
     * The body of a successful GET of url.
     */
    public static byte[] get(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            return response.body().bytes();
        } finally {
            response.close();
        }
    }
}
