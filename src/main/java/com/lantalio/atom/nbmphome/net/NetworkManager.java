/*
 * Builds HTTP requests for the server and queues them on ChiefGuard, which runs them and reports
 * to the given TaskCallback. Each overload reads the cookie stored for EnvUtils.getServerUrl(),
 * sets the User-Agent from ProjectManager, and sends either a JSON body or multipart form parts.
 * Overloads that take an NBServiceMap get their address from generateUrl, while those that take a
 * String use it unchanged. A JSON body is either a given string or an NBBaseParam serialized by
 * fastjson.
 */
package com.lantalio.atom.nbmphome.net;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantalio.atom.nbmphome.net.model.param.NBBaseParam;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.CrossConductor;
import com.lantalio.libtask.FormPart;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;
import com.lantalio.tools.log.QLog;

import java.util.List;

/**
 * 网络请求管理类
 */
public class NetworkManager {

    /**
     * Same as the cookie-suffix overload with an empty suffix, so only the stored cookie is sent.
     */
    public static void startRequest(Context ctx, NBServiceMap service, NBBaseParam params, TaskCallback callback,
            @Nullable Ticket.RequestFeature[] features) {
        startRequest(ctx, service, params, "", callback, features);
    }

    /**
     * Takes a ready JSON string as the body, so nothing is serialized here; the service still
     * resolves through generateUrl.
     */
    public static void startRequest(Context ctx, NBServiceMap service, String body, String cookieSubfix,
            TaskCallback callback, @Nullable Ticket.RequestFeature[] features) {

        String cookie = "";

        // The stored cookie is looked up twice, and when it is null or empty the header falls back
        // to an empty string.
        if (!TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))) {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        }

        // For example, NB_CC_ACTION resolves to the scheme head plus the host plus
        // "/callcenter/api/ccAction".
        String url = generateUrl(service);

        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Content-Type", "application/json")
                .addHeader("User-Agent", ProjectManager.getInstance().getWholeUserAgent())
                .setUrl(url).setContent(body.getBytes());
        // The suffix is appended with no separator: a stored "a=1" and the suffix "; b=2" give
        // "a=1; b=2", so the caller must supply any leading "; ".
        if (!TextUtils.isEmpty(cookieSubfix)) {
            cookie += cookieSubfix;
        }

        builder.addHeader("Cookie", cookie).create(callback);

        // This conductor is created after the Cookie header is added, so it carries the final
        // cookie; features may be null.
        ChiefGuard.getInstance().addTask(ctx, builder.create(callback), features);

        // Logs the final URL and the body, but not the headers or the cookie.
        QLog.d("NbmpNetRequest", "url=" + url + "\r\nparam=" + body, new Object[0]);

    }

    /**
     * The uri is used as the full address with no host prefix, but the cookie still comes from the
     * server URL.
     */
    public static void startRequest(Context ctx, String uri, NBBaseParam params, String cookieSubfix, TaskCallback callback,
            @Nullable Ticket.RequestFeature[] features) {
        String cookie = "";

        if (!TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))) {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        }
        // Serialized with fastjson, and the body bytes use the platform default charset.
        String body = JSON.toJSONString(params);

        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Content-Type", "application/json")
                .addHeader("User-Agent", ProjectManager.getInstance().getWholeUserAgent())
                .setUrl(uri).setContent(body.getBytes());
        if (!TextUtils.isEmpty(cookieSubfix)) {
            cookie += cookieSubfix;
        }

        builder.addHeader("Cookie", cookie).create(callback);

        ChiefGuard.getInstance().addTask(ctx, builder.create(callback), features);
        QLog.d("NbmpNetRequest", "url=" + uri + "\r\nparam=" + body, new Object[0]);
    }

    /**
     * 使用NB网络请求的方式请求停驻服务
     */
    public static void startRequest(Context ctx, NBServiceMap service, NBBaseParam params, String cookieSubfix,
            TaskCallback callback, @Nullable Ticket.RequestFeature[] features) {
        // Reached by the first overload; the steps match the other JSON overloads, except that
        // both the URL and the body are derived here.
        String cookie = "";

        if (!TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))) {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        }

        String url = generateUrl(service);
        String body = JSON.toJSONString(params);

        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Content-Type", "application/json")
                .addHeader("User-Agent", ProjectManager.getInstance().getWholeUserAgent())
                .setUrl(url).setContent(body.getBytes());
        if (!TextUtils.isEmpty(cookieSubfix)) {
            cookie += cookieSubfix;
        }

        builder.addHeader("Cookie", cookie).create(callback);

        ChiefGuard.getInstance().addTask(ctx, builder.create(callback), features);
        QLog.d("NbmpNetRequest", "url=" + url + "\r\nparam=" + body, new Object[0]);
    }

    /**
     * Multipart variant: no Content-Type header is set here and no cookie suffix is accepted; the
     * parts are passed on as given.
     */
    public static void startRequest(Context ctx, String url, List<FormPart> params, TaskCallback callback,
            @Nullable Ticket.RequestFeature[] features) {
        String cookie = "";

        if (!TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))) {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        }
        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Cookie", cookie)
                .addHeader("User-Agent", ProjectManager.getInstance().getWholeUserAgent())
                .setUrl(url).setFormParts(params);

        ChiefGuard.getInstance().addTask(ctx, builder.create(callback), features);
        QLog.d("NbmpNetRequest", "url=" + url + "\r\nmultipart params");
    }

    /**
     * Takes a single feature instead of an array and passes it to the addTask overload that
     * accepts one.
     */
    public static void startRequest(Context ctx, String url, String body, String cookieSubfix, TaskCallback callback, @Nullable Ticket.RequestFeature feature) {
        String cookie = "";

        if (!TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))) {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        }


        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Content-Type", "application/json")
                .addHeader("User-Agent", ProjectManager.getInstance().getWholeUserAgent())
                .setUrl(url).setContent(body.getBytes());
        if (!TextUtils.isEmpty(cookieSubfix)) {
            cookie += cookieSubfix;
        }

        builder.addHeader("Cookie", cookie).create(callback);

        ChiefGuard.getInstance().addTask(ctx, builder.create(callback), feature);
        QLog.d("NbmpNetRequest", "url=" + url + "\r\nparam=" + body, new Object[0]);

    }

    /**
     * Only adds a Content-Encoding: gzip header; the bytes sent are requestString.getBytes() as
     * given, and no request log is written.
     */
    public static void startGZipRequest(Context ctx, String uri, String requestString, TaskCallback callback, @Nullable Ticket.RequestFeature[] features) {
        String cookie = "";

        if (!TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))) {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        }

        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Cookie", cookie)
                .addHeader("Content-Type", "application/json")
                .addHeader("User-Agent", ProjectManager.getInstance().getWholeUserAgent())
                .addHeader("Content-Encoding", "gzip")
                .setUrl(uri).setContent(requestString.getBytes());

        ChiefGuard.getInstance().addTask(ctx, builder.create(callback), features);
    }

    /**
     * Resolves the service path and delegates to the multipart URL overload, so the stored cookie
     * is sent without a suffix.
     */
    public static void startRequest(Context ctx, NBServiceMap service, List<FormPart> params, TaskCallback callback,
            @Nullable Ticket.RequestFeature[] features) {
        String url = generateUrl(service);
        startRequest(ctx, url, params, callback, features);
    }

    /**
     * Plain concatenation; every NBServiceMap path starts with a slash, so the host is joined to
     * it directly.
     */
    private static String generateUrl(NBServiceMap service) {
        return EnvUtils.getSchemeHead() + EnvUtils.getHost() + service.getUrl();
    }

    /**
     * Like the String-uri overload with a suffix, but it sends only the stored cookie and logs
     * nothing.
     */
    public static void startRequest(Context ctx, String uri, NBBaseParam params, TaskCallback callback,
            @Nullable Ticket.RequestFeature[] features) {
        String cookie = "";

        if (!TextUtils.isEmpty(HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl()))) {
            cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        }
        String body = JSON.toJSONString(params);

        CrossConductor.Builder builder = new CrossConductor.Builder()
                .addHeader("Cookie", cookie)
                .addHeader("User-Agent", ProjectManager.getInstance().getWholeUserAgent())
                .addHeader("Content-Type", "application/json")
                .setUrl(uri).setContent(body.getBytes());

        ChiefGuard.getInstance().addTask(ctx, builder.create(callback), features);
    }


}
