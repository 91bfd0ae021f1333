/*
 * Launches ShareActivity with a share-list payload. Once the user picks a channel, it turns that
 * payload into either a WeChat web-page/mini-program share or a text send intent. startActivity
 * packs the ShareListInfo, an optional bundle of bitmaps and this class into the intent extras.
 * parse reads the same keys back into a map. onItemClick then picks the list item for the chosen
 * channel through getShareListItem and finishes the activity on every path. The string keys
 * "shareListInfo" and "shareBmpMap" must stay identical across startActivity, parse and
 * onItemClick.
 */
package com.lantalio.atom.share.comm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.lantalio.atom.share.IShareActivityHelper;
import com.lantalio.atom.share.R;
import com.lantalio.atom.share.ShareActivity;
import com.lantalio.atom.share.ShareConstent;
import com.lantalio.atom.share.comm.model.ShareListInfo;
import com.lantalio.atom.share.weixin.WeChatUtil;

import java.util.HashMap;

public class ShareListHelper implements IShareActivityHelper {
    /**
     * Item keys compared case-insensitively against ShareListItem.key; "normal" also serves as the
     * fallback item for every channel.
     */
    private final static String TYPE_ITEM_WX_TIMELINE = "wxtimeline";
    private final static String TYPE_ITEM_WX_FRIEND = "wxfriend";
    private final static String TYPE_ITEM_MMS = "mms";
    private final static String TYPE_ITEM_WX_NORMAL = "normal";

    public static void startActivity(Context context, ShareListInfo shareListInfo, Bundle shareBmpMap) {
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareListInfo", shareListInfo);
        if (shareBmpMap != null) {
            bundle.putBundle("shareBmpMap", shareBmpMap);
        }
        // A Class object is Serializable, so this class itself travels in the extras under
        // key_process_class next to the payload.
        bundle.putSerializable("key_process_class", ShareListHelper.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public HashMap<String, Object> parse(Bundle bundle) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Absent keys are left out of the map, so onItemClick reads null for them rather than
        // failing here.
        if (bundle.containsKey("shareListInfo")) {
            data.put("shareListInfo", bundle.getSerializable("shareListInfo"));
        }
        if (bundle.containsKey("shareBmpMap")) {
            data.put("shareBmpMap", bundle.getBundle("shareBmpMap"));
        }
        return data;
    }

    @Override
    public void onItemClick(ShareActivity.ShareChannel shareChannel, int position,
                            HashMap<String, Object> data, Intent sendIntent, Activity activity) {
        ShareListInfo shareListInfo = (ShareListInfo) data.get("shareListInfo");
        // shareBmpMap may be null; each WeChat branch then falls back to the bundled default icon.
        Bundle shareBmpMap = (Bundle) data.get("shareBmpMap");
        // 2: WeChat timeline, 1: WeChat friend, 3: MMS, others: generic share
        if (shareChannel.shareChannel == ShareActivity.SHARE_CHANNEL_WECHAT_TIMELINE) {
            // May return the "normal" item when no timeline entry exists, so a timeline share can
            // carry the generic content.
            ShareListInfo.ShareListItem wxTimelineItem = getShareListItem(shareListInfo, TYPE_ITEM_WX_TIMELINE);
            if (wxTimelineItem == null) {
                activity.finish();
                return;
            }
            // The icon is looked up by the item's own shareBmpKey, so different items can carry
            // different bitmaps within one bundle.
            Bitmap iconBitmap = shareBmpMap == null ? null : (Bitmap) shareBmpMap.get(wxTimelineItem.shareBmpKey);
            if (iconBitmap == null) {
                iconBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.atom_share_icon_share_dialog_default);
            }
            if (TextUtils.isEmpty(wxTimelineItem.shareUrl)) {
                // The default URL is written back into the item object, so the map's ShareListInfo
                // keeps it for later reads.
                wxTimelineItem.shareUrl = ShareConstent.DEFAULT_URL;
            }
            // The final true targets the timeline; the friend branch below passes false and is
            // otherwise identical.
            WeChatUtil.sendWebPageOrMiniProgram(activity, wxTimelineItem.shareUrl, wxTimelineItem.miniProgramUserName, wxTimelineItem.miniProgramPath,
                wxTimelineItem.title, wxTimelineItem.content, wxTimelineItem.miniProgramType, iconBitmap, true);
        } else if (shareChannel.shareChannel == ShareActivity.SHARE_CHANNEL_WECHAT_FRIENDS) {
            ShareListInfo.ShareListItem wxFriendItem = getShareListItem(shareListInfo, TYPE_ITEM_WX_FRIEND);
            if (wxFriendItem == null) {
                activity.finish();
                return;
            }
            Bitmap iconBitmap = shareBmpMap == null ? null : (Bitmap) shareBmpMap.get(wxFriendItem.shareBmpKey);
            if (iconBitmap == null) {
                iconBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.atom_share_icon_share_dialog_default);
            }
            if (TextUtils.isEmpty(wxFriendItem.shareUrl)) {
                wxFriendItem.shareUrl = ShareConstent.DEFAULT_URL;
            }
            WeChatUtil.sendWebPageOrMiniProgram(activity, wxFriendItem.shareUrl, wxFriendItem.miniProgramUserName, wxFriendItem.miniProgramPath,
                wxFriendItem.title, wxFriendItem.content, wxFriendItem.miniProgramType, iconBitmap, false);
        } else if (shareChannel.shareChannel == ShareActivity.SHARE_CHANNEL_MMS) {
            ShareListInfo.ShareListItem mmsItem = getShareListItem(shareListInfo, TYPE_ITEM_MMS);
            if (mmsItem == null) {
                activity.finish();
                return;
            }
            // Content is sent alone when there is no URL or it already mentions the web domain;
            // otherwise the URL is appended, e.g. content "Try this" and URL "u" give "Try this,
            // u".
            if (TextUtils.isEmpty(mmsItem.shareUrl) || mmsItem.content.contains(ShareConstent.WEB_DOMAIN)) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, mmsItem.content);
            } else {
                sendIntent.putExtra(Intent.EXTRA_TEXT, mmsItem.content + ", " + mmsItem.shareUrl);
            }
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, mmsItem.title);
            // An explicit component sends the intent straight to the app the chosen channel
            // describes, skipping any chooser.
            sendIntent.setComponent(new ComponentName(shareChannel.packageName, shareChannel.clsName));
            activity.startActivity(sendIntent);
        } else {
            // Asks for "normal" directly, so the fallback loop in getShareListItem repeats the
            // same search before returning null.
            ShareListInfo.ShareListItem normalItem = getShareListItem(shareListInfo, TYPE_ITEM_WX_NORMAL);
            if (normalItem == null) {
                activity.finish();
                return;
            }
            if (TextUtils.isEmpty(normalItem.shareUrl) || normalItem.content.contains(ShareConstent.WEB_DOMAIN)) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, normalItem.content);
            } else {
                sendIntent.putExtra(Intent.EXTRA_TEXT, normalItem.content + ", " + normalItem.shareUrl);
            }
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, normalItem.title);
            sendIntent.setComponent(new ComponentName(shareChannel.packageName, shareChannel.clsName));
            activity.startActivity(sendIntent);
        }
        // Reached after any of the four sends; the early returns finish on their own, so the
        // activity closes in every case.
        activity.finish();
    }

    public ShareListInfo.ShareListItem getShareListItem(ShareListInfo shareListInfo, String typeItem) {
        // First match in list order wins; later items with the same key are ignored.
        for (ShareListInfo.ShareListItem item : shareListInfo.shareListInfo) {
            if (item.key.equalsIgnoreCase(typeItem)) {
                return item;
            }
        }
        // Next finds default item.
        for (ShareListInfo.ShareListItem item : shareListInfo.shareListInfo) {
            if (item.key.equalsIgnoreCase(TYPE_ITEM_WX_NORMAL)) {
                return item;
            }
        }
        // Null only when neither the requested key nor "normal" exists; every caller then just
        // finishes the activity.
        return null;
    }
}
