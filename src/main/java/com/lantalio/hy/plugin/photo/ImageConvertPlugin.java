/*
 * Answers convertImage. It resolves localId to a file path through URLHelper.getImgOriginUrl,
 * reads the whole file into memory and answers it as one base64 string.
 */
package com.lantalio.hy.plugin.photo;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.plugin.photo.utils.QWebUtil;
import com.lantalio.hy.util.URLHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Turns a local image ("localId", as chooseImage and downloadImage give it) into its base64 data,
 * {"base64DataString"}, the form downloadImage takes.
 */
public class ImageConvertPlugin implements HyPlugin {

    @Override
    @PluginAnnotation(name = "convertImage")
    public void receiveJsMsg(JSResponse response, String handlerName) {
        String path = URLHelper.getImgOriginUrl(response.getContextParam().data.getString("localId"));
        // A null path, or a path that is not a regular file (missing or a directory), gets error
        // 10004 before anything is read.
        if (path == null || !new File(path).isFile()) {
            response.error(10004, "参数错误", null);
            return;
        }
        // The whole file is held in memory, and encoding grows it by about a third: for example,
        // 300 bytes become 400 characters.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            QWebUtil.copy(new FileInputStream(path), bytes);
        } catch (IOException e) {
            // A read failure gets error -1 and no data.
            response.error(-1, "读取图片失败", null);
            return;
        }
        JSONObject result = new JSONObject();
        // NO_WRAP leaves out line breaks, so the page receives one unbroken string.
        result.put("base64DataString", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        response.success(result);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
