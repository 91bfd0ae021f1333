package com.lantalio.hy.plugin.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;

/**
 * Hands a page's standard share (a list of share infos with a Default, "standard_share") or a
 * single share info ("single_share") to the app's sharing, and answers with its outcome.
 */
public class StandardSharePlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "share.standardShare|share.singleShare")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        share(response, "share.standardShare".equals(handlerName) ? "standard_share" : "single_share");
    }

    /**
     * Shares the page's data and snapshot as the IShare share type; the page gets what the share
     * calls back.
     */
    static void share(final JSResponse response, String type) {
        // the page's snapshot (its window, as the screenshot handler takes it): a picture share sends it
        View page = ((Activity) response.getContextParam().hyView.getContext()).getWindow().getDecorView().getRootView();
        Bitmap snapshot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(snapshot));
        ShareControler.getInstance().getShare().share(response.getContextParam().hyView.getContext(), type, snapshot,
                response.getContextParam().data.toJSONString(), new IShareCallback() {
                    @Override
                    public void success(String result) {
                        response.success(JSON.parseObject(result));
                    }

                    @Override
                    public void fail(String result) {
                        response.error(-1, "分享失败", JSON.parseObject(result));
                    }
                });
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
