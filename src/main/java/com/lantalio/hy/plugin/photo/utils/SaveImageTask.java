/*
 * Downloads one image url into the HyPhoto folder under the hy path in the background.
 * doInBackground streams the url into a new .jpg named by date and UUID, registers it with the
 * gallery through refreshMedia, and returns the file or null. onPostExecute then answers the page
 * with a "//imghy" local id or error 20510.
 */
package com.lantalio.hy.plugin.photo.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Downloads the image at a url (an uploaded image's serverId is its url), saves it to the gallery
 * and answers the page with its local id, {"localId": "//imghy" + path}.
 */
public class SaveImageTask extends AsyncTask<Void, Void, File> {

    private final Context context;

    private final String url;

    private final JSResponse jsResponse;

    public SaveImageTask(Context context, String serverId, JSResponse jsResponse) {
        // The application context is kept so that the running task holds no activity.
        this.context = context.getApplicationContext();
        this.url = serverId;
        this.jsResponse = jsResponse;
    }

    @Override
    protected File doInBackground(Void... voids) {
        File parent = new File(PathUtil.getInstance().getHyPath(), "HyPhoto");
        parent.mkdirs();
        // The date prefix groups the files by day, and the UUID keeps two saves made on the same
        // day apart.
        String fileName = new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + "_" + UUID.randomUUID() + ".jpg";
        File file = new File(parent, fileName);
        try {
            InputStream in = new URL(url).openStream();
            FileOutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            QWebUtil.copy(in, out);
            refreshMedia(file, fileName, context);
            return file;
        } catch (Exception e) {
            LogUtil.e(e);
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            jsResponse.error(20510, "下载图片失败", null);
        } else {
            JSONObject json = new JSONObject();
            json.put("localId", "//imghy" + file.getAbsolutePath());
            jsResponse.success(json);
        }
    }

    /**
     * Puts a copy of the image into the gallery, and has the media scanner index the file.
     */
    public static void refreshMedia(File file, String fileName, Context context) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        new MediaScannerClient(context, file.getAbsolutePath(), "image/jpeg");
    }
}
