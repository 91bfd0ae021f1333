/*
 * Decides for a plugin call, from the calling view's URL, its ad-browser flag and the handler
 * name, whether receive answers true or false. False comes only from a listed host or an allowed
 * handler name, after the reject lists have passed.
 */
package com.lantalio.hy.browser.patch;

import android.net.Uri;
import android.text.TextUtils;

import com.lantalio.hy.constants.Hosts;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.IPluginControler;
import com.lantalio.hy.util.AdAllowHandlerName;

public class PluginControlerImpl implements IPluginControler {
    /**
     * Shared instance fetched once in the constructor, holding the reject, normal-reject and allow
     * lists consulted below.
     */
    private AdAllowHandlerName adAllowHanlderName = null;

    public PluginControlerImpl() {
        adAllowHanlderName = AdAllowHandlerName.getInstance();
    }

    @Override
    public boolean receive(ContextParam params) {
        // Missing params, view or URL yield true, as does any exception caught at the end.
        if (params == null) {
            return true;
        }

        if (params.hyView == null) {
            return true;
        }

        try {
            String url = params.hyView.getUrl();
            if (TextUtils.isEmpty(url)) {
                return true;
            }

            // 是不是广告浏览器
            if (params.hyView.getHyWebViewInfo().isADBrowser()) {
                if (adAllowHanlderName.isReject(params.handlerName)) {
                    return true;
                }
            } else {
                if (adAllowHanlderName.isNormalReject(params.handlerName)) {
                    return true;
                }
            }

            // Rejection runs before the host check, so a rejected handler gets true even on a
            // listed host.
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (Hosts.hasHost(host)) {
                return false;
            }

            // Example: a host not in Hosts with an allowed, unrejected handler gives false; with
            // neither it falls through to true.
            if (adAllowHanlderName.isAllow(params.handlerName)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
