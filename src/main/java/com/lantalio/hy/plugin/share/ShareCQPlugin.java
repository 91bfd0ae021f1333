package com.lantalio.hy.plugin.share;

import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * Hands a page's share to one platform ("share.shareToPlatform") or to the share list of its
 * share infos ("share.share") to the app's sharing, and answers with its outcome.
 */
public class ShareCQPlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "share.shareToPlatform|share.share")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        StandardSharePlugin.share(response, handlerName);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
