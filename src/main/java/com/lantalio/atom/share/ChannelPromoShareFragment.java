/*
 * Shows a share sheet for a promotion. It reads a PromotionShareInfo and an optional screenshot
 * from the fragment's bundle, fills a header area, and lists installed apps that accept text/plain
 * ACTION_SEND, limited to the channel keys the info carries. onCreateView must run first, because
 * it fills channelKeys, the data map and bmpSrc before bindView builds the list, and
 * filterShareChannelList creates the sendIntent that onItemClick later fills. A tap hands the
 * content to the WeChatUtil helpers for the WECHAT_FRIENDS and WECHAT_TIMELINE codes, or to an
 * explicit ACTION_SEND intent for the other codes, then recycles the bitmaps and finishes the host
 * activity. Cancels and non-WeChatUtil shares are reported by broadcast.
 */
package com.lantalio.atom.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lantalio.atom.share.comm.ShareHelper;
import com.lantalio.atom.share.comm.model.PromotionShareInfo;
import com.lantalio.atom.share.screenshot.MakeBitmapTools;
import com.lantalio.atom.share.view.LimitedSizeLinearLayout;
import com.lantalio.atom.share.weixin.WeChatUtil;
import com.lantalio.core.basectx.fragment.QFragment;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.log.QLog;
import com.lantalio.tools.log.UELog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as both the grid item listener and the backdrop click listener. Its state lives in
 * instance fields set during onCreateView, so item clicks depend on that method having run.
 */
public class ChannelPromoShareFragment extends QFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Builds the header from the promotion info, stores what onItemClick needs in data,
     * channelKeys and bmpSrc, and only then binds the grid.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.atom_share_fragment_channel_promo, container, false);
        // setFinishOnTouchOutside exists from API 11, so older systems skip it; on newer ones a
        // touch outside the activity window also finishes the activity.
        if (Build.VERSION.SDK_INT >= 11) {
            getActivity().setFinishOnTouchOutside(true);
        }

        TextView atomShareHead = (TextView) view.findViewById(R.id.atom_share_head);
        shareImg = (SimpleDraweeView) view.findViewById(R.id.atom_share_img);
        TextView atomShareContent = (TextView) view.findViewById(R.id.atom_share_content);
        LinearLayout atomShareLlRoot = (LinearLayout) view.findViewById(R.id.atom_share_ll_root);
        LimitedSizeLinearLayout atomShareLlLs = (LimitedSizeLinearLayout) view.findViewById(R.id.atom_share_ll_ls);
        LinearLayout atomShareLlProChannel = (LinearLayout) view.findViewById(R.id.atom_share_ll_pro_channel);

        // Both the root and the inner limited-size layout get this listener, but onClick reacts
        // only to the root id, so taps on the inner content are absorbed instead of closing the
        // sheet.
        atomShareLlRoot.setOnClickListener(this);
        atomShareLlLs.setOnClickListener(this);

        Bitmap bitmap = null;
        PromotionShareInfo promotionShareInfo;
        // The info is copied into the data map because onItemClick reads it from there, not from
        // the bundle.
        if (myBundle.containsKey("promotionShareInfo")) {
            data.put("promotionShareInfo", myBundle.getSerializable("promotionShareInfo"));
            promotionShareInfo = (PromotionShareInfo) data.get("promotionShareInfo");
            // The header has three outcomes. No shareHead hides the promo block and shows the
            // default heading. A shareHead with both an image URL and content shows the block. A
            // shareHead with either of those empty falls back like the first case.
            if (TextUtils.isEmpty(promotionShareInfo.shareHead)) {
                atomShareLlProChannel.setVisibility(View.GONE);
                atomShareHead.setText("分享到");
            } else if (!TextUtils.isEmpty(promotionShareInfo.shareImgUrl) && !TextUtils.isEmpty(promotionShareInfo.shareContent)) {
                atomShareLlProChannel.setVisibility(View.VISIBLE);

                atomShareHead.setText(promotionShareInfo.shareHead.trim());

                // This bitmap only feeds the header image; the variable is overwritten just below
                // by the card bitmap, which is the one that gets stored.
                bitmap = ShareHelper.getShareBitmap(promotionShareInfo.shareImgUrl, false, false);
                if (bitmap != null) {
                    shareImg.setImageBitmap(bitmap);
                }

                atomShareContent.setText(promotionShareInfo.shareContent.trim());
            } else {
                atomShareHead.setText("分享到");
                atomShareLlProChannel.setVisibility(View.GONE);
            }

            // The card bitmap may be null; only a non-null result is stored under
            // BUNDLE_KEY_SHARECARDBMP, and onItemClick then falls back to a bundled default
            // drawable.
            bitmap = ShareHelper.getShareBitmap(promotionShareInfo.shareCardimgUrl, true, true);

            // Each key is turned into a string and parsed as an int, so a non-numeric key throws
            // NumberFormatException here. Example: keys [8, 9, 42] become ["mms", "mail", and the
            // initial default string], the last coming from the switch's default case.
            Object[] keyArr = promotionShareInfo.key.toArray();
            channelKeys = new String[keyArr.length];
            for (int i = 0; i < keyArr.length; i++) {
                String keyStr = keyArr[i].toString();
                channelKeys[i] = exchangeKeyeToShareChannel(Integer.parseInt(keyStr));
            }
        } else {
            atomShareHead.setText("分享到");
            atomShareLlProChannel.setVisibility(View.GONE);
        }

        if (bitmap != null) {
            data.put(ShareConstent.BUNDLE_KEY_SHARECARDBMP, bitmap);
        }

        // A non-empty bitmapByte array makes every channel in onItemClick share this decoded image
        // instead of the card.
        if (myBundle != null) {
            byte[] bmpByte = myBundle.getByteArray("bitmapByte");
            if (bmpByte != null && bmpByte.length > 0) {
                bmpSrc = BitmapFactory.decodeByteArray(bmpByte, 0, bmpByte.length);
            }
        }

        // bindView builds the adapter list from channelKeys right away, so the keys must already
        // be parsed at this point.
        gridView = (GridView) view.findViewById(android.R.id.list);
        bindView();

        return view;
    }

    @Override
    public void onClick(View view) {
        // SHARE_CANCEL is sent as both the result and the channel; as a channel it converts to the
        // default label in sendBroadCastShareResult.
        if (view.getId() == R.id.atom_share_ll_root) {
            sendBroadCastShareResult(SHARE_CANCEL, SHARE_CANCEL, "com.qunar.share.response");
            getActivity().finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back also counts as a cancel. The broadcast goes out before the base class handles the
        // press, and its return value is passed on.
        sendBroadCastShareResult(SHARE_CANCEL, SHARE_CANCEL, "com.qunar.share.response");
        return super.onBackPressed();
    }

    /**
     * Carries the PromotionShareInfo and the card bitmap from onCreateView to onItemClick, keyed
     * by the literal and by BUNDLE_KEY_SHARECARDBMP.
     */
    private HashMap<String, Object> data = new HashMap<String, Object>();
    private GridView gridView;
    /**
     * Created by filterShareChannelList as the query intent and reused by the text path of
     * onItemClick, so extras added there go onto this same object.
     */
    private Intent sendIntent;

    private void bindView() {
        // Builds the entry list once when called; the grid does not refresh it afterwards.
        gridView.setAdapter(new AppAdapter(getActivity(), filterShareChannelList()));
        gridView.setOnItemClickListener(this);
    }

    /**
     * Builds the list of share targets from the installed apps that accept text shares,
     * sorted and filtered by the requested channel keys.
     */
    private List<ShareChannel> filterShareChannelList() {
        PackageManager packageManager = getActivity().getPackageManager();
        sendIntent = new Intent(Intent.ACTION_SEND, null);
        sendIntent.setType("text/plain");
        // Only activities that accept a text/plain ACTION_SEND are candidates; the loop below just
        // logs each one.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(sendIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            QLog.e("pkgName = " + resolveInfo.activityInfo.packageName + ", name = " + resolveInfo.activityInfo.name);
        }
        List<ShareChannel> sl = new ArrayList<ShareChannel>(resolveInfoList.size());
        boolean addedWeixin = false;
        // The order of appSortArr decides the display order of every resolver-based entry.
        ArrayList<String> sortList = new ArrayList<String>(Arrays.asList(ShareConstent.appSortArr));
        // Walks the sort keys backwards and inserts each hit at index 0, so the final list follows
        // appSortArr order. Example: sort keys [A, B] with one match each; B's entry is inserted
        // first, then A's goes ahead of it, giving [A, B].
        for (int i = sortList.size() - 1; i > -1; i--) {
            for (int j = 0; j < resolveInfoList.size(); j++) {
                ResolveInfo resolveInfo = resolveInfoList.get(j);
                // A resolver matches when its activity or package name contains the sort key as a
                // substring, so one key can match several resolvers.
                if (resolveInfo.activityInfo.name.contains(sortList.get(i))
                        || resolveInfo.activityInfo.packageName.contains(sortList.get(i))) {
                    // Matched resolvers outside the checked package prefix are removed so no later
                    // sort key picks them up again, and j steps back to stay on the element that
                    // slid into this index. Resolvers inside that prefix stay in the list for the
                    // dispatcher check below.
                    if (!resolveInfo.activityInfo.packageName.contains("com.Qunar")) {
                        resolveInfoList.remove(resolveInfo);
                        j--;
                    }

                    // With no channel keys nothing is added here, although the removal above has
                    // already happened.
                    if (ArrayUtils.isEmpty(channelKeys)) continue;
                    for (int c = 0; c < channelKeys.length; c++) {
                        // A resolver is offered when its activity name contains one of the channel
                        // keys, or, for a mail key, when its package name contains "gm". The break
                        // stops after the first matching key, so each resolver is added at most
                        // once per sort key.
                        if (resolveInfo.activityInfo.name.contains(channelKeys[c]) || (resolveInfo.activityInfo.packageName.contains("gm") && channelKeys[c].contains("mail"))) {
                            ShareChannel share = new ShareChannel(packageManager, resolveInfo);
                            String tempRes = sortList.get(i);
                            // The code comes from the sort key that matched, not from the channel
                            // key; sort keys outside these branches leave the default
                            // SHARE_CHANNEL_QUNAR_IM.
                            if ("com.tencent.mm.ui.tools.ShareImgUI".equals(tempRes)) {
                                addedWeixin = true;
                                share.shareChannel = SHARE_CHANNEL_WECHAT_FRIENDS;
                            } else if ("com.sina.weibo".equals(tempRes)) {
                                share.shareChannel = SHARE_CHANNEL_WEIBO_SINA;
                            } else if ("TencentWeiboIntent".equals(tempRes)) {
                                share.shareChannel = SHARE_CHANNEL_WEIBO_TENCENT;
                            } else if ("com.tencent.mobileqq.activity.JumpActivity".equals(tempRes)) {
                                share.shareChannel = SHARE_CHANNEL_QQ;
                            } else if ("QZonePublishMoodActivity".equals(tempRes)) {
                                share.shareChannel = SHARE_CHANNEL_QZONE;
                            } else if ("com.tencent.mm.ui.tools.AddFavoriteUI".equals(tempRes)) {
                                share.shareChannel = SHARE_CHANNEL_WECHAT_ADDFAVORITEUI;
                            } else if ("alipay".equals(tempRes)) {
                                share.shareChannel = SHARE_CHANNEL_ALIPAY;
                            } else if ("mms".equals(tempRes)) {
                                share.shareChannel = SHARE_CHANNEL_MMS;
                            } else if ("mail".equals(tempRes) || "gm".equals(tempRes)) {
                                share.shareChannel = SHARE_CHANNEL_MAIL;
                            }
                            sl.add(0, share);
                            break;
                        }
                    }
                }
            }
        }

        // The timeline entry has no package or class. It needs WeChatUtil to report both the app
        // installed and timeline support, and it is added once for each channel key that contains
        // its marker string.
        if (WeChatUtil.hasInstallWeixin(getActivity()) && WeChatUtil.isSupportTimeLine(getActivity())
                && !ArrayUtils.isEmpty(channelKeys)) {
            for (int i = 0; i < channelKeys.length; i++) {
                if (channelKeys[i].contains("朋友圈")) {
                    ShareChannel wxShare = new ShareChannel();
                    wxShare.lable = "朋友圈";
                    wxShare.drawable = getResources().getDrawable(R.drawable.atom_share_wechart_friend);
                    wxShare.shareChannel = SHARE_CHANNEL_WECHAT_TIMELINE;
                    // Goes to index 1 when a WECHAT_FRIENDS entry was added and the list is
                    // non-empty; otherwise it goes to the front.
                    sl.add(sl.size() > 0 && addedWeixin ? 1 : 0, wxShare);
                }
            }
        }


        //区分最新版本的应用内分享
        if (!ArrayUtils.isEmpty(resolveInfoList)) {
            // Resolvers still in the list whose activity is the dispatcher proxy class are put at
            // the front as SHARE_CHANNEL_QUNAR_IM, without checking channel keys.
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if ("com.lantalio.dispatcher.DispatcherProxyActivity".equals(resolveInfo.activityInfo.name)) {
                    ShareChannel share = new ShareChannel(packageManager, resolveInfo);
                    share.shareChannel = SHARE_CHANNEL_QUNAR_IM;
                    sl.add(0, share);
                }
            }
        }
        return sl;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View listView, int selectedPosition, long id) {
        // Looks up the tapped ShareChannel, logs its label, and reads the card bitmap and info
        // that onCreateView stored in data.
        ShareChannel share = (ShareChannel) adapterView.getAdapter().getItem(selectedPosition);
        new UELog(getActivity()).log("ChannelPromoShareFragment", share.lable);
        Bitmap bitmap = (Bitmap) data.get(ShareConstent.BUNDLE_KEY_SHARECARDBMP);
        PromotionShareInfo promotionShareInfo = (PromotionShareInfo) data.get("promotionShareInfo");
        // Without the info the click is ignored and the sheet stays open.
        if (promotionShareInfo == null) {
            QLog.e("log1", "promotionShareInfo is null····");
            return;
        } else {
            QLog.d("log1", "promotionShareInfo = " + promotionShareInfo.toString());
        }

        // The two WeChatUtil branches differ only in the final boolean, which is false for
        // WECHAT_FRIENDS and true for WECHAT_TIMELINE.
        if (share.shareChannel == SHARE_CHANNEL_WECHAT_FRIENDS) {
            // A bundled screenshot takes priority over the card. Otherwise, missing card fields
            // are filled from ShareConstent defaults, and those writes stay on the info object
            // held in data.
            if (bmpSrc != null && !bmpSrc.isRecycled()) {
                WeChatUtil.sendImageWithNormalThumb(getActivity(), bmpSrc, false);
            } else {
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapFactory
                            .decodeResource(getResources(), R.drawable.atom_share_icon_share_dialog_default);
                }
                if (TextUtils.isEmpty(promotionShareInfo.shareCardUrl)) {
                    promotionShareInfo.shareCardUrl = ShareConstent.DEFAULT_URL;
                }
                if (TextUtils.isEmpty(promotionShareInfo.shareCardTitle)) {
                    promotionShareInfo.shareCardTitle = ShareConstent.DEFAULT_TITLE;
                }
                if (TextUtils.isEmpty(promotionShareInfo.shareCardMsg)) {
                    promotionShareInfo.shareCardMsg = ShareConstent.DEFAULT_CONTENT;
                }
                WeChatUtil
                        .sendWebPageOrMiniProgram(getActivity(), promotionShareInfo.shareCardUrl,
                                promotionShareInfo.shareMiniProgramUserName,
                                promotionShareInfo.shareMiniProgramPath, promotionShareInfo.shareCardTitle.trim(),
                                promotionShareInfo.shareCardMsg.trim(), promotionShareInfo.miniProgramType, bitmap,
                                false);
            }
        } else if (share.shareChannel == SHARE_CHANNEL_WECHAT_TIMELINE) {
            if (bmpSrc != null && !bmpSrc.isRecycled()) {
                WeChatUtil.sendImageWithNormalThumb(getActivity(), bmpSrc, true);
            } else {
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapFactory
                            .decodeResource(getResources(), R.drawable.atom_share_icon_share_dialog_default);
                }
                if (TextUtils.isEmpty(promotionShareInfo.shareCardUrl)) {
                    promotionShareInfo.shareCardUrl = ShareConstent.DEFAULT_URL;
                }
                if (TextUtils.isEmpty(promotionShareInfo.shareCardTitle)) {
                    promotionShareInfo.shareCardTitle = ShareConstent.DEFAULT_TITLE;
                }
                if (TextUtils.isEmpty(promotionShareInfo.shareCardMsg)) {
                    promotionShareInfo.shareCardMsg = ShareConstent.DEFAULT_CONTENT;
                }

                WeChatUtil
                        .sendWebPageOrMiniProgram(getActivity(), promotionShareInfo.shareCardUrl,
                                promotionShareInfo.shareMiniProgramUserName,
                                promotionShareInfo.shareMiniProgramPath, promotionShareInfo.shareCardTitle.trim(),
                                promotionShareInfo.shareCardMsg.trim(), promotionShareInfo.miniProgramType, bitmap,
                                true);
            }
        } else {
            // All other codes target the chosen resolver's package and class directly through an
            // explicit component.
            if (bmpSrc != null && !bmpSrc.isRecycled()) {
                // The screenshot is written to a file and shared as an image stream instead of
                // text.
                File shareBitmapFile = MakeBitmapTools.bitmapToFile(getActivity(), bmpSrc);
                // The file must exist and hold more than one byte; otherwise a toast is shown, and
                // the result-0 broadcast below still runs.
                if (shareBitmapFile != null && shareBitmapFile.exists() && shareBitmapFile.length() > 1) {
                    Intent sendIntent0 = new Intent(Intent.ACTION_SEND);
                    sendIntent0.setType("image/*");
                    // The URI authority is the app package name plus ".share".
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the file, and
                    // setFlags replaces any flags set earlier.
                    sendIntent0.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".share", shareBitmapFile));
                    ComponentName componentName = new ComponentName(share.packageName, share.clsName);
                    sendIntent0.setComponent(componentName);
                    sendIntent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getActivity().startActivity(sendIntent0);
                } else {
                    Toast.makeText(getActivity(), "分享失败!", Toast.LENGTH_SHORT).show();
                }
            } else {

                // Title and message are defaulted first, so both are non-empty by the time they
                // are trimmed below.
                if (TextUtils.isEmpty(promotionShareInfo.shareCardTitle)) {
                    promotionShareInfo.shareCardTitle = ShareConstent.DEFAULT_TITLE;
                }

                if (TextUtils.isEmpty(promotionShareInfo.shareCardMsg)) {
                    promotionShareInfo.shareCardMsg = ShareConstent.DEFAULT_CONTENT;
                }

                // Example: the message "Big sale" with URL "u" gives "Big sale, u". If the message
                // already contains the URL or WEB_DOMAIN, the message is sent alone so the link is
                // not repeated.
                if (!TextUtils.isEmpty(promotionShareInfo.shareCardUrl)) {
                    QLog.d("ShareDialog", "shareCardUrl == " + promotionShareInfo.shareCardUrl);
                    if (promotionShareInfo.shareCardMsg == null) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, promotionShareInfo.shareCardUrl);
                    } else if (promotionShareInfo.shareCardMsg.trim().contains(ShareConstent.WEB_DOMAIN)
                            || promotionShareInfo.shareCardMsg.trim().contains(promotionShareInfo.shareCardUrl)) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, promotionShareInfo.shareCardMsg.trim());
                    } else {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, promotionShareInfo.shareCardMsg.trim() + ", " +
                                promotionShareInfo.shareCardUrl);
                    }
                } else {
                    QLog.d("ShareDialog", "shareCardUrl is null ");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, promotionShareInfo.shareCardMsg.trim());
                }
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, promotionShareInfo.shareCardTitle.trim());
                ComponentName componentName = new ComponentName(share.packageName, share.clsName);
                sendIntent.setComponent(componentName);
                // Launches through the fragment's startActivity, while the image path goes through
                // the activity.
                startActivity(sendIntent);
            }
            // Only the non-WeChatUtil codes broadcast here, with result 0 and the tapped entry's
            // code.
            sendBroadCastShareResult(0, share.shareChannel, "com.qunar.share.response");
        }

        // Every path that reaches this point recycles both bitmaps, so the one in data and bmpSrc
        // cannot be drawn again; the isRecycled checks above guard against reuse. The activity
        // then finishes.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if (bmpSrc != null && !bmpSrc.isRecycled()) {
            bmpSrc.recycle();
        }

        getActivity().finish();
    }

    /**
     * Broadcasts the share result and the name of the used channel.
     */
    private void sendBroadCastShareResult(int shareResult, int shareChannel, String action) {
        // The channel code is turned into a display label before sending. Codes without a case,
        // such as SHARE_CANCEL, WECHAT_FRIENDS and WECHAT_TIMELINE, get the default label.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("SHARE_RESULT", shareResult);
        intent.putExtra("SHARE_CHANNEL", exchangeShareCodeToShareChannel(shareChannel));
        getActivity().sendBroadcast(intent);
    }

    /**
     * One grid entry: a label, an icon, an explicit target component, and the numeric code used
     * for dispatch and for the broadcast. The no-arg constructor leaves package and class null; in
     * this code it builds only the timeline entry, which is handled by a WeChatUtil branch.
     */
    public static class ShareChannel implements Serializable {

        /**
         * Resolver entries whose sort key matches none of the named branches keep this code.
         */
        public int shareChannel = SHARE_CHANNEL_QUNAR_IM;
        public String lable;
        public String packageName;
        public String clsName;
        public Drawable drawable;

        public ShareChannel() {

        }

        public ShareChannel(PackageManager packageManager, ResolveInfo resolveInfo) {
            // Three leading phrases are stripped from the app's label so the grid shows shorter
            // names.
            lable = resolveInfo.loadLabel(packageManager).toString().replace("分享到", "").replace("添加到", "").replace("发送给", "");
            packageName = resolveInfo.activityInfo.packageName;
            clsName = resolveInfo.activityInfo.name;
            drawable = resolveInfo.loadIcon(packageManager);
        }
    }

    /**
     * Binds ShareChannel items to atom_share_row rows, reusing the row the grid passes back when
     * one is given.
     */
    class AppAdapter extends ArrayAdapter<ShareChannel> {

        AppAdapter(Context context, List<ShareChannel> appInfoList) {
            super(context, R.layout.atom_share_row, appInfoList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            if (convertView == null) {
                row = newView(parent);
            } else {
                row = convertView;
            }
            TextView label = (TextView) row.findViewById(android.R.id.text1);
            ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
            if (getItem(position).drawable != null) {
                icon.setImageDrawable(getItem(position).drawable);
            }
            label.setText(getItem(position).lable);
            return row;
        }

        private View newView(ViewGroup parent) {
            return (getActivity().getLayoutInflater().inflate(R.layout.atom_share_row, parent, false));
        }
    }


    /**
     * These codes are used in three places: the numeric keys in PromotionShareInfo,
     * ShareChannel.shareChannel for dispatch, and the label lookup for the broadcast.
     */
    public static final int SHARE_CANCEL = -1;// 取消分享
    public static final int SHARE_CHANNEL_WECHAT_FRIENDS = 0;// 微信好友
    public static final int SHARE_CHANNEL_WECHAT_TIMELINE = 1;// 微信朋友圈
    public static final int SHARE_CHANNEL_WEIBO_SINA = 2;// 新浪微博
    public static final int SHARE_CHANNEL_WEIBO_TENCENT = 3;// 腾讯微博
    public static final int SHARE_CHANNEL_QQ = 4;// QQ好友
    public static final int SHARE_CHANNEL_QZONE = 5;// QQ空间
    public static final int SHARE_CHANNEL_WECHAT_ADDFAVORITEUI = 6;// 微信收藏
    public static final int SHARE_CHANNEL_ALIPAY = 7;// 支付宝
    public static final int SHARE_CHANNEL_MMS = 8; // 短信
    public static final int SHARE_CHANNEL_MAIL = 9; // 邮件
    public static final int SHARE_CHANNEL_QUNAR_IM = 10;// IM

    private SimpleDraweeView shareImg;

    /**
     * Null until onCreateView parses the keys. Null or empty means no resolver-based entries and
     * no timeline entry, though the dispatcher entry can still appear.
     */
    String[] channelKeys = null;

    /**
     * Decoded from the bundle's bitmapByte; when present and not recycled, it replaces the card
     * content for every channel.
     */
    Bitmap bmpSrc = null;


    /**
     * Maps a numeric key to the substring searched for in resolver activity names. The
     * WECHAT_TIMELINE result is instead a marker checked by the timeline block, and unknown keys
     * keep the initial default string.
     */
    private String exchangeKeyeToShareChannel(int key) {
        String shareChannel = "qunar";
        switch (key) {
            case SHARE_CHANNEL_WECHAT_FRIENDS:
                shareChannel = "com.tencent.mm.ui.tools.ShareImgUI";
                break;
            case SHARE_CHANNEL_WECHAT_TIMELINE:
                shareChannel = "朋友圈";
                break;
            case SHARE_CHANNEL_WEIBO_SINA:
                shareChannel = "sina";
                break;
            case SHARE_CHANNEL_WEIBO_TENCENT:
                shareChannel = "TencentWeibo";
                break;
            case SHARE_CHANNEL_QQ:
                shareChannel = "mobileqq";
                break;
            case SHARE_CHANNEL_QZONE:
                shareChannel = "QZone";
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
            default:
                break;
        }
        return shareChannel;
    }

    /**
     * Turns a channel code into the label sent as SHARE_CHANNEL in the broadcast; any code without
     * a case keeps the cancel label.
     */
    private String exchangeShareCodeToShareChannel(int shareChannel) {
        String shareCode = "取消分享";
        switch (shareChannel) {
            case SHARE_CHANNEL_WEIBO_SINA:
                shareCode = "新浪微博";
                break;
            case SHARE_CHANNEL_WEIBO_TENCENT:
                shareCode = "腾讯微博";
                break;
            case SHARE_CHANNEL_QQ:
                shareCode = "QQ";
                break;
            case SHARE_CHANNEL_QZONE:
                shareCode = "QQ空间";
                break;
            case SHARE_CHANNEL_WECHAT_ADDFAVORITEUI:
                shareCode = "微信收藏";
                break;
            case SHARE_CHANNEL_ALIPAY:
                shareCode = "支付宝";
                break;
            case SHARE_CHANNEL_MMS:
                shareCode = "短信";
                break;
            case SHARE_CHANNEL_MAIL:
                shareCode = "邮件";
                break;
            case SHARE_CHANNEL_QUNAR_IM:
                shareCode = "去哪儿";
                break;
            default:
                break;
        }
        return shareCode;
    }
}
