/*
 * Launches ShareActivity with a Bundle that names this class as its processor, then serves as that
 * activity's IShareActivityHelper: parse turns the Bundle into a parameter map and onItemClick
 * sends the share for the tapped channel. Ordinary shares go through WeChatUtil, QIMUtil or a
 * generic ACTION_SEND text share. Web shares, marked by BUNDLE_KEY_SHAREWEB, only broadcast which
 * channel was tapped. getShareBitmap separately loads an image through Fresco and can shrink it to
 * a thumbnail or swap it for the default drawable.
 */
package com.lantalio.atom.share.comm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.lantalio.atom.share.IShareActivityHelper;
import com.lantalio.atom.share.R;
import com.lantalio.atom.share.ShareActivity;
import com.lantalio.atom.share.ShareConstent;
import com.lantalio.atom.share.comm.model.ShareInfo;
import com.lantalio.atom.share.qim.QIMUtil;
import com.lantalio.atom.share.weixin.WeChatUtil;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class ShareHelper implements IShareActivityHelper {

    private static final String TAG = "ShareHelper";

    /**
     * Shares with this class as processor; the bitmap travels as an immutable copy, so later
     * changes to the caller's bitmap don't reach the share screen.
     */
    public static void startActivity(Context context, ShareInfo shareInfo, Bitmap bmp) {
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareInfo", shareInfo);
        bundle.putSerializable("key_process_class", ShareHelper.class);
        if (bmp != null) {
            bundle.putParcelable(ShareConstent.BUNDLE_KEY_SHAREBMP, bmp.copy(bmp.getConfig(), false));
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Stores the subclass c under both key_process_class and key_custom_made.
     */
    public static void startActivity(Context context, ShareInfo shareInfo, Bitmap bmp, Class<? extends ShareHelper> c) {
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareInfo", shareInfo);
        bundle.putSerializable("key_process_class", c);
        bundle.putSerializable("key_custom_made", c);
        if (bmp != null) {
            bundle.putParcelable(ShareConstent.BUNDLE_KEY_SHAREBMP, bmp.copy(bmp.getConfig(), false));
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Carries no shareInfo or bitmap, only the web flag, so onItemClick routes every tap to
     * webViewShare.
     */
    public static void startActivityForWeb(Context context) {
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(ShareConstent.BUNDLE_KEY_SHAREWEB, true);
        bundle.putSerializable("key_process_class", ShareHelper.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public HashMap<String, Object> parse(Bundle bundle) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (bundle.containsKey(ShareConstent.BUNDLE_KEY_SHAREBMP)) {
            params.put(ShareConstent.BUNDLE_KEY_SHAREBMP, bundle.getParcelable(ShareConstent.BUNDLE_KEY_SHAREBMP));
        }
        if (bundle.containsKey(ShareConstent.BUNDLE_KEY_SHAREWEB)) {
            params.put(ShareConstent.BUNDLE_KEY_SHAREWEB, ShareConstent.BUNDLE_KEY_SHAREWEB);
        }
        if (bundle.containsKey("shareInfo")) {
            params.put("shareInfo", bundle.getSerializable("shareInfo"));
        }
        return params;
    }

    @Override
    public void onItemClick(ShareActivity.ShareChannel sc, int shareNumKey, HashMap<String, Object> params, Intent intent,
                            Activity activity) {
        Bitmap bmp = (Bitmap) params.get(ShareConstent.BUNDLE_KEY_SHAREBMP);
        ShareInfo shareInfo = (ShareInfo) params.get("shareInfo");
        if (params.containsKey(ShareConstent.BUNDLE_KEY_SHAREWEB)) {
            webViewShare(sc, shareInfo, bmp, intent, activity);
            return;
        }

        if (shareInfo == null) {
            QLog.e("log1", "shareInfo is null····", new Object[0]);
            return;
        }
        QLog.d("log1", "shareInfo = " + shareInfo.toString());
        // QIMUtil fills the intent, which is then aimed at the channel's component and launched.
        if (sc.shareChannel == ShareActivity.SHARE_CHANNEL_QUNAR_IM) { // 分享到QIM
            QIMUtil.sendShare(intent, shareInfo.shareUrl, shareInfo.title, shareInfo.content, bmp);
            intent.setComponent(new ComponentName(sc.packageName, sc.clsName));
            activity.startActivity(intent);
        } else {
            // For the timeline, a missing bitmap becomes the default drawable and a missing URL
            // becomes DEFAULT_URL, so WeChatUtil always receives both.
            if (sc.shareChannel == ShareActivity.SHARE_CHANNEL_WECHAT_TIMELINE) { // 分享到朋友圈
                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.atom_share_icon_share_dialog_default);
                }
                if (TextUtils.isEmpty(shareInfo.shareUrl)) {
                    shareInfo.shareUrl = ShareConstent.DEFAULT_URL;
                }
                WeChatUtil.sendWebPageOrMiniProgram(activity, shareInfo.shareUrl, shareInfo.miniProgramUserName, shareInfo.miniProgramPath,
                        shareInfo.title, shareInfo.content, shareInfo.miniProgramType, bmp, true);
            } else if (bmp != null && !TextUtils.isEmpty(shareInfo.shareUrl) && sc.shareChannel == ShareActivity.SHARE_CHANNEL_WECHAT_FRIENDS) { // 分享到微信好友
                // WeChat friends go through WeChatUtil only when both a bitmap and a URL exist;
                // otherwise they fall to the generic text share below.
                WeChatUtil.sendWebPageOrMiniProgram(activity, shareInfo.shareUrl, shareInfo.miniProgramUserName, shareInfo.miniProgramPath,
                        shareInfo.title, shareInfo.content, shareInfo.miniProgramType, bmp, false);
            } else {
                if (!TextUtils.isEmpty(shareInfo.shareUrl)) {
                    QLog.d("ShareDialog", "shareUrl == " + shareInfo.shareUrl);
                    if (shareInfo.content == null) {
                        intent.putExtra(Intent.EXTRA_TEXT, shareInfo.shareUrl);
                    } else {
                        if (shareInfo.content.contains(ShareConstent.WEB_DOMAIN) || shareInfo.content.contains(shareInfo.shareUrl)) {
                            intent.putExtra(Intent.EXTRA_TEXT, shareInfo.content);
                        } else {
                            intent.putExtra(Intent.EXTRA_TEXT, shareInfo.content + "  " + shareInfo.shareUrl);
                        }
                    }
                } else {
                    QLog.d("ShareDialog", "shareUrl is null ");
                    intent.putExtra(Intent.EXTRA_TEXT, shareInfo.content);
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.title);
                intent.setComponent(new ComponentName(sc.packageName, sc.clsName));
                activity.startActivity(intent);
            }
        }
        // Reached by every non-web branch; a null shareInfo returns earlier without finishing.
        activity.finish();
    }

    /**
     * Maps the channel type to a menu:share event name, leaving an empty string for unmapped
     * types, sends it on the fixed response broadcast action and finishes.
     */
    public void webViewShare(ShareActivity.ShareChannel channel, ShareInfo shareInfo, Bitmap bmp, Intent intent, Activity activity) {
        int type = channel.shareChannel;
        QLog.d("log1", "channel.shareChannel = " + type, new Object[0]);
        String clickCategory = "";
        if (type == ShareActivity.SHARE_CHANNEL_MAIL) {
            clickCategory = "menu:share:email";
        } else if (type == ShareActivity.SHARE_CHANNEL_MMS) {
            clickCategory = "menu:share:SMS";
        } else if (type == ShareActivity.SHARE_CHANNEL_WECHAT_FRIENDS) {
            clickCategory = "menu:share:appMessage";
        } else if (type == ShareActivity.SHARE_CHANNEL_WECHAT_TIMELINE) {
            clickCategory = "menu:share:timeline";
        } else if (type == ShareActivity.SHARE_CHANNEL_WEIBO_SINA) {
            clickCategory = "menu:share:weiboApp";
        } else if (type == ShareActivity.SHARE_CHANNEL_WEIBO_TENCENT) {
            clickCategory = "menu:share:TencentWeibo";
        }
        Intent i = new Intent("com.qunar.share.response");
        i.putExtra("share.event.name", clickCategory);
        activity.getApplicationContext().sendBroadcast(i);
        activity.finish();
    }

    public static Bitmap getShareBitmap(String url, boolean isThumbnail, boolean isCheckSize) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequest.fromUri(url);
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);
        // getResult returns only what the data source already holds, without waiting, so an image
        // that is not yet decoded yields null here.
        CloseableReference<CloseableImage> imageReference = dataSource.getResult();
        Bitmap bitmap = null;
        if (imageReference != null) {
            CloseableImage closeableImage = imageReference.get();
            if (closeableImage instanceof CloseableBitmap) {
                Bitmap source = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
                // The copy outlives the closed reference and the cache clear, which would
                // otherwise release the underlying bitmap.
                bitmap = source.copy(config, false);
                Fresco.getImagePipeline().clearMemoryCaches();
            }
        }
        try {
            // 是否需要缩略图
            if (bitmap != null && isThumbnail) {
                // extractThumbnail center-crops and scales to 150 by 150 pixels.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 150, 150);
            }

            // 图片为空或不小于32KB时使用默认图
            if (isCheckSize && !verifyBitmapSize(bitmap, 32 * 1024)) {
                bitmap = BitmapFactory.decodeResource(QApplication.getContext().getResources(), R.drawable.atom_share_icon_share_dialog_default);
            }

        } catch (Exception e) {
        } finally {
            // Runs even after a swallowed exception, so the image reference and the data source
            // are always released.
            CloseableReference.closeSafely(imageReference);
            dataSource.close();
        }

        return bitmap;
    }

    /**
     * Compresses at JPEG quality 100 and passes only sizes from 1 byte up to size minus 1; for
     * example, 40,000 bytes against 32,768 fails.
     */
    private static boolean verifyBitmapSize(Bitmap bitmap, int size) {
        if (bitmap == null)
            return false;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        byte[] b = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            QLog.e(e);
        }
        return b != null && b.length > 0 && b.length < size;
    }
}
