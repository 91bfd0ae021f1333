/*
 * Shares a single in-memory bitmap through the generic ShareActivity flow. startShareSinglePic
 * puts the bitmap in the static field global and starts the share screen with this helper class.
 * parse later moves that bitmap into the data map and clears the field. onItemClick then either
 * sends the bitmap to WeChat for channels 1 and 2, or writes it to a PNG and hands a FileProvider
 * URI to the chosen app's activity.
 */
package com.lantalio.atom.share.screenshot;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lantalio.atom.share.ShareActivity;
import com.lantalio.atom.share.ShareConstent;
import com.lantalio.atom.share.comm.ShareHelper;
import com.lantalio.atom.share.comm.model.ShareInfo;
import com.lantalio.atom.share.weixin.WeChatUtil;

import java.io.File;
import java.util.HashMap;

public class CustomShareHelper extends ShareHelper {

    /**
     * Static handoff slot between startShareSinglePic and parse, since the Bitmap travels outside
     * the intent. Each parse consumes it, so a later parse call finds null and leaves the bitmap
     * key out of the map.
     */
    public static Bitmap global;

    public static void startShareSinglePic(Context context, Bitmap bmp){
        ShareInfo info = new ShareInfo();
        info.isWebShare = false;
        global = bmp;
        ShareHelper.startActivity(context, info, null, CustomShareHelper.class);
    }

    @Override
    public HashMap<String, Object> parse(Bundle bundle) {
        HashMap<String, Object> map = super.parse(bundle);
        if(global != null){
            map.put(ShareConstent.BUNDLE_KEY_SHAREBMP, global);
            global = null;
        }
        return map;
    }

    @Override
    public void onItemClick(ShareActivity.ShareChannel shareChannel, int position, HashMap<String, Object> data,
                            Intent intent, Activity activity) {

        Bitmap bitmap = (Bitmap) data.get(ShareConstent.BUNDLE_KEY_SHAREBMP);
        // 渠道1：微信好友，渠道2：微信朋友圈
        if (!data.containsKey(ShareConstent.BUNDLE_KEY_SHAREWEB)&&shareChannel.shareChannel== 1) {
            WeChatUtil.sendImageWithNormalThumb(activity, bitmap,false);
            activity.finish();
            return;
        }else if (!data.containsKey(ShareConstent.BUNDLE_KEY_SHAREWEB)&&shareChannel.shareChannel== 2) {
            WeChatUtil.sendImageWithNormalThumb(activity, bitmap,true);
            activity.finish();
            return;
        }else{
            //如果是图片分享，则将生成的Bitmap存入文件中
            File file = MakeBitmapTools.bitmapToFile(activity, bitmap);
            // bitmapToFile returns a File even when writing failed, so existence and a length
            // above one byte are checked before sharing.
            if(file != null && file.exists() && file.length() > 1L){
                // The authority is the package name plus ".share" and must match a declared
                // FileProvider. setComponent targets the channel's exact activity instead of
                // showing a chooser, and the read-permission flag lets that app open the content
                // URI.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".share", file);
                Intent intent2 = new Intent(Intent.ACTION_SEND);
                intent2.setType("image/*");
                intent2.putExtra(Intent.EXTRA_STREAM, uri);
                intent2.setComponent(new ComponentName(shareChannel.packageName, shareChannel.clsName));
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent2);
                activity.finish();
            }else{
                Toast.makeText(activity, "分享失败!", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
            return;
        }
    }

}
