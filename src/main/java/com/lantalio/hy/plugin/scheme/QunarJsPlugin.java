/*
 * Handles "qunar.sendScheme". An empty "scheme" answers error 10004; any other scheme is passed
 * with the page's context to the hybrid scheme dispatcher and answered with success.
 */
package com.lantalio.hy.plugin.scheme;

import android.text.TextUtils;

import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.util.scheme.SchemeDispatcherControler;

/**
 * The older "qunar." form of a page's scheme call: sends the scheme through the app's scheme
 * dispatcher.
 */
public class QunarJsPlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "qunar.sendScheme")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        String scheme = response.getContextParam().data.getString("scheme");
        if (TextUtils.isEmpty(scheme)) {
            response.error(10004, "参数错误", null);
            return;
        }
        SchemeDispatcherControler.getInstance().getHySchemeDispatcher()
                .sendScheme(response.getContextParam().hyView.getContext(), scheme);
        // Success is sent as soon as the dispatcher call returns and carries no result from it.
        response.success(null);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
