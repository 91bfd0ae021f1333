/*
 * Answers the page's "saveImage" call by checking for a "url", then handing the download and the
 * reply to a SaveImageTask, which answers later from its own thread.
 */
package com.lantalio.hy.plugin.photo;

import android.text.TextUtils;

import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.plugin.photo.utils.SaveImageTask;

/**
 * Saves the image at "url" to the gallery and answers its {"localId"}.
 */
public class SaveImagePlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "saveImage")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        String url = response.getContextParam().data.getString("url");
        // An empty or missing url answers error 10004 and starts no download.
        if (TextUtils.isEmpty(url)) {
            response.error(10004, "参数错误", null);
            return;
        }
        new SaveImageTask(response.getContextParam().hyView.getContext(), url, response).execute();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
