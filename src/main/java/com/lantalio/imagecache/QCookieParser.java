/*
 * Splits the stored header value on semicolons and keeps each name=value pair as a cookie for the
 * URL's host with path "/"; pieces that fail the check below are dropped.
 */
package com.lantalio.imagecache;

import org.apache.http.impl.cookie.BasicClientCookie2;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a Cookie header value ("a=1; b=2") for a URL into cookies for that URL's host.
 */
class QCookieParser {
    private final String cookie;
    private final String url;

    QCookieParser(String cookie, String url) {
        this.cookie = cookie;
        this.url = url;
    }

    List<BasicClientCookie2> parse() {
        List<BasicClientCookie2> cookies = new ArrayList<BasicClientCookie2>();
        String host = URI.create(url).getHost();
        for (String pair : cookie.split(";")) {
            int eq = pair.indexOf('=');
            // eq > 0 drops pieces with no '=' and those with an empty name such as "=x". For "
            // b=2", eq is 2, so the name is "b" and the value is "2" after trimming. Any later '='
            // stays in the value.
            if (eq > 0) {
                BasicClientCookie2 c = new BasicClientCookie2(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                c.setDomain(host);
                c.setPath("/");
                cookies.add(c);
            }
        }
        return cookies;
    }
}
