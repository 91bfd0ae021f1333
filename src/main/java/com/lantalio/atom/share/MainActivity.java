/*
 * Dispatches on the shareType string in the start bundle. The custom, promotion and
 * channel-promotion types add a fragment that receives the parsed params, and the big-gift type
 * puts the gift view on screen. The web categories hand over to ShareBrowserHelper, which ends the
 * screen itself. Every other type starts its share and finishes at once. A parse failure or
 * missing info throws into onCreate's catch, which shows a toast and finishes. The added fragment
 * is kept so that back presses reach it first.
 */
package com.lantalio.atom.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lantalio.atom.share.comm.ShareBrowserHelper;
import com.lantalio.atom.share.comm.ShareHelper;
import com.lantalio.atom.share.comm.ShareListHelper;
import com.lantalio.atom.share.comm.model.CustomShareListInfo;
import com.lantalio.atom.share.comm.model.PromotionShareInfo;
import com.lantalio.atom.share.comm.model.ShareGiftPacketInfo;
import com.lantalio.atom.share.comm.model.ShareInfo;
import com.lantalio.atom.share.comm.model.ShareListInfo;
import com.lantalio.atom.share.custom.CustomShareFragment;
import com.lantalio.atom.share.custom.OneChannelHelper;
import com.lantalio.atom.share.view.OrderSopShareBigGiftView;
import com.lantalio.atom.share.weixin.WeChatUtil;
import com.lantalio.core.basectx.fragment.QFragment;
import com.lantalio.json.JsonUtils;
import com.lantalio.tools.log.QLog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The share entry (ShareCustomUtils, ShareUtils): shows the share that shareType names, built from
 * the JSON under params and the bitmaps of the bundle.
 */
public class MainActivity extends BaseActivity {

    /** The web page's share categories, each a single channel (ShareBrowserHelper). */
    private static final List<String> WEB_CATEGORIES = Arrays.asList("shareTimeline", "sendAppMessage",
            "shareWeiboApp", "shareTencentWeibo", "shareSMS", "shareEmail");

    /**
     * Set only by showFragment; onBackPressed lets it consume back before the activity does.
     */
    private QFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String shareType = myBundle.getString(ShareConstent.BUNDLE_KEY_SHARETYPE);
        String params = myBundle.getString(ShareConstent.BUNDLE_KEY_PARAMS);
        // The bitmap may be absent; each branch that uses it handles null in its own way.
        Bitmap bmp = myBundle.getParcelable(ShareConstent.BUNDLE_KEY_SHAREBMP);
        try {
            if ("comm_customshare".equals(shareType)) {
                showFragment(new CustomShareFragment(), "customShareListInfo",
                        JsonUtils.parseObject(params, CustomShareListInfo.class));
            } else if ("comm_promotionshare".equals(shareType)) {
                showFragment(new PromotionShareFragment(), "promotionShareInfo",
                        JsonUtils.parseObject(params, PromotionShareInfo.class));
            } else if ("comm_channelpromoshare".equals(shareType)) {
                showFragment(new ChannelPromoShareFragment(), "promotionShareInfo",
                        JsonUtils.parseObject(params, PromotionShareInfo.class));
            } else if ("comm_biggiftshare".equals(shareType)) {
                showBigGift(JsonUtils.parseObject(params, ShareGiftPacketInfo.class), bmp);
            } else if (WEB_CATEGORIES.contains(shareType)) {
                // finishes the screen itself, for SMS and mail once the short link is back
                new ShareBrowserHelper().dealWebViewChannelJump(this, shareInfo(params), bmp, shareType);
            } else {
                if ("comm_oneChannel".equals(shareType)) {
                    CustomShareListInfo.CustomShareListItem item =
                            (CustomShareListInfo.CustomShareListItem) myBundle.getSerializable("customShareListItem");
                    if (item != null) {
                        // The item comes in as a Serializable extra rather than through params;
                        // without it nothing is shared, and the screen still finishes below.
                        new OneChannelHelper(this).share(item, myBundle.getByteArray("bitmapByte"),
                                myBundle.getString("fromBizPage"), item.imgCompress);
                    }
                } else if ("comm_shareList".equals(shareType)) {
                    // an item's shareBmpKey names its thumbnail among the bundle's bitmaps
                    ShareListHelper.startActivity(this, JsonUtils.parseObject(params, ShareListInfo.class), myBundle);
                } else if ("wx_sendImageBitmapToSession".equals(shareType)) {
                    WeChatUtil.sendImageBitmap(this, bmp, false);
                } else {
                    // comm_share (a card or mini program) and the pages' own platform names
                    ShareHelper.startActivity(this, shareInfo(params), bmp);
                }
                // Each branch in this block starts its share and leaves at once, so the screen
                // never shows UI of its own.
                finish();
            }
        } catch (Exception e) {
            QLog.e(e);
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private ShareInfo shareInfo(String params) {
        ShareInfo shareInfo = JsonUtils.parseObject(params, ShareInfo.class);
        // Missing or unparsable params still yield an empty ShareInfo, so the channel helpers
        // never receive null.
        return shareInfo != null ? shareInfo : new ShareInfo();
    }

    private void showFragment(QFragment shareFragment, String key, Serializable info) {
        if (info == null) {
            throw new IllegalArgumentException("no share params");
        }
        // After the activity is recreated, the fragment is restored by the fragment manager. It is
        // picked up here instead of being added again on top of itself.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof QFragment) {
            fragment = (QFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }
        // The parsed info joins the start bundle under the key the fragment reads, and the whole
        // bundle becomes the fragment's arguments.
        myBundle.putSerializable(key, info);
        fragment = shareFragment;
        fragment.setArguments(myBundle);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    /**
     * The gift packet over the page; its button opens the chooser with the gift's card. The
     * result broadcast tells the page whether the packet was shared or turned down.
     */
    private void showBigGift(final ShareGiftPacketInfo info, final Bitmap bmp) {
        OrderSopShareBigGiftView view = new OrderSopShareBigGiftView(this);
        setContentView(view);
        // False from setShowData means the packet cannot be shown, which is treated like bad
        // params and caught in onCreate.
        if (!view.setShowData(info)) {
            throw new IllegalArgumentException("no gift packet");
        }
        view.setOnBigGiftShareClickListener(new OrderSopShareBigGiftView.OnBigGiftShareClickListener() {
            @Override
            public void onCancelActionClickListener() {
                sendBigGiftResult(ShareConstent.BIG_GIFT_CANCEL);
                finish();
            }

            @Override
            public void onShareActionClickListener() {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.title = info.sharedTitle;
                shareInfo.content = info.sharedMsg;
                shareInfo.shareUrl = info.sharedUrl;
                Bitmap card = bmp;
                // If no bitmap came in the bundle, the card image is fetched from sharedImgUrl.
                // With neither, the chooser gets a null card.
                if (card == null && !TextUtils.isEmpty(info.sharedImgUrl)) {
                    card = ShareHelper.getShareBitmap(info.sharedImgUrl, true, true);
                }
                ShareHelper.startActivity(MainActivity.this, shareInfo, card);
                // The OK result is sent right after the chooser is started, not after any channel
                // confirms the share.
                sendBigGiftResult(ShareConstent.BIG_GIFT_OK);
                finish();
            }
        });
    }

    private void sendBigGiftResult(int result) {
        Intent intent = new Intent(ShareConstent.BROADCAST_ACITON);
        intent.putExtra(ShareConstent.BROADCAST_RESULT_BIG_GIFT, result);
        // The page recognises a gift result by this flag and reads either BIG_GIFT_OK or
        // BIG_GIFT_CANCEL from the result extra.
        intent.putExtra(ShareConstent.BROADCAST_FROM_BIG_GIFT, true);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at back; only when there is none, or it declines,
        // does the activity handle it.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
