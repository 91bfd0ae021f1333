package com.lantalio.network;

import android.content.Context;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The app's network settings: the timeouts of every request (connect, read, and waiting for a
 * pooled connection), and the system's HTTP proxy.
 */
public class NetRequestManager {

    private static final NetRequestManager INSTANCE = new NetRequestManager();

    private int connectTimeout = 30 * 1000;
    private int readTimeout = 30 * 1000;
    private int poolTimeout = 30 * 1000;

    public static NetRequestManager getInstance() {
        return INSTANCE;
    }

    public void setTimeout(int connectTimeout, int readTimeout, int poolTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.poolTimeout = poolTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /** An HTTP client with these timeouts, going through the system's proxy if one is set. */
    public DefaultHttpClient setupProxy(Context context) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);
        ConnManagerParams.setTimeout(params, poolTimeout);
        String host = System.getProperty("http.proxyHost");
        if (!TextUtils.isEmpty(host)) {
            int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            ConnRouteParams.setDefaultProxy(params, new HttpHost(host, port));
        }
        return new DefaultHttpClient(params);
    }
}
