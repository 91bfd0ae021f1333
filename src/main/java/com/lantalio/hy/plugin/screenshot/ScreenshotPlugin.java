/*
 * Captures the current activity window as a PNG in external storage's PICTURES/Screenshots folder
 * and replies to JS with {"path": ...}. When write permission is missing, it requests it with code
 * 31 and finishes in a one-shot page status: it saves on grant, or replies error 10006 on denial.
 * The lifecycle hooks are empty and no state is kept between calls.
 */
package com.lantalio.hy.plugin.screenshot;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.context.AbstractHyPageStatus;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.util.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手动截屏<br/>
 * 返回截图生成的文件路径<br/>
 */
public class ScreenshotPlugin implements HyPlugin {

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    @PluginAnnotation(name = "screenshot")
    public void receiveJsMsg(final JSResponse jsResponse, String action) {
        final IHyWebView hyWebView = jsResponse.getContextParam().hyView;
        // The web view's context must be an Activity, because the window's root view is captured
        // from it.
        final Activity activity = (Activity) hyWebView.getContext();
        if (!PermissionUtil.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            hyWebView.addHyPageStatus(new AbstractHyPageStatus() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    // 31 must match the request code passed to requestPermissions below. Results
                    // for other codes are ignored.
                    if (requestCode == 31) {
                        if (grantResults.length > 0
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            String path = saveScreenshot(activity);
                            JSONObject ret = new JSONObject();
                            ret.put("path", path);
                            jsResponse.success(ret);
                        } else {
                            if (jsResponse != null) {
                                jsResponse.error(10006, "请您开启读取SD卡的权限，否则无法查看相册", null);
                            }
                        }
                        // Removed once the code-31 result has been handled.
                        hyWebView.removePageStatus(this);//只用了一次，移除
                    }
                }
            });
            ActivityCompat.requestPermissions((Activity) hyWebView.getContext(),
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 31);
        } else {
            // saveScreenshot returns "" on failure, and that empty path is still sent as success.
            String path = saveScreenshot(activity);
            JSONObject ret = new JSONObject();
            ret.put("path", path);
            jsResponse.success(ret);
        }
    }

    /**
     * 保存截图
     */
    private String saveScreenshot(Activity ctx) {
        // Drawing cache is enabled, copied with createBitmap and disabled again. The copy survives
        // after the cache is released.
        View v = ctx.getWindow().getDecorView().getRootView();
        v.setDrawingCacheEnabled(true);
        Bitmap tBitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        // 保存在外部存储的 PICTURES/Screenshots 文件夹内
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "PICTURES" + File.separator + "Screenshots" + File.separator;
        // The name is built from local time down to the second (yyyyMMdd-HHmmss). Two captures in
        // the same second share a name, and the delete below replaces the older file.
        String fileName = path + "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".png";
        File tmpFile = new File(fileName);
        if (!tmpFile.getParentFile().exists()) {
            tmpFile.getParentFile().mkdirs();
        }
        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmpFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            tBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            // The bitmap is recycled only on this success path. Failure paths leave it for garbage
            // collection.
            tBitmap.recycle();
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception, giving the empty-string path noted in receiveJsMsg.
        return "";
    }

}
