/*
 * Packs an optional bitmap and a share-config JSON string into a Bundle and starts MainActivity
 * with it, or shows a failure toast when the JSON is empty or yields nothing usable. The JSON is
 * parsed into CustomShareListInfo. The default card image and each item's card image go to
 * ShareCustomConstent.cacheImage before launch. The channel list from getChannelDatas then picks
 * the share type: exactly one channel sends that item directly as "comm_oneChannel", and any other
 * count sends "comm_customshare" carrying only the raw JSON and image bytes.
 */
package com.lantalio.atom.share.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lantalio.atom.share.MainActivity;
import com.lantalio.atom.share.comm.model.CustomShareListInfo;
import com.lantalio.framework.utils.ShareUtils;
import com.lantalio.json.JsonUtils;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.log.QLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareCustomUtils {
    public static final String TAG = "ShareCustomUtils";
    /**
     * Forwards its arguments unchanged to startShareActivity.
     */
    public static void setData(Activity context,Bitmap bitmap, String json) {
        startShareActivity(context, bitmap, json);
    }

    public static void startShareActivity(Activity context, Bitmap bitmap,String json ) {
        Bundle bundle=new Bundle();
        // The bitmap is optional; a null or recycled one just leaves "bitmapByte" out of the
        // bundle. JPEG at quality 85 keeps the intent extras far smaller than raw pixels.
        if(null!=bitmap){
            if(!bitmap.isRecycled()){
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                byte[] byteArray = outStream.toByteArray();
                QLog.i(TAG,"byteArray.length = " + byteArray.length);
                bundle.putByteArray("bitmapByte", byteArray); //bytes
            }
        }
        if(!TextUtils.isEmpty(json)){
            // The raw JSON is stored before parsing, so MainActivity gets it even in the
            // multi-channel branch, which adds no parsed item to the bundle.
            bundle.putString(ShareUtils.BUNDLE_KEY_PARAMS, json);
            //自定义分享
            CustomShareListInfo shareListInfo = null;
            // A parse error is only logged; shareListInfo stays null and control falls through to
            // the failure toast.
            try {
                shareListInfo = JsonUtils.parseObject(json, CustomShareListInfo.class);
            } catch (Exception e) {
                QLog.e(e);
            }
            // The parsed object is usable only if it has a non-empty item list or a non-null
            // defaultDatas; otherwise no activity starts.
            if (null != shareListInfo
                    && (!ArrayUtils.isEmpty(shareListInfo.customShareListItems) || null != shareListInfo.defaultDatas)) {
                //先缓存默认分享的资源图
                if (null != shareListInfo.defaultDatas
                        && !TextUtils.isEmpty(shareListInfo.defaultDatas.shareCardimgUrl)) {
                    ShareCustomConstent.cacheImage(shareListInfo.defaultDatas.shareCardimgUrl);
                }
                //缓存图片列表
                loadImgToCache(shareListInfo.customShareListItems);
                //整合参数，取出分享渠道列表
                List<CustomShareListInfo.CustomShareListItem> items = ShareCustomConstent.getChannelDatas(shareListInfo.customShareListItems);
                // Any size other than one, zero included, takes the else branch, so a list that
                // yields no channels still opens the "comm_customshare" screen.
                if (items.size() == 1) {//只有一个选项
                    bundle.putString("fromBizPage",shareListInfo.fromBizPage);
                    bundle.putSerializable("customShareListItem", items.get(0));
                    bundle.putString(ShareUtils.BUNDLE_KEY_SHARETYPE, "comm_oneChannel");
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    bundle.putString(ShareUtils.BUNDLE_KEY_SHARETYPE, "comm_customshare");
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            } else {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            QLog.i(TAG, "json is null", new Object[0]);
        }

    }

    /**
     * Null and empty lists are skipped; each item's URL goes to cacheImage as it is.
     */
    private static void loadImgToCache(ArrayList<CustomShareListInfo.CustomShareListItem> items) {
        if (items != null && items.size() > 0) {
            for (CustomShareListInfo.CustomShareListItem item : items) {
                ShareCustomConstent.cacheImage(item.shareCardimgUrl);
            }
        }
    }
}
