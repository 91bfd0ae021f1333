package com.lantalio.libtask;

import android.net.Uri;

import java.nio.charset.Charset;

/**
 * A call to a hotdog service: its JSON params are POSTed to the hotdog base URL, with the
 * service's name in the query parameter "qrt".
 */
public class HotdogConductor extends CrossConductor {

    public HotdogConductor(TaskCallback... callbacks) {
        super(callbacks);
    }

    public void setParams(String hotdogUrl, String service, String params) {
        url = hotdogUrl + (hotdogUrl.contains("?") ? "&" : "?") + "qrt=" + Uri.encode(service);
        headers.put("Content-Type", "application/json");
        content = params.getBytes(Charset.forName("UTF-8"));
    }
}
