/*
 * Holds the channel keys and the static helpers the share flow depends on. getChannel queries the
 * activities that handle a share intent. It takes the first one whose class or package matches
 * both an entry of ShareConstent.appSortArr and the target string from exchangeKeyToShareChannel,
 * and wraps it as a ShareChannel carrying package, class, label, icon and channel key.
 * sendcardByIntent and sendBitmapByIntent launch that exact component with text, or with an image
 * file exposed through FileProvider, and sendBroadCastShareResult reports the outcome. The other
 * helpers read card fields with defaults, decode images, filter supported items and map keys to
 * target strings or display names.
 */
package com.lantalio.atom.share.custom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.lantalio.atom.share.R;
import com.lantalio.atom.share.ShareConstent;
import com.lantalio.atom.share.comm.ShareHelper;
import com.lantalio.atom.share.comm.model.CustomShareListInfo;
import com.lantalio.atom.share.screenshot.MakeBitmapTools;
import com.lantalio.atom.share.weixin.WeChatUtil;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *分享工具类
 */

public class ShareCustomConstent {

    /**
     * Keys as carried in CustomShareListItem.channelKey. Each is listed in getChannelDatas, in
     * both exchange methods and in the switch in OneChannelHelper.share, so a new key has to be
     * added in all of them.
     */
    public static final String SHARE_CHANNEL_WECHAT_FRIENDS = "wxFriend";// 分享到通信录朋友
    public static final String SHARE_CHANNEL_WECHAT_TIMELINE = "wxTimeLine";// 分享到朋友圈
    public static final String SHARE_CHANNEL_WEIBO_SINA = "sinaWeibo";// 分享到新浪微博
    public static final String SHARE_CHANNEL_WEIBO_TENCENT = "tencentWeibo";// 分享到腾讯微博
    public static final String SHARE_CHANNEL_QQ = "mobileqq";// 分享到QQ
    public static final String SHARE_CHANNEL_QZONE = "QZone";// 分享到QQ空间
    public static final String SHARE_CHANNEL_WECHAT_ADDFAVORITEUI = "wxFavorite";// 分享到收藏
    public static final String SHARE_CHANNEL_ALIPAY = "alipay";// 分享到支付宝
    public static final String SHARE_CHANNEL_MMS = "mms";// 分享到短信
    public static final String SHARE_CHANNEL_MAIL = "mail";// 分享到邮件
    public static final String SHARE_CHANNEL_QUNAR_IM = "qunar";// 分享到去哪儿好友

    /**
     * Target string returned by exchangeKeyToShareChannel for a key it does not know.
     */
    public final static String SHARE_CANCEL = "invalid";//取消分享

    /**
     * Sends a broadcast under responseAction with extras SHARE_CUSTOM_RESULT, SHARE_CUSTOM_CHANNEL
     * and SHARE_CUSTOM_FROM; a receiver must register for that exact action string to get the
     * result.
     */
    public static void sendBroadCastShareResult(Activity context, int resultType, String shareChannel, String responseAction, String fromBiz) {
        Intent intent = new Intent();
        intent.setAction(responseAction);
        intent.putExtra("SHARE_CUSTOM_RESULT", resultType);
        intent.putExtra("SHARE_CUSTOM_CHANNEL", shareChannel);
        intent.putExtra("SHARE_CUSTOM_FROM", fromBiz);
        context.sendBroadcast(intent);
    }

    /**
     * pkgName is a target string from exchangeKeyToShareChannel: sometimes a package, sometimes a
     * class name or a fragment. Resolution runs in three steps: first a resolved activity matching
     * appSortArr and pkgName, then the built-in timeline channel, then an exact class-name match
     * for the dispatcher target. Null is returned when none applies.
     */
    public static ShareChannel getChannel(Activity activity, String pkgName, Intent intent) {
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> app = pm.queryIntentActivities(intent, 0);
        // The outer loop runs over resolved activities, so the first activity that matches any
        // appSortArr entry wins, whatever that entry's position.
        List<String> sortList = new ArrayList(Arrays.asList(ShareConstent.appSortArr));
        for (ResolveInfo resolveInfo : app) {
            for (int j = 0; j < sortList.size(); j++) {
                // An activity qualifies when its class or package contains some appSortArr entry
                // and, in addition, either its class contains pkgName or its package contains "gm"
                // while pkgName contains "mail". For pkgName "mail", a package containing "gm"
                // that also matches an appSortArr entry qualifies even if no class name contains
                // "mail".
                if ((resolveInfo.activityInfo.name.contains(sortList.get(j))
                        || resolveInfo.activityInfo.packageName.contains(sortList.get(j)))
                        && (resolveInfo.activityInfo.name.contains(pkgName)
                        || (resolveInfo.activityInfo.packageName.contains("gm") && pkgName.contains("mail")))) {
                    ShareChannel share = new ShareChannel(pm, resolveInfo);
                    // The key is set from pkgName, not from the matched activity; a pkgName absent
                    // from this chain leaves shareChannel null on the returned object.
                    if ("com.tencent.mm.ui.tools.ShareImgUI".equals(pkgName)) {
                        share.shareChannel = SHARE_CHANNEL_WECHAT_FRIENDS;
                    } else if ("com.sina.weibo".equals(pkgName)) {
                        share.shareChannel = SHARE_CHANNEL_WEIBO_SINA;
                    } else if ("TencentWeibo".equals(pkgName)) {
                        share.shareChannel = SHARE_CHANNEL_WEIBO_TENCENT;
                    } else if ("com.tencent.mobileqq.activity.JumpActivity".equals(pkgName)) {
                        share.shareChannel = SHARE_CHANNEL_QQ;
                    } else if ("QZonePublishMoodActivity".equals(pkgName)) {
                        share.shareChannel = SHARE_CHANNEL_QZONE;
                    } else if ("com.tencent.mm.ui.tools.AddFavoriteUI".equals(pkgName)) {
                        share.shareChannel = SHARE_CHANNEL_WECHAT_ADDFAVORITEUI;
                    } else if ("alipay".equals(pkgName)) {
                        share.shareChannel = SHARE_CHANNEL_ALIPAY;
                    } else if ("mms".equals(pkgName)) {
                        share.shareChannel = SHARE_CHANNEL_MMS;
                    } else if ("mail".equals(pkgName) || "gm".equals(pkgName)) {
                        share.shareChannel = SHARE_CHANNEL_MAIL;
                    } else if ("com.lantalio.dispatcher.DispatcherProxyActivity".equals(pkgName)) {
                        share.shareChannel = SHARE_CHANNEL_QUNAR_IM;
                    }
                    return share;
                }
            }
        }
        // Timeline shares get a ShareChannel without a resolved activity: label, icon and key
        // only, with packageName and clsName left null. OneChannelHelper sends this key through
        // WeChatUtil rather than an intent.
        if (pkgName.contains("朋友圈") &&
                WeChatUtil.hasInstallWeixin(activity) && WeChatUtil.isSupportTimeLine(activity)) {
            ShareChannel share = new ShareChannel();
            share.lable = "朋友圈";
            share.drawable = activity.getResources().getDrawable(R.drawable.atom_share_wechart_friend);
            share.shareChannel = SHARE_CHANNEL_WECHAT_TIMELINE;
            return share;
        }
        // Second chance for the dispatcher target. Exact equality of the activity class name with
        // pkgName is enough here, without any appSortArr match.
        if (!ArrayUtils.isEmpty(app)) {
            for (ResolveInfo resolveInfo : app) {
                //其他非系统分享到去哪儿好友
                if ("com.lantalio.dispatcher.DispatcherProxyActivity".equals(pkgName)
                        && pkgName.equals(resolveInfo.activityInfo.name)) {
                    ShareChannel share = new ShareChannel(pm, resolveInfo);
                    share.shareChannel = SHARE_CHANNEL_QUNAR_IM;
                    return share;
                }
            }
        }
        return null;
    }


    /**
     * isWxfriendOrCircle picks data rather than customShare as the source of url, title and msg.
     * The text body is the url alone when msg is null, msg alone when it already contains
     * WEB_DOMAIN or the url, and otherwise "msg, url". For example, msg " Hi " and url "u" give
     * "Hi, u".
     */
    public static void sendcardByIntent(Activity activity, CustomShareListInfo.CustomShareListItem customShare, ShareChannel shareChannel, boolean isWxfriendOrCircle,
                                           CustomShareListInfo.CustomShareListItem data, Intent intent) {
        String url;
        String title;
        String msg;
        if (isWxfriendOrCircle) {
            url = getShareCardData(data, "url");
            title = getShareCardDataHasDefault(data, "title");
            msg = getShareCardDataHasDefault(data, "msg");
        } else {
            url = getShareCardData(customShare, "url");
            title = getShareCardDataHasDefault(customShare, "title");
            msg = getShareCardDataHasDefault(customShare, "msg");
        }

        if (!TextUtils.isEmpty(url)) {
            if (msg == null) {
                intent.putExtra(Intent.EXTRA_TEXT, url);
            } else {
                if (msg.trim().contains(ShareConstent.WEB_DOMAIN) || msg.trim().contains(url)) {
                    intent.putExtra(Intent.EXTRA_TEXT, msg.trim());
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, msg.trim() + ", " + url);
                }
            }
        } else {
            // Without a url the body is just the trimmed msg, which getShareCardDataHasDefault has
            // already replaced with the default when empty.
            intent.putExtra(Intent.EXTRA_TEXT, msg.trim());
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title.trim());
        // An explicit component opens the chosen app directly instead of a chooser; the target
        // must carry a non-null packageName and clsName.
        intent.setComponent(new ComponentName(shareChannel.packageName, shareChannel.clsName));
        activity.startActivity(intent);
    }

    public static void sendBitmapByIntent(Activity activity, Bitmap shareBitmap, ShareChannel shareChannel) {
        File imageFile = MakeBitmapTools.bitmapToFile(activity, shareBitmap);
        // A missing file, or one of 0 or 1 bytes, counts as a failed write and shows the failure
        // toast instead of launching.
        if (imageFile != null && imageFile.exists() && imageFile.length() > 1) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".share", imageFile));
            intent.setComponent(new ComponentName(shareChannel.packageName, shareChannel.clsName));
            // setFlags replaces any earlier flags. The read grant lets the target app open the
            // content URI, and NEW_TASK starts it in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "分享失败!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps, in input order, only items whose channelKey equals one of the eleven key constants.
     * Duplicates are kept, and an item with a null channelKey throws NullPointerException.
     */
    public static List<CustomShareListInfo.CustomShareListItem> getChannelDatas(ArrayList<CustomShareListInfo.CustomShareListItem> customList) {
        List<CustomShareListInfo.CustomShareListItem> list = new ArrayList<>();
        for (int i = 0; i < customList.size(); i++) {
            if (customList.get(i).channelKey.equals(SHARE_CHANNEL_WECHAT_FRIENDS)
                    || customList.get(i).channelKey.equals(SHARE_CHANNEL_WECHAT_TIMELINE)
                    || customList.get(i).channelKey.equals(SHARE_CHANNEL_WEIBO_SINA)
                    || customList.get(i).channelKey.equals(SHARE_CHANNEL_WEIBO_TENCENT)
                    || customList.get(i).channelKey.equals(SHARE_CHANNEL_QQ)
                    || customList.get(i).channelKey.equals(SHARE_CHANNEL_QZONE)
                    || customList.get(i).channelKey.equals(SHARE_CHANNEL_WECHAT_ADDFAVORITEUI)
                    || customList.get(i).channelKey.equals(SHARE_CHANNEL_ALIPAY)
                    || customList.get(i).channelKey.equals(SHARE_CHANNEL_MMS)
                    || customList.get(i).channelKey.equals(SHARE_CHANNEL_MAIL)
                    || customList.get(i).channelKey.equals(SHARE_CHANNEL_QUNAR_IM)) {
                list.add(customList.get(i));
            }
        }
        return list;
    }

    /**
     * Returns null unless the item is non-null, isBitmap is set and the bytes are non-empty; also
     * null when BitmapFactory cannot decode them.
     */
    public static Bitmap getShareBitmap(CustomShareListInfo.CustomShareListItem item, byte[] bitmap) {
        Bitmap shareBitmap = null;
        if (item != null) {
            if (item.isBitmap) {
                if (bitmap != null && bitmap.length > 0) {
                    shareBitmap = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
                }
            }
        }
        return shareBitmap;
    }

    /**
     * Passes false, false to ShareHelper.getShareBitmap where getShareCardBitmap passes true,
     * true. Both fall back to the default drawable when the URL is empty or the result is null or
     * recycled.
     */
    public static Bitmap getShareCardBitmapNotCompress(Activity activity, CustomShareListInfo.CustomShareListItem customShare) {
        Bitmap shareCardBitmap = null;
        if (customShare != null && !TextUtils.isEmpty(customShare.shareCardimgUrl)) {
            shareCardBitmap = ShareHelper.getShareBitmap(customShare.shareCardimgUrl, false, false);
        }
        if (shareCardBitmap == null || shareCardBitmap.isRecycled()) {
            shareCardBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.atom_share_icon_share_dialog_default);
        }
        return shareCardBitmap;
    }

    public static Bitmap getShareCardBitmap(Activity activity, CustomShareListInfo.CustomShareListItem customShare) {
        Bitmap shareCardBitmap = null;
        if (customShare != null && !TextUtils.isEmpty(customShare.shareCardimgUrl)) {
            shareCardBitmap = ShareHelper.getShareBitmap(customShare.shareCardimgUrl, true, true);
        }
        if (shareCardBitmap == null || shareCardBitmap.isRecycled()) {
            shareCardBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.atom_share_icon_share_dialog_default);
        }
        return shareCardBitmap;
    }

    /**
     * A null or empty field is replaced by the ShareConstent default for "url", "title" or "msg";
     * any other key still yields the null from getShareCardData.
     */
    public static String getShareCardDataHasDefault(CustomShareListInfo.CustomShareListItem item, String key) {
        String value = getShareCardData(item, key);
        if (TextUtils.isEmpty(value)) {
            if ("url".equals(key)) {
                value = ShareConstent.DEFAULT_URL;
            } else if ("title".equals(key)) {
                value = ShareConstent.DEFAULT_TITLE;
            } else if ("msg".equals(key)) {
                value = ShareConstent.DEFAULT_CONTENT;
            }
        }

        return value;
    }

    /**
     * Maps "url", "title" and "msg" to the matching card field; a null item or any other key gives
     * null.
     */
    public static String getShareCardData(CustomShareListInfo.CustomShareListItem item, String key) {
        String value = null;
        if (null != item) {
            if ("url".equals(key)) {
                value = item.shareCardUrl;
            } else if ("title".equals(key)) {
                value = item.shareCardTitle;
            } else if ("msg".equals(key)) {
                value = item.shareCardMsg;
            }
        }

        return value;
    }

    /**
     * An empty user name is returned as null, so callers see only null or a non-empty value.
     */
    public static String getShareMiniProgramUserName(CustomShareListInfo.CustomShareListItem item) {
        String value = null;
        if (item != null && !TextUtils.isEmpty(item.shareMiniProgramUserName)) {
            value = item.shareMiniProgramUserName;
        }
        return value;
    }

    public static String getShareMiniProgramPath(CustomShareListInfo.CustomShareListItem item) {
        String value = null;
        if (item != null && !TextUtils.isEmpty(item.shareMiniProgramPath)) {
            value = item.shareMiniProgramPath;
        }
        return value;
    }

    /**
     * Unlike the two getters above, this never returns the empty case: it falls back to
     * ShareConstent.MINIPROGRAMTYPE.
     */
    public static String getShareMiniProgramType(CustomShareListInfo.CustomShareListItem item) {
        String value;
        if (item != null && !TextUtils.isEmpty(item.miniProgramType)) {
            value = item.miniProgramType;
        } else {
            value = ShareConstent.MINIPROGRAMTYPE;
        }
        return value;
    }

    /**
     * True only for msg present and url empty: msg "hi" with url "" gives true, msg "hi" with url
     * "x" gives false, and an empty msg gives false.
     */
    public static boolean isTextMsg(CustomShareListInfo.CustomShareListItem item) {
        return null != item && !TextUtils.isEmpty(item.shareCardMsg) && TextUtils.isEmpty(item.shareCardUrl);
    }

    /**
     * Starts a Fresco prefetch into the bitmap cache without waiting for it; any exception from
     * building or submitting the request is logged and swallowed.
     */
    public static void cacheImage(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                ImageRequest imageRequest = ImageRequest.fromUri(imgUrl);
                Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, null);
            } catch (Exception e) {
                QLog.e(e);
            }
        }
    }

    /**
     * Produces the string getChannel matches against. The timeline value only takes effect through
     * getChannel's built-in timeline branch. A switch on a null key throws NullPointerException.
     */
    public static String exchangeKeyToShareChannel(String key) {
        String shareChannel;
        switch (key) {
            case SHARE_CHANNEL_WECHAT_FRIENDS:
                shareChannel = "com.tencent.mm.ui.tools.ShareImgUI";
                break;
            case SHARE_CHANNEL_WECHAT_TIMELINE:
                shareChannel = "朋友圈";
                break;
            case SHARE_CHANNEL_WEIBO_SINA:
                shareChannel = "com.sina.weibo";
                break;
            case SHARE_CHANNEL_WEIBO_TENCENT:
                shareChannel = "TencentWeibo";
                break;
            case SHARE_CHANNEL_QQ:
                shareChannel = "com.tencent.mobileqq.activity.JumpActivity";
                break;
            case SHARE_CHANNEL_QZONE:
                shareChannel = "QZonePublishMoodActivity";
                break;
            case SHARE_CHANNEL_WECHAT_ADDFAVORITEUI:
                shareChannel = "com.tencent.mm.ui.tools.AddFavoriteUI";
                break;
            case SHARE_CHANNEL_ALIPAY:
                shareChannel = "alipay";
                break;
            case SHARE_CHANNEL_MMS:
                shareChannel = "mms";
                break;
            case SHARE_CHANNEL_MAIL:
                shareChannel = "mail";
                break;
            case SHARE_CHANNEL_QUNAR_IM:
                shareChannel = "com.lantalio.dispatcher.DispatcherProxyActivity";
                break;
            default:
                shareChannel = SHARE_CANCEL;
                break;
        }
        return shareChannel;
    }

    /**
     * Display name used in the "not installed" toast; the three wx keys share one name, and
     * unknown keys get the generic "其他".
     */
    public static String exchangeShareCodeToShareChannel(String key) {
        String shareChannel;
        switch (key) {
            case SHARE_CHANNEL_WECHAT_FRIENDS:
            case SHARE_CHANNEL_WECHAT_TIMELINE:
            case SHARE_CHANNEL_WECHAT_ADDFAVORITEUI:
                shareChannel = "微信";
                break;
            case SHARE_CHANNEL_WEIBO_SINA:
                shareChannel = "新浪微博";
                break;
            case SHARE_CHANNEL_WEIBO_TENCENT:
                shareChannel = "腾讯微博";
                break;
            case SHARE_CHANNEL_QQ:
                shareChannel = "QQ";
                break;
            case SHARE_CHANNEL_QZONE:
                shareChannel = "QQ空间";
                break;
            case SHARE_CHANNEL_ALIPAY:
                shareChannel = "支付宝";
                break;
            case SHARE_CHANNEL_MMS:
                shareChannel = "短信";
                break;
            case SHARE_CHANNEL_MAIL:
                shareChannel = "邮件";
                break;
            case SHARE_CHANNEL_QUNAR_IM:
                shareChannel = "去哪儿好友";
                break;
            default:
                shareChannel = "其他";
                break;
        }
        return shareChannel;
    }

    /**
     * Resolved share target. packageName and clsName identify the component to launch, and
     * shareChannel is the key reported in the result broadcast.
     */
    public static class ShareChannel implements Serializable {
        public String lable;
        public Drawable drawable;
        public String packageName;
        public String clsName;
        public String shareChannel;

        public ShareChannel() {
        }

        public ShareChannel(PackageManager pm, ResolveInfo resolveInfo) {
            // Strips the "分享到", "添加到" and "发送给" prefixes so only the target's name remains; for
            // example, a label of "发送给朋友" becomes "朋友".
            this.lable = resolveInfo.loadLabel(pm).toString().replace("分享到", "").replace("添加到", "").replace("发送给", "");
            this.packageName = resolveInfo.activityInfo.packageName;
            this.clsName = resolveInfo.activityInfo.name;
            this.drawable = resolveInfo.loadIcon(pm);
        }
    }

}
