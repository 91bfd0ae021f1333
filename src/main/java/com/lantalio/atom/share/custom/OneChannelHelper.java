/*
 * Shares one item through the single channel named by its channelKey. share decodes the caller's
 * optional image bytes into shareBitmap and builds a card thumbnail in shareCardBitmap. It then
 * asks ShareCustomConstent.getChannel for an installed target for that key, and shows a toast
 * naming the missing app when none resolves. The wxFriend and wxTimeLine keys are sent through
 * WeChatUtil as an image, a text message or a web page/mini program card. The other listed keys go
 * through sendShareByIntent. Both bitmap fields are used only within one share call and are
 * recycled before it returns.
 */
package com.lantalio.atom.share.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.lantalio.atom.share.comm.model.CustomShareListInfo;
import com.lantalio.atom.share.weixin.WeChatUtil;

public class OneChannelHelper {

    /**
     * Decoded from the caller's bytes only when the item is flagged isBitmap and the bytes are
     * non-empty; null otherwise.
     */
    private Bitmap shareBitmap;
    /**
     * Card thumbnail for link-style shares; it falls back to a bundled default drawable when the
     * item has no image URL or loading it yields nothing.
     */
    private Bitmap shareCardBitmap;
    private Activity mActivity;
    /**
     * Copied from the share argument and sent back in the result broadcast, so listeners can tell
     * which page started the share.
     */
    private String fromBizPage;

    public OneChannelHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * shareStyle "original" selects the uncompressed card thumbnail and, for wxFriend only, the
     * NotCompress WeChat send; any other value, including null, takes the compressed path.
     */
    public void share(CustomShareListInfo.CustomShareListItem customShare, byte[] bitmap,
                      String fromBiz, String shareStyle) {
        fromBizPage = fromBiz;
        shareBitmap = ShareCustomConstent.getShareBitmap(customShare, bitmap);
        if ("original".equals(shareStyle)) {
            shareCardBitmap = ShareCustomConstent.getShareCardBitmapNotCompress(mActivity, customShare);
        } else {
            shareCardBitmap = ShareCustomConstent.getShareCardBitmap(mActivity, customShare);
        }
        // The same ACTION_SEND text/plain intent is first used by getChannel to query matching
        // activities, then filled and launched by the intent-based channels.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setType("text/plain");
        // Converts the key into the string getChannel matches against activity and package names;
        // an unknown key becomes SHARE_CANCEL.
        String shareChannel = ShareCustomConstent.exchangeKeyToShareChannel(customShare.channelKey);
        ShareCustomConstent.ShareChannel shareChannels = ShareCustomConstent.getChannel(mActivity, shareChannel, intent);
        // Null when no installed activity matches, and for wxTimeLine also when WeChatUtil reports
        // the app missing or without timeline support.
        if (shareChannels == null) {
            Toast.makeText(mActivity, "对不起,您尚未安装" + ShareCustomConstent.exchangeShareCodeToShareChannel(customShare.channelKey), Toast.LENGTH_SHORT).show();
        } else {
            // For both WeChat keys the order is: a decoded image first, then a plain text message
            // (msg set, url empty), then a web page/mini program card with defaults for an empty
            // url, title or msg; the last boolean is false for friends, true for timeline.
            switch (customShare.channelKey) {
                case ShareCustomConstent.SHARE_CHANNEL_WECHAT_FRIENDS:
                    if (shareBitmap != null && !shareBitmap.isRecycled()) {
                        WeChatUtil.sendImageWithNormalThumb(mActivity, shareBitmap, false);
                    } else {
                        if (ShareCustomConstent.isTextMsg(customShare)) {
                            WeChatUtil.sendTextMsg(mActivity, customShare.shareCardTitle, customShare.shareCardMsg, false);
                        } else {
                            if ("original".equals(shareStyle)) {
                                WeChatUtil.sendWebPageOrMiniProgramNotCompress(mActivity,
                                        ShareCustomConstent.getShareCardDataHasDefault(customShare, "url"),
                                        ShareCustomConstent.getShareMiniProgramUserName(customShare),
                                        ShareCustomConstent.getShareMiniProgramPath(customShare),
                                        ShareCustomConstent.getShareCardDataHasDefault(customShare, "title").trim(),
                                        ShareCustomConstent.getShareCardDataHasDefault(customShare,
                                                "msg").trim(),
                                        ShareCustomConstent.getShareMiniProgramType(customShare), shareCardBitmap, false);
                            } else {
                                WeChatUtil.sendWebPageOrMiniProgram(mActivity,
                                        ShareCustomConstent.getShareCardDataHasDefault(customShare, "url"),
                                        ShareCustomConstent.getShareMiniProgramUserName(customShare),
                                        ShareCustomConstent.getShareMiniProgramPath(customShare),
                                        ShareCustomConstent.getShareCardDataHasDefault(customShare, "title").trim(),
                                        ShareCustomConstent.getShareCardDataHasDefault(customShare,
                                                "msg").trim(),
                                        ShareCustomConstent.getShareMiniProgramType(customShare), shareCardBitmap, false);
                            }
                        }
                    }
                    break;
                case ShareCustomConstent.SHARE_CHANNEL_WECHAT_TIMELINE:
                    if (shareBitmap != null && !shareBitmap.isRecycled()) {
                        WeChatUtil.sendImageWithNormalThumb(mActivity, shareBitmap, true);
                    } else {
                        if (ShareCustomConstent.isTextMsg(customShare)) {
                            WeChatUtil.sendTextMsg(mActivity,
                                    customShare.shareCardTitle, customShare.shareCardMsg, true);
                        } else {
                            WeChatUtil.sendWebPageOrMiniProgram(mActivity,
                                    ShareCustomConstent.getShareCardDataHasDefault(customShare, "url"),
                                    ShareCustomConstent.getShareMiniProgramUserName(customShare),
                                    ShareCustomConstent.getShareMiniProgramPath(customShare),
                                    ShareCustomConstent.getShareCardDataHasDefault(customShare, "title").trim(),
                                    ShareCustomConstent.getShareCardDataHasDefault(customShare,
                                            "msg").trim(),
                                    ShareCustomConstent.getShareMiniProgramType(customShare), shareCardBitmap, true);
                        }
                    }
                    break;
                // The remaining keys differ only in which resolved activity receives the intent,
                // so they all share sendShareByIntent.
                case ShareCustomConstent.SHARE_CHANNEL_WEIBO_SINA:
                    sendShareByIntent(customShare, shareChannels, bitmap, intent);
                    break;
                case ShareCustomConstent.SHARE_CHANNEL_WEIBO_TENCENT:
                    sendShareByIntent(customShare, shareChannels, bitmap, intent);
                    break;
                case ShareCustomConstent.SHARE_CHANNEL_QQ:
                    sendShareByIntent(customShare, shareChannels, bitmap, intent);
                    break;
                case ShareCustomConstent.SHARE_CHANNEL_QZONE:
                    sendShareByIntent(customShare, shareChannels, bitmap, intent);
                    break;
                case ShareCustomConstent.SHARE_CHANNEL_WECHAT_ADDFAVORITEUI:
                    sendShareByIntent(customShare, shareChannels, bitmap, intent);
                    break;
                case ShareCustomConstent.SHARE_CHANNEL_ALIPAY:
                    sendShareByIntent(customShare, shareChannels, bitmap, intent);
                    break;
                case ShareCustomConstent.SHARE_CHANNEL_MMS:
                case ShareCustomConstent.SHARE_CHANNEL_MAIL:
                case ShareCustomConstent.SHARE_CHANNEL_QUNAR_IM:
                    sendShareByIntent(customShare, shareChannels, bitmap, intent);
                    break;
                // Reached when a channel resolved but the key is none of the listed constants.
                default:
                    Toast.makeText(mActivity, "分享失败!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // Frees the bitmaps right after the send calls return; shareBitmap may be the instance
        // reassigned inside sendShareByIntent.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        if (shareCardBitmap != null && !shareCardBitmap.isRecycled()) {
            shareCardBitmap.recycle();
        }
    }

    /**
     * Decodes the bytes again into shareBitmap. If that succeeds it sends the image as a file
     * stream, otherwise the card text. It then broadcasts result type 0 with the resolved channel
     * key and fromBizPage, even when sendBitmapByIntent showed its failure toast instead of
     * launching.
     */
    private void sendShareByIntent(CustomShareListInfo.CustomShareListItem customShare, ShareCustomConstent.ShareChannel shareChannel, byte[] bitmap, Intent intent) {
        shareBitmap = ShareCustomConstent.getShareBitmap(customShare, bitmap);
        if (shareBitmap == null || shareBitmap.isRecycled()) {
            // With isWxfriendOrCircle false, sendcardByIntent reads url, title and msg from
            // customShare, so the data argument is not read and null is passed.
            ShareCustomConstent.sendcardByIntent(mActivity, customShare, shareChannel, false, null, intent);
        } else {
            ShareCustomConstent.sendBitmapByIntent(mActivity, shareBitmap, shareChannel);
        }
        ShareCustomConstent.sendBroadCastShareResult(mActivity, 0,
                shareChannel.shareChannel, "com.qunar.share.response", fromBizPage);
    }
}
