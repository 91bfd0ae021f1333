package com.lantalio.hy.res;

import android.app.Application;

import com.lantalio.hy.util.LogUtil;

/**
 * Keeps the offline packages (qp) up to date from the resource server. Minimal core for the
 * container (issue 4): it holds the server url; asking the server for updates is issue 6's.
 */
public class HyResInitializer {

    private static HyResInitializer instance;

    private static String serverUrl = "http://res-release.example/hybridUpgrade";

    private HyResInitializer() {
    }

    public static synchronized HyResInitializer getInstance(Application application) {
        if (instance == null) {
            instance = new HyResInitializer();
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
        LogUtil.i("HyResInitializer", "update request to " + serverUrl + " is not sent: offline packages are issue 6's");
    }
}
