/*
 * Serves image actions called from a hybrid web page: picking photos from the camera or an album,
 * opening a preview screen, and saving an image given as base64 text or a server id. A pick
 * request builds a HyPageStatusImpl, which parses its options and stores a path prefix in the web
 * view's user data. chooseImage then validates the request, and addImage registers that object
 * with the web view and opens the camera, the album, or a dialog offering both. The result comes
 * back through onActivityResult under request code 1001 (camera) or 1002 (album) and is turned
 * into JSON of prefixed paths, with optional thumbnails; the listener is then removed. The fields
 * context, mCurrentHandleName, selectedList, mCapturePath and mCacheDir carry state from the
 * request to its result, and each new call overwrites them.
 */
package com.lantalio.hy.plugin.photo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.base.R;
import com.lantalio.hy.context.AbstractHyPageStatus;
import com.lantalio.hy.context.IHyPageStatus;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.fragment.MultiPhotoChooserActivity;
import com.lantalio.hy.plugin.ContextParam;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.plugin.photo.activity.ImgPreviewActivity;
import com.lantalio.hy.plugin.photo.utils.ExifHelper;
import com.lantalio.hy.plugin.photo.utils.MediaScannerClient;
import com.lantalio.hy.plugin.photo.utils.QWebUtil;
import com.lantalio.hy.plugin.photo.utils.SaveImageTask;
import com.lantalio.hy.plugin.photo.utils.ThumbnailUtil;
import com.lantalio.hy.util.FileUtil;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.PathUtil;
import com.lantalio.hy.util.PermissionUtil;
import com.lantalio.hy.util.URLHelper;
import com.lantalio.hy.util.UriUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class PhotoPlugin implements HyPlugin {


    public static final String TAG = PhotoPlugin.class.getSimpleName();
    /**
     * Default upper bound on the total number of images, counting preselected localIds, used when
     * the request has no "count".
     */
    public static final int DEFAULT_MAX_IMAGE_NUM = 9;
    /**
     * Subfolder under the Hy path where base64 downloads are written.
     */
    private static final String TEMP_DIR = "HyPhoto";
    /**
     * Paths taken from the request's localIds. A camera result is appended to this list, and the
     * album chooser receives it as its preselection.
     */
    private ArrayList<String> selectedList = new ArrayList<String>();
    /**
     * Set by startCamera. openCamera checks whether it exists to see if the camera could start,
     * rotated photos are written into it, and destory deletes it.
     */
    private File mCacheDir;
    /**
     * Action name of the latest call. It decides between the v1 result shape (objects with angle
     * and exif) and the plain path list.
     */
    private String mCurrentHandleName;
    /**
     * Becomes true once any thumbnail has been generated, so that destory also clears the
     * thumbnail directory.
     */
    private boolean isThumbnailFile;
    private static final String THUMBLENAIL_DIR = "hy_chooseimg_thumbnail";
    /**
     * Taken from the web view on every call. addImage casts it to Activity.
     */
    private Context context;
    /**
     * MediaStore content URI inserted before the camera starts. The result handler resolves it to
     * a file path, and deletes it when the user cancels.
     */
    private Uri mCapturePath;
    /**
     * Posting through this handler runs listener removal after the current callback has returned,
     * not inside it.
     */
    private Handler handler = new Handler();

    @Override
    @PluginAnnotation(name = "chooseImage | previewImage | downloadImage | chooseImage.v1")
    public void receiveJsMsg(JSResponse jsRes, String action) {
        // Stored before dispatch because HyPageStatusImpl reads it in its constructor and again
        // when the result arrives.
        mCurrentHandleName = action;
        ContextParam ctx = jsRes.getContextParam();
        context = ctx.hyView.getContext();
        if ("chooseImage".equals(action) || "chooseImage.v1".equals(action)) {
            // The constructor does all the work: it parses the options and starts the chooser. The
            // web view keeps the instance alive through addHyPageStatus until the result is
            // handled.
            new HyPageStatusImpl(jsRes);
        } else if ("previewImage".equals(action)) {
            previewImage(ctx, jsRes);
        } else if ("downloadImage".equals(action)) {
            downloadImage(ctx, jsRes);
        }
    }

    /**
     * Per-request listener for chooseImage. It holds the thumbnail and rotation options parsed
     * from the request and turns camera or album results into the JSON reply.
     */
    class HyPageStatusImpl extends AbstractHyPageStatus {

        private JSResponse jsRes = null;
        private boolean hasThumbnail = false;
        /**
         * Stays -1 unless thumbnail.maxPixel is given. Parsed values below -1 are rejected.
         */
        private int maxPixel = -1;
        /**
         * JPEG quality passed to thumbnail generation. Values parsed outside 0..100 are rejected
         * with 10002.
         */
        private int quality = 100;
        private boolean adjustAngle = false;

        public HyPageStatusImpl(JSResponse jsRes) {
            this.jsRes = jsRes;
            try {
                JSONObject json = jsRes.getContextParam().data;
                if (json.containsKey("adjustAngle")) {
                    adjustAngle = json.getBoolean("adjustAngle");
                }
                if (json.containsKey("thumbnail")) {
                    // A "thumbnail" key alone enables thumbnails, even without maxPixel or
                    // quality. In that case the defaults -1 and 100 are used.
                    hasThumbnail = true;
                    JSONObject thumbnailObject = json.getJSONObject("thumbnail");
                    if (thumbnailObject.containsKey("maxPixel")) {
                        maxPixel = ThumbnailUtil.parseMaxPixel(thumbnailObject.getString("maxPixel"));
                        if (maxPixel < -1) {
                            this.jsRes.error(10002, "maxPixel 参数异常", null);
                            // Returning here skips chooseImage, so an invalid option answers with
                            // an error and no chooser is opened.
                            return;
                        }
                    }
                    if (thumbnailObject.containsKey("quality")) {
                        quality = ThumbnailUtil.parseQuality(thumbnailObject.getString("quality"));
                        if (quality < 0 || quality > 100) {
                            this.jsRes.error(10002, "quality 参数异常", null);
                            return;
                        }
                    }

                }

                // The v1 action always uses the "//imghy" prefix. Otherwise resType "remote"
                // selects "//imghy", and "local", any other value, or a missing key selects
                // "hylocalresource:". For example, resType "remote" on plain chooseImage gives
                // "//imghy", while the same request as chooseImage.v1 also gives "//imghy".
                if ("chooseImage.v1".equals(mCurrentHandleName)) {
                    jsRes.getContextParam().hyView.getHyWebViewInfo().setUserData("hy_img_identifier:", "//imghy");
                } else {
                    if (json.containsKey("resType")) {
                        String type = json.getString("resType");
                        if ("local".equals(type)) {
                            jsRes.getContextParam().hyView.getHyWebViewInfo().setUserData("hy_img_identifier:", "hylocalresource:");
                        } else if ("remote".equals(type)) {
                            jsRes.getContextParam().hyView.getHyWebViewInfo().setUserData("hy_img_identifier:", "//imghy");
                        } else {
                            jsRes.getContextParam().hyView.getHyWebViewInfo().setUserData("hy_img_identifier:", "hylocalresource:");
                        }

                    } else {
                        jsRes.getContextParam().hyView.getHyWebViewInfo().setUserData("hy_img_identifier:", "hylocalresource:");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.jsRes.error(10002, "参数异常", null);
                return;
            }
            chooseImage(jsRes, jsRes.getContextParam(), this);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // 1001 is the request code startCamera passes to startActivityForResult.
            if (requestCode == 1001) {
                if (resultCode == Activity.RESULT_OK) {
                    if (mCapturePath != null) {
                        // Resolves the content URI the camera wrote into to a file path. A null
                        // path fails with 20503.
                        String path = UriUtil.getPath(mCapturePath);
                        if (path == null) {
                            jsRes.error(20503, "相机拍照返回失败", null);
                            return;
                        }
                        if (adjustAngle) {
                            try {
                                // When rotation is requested, the path may be replaced by a
                                // rotated copy in mCacheDir. If rotation throws, the unrotated
                                // path is kept.
                                path = processResultFromCamera(path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (context != null) {
                            // Asks the media scanner to index the new photo so it shows up in
                            // galleries.
                            new MediaScannerClient(context, path, "image/jpeg");
                        }
                        // Appends to the list stored by chooseImage, so the reply holds the
                        // preselected localIds followed by the new photo. For example, two
                        // localIds plus one shot give three entries.
                        selectedList.add(path);
                        try {
                            JSONObject res = null;
                            if ("chooseImage.v1".equals(mCurrentHandleName)) {
                                res = getImgPathAndAngleJSON(jsRes, selectedList, hasThumbnail, maxPixel, quality);
                            } else {
                                res = getImgPathJSON(jsRes, selectedList, hasThumbnail, maxPixel, quality);
                            }
                            jsRes.success(res);
                        } catch (JSONException e) {
                            jsRes.error(20503, "相机拍照返回失败", null);
                            LogUtil.e(e);
                        }
                    } else {
                        jsRes.error(20503, "相机拍照失败！", null);
                    }
                } else {
                    jsRes.error(20501, "用户取消！", null);
                    // On cancel, deletes the MediaStore row inserted by startCamera. A failure
                    // here, for example a null URI, is only printed.
                    try {
                        ContextParam ctx = jsRes.getContextParam();
                        Context context = ctx.hyView.getContext();
                        context.getContentResolver().delete(mCapturePath, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Removal is posted for every camera outcome, success, error or cancel, so the
                // listener stops receiving results.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jsRes.getContextParam().hyView.removePageStatus(HyPageStatusImpl.this);
                    }
                });
            } else if (requestCode == 1002) {
                if (resultCode == Activity.RESULT_OK) {
                    // This local list shadows the field. The chooser was given the preselected
                    // list, and its reply is used as the complete selection instead of being
                    // appended.
                    ArrayList<String> selectedList = data.getStringArrayListExtra("selectedList");
                    // A missing or empty list from the chooser is reported as failure 20512 rather
                    // than success with no images.
                    if (selectedList != null && selectedList.size() > 0) {
                        try {
                            JSONObject res = null;
                            if ("chooseImage.v1".equals(mCurrentHandleName)) {
                                res = getImgPathAndAngleJSON(jsRes, selectedList, hasThumbnail, maxPixel, quality);
                            } else {
                                res = getImgPathJSON(jsRes, selectedList, hasThumbnail, maxPixel, quality);
                            }
                            jsRes.success(res);
                        } catch (JSONException e) {
                            jsRes.error(20512, "选择相册图片失败！", null);
                            LogUtil.e(e);
                        }
                    } else {
                        //选择数据为空的情况
                        jsRes.error(20512, "选择相册图片失败！", null);
                    }
                } else {
                    jsRes.error(20501, "用户取消！", null);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jsRes.getContextParam().hyView.removePageStatus(HyPageStatusImpl.this);
                    }
                });
            }
        }

        /**
         * Maps a quality name to a JPEG quality: empty text or "original" gives 100, "high" 90,
         * "middle" 70, "low" 50, and any other name also 100.
         */
        private int parseQuality(String qualityName) {
            int result = 100;
            if (TextUtils.isEmpty(qualityName)) {
                return 100;
            }
            if (!qualityName.equals("original")) {
                if (qualityName.equals("high")) {
                    result = 90;
                } else if (qualityName.equals("middle")) {
                    result = 70;
                } else if (qualityName.equals("low")) {
                    result = 50;
                }
            }
            return result;
        }

    }

    ;

    /**
     * Validates a pick request, then hands off to addImage. count is the total allowed including
     * preselected localIds, and sourceType is one of "all", "album" or "camera". Any exception,
     * including a failed cast in addImage, is answered with code -1 and its message.
     */
    private void chooseImage(final JSResponse jsRes, ContextParam ctxParam, final IHyPageStatus listener) {
        try {
            int count;
            String sourceType;
            ArrayList<String> selectedList = new ArrayList<String>();
            String datas = ctxParam.data.toString();
            // If the data serialises to empty text, the defaults apply: nine images and a choice
            // of camera or album.
            if (TextUtils.isEmpty(datas)) {
                count = DEFAULT_MAX_IMAGE_NUM;
                //默认最大选择图片数量为9
                sourceType = "all";
                //提供拍照和从手机相册中选择
            } else {
                JSONObject data = ctxParam.data;
                selectedList = getImgPathList(data, jsRes);
                for (String item : selectedList) {
                    // Every preselected path must exist on disk. The first missing one fails the
                    // request with 20506 and names that path.
                    if (!FileUtil.isFileExists(item)) {
                        jsRes.error(20506, "localIds 参数错误：" + item, null);
                        return;
                    }
                }
                int count1 = DEFAULT_MAX_IMAGE_NUM;
                if (data.containsKey("count")) {
                    count1 = data.getIntValue("count");
                    // An explicit count of zero or less is rejected with 10004. Without the key
                    // the default of nine is used.
                    if (count1 <= 0) {
                        jsRes.error(10004, "参数错误", null);
                        return;
                    }
                }
                count = count1;
                //默认最大选择图片数量为9
                String sourceType1 = "all";
                if (data.containsKey("sourceType")) {
                    JSONArray type = data.getJSONArray("sourceType");
                    // A single source is chosen only when the array has exactly one entry.
                    // ["camera"] gives "camera", while ["album","camera"] or an unknown value
                    // falls back to "all".
                    if (type.size() == 1 && type.contains("album")) {
                        sourceType1 = "album";
                    } else if (type.size() == 1 && type.contains("camera")) {
                        sourceType1 = "camera";
                    }
                }
                sourceType = sourceType1;
            }
            // Stored in the field so that a camera result appends to it and the album chooser
            // receives it as its preselection.
            this.selectedList = selectedList;

            // Requires room for at least one more image. With count 3, two localIds still open the
            // chooser, but three fail with 20502.
            if (selectedList.size() < count) {
                addImage(count, jsRes, listener, sourceType);
            } else {
                jsRes.error(20502, "已达到选择图片数上限", null);
            }
        } catch (Exception e) {
            LogUtil.e(e);
            jsRes.error(-1, e.getMessage(), null);
        }
    }

    /**
     * Converts each non-null entry of localIds with URLHelper.getImgOriginUrl. A missing key or
     * null array gives an empty list.
     */
    private ArrayList<String> getImgPathList(JSONObject data, JSResponse jsRes) {
        ArrayList<String> retArray = new ArrayList<String>();
        if (data.containsKey("localIds")) {
            JSONArray localIds = data.getJSONArray("localIds");
            if (localIds != null) {
                for (int i = 0; i < localIds.size(); i++) {
                    String localId = localIds.getString(i);
                    if (localId != null) {
                        String imgUrl = URLHelper.getImgOriginUrl(localId);
                        retArray.add(imgUrl);
                    }
                }
            }
        }
        return retArray;
    }

    /**
     * Converts "current" and each entry of "urls" the same way as localIds, then starts
     * ImgPreviewActivity. Success is reported as soon as the activity is started, not when the
     * preview closes. Any exception while reading fields or starting the activity answers with
     * 20509.
     */
    public void previewImage(ContextParam ctx, JSResponse jsRes) {
        if (ctx == null) {
            return;
        }

        try {
            JSONObject data = ctx.data;
            String current = data.getString("current");
            current = URLHelper.getImgOriginUrl(current);
            JSONArray urls = data.getJSONArray("urls");
            // 9 is only the initial capacity; the list grows to fit all urls.
            ArrayList<String> imageUrls = new ArrayList<String>(9);
            for (int i = 0; i < urls.size(); i++) {
                imageUrls.add(URLHelper.getImgOriginUrl(urls.getString(i)));
            }
            Intent intent = new Intent(context, ImgPreviewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("current", current);
            bundle.putStringArrayList("urls", imageUrls);
            intent.putExtras(bundle);
            context.startActivity(intent);
            jsRes.success(null);
        } catch (Exception e) {
            jsRes.error(20509, "预览图片失败", null);
            LogUtil.e(e);
        }
    }

    /**
     * Saves an image in one of two ways. Non-empty base64 text takes precedence over serverId and
     * is written synchronously; a serverId is handed to SaveImageTask, which replies later. With
     * neither field, the reply is 10003.
     */
    public void downloadImage(ContextParam ctx, JSResponse jsRes) {
        if (ctx == null) {
            return;
        }
        File file = null;
        try {
            JSONObject data = ctx.data;
            String base64DataString = data.getString("base64DataString");
            String serverId = data.getString("serverId");

            if (!TextUtils.isEmpty(base64DataString)) {
                File parent = new File(PathUtil.getInstance().getHyPath(), TEMP_DIR);
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
                // The name combines the current date in yyyy_MM_dd form with a random UUID and
                // ".jpg", so repeated downloads on the same day do not collide.
                String fileName = sdf.format(new Date()) + "_" + UUID.randomUUID() + ".jpg";
                file = new File(parent, fileName);
                FileOutputStream fOut = new FileOutputStream(file);
                // The stream is closed in finally even when decoding the base64 text throws. The
                // outer catch then deletes the partial file.
                try {
                    fOut.write(Base64.decode(base64DataString, Base64.DEFAULT));
                } finally {
                    fOut.close();
                }
                SaveImageTask.refreshMedia(file, fileName, context);

                JSONObject json = new JSONObject();
                // The returned localId always uses the "//imghy" prefix, whatever prefix a pick
                // request stored in user data.
                json.put("localId", "//imghy" + file.getAbsolutePath());
                jsRes.success(json);
            } else if (!TextUtils.isEmpty(serverId)) {
                new SaveImageTask(context, serverId, jsRes).execute();
            } else {
                jsRes.error(10003, "参数不能为空", null);
            }
        } catch (Exception e) {
            // Removes a file that was created before the failure, then answers with 20510.
            if (file != null) {
                file.delete();
            }
            jsRes.error(20510, "下载图片失败", null);
            LogUtil.e(e);
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {
        destory();
    }

    /**
     * web页面销毁时调用
     */
    public void destory() {
        if (mCacheDir != null && mCacheDir.exists()) {
            QWebUtil.deleteDir(mCacheDir);
        }
        if (isThumbnailFile) {
            File thumbnailDir = ThumbnailUtil.getThumbnailDir();
            QWebUtil.deleteDir(thumbnailDir);
        }
    }
    // 展示添加图片的对话框，并实现按钮的点击事件

    private void addImage(final int count, final JSResponse jsResponse,
                          final IHyPageStatus listener, String sourceType) {
        // The web view's context must be an Activity. Otherwise the cast throws, and chooseImage's
        // catch answers with -1.
        final Activity act = (Activity) context;
        jsResponse.getContextParam().hyView.addHyPageStatus(listener);
        if ("camera".equals(sourceType)) {
            openCamera(act, jsResponse, listener);
        } else if ("album".equals(sourceType)) {
            photoAlbum(count, jsResponse);
        } else {
            // 弹出dialog
            CharSequence[] items = {"拍照", "从手机相册选择"};
            if (act != null && !act.isFinishing()) {
                new AlertDialog.Builder(act)
                        .setSingleChoiceItems(items, -1,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Item 0 opens the camera and item 1 the album. The dialog
                                        // is dismissed after either.
                                        switch (which) {
                                            case 0:
                                                // 拍照
                                                openCamera(act, jsResponse, listener);
                                                break;
                                            case 1:
                                                // 从相册中选取
                                                photoAlbum(count, jsResponse);
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.pub_hy_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Posted so that removing the listener and the cancel
                                        // reply happen after the dialog callback returns.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                jsResponse.getContextParam().hyView.removePageStatus(listener);
                                                jsResponse.error(20501, "用户取消！", null);
                                            }
                                        });
                                    }
                                }).create().show();
            }
        }
    }

    /**
     * With camera permission, it starts the camera at once. If mCacheDir does not exist
     * afterwards, startCamera returned without launching, so the request fails with 20503 and its
     * listener is removed. Without permission, it requests CAMERA and registers a one-shot
     * listener. That listener retries the same path if permission is granted, answers with 10006
     * if it is denied, and removes itself in both cases.
     */
    private void openCamera(Activity act, JSResponse jsResponse, IHyPageStatus listener) {

        if (PermissionUtil.hasPermission(Manifest.permission.CAMERA)) {
            startCamera(act);
            if (!mCacheDir.exists()) {
                jsResponse.error(20503, "相机拍照失败！", null);
                jsResponse.getContextParam().hyView.removePageStatus(listener);
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                    Manifest.permission.CAMERA)) {
                Toast.makeText(act, "使用相机需要开启相机权限", Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(act, new String[]{Manifest
                    .permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);

            final IHyWebView iHyWebView = jsResponse.getContextParam().hyView;
            iHyWebView.addHyPageStatus(new AbstractHyPageStatus() {
                @Override
                public void onRequestPermissionsResult(int requestCode,
                                                       String[] permissions, int[] grantResults) {
                    if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
                        // Only the first grant result is checked, since a single permission was
                        // requested.
                        if (grantResults.length > 0 && grantResults[0] ==
                                PackageManager.PERMISSION_GRANTED) {
                            startCamera(act);
                            if (!mCacheDir.exists()) {
                                jsResponse.error(20503, "相机拍照失败！", null);
                                iHyWebView.removePageStatus(listener);
                            }
                        } else {
                            Toast.makeText(act, "请您开启相机权限，否则无法使用相机。", Toast
                                    .LENGTH_LONG).show();
                            jsResponse.error(10006, "没有使用相机的权限", null);
                            iHyWebView.removePageStatus(listener);
                        }
                        iHyWebView.removePageStatus(this);
                    }
                }
            });
        }
    }

    /**
     * Request code linking the permission request to the one-shot listener in openCamera.
     */
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 230;

    /**
     * Creates the HyPhoto folder under the external path. If mkdirs fails, it returns before
     * launching, and callers detect this because mCacheDir does not exist. Otherwise it inserts an
     * empty MediaStore image row, passes its URI as EXTRA_OUTPUT so the camera writes the photo
     * there, and starts the camera with request code 1001.
     */
    private void startCamera(final Activity act) {
        // 打开拍照的界面
        Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
        mCacheDir = new File(PathUtil.getInstance().getExternalPath(), "HyPhoto");
        if (!mCacheDir.exists()) {
            if (!mCacheDir.mkdirs()) {
                return;
            }
        }
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
        mCapturePath = act.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        i.putExtra(MediaStore.EXTRA_OUTPUT, mCapturePath);
        act.startActivityForResult(i, 1001);
    }

    /**
     * Opens the album chooser with the current preselection, the total limit, and request code
     * 1002, which onActivityResult expects.
     */
    private void photoAlbum(int maxCount, JSResponse jsResponse) {
        // 打开选择照片的界面
        openPhotoAlbum(jsResponse, selectedList, maxCount, 1002);
    }

    /**
     * Static entry point that passes the web view, preselection, limit, request code and response
     * to MultiPhotoChooserActivity.
     */
    public static void openPhotoAlbum(JSResponse jsResponse, ArrayList<String> selectedList, int maxCount, int requestCode) {
        MultiPhotoChooserActivity.openPhotoAlbum(jsResponse.getContextParam().hyView, selectedList, maxCount, requestCode, jsResponse);
    }

    /**
     * Holder for EXIF details of one image. Null latitude, longitude or altitude means the value
     * was absent, and degree stays 0 unless a rotation tag maps to 90, 180 or 270.
     */
    class ImageInfo {

        private int degree = 0;
        private Float latitude = null;
        private Float longitude = null;
        private Double altitude = null;
        private String createDatetime = null;

        public int getDegree() {
            return degree;
        }

        public Float getLatitude() {
            return latitude;
        }

        public Float getLongitude() {
            return longitude;
        }

        public Double getAltitude() {
            return altitude;
        }

        public String getCreateDatetime() {
            return createDatetime;
        }

        public void setDegree(int degree) {
            this.degree = degree;
        }

        public void setLatitude(Float latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(Float longitude) {
            this.longitude = longitude;
        }

        public void setAltitude(Double altitude) {
            this.altitude = altitude;
        }

        public void setCreateDatetime(String createDatetime) {
            this.createDatetime = createDatetime;
        }
    }

    /**
     * If EXIF cannot be read, it returns a default ImageInfo with degree 0, null location and null
     * time instead of failing.
     */
    private ImageInfo getImageInfo(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            LogUtil.e(TAG, "cannot read exif" + e);
        }

        com.lantalio.hy.plugin.photo.PhotoPlugin.ImageInfo imageInfo = new com.lantalio.hy.plugin.photo.PhotoPlugin.ImageInfo();
        if (exif != null) {
            // retrieve image info
            String exifDatetime = String.valueOf(getDateTime(exif));
            imageInfo.setCreateDatetime(exifDatetime);

            // retrieve information about the current photo
            float[] latlong = new float[2];
            boolean hasLatLong = exif.getLatLong(latlong);
            if (hasLatLong) {
                imageInfo.setLatitude(latlong[0]);
                imageInfo.setLongitude(latlong[1]);
            }
            // Double.MAX_VALUE is passed as the default so an absent altitude can be told apart
            // from any real value and left null.
            Double altitude = exif.getAltitude(Double.MAX_VALUE);
            if (!altitude.equals(Double.MAX_VALUE)) {
                imageInfo.setAltitude(altitude);
            }

            // Only the three pure rotation tags map to an angle. Normal, mirrored and transposed
            // orientations, or a missing tag, give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            int angle = 0;
            if (orientation != -1) {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    angle = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    angle = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    angle = 270;
                }
            }
            imageInfo.setDegree(angle);
        }

        return imageInfo;
    }

    /**
     * Parses the EXIF DateTime as yyyy:MM:dd HH:mm:ss in the device's default time zone and
     * returns epoch milliseconds, or -1 if the tag is missing or cannot be parsed. The pattern
     * requires at least one digit from 1 to 9, so a zero-filled value such as 0000:00:00 00:00:00
     * also gives -1.
     */
    public long getDateTime(ExifInterface exif) {
        long d = -1;

        Pattern pattern = Pattern.compile(".*[1-9].*");

        // If photo was taken with digital camera, updates created date
        final String valDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
        if (valDateTime != null && pattern.matcher(valDateTime).matches()) {

            ParsePosition pos = new ParsePosition(0);
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                java.util.Date datetime = sdf.parse(valDateTime, pos);
                if (datetime == null) {
                    return -1;
                }
                d = datetime.getTime();
            } catch (IllegalArgumentException e) {
                return -1;
            }

            // Sub-second part of the date-time, if present
            final String valDateTimeOfDay = exif.getAttribute("SubSecTime");
            if (valDateTimeOfDay != null) {
                // Add the sub-second value for better precision
                try {
                    long val = Long.valueOf(valDateTimeOfDay).longValue();
                    // SubSecTime is shortened by whole digits until it is at most 1000, then added
                    // as milliseconds. For example, "123456" becomes 12345, then 1234, then 123,
                    // and 123 ms are added. Non-numeric text is ignored.
                    while (val > 1000) {
                        val /= 10;
                    }
                    d += val;
                } catch (NumberFormatException nfe) {
                    // Ignore
                }
            }
        }

        return d;
    }

    /**
     * Reads the prefix that HyPageStatusImpl stored for this web view. Every returned path is that
     * prefix followed by the file path.
     */
    private String getIdentify(JSResponse jsRes) {
        ContextParam ctxParam = jsRes.getContextParam();
        return ctxParam.hyView.getHyWebViewInfo().getUserData("hy_img_identifier:");
    }

    /**
     * Builds the v1 reply: localImgs holds one object per image with a prefixed id, angle, and an
     * exif object of longitude, latitude, altitude, createDatetime and angle. When thumbnails are
     * on, thumbnails holds prefixed thumbnail paths, each carrying the source image's angle. Order
     * follows the input list.
     */
    private JSONObject getImgPathAndAngleJSON(JSResponse jsRes, List<String> aimgList, boolean hasThumbnail, int maxPixel, int quality) {
        String identify = getIdentify(jsRes);
        JSONObject resultObj = new JSONObject();
        JSONArray imgList = new JSONArray();
        JSONArray thumbnailImgList = null;
        if (hasThumbnail) {
            thumbnailImgList = new JSONArray();
        }

        for (String ele : aimgList) {
            com.lantalio.hy.plugin.photo.PhotoPlugin.ImageInfo imageInfo = getImageInfo(ele);
            JSONObject jobj = new JSONObject();
            JSONObject exif = new JSONObject();
            jobj.put("id", identify + ele);
            jobj.put("angle", imageInfo.getDegree());
            exif.put("longitude", imageInfo.getLongitude());
            exif.put("latitude", imageInfo.getLatitude());
            exif.put("altitude", imageInfo.getAltitude());
            exif.put("createDatetime", imageInfo.getCreateDatetime());
            exif.put("angle", imageInfo.getDegree());
            jobj.put("exif", exif);
            imgList.add(jobj);
            if (hasThumbnail) {
                isThumbnailFile = true;
                // Generates one thumbnail per image using the parsed maxPixel and quality, and
                // flags isThumbnailFile so destory clears the thumbnail folder.
                String path = ThumbnailUtil.getThumbnailImagePath(context, ele, maxPixel, quality);
                JSONObject obj = new JSONObject();
                obj.put("id", identify + path);
                obj.put("angle", imageInfo.getDegree());
                thumbnailImgList.add(obj);
            }
        }
        resultObj.put("localImgs", imgList);
        if (hasThumbnail) {
            resultObj.put("thumbnails", thumbnailImgList);
        }
        return resultObj;
    }

    /**
     * Builds the plain reply: localIds is a list of prefixed paths, plus thumbnails in the same
     * order when requested. For example, prefix "hylocalresource:" and path "/x/a.jpg" give
     * "hylocalresource:/x/a.jpg".
     */
    private JSONObject getImgPathJSON(JSResponse jsRes, List<String> aimgList, boolean hasThumbnail, int maxPixel, int quality) {
        String identify = getIdentify(jsRes);
        JSONObject resultObj = new JSONObject();
        JSONArray imgList = new JSONArray();
        JSONArray thumbnailImgList = null;
        if (hasThumbnail) {
            thumbnailImgList = new JSONArray();
        }

        for (String ele : aimgList) {
            imgList.add(identify + ele);
            if (hasThumbnail) {
                isThumbnailFile = true;
                String path = ThumbnailUtil.getThumbnailImagePath(context, ele, maxPixel, quality);
                thumbnailImgList.add(identify + path);
            }
        }
        resultObj.put("localIds", imgList);
        if (hasThumbnail) {
            resultObj.put("thumbnails", thumbnailImgList);
        }
        return resultObj;
    }


    /**
     * Reads the EXIF orientation. When it is non-zero, it decodes the photo, rotates it, writes a
     * new JPEG at quality 95 into mCacheDir and returns that path. With orientation 0, or when
     * EXIF cannot be read, it returns the original path. The original file is not modified.
     */
    private String processResultFromCamera(String sourceFile) throws Exception {
        ExifHelper exif = new ExifHelper();
        int rotate = 0;

        try {
            exif.createInFile(sourceFile);
            exif.readExifData();
            rotate = exif.getOrientation();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (rotate != 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(sourceFile);
            bitmap = getRotatedBitmap(rotate, bitmap, exif);

            // Named after the current time in milliseconds. Any existing file with that name is
            // deleted before a new one is created.
            File cutImage = new File(mCacheDir, System.currentTimeMillis() + "_rotation.jpg");

            if (cutImage.exists()) {
                cutImage.delete();
            }
            cutImage.createNewFile();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cutImage);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
            return cutImage.getAbsolutePath();
        }
        return sourceFile;
    }

    /**
     * A rotation of 180 is set about the origin, and other angles about the bitmap centre. After a
     * successful rotation, the orientation kept in the helper is reset. On OutOfMemoryError the
     * unrotated bitmap is returned and the orientation is left unchanged.
     */
    private Bitmap getRotatedBitmap(int rotate, Bitmap bitmap, ExifHelper exif) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        if (rotate == 180) {
            matrix.setRotate(rotate);
        } else {
            matrix.setRotate(rotate, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        }
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            exif.resetOrientation();
        } catch (OutOfMemoryError oom) {
            // You can run out of memory if the image is very large.
            // If this happens, simply do not rotate the image and return it unmodified.
            oom.printStackTrace();
        }
        return bitmap;
    }

}
