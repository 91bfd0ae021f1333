/*
 * Shows a share chooser whose optional promo header and channel grid come from a
 * CustomShareListInfo in the fragment bundle, then sends the content through the tapped channel.
 * onCreateView reads the bundle into fields and calls bindView, which asks filterShareChannelList
 * to match installed text/plain ACTION_SEND activities against the requested channel keys or
 * against ShareConstent.appSortArr. A grid tap runs onItemClick, which hands off to sendByWX for
 * the two WeChat friend and timeline codes or to sendShareByIntent for the others, broadcasts a
 * code 0 result, recycles the bitmaps the senders stored in fields, and finishes the activity.
 * Tapping the root layout or pressing back broadcasts code 1 "invalid" instead.
 */
package com.lantalio.atom.share.custom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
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
import com.lantalio.atom.share.R;
import com.lantalio.atom.share.ShareConstent;
import com.lantalio.atom.share.comm.ShareHelper;
import com.lantalio.atom.share.comm.model.CustomShareListInfo;
import com.lantalio.atom.share.custom.ShareCustomConstent.ShareChannel;
import com.lantalio.atom.share.view.LimitedSizeLinearLayout;
import com.lantalio.atom.share.weixin.WeChatUtil;
import com.lantalio.core.basectx.fragment.QFragment;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.log.QLog;
import com.lantalio.tools.log.UELog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Handles grid taps, which share, and clicks on the two outer layouts, where only a click on the
 * root layout cancels.
 */
public class CustomShareFragment extends QFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Holds only the "customShareListInfo" entry, and only when the bundle had one; bindView and
     * onItemClick read it back and must tolerate null.
     */
    private HashMap<String, Object> data = new HashMap<>();
    private GridView gridView;
    /**
     * Stays null when the bundle has no share info; it is passed into every result broadcast, for
     * both cancel and success.
     */
    private String fromSource; // 小程序中fromSource => fromBizPage
    /**
     * Built by filterShareChannelList during bindView and later reused by sendShareByIntent as the
     * template for card shares, so bindView must have run before any item is tapped.
     */
    private Intent sendIntent;
    /**
     * Stays null without share info, and a null or empty list makes filterShareChannelList use the
     * default sort order; otherwise each entry is matched as a substring of installed activity
     * names.
     */
    List<String> channelKeys; // 小程序中channelKeys => customShareListInfo.customShareListItems
    /**
     * Fallback share content, used whenever isUseDefaultListItem finds nothing usable in the
     * tapped channel's item.
     */
    private CustomShareListInfo.CustomShareListItem defaultDatas; // 小程序中defaultDatas => customShareListInfo.defaultDatas
    private SimpleDraweeView shareImg;
    /**
     * Both bitmaps are assigned by the send helpers and recycled in onItemClick once the result
     * has been broadcast.
     */
    Bitmap shareBitmap = null;
    Bitmap shareCardBitmap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view_share = inflater.inflate(R.layout.atom_share_fragment_channel_promo, container, false);
        // setFinishOnTouchOutside exists from API 11, so a touch outside the dialog-style activity
        // closes it only on those versions.
        if (Build.VERSION.SDK_INT >= 11) {
            getActivity().setFinishOnTouchOutside(true);
        }

        TextView tv_shareHead = (TextView) view_share.findViewById(R.id.atom_share_head);
        shareImg = (SimpleDraweeView) view_share.findViewById(R.id.atom_share_img);
        TextView tv_shareContent = (TextView) view_share.findViewById(R.id.atom_share_content);
        LinearLayout llRoot = (LinearLayout) view_share.findViewById(R.id.atom_share_ll_root);
        LimitedSizeLinearLayout llLs = (LimitedSizeLinearLayout) view_share.findViewById(R.id.atom_share_ll_ls);
        LinearLayout promo_channel = (LinearLayout) view_share.findViewById(R.id.atom_share_ll_pro_channel);

        // llLs also gets this listener even though onClick ignores its id, so a tap inside llLs is
        // consumed there and does not fall through to the root, which would cancel.
        llRoot.setOnClickListener(this);
        llLs.setOnClickListener(this);

        // Without share info the plain "分享到" header is shown, the promo area is hidden and
        // channelKeys stays null.
        if (myBundle == null || !myBundle.containsKey("customShareListInfo")) {
            tv_shareHead.setText("分享到");
            promo_channel.setVisibility(View.GONE);
        } else {
            data.put("customShareListInfo", myBundle.getSerializable("customShareListInfo"));
            CustomShareListInfo customShareListInfo = (CustomShareListInfo) data.get("customShareListInfo");
            // The promo area is shown only when head, image URL and content are all non-empty; any
            // missing piece falls back to the plain header.
            if (customShareListInfo != null && !TextUtils.isEmpty(customShareListInfo.shareHead)) {
                if (!TextUtils.isEmpty(customShareListInfo.shareImgUrl) && !TextUtils.isEmpty(customShareListInfo.shareContent)) {
                    promo_channel.setVisibility(View.VISIBLE);
                    tv_shareHead.setText(customShareListInfo.shareHead.trim());
                    // If no bitmap comes back, the image view is left as inflated and the text
                    // parts are still shown.
                    Bitmap bm = ShareHelper.getShareBitmap(customShareListInfo.shareImgUrl, false, false);
                    if (bm != null) {
                        shareImg.setImageBitmap(bm);
                    }
                    tv_shareContent.setText(customShareListInfo.shareContent.trim());
                } else {
                    tv_shareHead.setText("分享到");
                    promo_channel.setVisibility(View.GONE);
                }
            } else {
                promo_channel.setVisibility(View.GONE);
                tv_shareHead.setText("分享到");
            }
            channelKeys = new ArrayList<String>();
            // Keys are translated into the match strings that filterShareChannelList searches for;
            // getChannelKeys drops keys outside its supported set.
            channelKeys = getChannelKeys(customShareListInfo.customShareListItems);
            defaultDatas = customShareListInfo.defaultDatas;
            fromSource = customShareListInfo.fromBizPage;
        }
        gridView = (GridView) view_share.findViewById(android.R.id.list);
        // Must follow the field setup above, because filterShareChannelList reads channelKeys.
        bindView();
        return view_share;
    }

    @Override
    public void onClick(View v) {
        // Cancel path: report result code 1 with "invalid" for the current source, then close the
        // activity.
        if (v.getId() == R.id.atom_share_ll_root) {
            ShareCustomConstent.sendBroadCastShareResult(getActivity(), 1, "invalid", "com.qunar.share.response", fromSource);
            getActivity().finish();

        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is treated like a cancel: the same code 1 broadcast is sent before the default back
        // handling runs.
        ShareCustomConstent.sendBroadCastShareResult(getActivity(), 1, "invalid", "com.qunar.share.response", fromSource);
        return super.onBackPressed();
    }

    /**
     * Fills the grid with matched channels; when none match, closes the activity and shows a toast
     * naming the requested channels as not installed.
     */
    private void bindView() {
        List<ShareChannel> appList = filterShareChannelList();
        if (!ArrayUtils.isEmpty(appList)) {
            gridView.setAdapter(new AppAdapter(getActivity(), appList));
            gridView.setOnItemClickListener(this);
        } else {
            getActivity().finish();
            StringBuilder sb = new StringBuilder();
            CustomShareListInfo customShareListInfo = (CustomShareListInfo) data.get("customShareListInfo");
            // j counts WeChat-family keys (wxFriend, wxTimeLine, wxFavorite share one counter), so
            // only the first of them is named. Example: items [wxFriend, wxTimeLine, mms] give i=0
            // name plus a comma, i=1 skipped because j is already 1, i=2 the mms name with no
            // comma as it is last. Without share info the loop does not run and the toast shows
            // only its prefix.
            for (int i = 0, j = 0; customShareListInfo != null && i < customShareListInfo.customShareListItems.size(); i++) {
                if ("wxFriend".equals(customShareListInfo.customShareListItems.get(i).channelKey)) {
                    if (j++ != 0) {
                        continue;
                    }
                    sb.append(ShareCustomConstent.exchangeShareCodeToShareChannel(customShareListInfo.customShareListItems.get(i).channelKey));
                    if (i != customShareListInfo.customShareListItems.size() - 1) {
                        sb.append(",");
                    }
                } else if ("wxTimeLine".equals(customShareListInfo.customShareListItems.get(i).channelKey)) {
                    if (j++ != 0) {
                        continue;
                    }
                    sb.append(ShareCustomConstent.exchangeShareCodeToShareChannel(customShareListInfo.customShareListItems.get(i).channelKey));
                    if (i != customShareListInfo.customShareListItems.size() - 1) {
                        sb.append(",");
                    }
                } else if ("wxFavorite".equals(customShareListInfo.customShareListItems.get(i).channelKey)) {
                    if (j++ != 0) {
                        continue;
                    }
                    sb.append(ShareCustomConstent.exchangeShareCodeToShareChannel(customShareListInfo.customShareListItems.get(i).channelKey));
                    if (i != customShareListInfo.customShareListItems.size() - 1) {
                        sb.append(",");
                    }
                } else {
                    sb.append(ShareCustomConstent.exchangeShareCodeToShareChannel(customShareListInfo.customShareListItems.get(i).channelKey));
                    if (i != customShareListInfo.customShareListItems.size() - 1) {
                        sb.append(",");
                    }
                }
            }
            Toast.makeText(getActivity(), "对不起,您尚未安装" + sb.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private List<ShareChannel> filterShareChannelList() {
        // Lists every activity that accepts a plain-text ACTION_SEND; this list is the only source
        // of installed channels besides the synthetic timeline entry.
        PackageManager packageManager = getActivity().getPackageManager();
        sendIntent = new Intent(Intent.ACTION_SEND, null);
        sendIntent.setType("text/plain");
        List<ResolveInfo> list = packageManager.queryIntentActivities(sendIntent, 0);
        for (ResolveInfo resolveInfo : list) {
            QLog.e("pkgName = " + resolveInfo.activityInfo.packageName + ", name = " + resolveInfo.activityInfo.name);
        }
        List<ShareChannel> shareChannels = new ArrayList<ShareChannel>(list.size());
        ArrayList<String> sortList = new ArrayList<String>(Arrays.asList(ShareConstent.appSortArr));
        // 如果设置了所要展示的平台
        if (!ArrayUtils.isEmpty(channelKeys)) {
            for (int i = channelKeys.size() - 1; i > -1; i--) {
                for (int j = 0; j < list.size(); j++) {
                    ResolveInfo resolveInfo = list.get(j);
                    // Takes the first activity whose class name contains the key; a key containing
                    // "mail" also matches any package containing "gm". The break below keeps it to
                    // one entry per key.
                    if (resolveInfo.activityInfo.name.contains(channelKeys.get(i)) || (resolveInfo.activityInfo.packageName.contains("gm") && channelKeys.get(i).contains("mail"))) {
                        ShareChannel shareChannel = new ShareChannel(packageManager, resolveInfo);
                        String appName = channelKeys.get(i);
                        // Maps the match string back to the channel code that onItemClick
                        // dispatches on; "gm" and "mail" both become "mail".
                        if ("com.tencent.mm.ui.tools.ShareImgUI".equals(appName)) {
                            shareChannel.shareChannel = "wxFriend";
                        } else if ("com.sina.weibo".equals(appName)) {
                            shareChannel.shareChannel = "sinaWeibo";
                        } else if ("TencentWeibo".equals(appName)) {
                            shareChannel.shareChannel = "tencentWeibo";
                        } else if ("com.tencent.mobileqq.activity.JumpActivity".equals(appName)) {
                            shareChannel.shareChannel = "mobileqq";
                        } else if ("QZonePublishMoodActivity".equals(appName)) {
                            shareChannel.shareChannel = "QZone";
                        } else if ("com.tencent.mm.ui.tools.AddFavoriteUI".equals(appName)) {
                            shareChannel.shareChannel = "wxFavorite";
                        } else if ("alipay".equals(appName)) {
                            shareChannel.shareChannel = "alipay";
                        } else if ("mms".equals(appName)) {
                            shareChannel.shareChannel = "mms";
                        } else if ("mail".equals(appName) || "gm".equals(appName)) {
                            shareChannel.shareChannel = "mail";
                        } else if ("com.lantalio.dispatcher.DispatcherProxyActivity".equals(appName)) {
                            shareChannel.shareChannel = "qunar";
                        }
                        shareChannels.add(0, shareChannel);
                        break;
                    }
                }
                // The timeline entry has no resolved activity and needs WeChat installed with
                // timeline support; it is checked after this key's activity search, so it lands
                // ahead of that key's own match.
                if (channelKeys.get(i).contains("朋友圈")
                        && WeChatUtil.hasInstallWeixin(getActivity()) && WeChatUtil.isSupportTimeLine(getActivity())) {
                    ShareChannel shareChannel1 = new ShareChannel();
                    shareChannel1.lable = "朋友圈";
                    shareChannel1.drawable = getResources().getDrawable(R.drawable.atom_share_wechart_friend);
                    shareChannel1.shareChannel = "wxTimeLine";
                    shareChannels.add(0, shareChannel1);
                }
            }
        } else {
            // Default mode follows ShareConstent.appSortArr, again walked in reverse with front
            // insertion so the grid keeps the array's order; codeFlag records whether a wxFriend
            // entry was found.
            int codeFlag = 0;
            for (int i = sortList.size() - 1; i > -1; i--) {
                for (int j = 0; j < list.size(); j++) {
                    ResolveInfo resolveInfo = list.get(j);
                    // Unlike requested mode, a match on either the activity class name or the
                    // package name counts.
                    if (resolveInfo.activityInfo.name.contains(sortList.get(i))
                            || resolveInfo.activityInfo.packageName.contains(sortList.get(i))) {
                        // Removing the match keeps later sort keys from claiming the same activity
                        // and leaves only unmatched activities, plus any com.Qunar ones, for the
                        // dispatcher scan below; the break right after keeps the index loop valid.
                        if (!resolveInfo.activityInfo.packageName.contains("com.Qunar")) {
                            list.remove(resolveInfo);
                        }
                        ShareChannel shareChannel = new ShareChannel(packageManager, resolveInfo);
                        String appName = sortList.get(i);
                        if ("com.tencent.mm.ui.tools.ShareImgUI".equals(appName)) {
                            codeFlag = 1;
                            shareChannel.shareChannel = "wxFriend";
                        } else if ("com.sina.weibo".equals(appName)) {
                            shareChannel.shareChannel = "sinaWeibo";
                        } else if ("TencentWeibo".equals(appName)) {
                            shareChannel.shareChannel = "tencentWeibo";
                        } else if ("com.tencent.mobileqq.activity.JumpActivity".equals(appName)) {
                            shareChannel.shareChannel = "mobileqq";
                        } else if ("QZonePublishMoodActivity".equals(appName)) {
                            shareChannel.shareChannel = "QZone";
                        } else if ("com.tencent.mm.ui.tools.AddFavoriteUI".equals(appName)) {
                            shareChannel.shareChannel = "wxFavorite";
                        } else if ("alipay".equals(appName)) {
                            shareChannel.shareChannel = "alipay";
                        } else if ("mms".equals(appName)) {
                            shareChannel.shareChannel = "mms";
                        } else if ("mail".equals(appName) || "gm".equals(appName)) {
                            shareChannel.shareChannel = "mail";
                        }
                        shareChannels.add(0, shareChannel);
                        break;
                    }
                }
            }
            // The timeline entry is added only when WeChat is installed and supports the timeline.
            if (WeChatUtil.hasInstallWeixin(getActivity()) && WeChatUtil.isSupportTimeLine(getActivity())) {
                if (!ArrayUtils.isEmpty(channelKeys)) {
                    for (int i = 0; i < channelKeys.size(); i++) {
                        if (channelKeys.get(i).contains("朋友圈")) {
                            ShareChannel shareChannel1 = new ShareChannel();
                            shareChannel1.lable = "朋友圈";
                            shareChannel1.drawable = getResources().getDrawable(R.drawable.atom_share_wechart_friend);
                            shareChannel1.shareChannel = "wxTimeLine";
                            // Inserted at index 1 when the list is non-empty and a wxFriend match
                            // exists, else at index 0. Example: [wxFriend, sinaWeibo] with
                            // codeFlag 1 becomes [wxFriend, 朋友圈, sinaWeibo].
                            shareChannels.add(shareChannels.size() > 0 ? (codeFlag != 0 ? 1 : 0) : 0, shareChannel1);
                        }
                    }
                } else {
                    ShareChannel shareChannel1 = new ShareChannel();
                    shareChannel1.lable = "朋友圈";
                    shareChannel1.drawable = getResources().getDrawable(R.drawable.atom_share_wechart_friend);
                    shareChannel1.shareChannel = "wxTimeLine";
                    shareChannels.add(shareChannels.size() > 0 ? (codeFlag != 0 ? 1 : 0) : 0, shareChannel1);
                }
            }
            // Activities left in the list whose class is the dispatcher proxy each go to the front
            // as the "qunar" channel.
            if (!ArrayUtils.isEmpty(list)) {
                for (ResolveInfo resolveInfo : list) {
                    if ("com.lantalio.dispatcher.DispatcherProxyActivity".equals(resolveInfo.activityInfo.name)) {
                        ShareChannel shareChannel = new ShareChannel(packageManager, resolveInfo);
                        shareChannel.shareChannel = "qunar";
                        shareChannels.add(0, shareChannel);
                    }
                }
            }
        }
        return shareChannels;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped channel's label is logged before any sending.
        ShareChannel item = (ShareChannel) parent.getAdapter().getItem(position);
        new UELog(getActivity()).log("CustomShareFragment", item.lable);
        CustomShareListInfo customShareListInfo = (CustomShareListInfo) data.get("customShareListInfo");
        // Without share info an empty list is used, so the lookups below return null and every
        // sender falls back to defaultDatas.
        ArrayList<CustomShareListInfo.CustomShareListItem> customShareListItems = customShareListInfo != null
                ? customShareListInfo.customShareListItems : new ArrayList<CustomShareListInfo.CustomShareListItem>();
        // This toast does not stop the flow; the dispatch, the success broadcast and finish still
        // follow.
        if (ArrayUtils.isEmpty(customShareListItems) && defaultDatas == null) {
            Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
        }
        // The raw image bytes from the bundle go to every sender, which passes them to
        // ShareCustomConstent.getShareBitmap together with the chosen item.
        byte[] bitmapByte = myBundle.getByteArray("bitmapByte");
        // Only wxFriend and wxTimeLine use the WeChat helpers, which differ by the timeline flag;
        // the other known codes go through intents. An unmatched code sends nothing but is still
        // broadcast as success.
        if ("wxFriend".equals(item.shareChannel)) {
            CustomShareListInfo.CustomShareListItem currentShareDatas = getShareListItem(customShareListItems, item.shareChannel);
            boolean useDefault = isUseDefaultListItem(currentShareDatas);
            sendByWX(currentShareDatas, useDefault, bitmapByte, false);
        } else if ("wxTimeLine".equals(item.shareChannel)) {
            CustomShareListInfo.CustomShareListItem currentShareDatas = getShareListItem(customShareListItems, item.shareChannel);
            boolean useDefault = isUseDefaultListItem(currentShareDatas);
            sendByWX(currentShareDatas, useDefault, bitmapByte, true);
        } else if ("sinaWeibo".equals(item.shareChannel)) {
            sendShareByIntent(customShareListItems, item, bitmapByte);
        } else if ("tencentWeibo".equals(item.shareChannel)) {
            sendShareByIntent(customShareListItems, item, bitmapByte);
        } else if ("mobileqq".equals(item.shareChannel)) {
            sendShareByIntent(customShareListItems, item, bitmapByte);
        } else if ("QZone".equals(item.shareChannel)) {
            sendShareByIntent(customShareListItems, item, bitmapByte);
        } else if ("wxFavorite".equals(item.shareChannel)) {
            sendShareByIntent(customShareListItems, item, bitmapByte);
        } else if ("alipay".equals(item.shareChannel)) {
            sendShareByIntent(customShareListItems, item, bitmapByte);
        } else if ("mms".equals(item.shareChannel)) {
            sendShareByIntent(customShareListItems, item, bitmapByte);
        } else if ("mail".equals(item.shareChannel)) {
            sendShareByIntent(customShareListItems, item, bitmapByte);
        } else if ("qunar".equals(item.shareChannel)) {
            sendShareByIntent(customShareListItems, item, bitmapByte);
        }
        // Code 0 reports success with the channel code; the bitmaps are recycled right after the
        // send calls return, and then the activity closes.
        ShareCustomConstent.sendBroadCastShareResult(getActivity(), 0, item.shareChannel, "com.qunar.share.response", fromSource);
        if (shareCardBitmap != null && !shareCardBitmap.isRecycled()) {
            shareCardBitmap.recycle();
        }
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }

        getActivity().finish();
    }

    /**
     * Builds both bitmaps from the chosen item. A usable share bitmap is sent as an image;
     * otherwise it sends a text message when isTextMsg says so, or else a web page or mini program
     * card with URL, mini program user name, path and type, trimmed title and message, and the
     * card bitmap. The four branches below differ only in source item and timeline flag.
     */
    private void sendByWX(CustomShareListInfo.CustomShareListItem currentShareDatas, boolean useDefault, byte[] bitmapByte, boolean isTimeLine) {
        if (useDefault) {
            shareBitmap = ShareCustomConstent.getShareBitmap(defaultDatas, bitmapByte);
            shareCardBitmap = ShareCustomConstent.getShareCardBitmap(getActivity(), defaultDatas);
        } else {
            shareBitmap = ShareCustomConstent.getShareBitmap(currentShareDatas, bitmapByte);
            shareCardBitmap = ShareCustomConstent.getShareCardBitmap(getActivity(), currentShareDatas);
        }

        // Checks the field rather than a local, because sendShareByIntent assigns the same field.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            WeChatUtil.sendImageWithNormalThumb(getActivity(), shareBitmap, isTimeLine);
        } else {
            // In this branch useDefault picks defaultDatas and isTimeLine picks the target; all
            // branches use the same card builder calls.
            if (useDefault) {
                if (isTimeLine) {
                    if (ShareCustomConstent.isTextMsg(defaultDatas)) {
                        WeChatUtil.sendTextMsg(getActivity(), defaultDatas.shareCardTitle, defaultDatas.shareCardMsg, true);
                    } else {
                        WeChatUtil.sendWebPageOrMiniProgram(getActivity(),
                                ShareCustomConstent.getShareCardDataHasDefault(defaultDatas, "url"),
                                ShareCustomConstent.getShareMiniProgramUserName(defaultDatas),
                                ShareCustomConstent.getShareMiniProgramPath(defaultDatas),
                                ShareCustomConstent.getShareCardDataHasDefault(defaultDatas, "title").trim(),
                                ShareCustomConstent.getShareCardDataHasDefault(defaultDatas, "msg").trim(),
                                ShareCustomConstent.getShareMiniProgramType(defaultDatas), shareCardBitmap, true);
                    }
                } else {
                    if (ShareCustomConstent.isTextMsg(defaultDatas)) {
                        WeChatUtil.sendTextMsg(getActivity(), defaultDatas.shareCardTitle, defaultDatas.shareCardMsg, false);
                    } else {
                        WeChatUtil.sendWebPageOrMiniProgram(getActivity(),
                                ShareCustomConstent.getShareCardDataHasDefault(defaultDatas, "url"),
                                ShareCustomConstent.getShareMiniProgramUserName(defaultDatas),
                                ShareCustomConstent.getShareMiniProgramPath(defaultDatas),
                                ShareCustomConstent.getShareCardDataHasDefault(defaultDatas, "title").trim(),
                                ShareCustomConstent.getShareCardDataHasDefault(defaultDatas, "msg").trim(),
                                ShareCustomConstent.getShareMiniProgramType(defaultDatas), shareCardBitmap, false);
                    }
                }
            } else {
                // Same card and text logic as the default branch, fed from the tapped channel's
                // own item.
                if (isTimeLine) {
                    if (ShareCustomConstent.isTextMsg(currentShareDatas)) {
                        WeChatUtil.sendTextMsg(getActivity(), currentShareDatas.shareCardTitle, currentShareDatas.shareCardMsg, true);
                    } else {
                        WeChatUtil.sendWebPageOrMiniProgram(getActivity(),
                                ShareCustomConstent.getShareCardDataHasDefault(currentShareDatas, "url"),
                                ShareCustomConstent.getShareMiniProgramUserName(currentShareDatas),
                                ShareCustomConstent.getShareMiniProgramPath(currentShareDatas),
                                ShareCustomConstent.getShareCardDataHasDefault(currentShareDatas, "title").trim(),
                                ShareCustomConstent.getShareCardDataHasDefault(currentShareDatas, "msg").trim(),
                                ShareCustomConstent.getShareMiniProgramType(currentShareDatas), shareCardBitmap, true);
                    }
                } else {
                    if (ShareCustomConstent.isTextMsg(currentShareDatas)) {
                        WeChatUtil.sendTextMsg(getActivity(), currentShareDatas.shareCardTitle, currentShareDatas.shareCardMsg, false);
                    } else {
                        WeChatUtil.sendWebPageOrMiniProgram(getActivity(),
                                ShareCustomConstent.getShareCardDataHasDefault(currentShareDatas, "url"),
                                ShareCustomConstent.getShareMiniProgramUserName(currentShareDatas),
                                ShareCustomConstent.getShareMiniProgramPath(currentShareDatas),
                                ShareCustomConstent.getShareCardDataHasDefault(currentShareDatas, "title").trim(),
                                ShareCustomConstent.getShareCardDataHasDefault(currentShareDatas, "msg").trim(),
                                ShareCustomConstent.getShareMiniProgramType(currentShareDatas), shareCardBitmap, false);
                    }
                }
            }
        }
    }


    /**
     * Chooses between the channel's item and defaultDatas as sendByWX does. A usable bitmap goes
     * out through sendBitmapByIntent; otherwise the card path receives both items, the useDefault
     * flag and the sendIntent template built during filtering.
     */
    private void sendShareByIntent(List<CustomShareListInfo.CustomShareListItem> customShareListItems, ShareChannel item, byte[] bitmap) {
        CustomShareListInfo.CustomShareListItem currentShareDatas = getShareListItem(customShareListItems, item.shareChannel);
        boolean useDefault = isUseDefaultListItem(currentShareDatas);
        if (useDefault) {
            shareBitmap = ShareCustomConstent.getShareBitmap(defaultDatas, bitmap);
        } else {
            shareBitmap = ShareCustomConstent.getShareBitmap(currentShareDatas, bitmap);
        }

        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            ShareCustomConstent.sendBitmapByIntent(getActivity(), shareBitmap, item);
        } else {
            // The current item is passed even when useDefault is true, and may be null when the
            // channel has no entry.
            ShareCustomConstent.sendcardByIntent(getActivity(), currentShareDatas, item, useDefault, defaultDatas, sendIntent);
        }
    }

    /**
     * Keeps only the eleven supported codes, in input order and with duplicates kept, converting
     * each with exchangeKeyToShareChannel. Example: ["wxFriend", "foo", "mms"] gives two converted
     * entries.
     */
    public List<String> getChannelKeys(ArrayList<CustomShareListInfo.CustomShareListItem> customShareListItems) {
        List<String> channelKeys = new ArrayList<String>();
        /*
            指定所要展示的平台
             wxFriend     微信好友
             wxTimeLine   微信朋友圈
             sinaWeibo    新浪微博
             tencentWeibo 腾讯微博
             mobileqq     QQ
             QZone        qq空间
             wxFavorite   微信收藏
             alipay       支付宝
             mms          短信
             mail         邮箱
             qunar        去哪儿
         */
        for (int i = 0; i < customShareListItems.size(); i++) {
            if (customShareListItems.get(i).channelKey.equals("wxFriend") || customShareListItems.get(i).channelKey.equals("wxTimeLine")
                    || customShareListItems.get(i).channelKey.equals("sinaWeibo") || customShareListItems.get(i).channelKey.equals("tencentWeibo")
                    || customShareListItems.get(i).channelKey.equals("mobileqq") || customShareListItems.get(i).channelKey.equals("QZone")
                    || customShareListItems.get(i).channelKey.equals("wxFavorite") || customShareListItems.get(i).channelKey.equals("alipay")
                    || customShareListItems.get(i).channelKey.equals("mms") || customShareListItems.get(i).channelKey.equals("mail")
                    || customShareListItems.get(i).channelKey.equals("qunar")) {
                channelKeys.add(ShareCustomConstent.exchangeKeyToShareChannel(customShareListItems.get(i).channelKey));
            }
        }
        return channelKeys;
    }

    /**
     * 每个列表项图片 和 文本 都可以为空，需要有一个兜底的配置
     *
     * @param item 当前列表项
     * @return 是否使用兜底的数据
     */
    private boolean isUseDefaultListItem(CustomShareListInfo.CustomShareListItem item) {
        //若为空，使用兜底的配置
        if (item != null) {
            // 若为图片分享，不使用兜底的配置
            if (item.isBitmap) {
                return false;
            }
            // 若 跳转信息 不为空 ，不使用兜底的配置
            if (!TextUtils.isEmpty(item.shareMiniProgramUserName) && !TextUtils.isEmpty(item.shareMiniProgramPath)) {
                return false;
            }
            // 若 文本信息 不为空 ，不使用兜底的配置
            if (!TextUtils.isEmpty(item.shareCardTitle) || !TextUtils.isEmpty(item.shareCardUrl)
                    || !TextUtils.isEmpty(item.shareCardMsg) || !TextUtils.isEmpty(item.shareCardimgUrl)) {
                return false;
            }
        }
        // Reached for a null item, or one that is not an image share and has no full mini program
        // target and no title, URL, message or image URL.
        return true;
    }

    /**
     * list列表，获取当前list
     *
     * @param currentShareList list列表
     * @param channelKey       当前平台
     * @return CustomShareListItem 对象
     */
    private CustomShareListInfo.CustomShareListItem getShareListItem(List<CustomShareListInfo.CustomShareListItem> currentShareList, String channelKey) {
        // The first item whose channelKey equals the code wins when codes repeat; null is returned
        // when none match, which makes isUseDefaultListItem choose the default.
        for (CustomShareListInfo.CustomShareListItem item : currentShareList) {
            if (item.channelKey.equals(channelKey)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Grid adapter that binds each ShareChannel's label to text1 and its drawable to the icon in
     * the atom_share_row layout.
     */
    class AppAdapter extends ArrayAdapter<ShareChannel> {
        AppAdapter(Context context, List<ShareChannel> apps) {
            super(context, R.layout.atom_share_row, apps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as given, and only new rows are inflated.
            if (convertView == null) {
                convertView = newView(parent);
            }
            TextView label = (TextView) convertView.findViewById(android.R.id.text1);
            ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
            // The synthetic timeline entry gets its drawable from resources; other entries show an
            // icon only when their drawable is non-null.
            if (getItem(position).drawable != null) {
                icon.setImageDrawable(getItem(position).drawable);
            }
            label.setText(getItem(position).lable);
            return convertView;
        }

        private View newView(ViewGroup parent) {
            // Uses the host activity's inflater, with the parent passed only for layout params and
            // attachment left to the grid.
            return getActivity().getLayoutInflater().inflate(R.layout.atom_share_row, parent, false);
        }
    }
}
