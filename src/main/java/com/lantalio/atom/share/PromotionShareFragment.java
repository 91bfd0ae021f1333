/*
 * Shows a promotion share sheet with header and footer text and a banner image from the
 * PromotionShareInfo in the bundle, above a grid of share targets. onCreateView stores that info
 * and the card bitmap in the data map. filterShareChannelList builds the target list from the apps
 * that accept text/plain ACTION_SEND, ordered by ShareConstent.sortArr, and bindView hands it to
 * AppAdapter. onItemClick reads the data map back: WeChat targets go through WeChatUtil, and other
 * targets reuse sendIntent with text and subject extras and an explicit component. Taps outside,
 * back presses and non-WeChat shares broadcast a result on "com.qunar.share.response" before the
 * activity closes.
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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantalio.atom.share.comm.ShareHelper;
import com.lantalio.atom.share.comm.model.PromotionShareInfo;
import com.lantalio.atom.share.view.LimitedSizeLinearLayout;
import com.lantalio.atom.share.weixin.WeChatUtil;
import com.lantalio.core.basectx.fragment.QFragment;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.log.QLog;
import com.lantalio.tools.log.UELog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PromotionShareFragment extends QFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView gridView;
    /**
     * Created and queried in filterShareChannelList, then filled with extras and started in
     * onItemClick, so the grid must be bound before any tap.
     */
    private Intent sendIntent;
    /**
     * Holds the share info under "promotionShareInfo" and the card bitmap under
     * ShareConstent.BUNDLE_KEY_SHARECARDBMP; either entry may be absent, and onItemClick checks
     * both for null.
     */
    private HashMap<String, Object> data = new HashMap<String, Object>();

    private ImageView shareImg;

    /**
     * Stored in ShareChannel.shareChannel and turned into a text label by
     * exchangeShareCodeToShareChannel, where the WeChat codes and 0 fall to the default label.
     */
    public static final int SHARE_CHANNEL_COMMONS = 0;
    public static final int SHARE_CHANNEL_WECHAT_FRIENDS = 1;
    public static final int SHARE_CHANNEL_WECHAT_TIMELINE = 2;
    public static final int SHARE_CHANNEL_MMS = 3;
    public static final int SHARE_CHANNEL_WEIBO_TENCENT = 10;
    public static final int SHARE_CHANNEL_WEIBO_SINA = 11;
    public static final int SHARE_CHANNEL_MAIL = 12;
    public static final int SHARE_CHANNEL_QQ = 14;
    public static final int SHARE_CHANNEL_QZONE = 15;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.atom_share_fragment_share_promotion, container, false);

        // setFinishOnTouchOutside exists only from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().setFinishOnTouchOutside(true);
        }
        TextView headerTxt = (TextView) rootView.findViewById(R.id.atom_share_head);
        TextView footerTxt = (TextView) rootView.findViewById(R.id.atom_share_tail);
        shareImg = (ImageView) rootView.findViewById(R.id.atom_share_img);
        LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.atom_share_ll_root);
        LimitedSizeLinearLayout scrollableLayout = (LimitedSizeLinearLayout) rootView.findViewById(R.id.atom_share_ll_ls);

        rootLayout.setOnClickListener(this);
        scrollableLayout.setOnClickListener(this);

        Bitmap shareImgBitmap = null;
        Bitmap shareCardBitmap = null;
        // Without the key, header and footer are hidden and both bitmaps stay null, so the banner
        // is hidden and no card bitmap is stored.
        boolean hasShareInfo = myBundle.containsKey("promotionShareInfo");
        if (hasShareInfo) {
            data.put("promotionShareInfo", myBundle.getSerializable("promotionShareInfo"));
            PromotionShareInfo promotionShareInfo = (PromotionShareInfo) data.get("promotionShareInfo");
            headerTxt.setText(promotionShareInfo.shareHead);
            footerTxt.setText(promotionShareInfo.shareTail);
            String shareImgUrl = promotionShareInfo.shareImgUrl;
            // Either call may return null; the checks below hide the banner or skip storing the
            // card instead of failing.
            shareImgBitmap = ShareHelper.getShareBitmap(shareImgUrl, false, false);
            String shareCardUrl = promotionShareInfo.shareCardimgUrl;
            shareCardBitmap = ShareHelper.getShareBitmap(shareCardUrl, true, true);
        } else {
            headerTxt.setVisibility(View.GONE);
            footerTxt.setVisibility(View.GONE);
        }
        if (shareImgBitmap != null) {
            shareImg.setImageBitmap(shareImgBitmap);
        } else {
            shareImg.setVisibility(View.GONE);
        }
        if (shareCardBitmap != null) {
            data.put(ShareConstent.BUNDLE_KEY_SHARECARDBMP, shareCardBitmap);
        }

        // The banner height is derived from its width, which is only known after layout; removing
        // the listener first makes the resize run once.
        shareImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                shareImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                alterShareImgHeight(shareImg, shareImg.getWidth());
            }
        });

        gridView = (GridView) rootView.findViewById(android.R.id.list);
        bindView();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the outer root dismisses: it reports result -1 with channel 0 (label "普通") and
            // closes. The inner layout shares this listener but falls to default, so taps on it
            // are consumed and do nothing.
            case R.id.atom_share_ll_root:
                sendBroadCastShareResult(-1, 0, "com.qunar.share.response");
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back press reports the same cancel result as tapping outside before the normal back
        // handling runs.
        sendBroadCastShareResult(-1, 0, "com.qunar.share.response");
        return super.onBackPressed();
    }

    private void bindView() {
        gridView.setAdapter(new AppAdapter(getActivity(), filterShareChannelList()));
        gridView.setOnItemClickListener(this);
    }

    private List<ShareChannel> filterShareChannelList() {
        PackageManager pm = getActivity().getPackageManager();
        sendIntent = new Intent(Intent.ACTION_SEND, null);
        sendIntent.setType("text/plain");
        List<ResolveInfo> ris = pm.queryIntentActivities(sendIntent, 0);

        for (ResolveInfo resolveInfo : ris) {
            QLog.e("pkgName = " + resolveInfo.activityInfo.packageName + ", name = " + resolveInfo.activityInfo.name);
        }

        // sortArr index 0 is never matched below; the loop stops at index 1.
        List<ShareChannel> filterislist = new ArrayList<ShareChannel>(ris.size());
        String[] sortArr = ShareConstent.sortArr;

        // Walks sortArr from the end down to index 1 and, for each entry, takes the first activity
        // whose class or package name contains it. Each match is inserted at the front, so the
        // result ends in ascending sortArr order; matches for j=3 then j=2 give [2, 3]. Matched
        // activities leave ris, so one activity is never claimed twice, and the break follows the
        // removal at once, so the loop never continues over the shortened list.
        for (int j = sortArr.length - 1; j > 0; j--) {
            for (int i = 0; i < ris.size(); i++) {
                ResolveInfo info = ris.get(i);
                if (info.activityInfo.name.contains(sortArr[j])
                        || info.activityInfo.packageName.contains(sortArr[j])) {
                    ris.remove(info);
                    ShareChannel si = new ShareChannel(pm, info);
                    String label = sortArr[j];
                    // Labels not named here leave the channel at SHARE_CHANNEL_COMMONS.
                    if ("mms".equals(label)) {
                        si.shareChannel = SHARE_CHANNEL_MMS;
                    } else if ("mail".equals(label)) {
                        si.shareChannel = SHARE_CHANNEL_MAIL;
                    } else if ("QZonePublishMoodActivity".equals(label)) {
                        si.shareChannel = SHARE_CHANNEL_QZONE;
                    } else if ("JumpActivity".equals(label)) {
                        si.shareChannel = SHARE_CHANNEL_QQ;
                    } else if ("TencentWeiboIntent".equals(label)) {
                        si.shareChannel = SHARE_CHANNEL_WEIBO_TENCENT;
                    } else if ("com.sina.weibo".equals(label)) {
                        si.shareChannel = SHARE_CHANNEL_WEIBO_SINA;
                    }
                    filterislist.add(0, si);
                    break;
                }
            }
        }

        boolean hasWeChatIntent = false;
        // This entry has no package or class name, so it can only be handled by the WeChat branch
        // of onItemClick. It takes its label from sortArr[1] and goes at index 1, or at 0 when the
        // list is empty.
        if (WeChatUtil.hasInstallWeixin(getActivity()) && WeChatUtil.isSupportTimeLine(getActivity())) {
            hasWeChatIntent = true;
            ShareChannel si = new ShareChannel();
            si.lable = sortArr[1];
            si.drawable = getResources().getDrawable(R.drawable.atom_share_wechart_friend);
            si.shareChannel = SHARE_CHANNEL_WECHAT_TIMELINE;
            filterislist.add(filterislist.size() > 0 ? 1 : 0, si);
        }

        // 如果存在微信可用的条件下，则只展示微信朋友圈的分享方式
        if (hasWeChatIntent) {
            // Afterwards the list holds exactly the one WeChat entry, so the ordering above has no
            // visible effect in this case.
            for (Iterator<ShareChannel> iterator = filterislist.iterator(); iterator.hasNext();) {
                if (iterator.next().shareChannel != SHARE_CHANNEL_WECHAT_TIMELINE) {
                    iterator.remove();
                }
            }
        }

        // 没有可展示的渠道时，展示其余全部可分享的应用
        if (!ArrayUtils.isEmpty(ris) && ArrayUtils.isEmpty(filterislist)) {
            // This runs only when nothing matched and WeChat was not added, so ris still holds the
            // full query result; every fallback entry keeps SHARE_CHANNEL_COMMONS.
            for (ResolveInfo info : ris) {
                filterislist.add(new ShareChannel(pm, info));
            }
        }
        return filterislist;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShareChannel si = (ShareChannel) parent.getAdapter().getItem(position);
        new UELog(getActivity()).log("PromotionShareFragment", si.lable);
        Bitmap cardBitmap = ((Bitmap) data.get(ShareConstent.BUNDLE_KEY_SHARECARDBMP));
        PromotionShareInfo promotionShareInfo = ((PromotionShareInfo) data.get("promotionShareInfo"));

        // Without share info the tap does nothing: no broadcast is sent and the sheet stays open.
        if (promotionShareInfo == null) {
            QLog.e("log1", "promotionShareInfo is null····");
            return;
        }
        QLog.d("log1", "promotionShareInfo = " + promotionShareInfo.toString());
        // The two WeChat branches differ only in the final argument, true for the timeline entry
        // and false for friends. Both fall back to a bundled default image and to DEFAULT_URL, and
        // the URL is written back into the stored info object. Neither sends a result broadcast.
        if (si.shareChannel == SHARE_CHANNEL_WECHAT_TIMELINE) {
            if (cardBitmap == null) {
                cardBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.atom_share_icon_share_dialog_default);
            }
            if (TextUtils.isEmpty(promotionShareInfo.shareCardUrl)) {
                promotionShareInfo.shareCardUrl = ShareConstent.DEFAULT_URL;
            }
            WeChatUtil.sendWebPageOrMiniProgram(getActivity(), promotionShareInfo.shareCardUrl,
                    promotionShareInfo.shareMiniProgramUserName, promotionShareInfo.shareMiniProgramPath,
                    promotionShareInfo.shareCardTitle, promotionShareInfo.shareCardMsg,
                    promotionShareInfo.miniProgramType, cardBitmap, true);
        } else if (si.shareChannel == SHARE_CHANNEL_WECHAT_FRIENDS) {
            if (cardBitmap == null) {
                cardBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.atom_share_icon_share_dialog_default);
            }
            if (TextUtils.isEmpty(promotionShareInfo.shareCardUrl)) {
                promotionShareInfo.shareCardUrl = ShareConstent.DEFAULT_URL;
            }
            WeChatUtil.sendWebPageOrMiniProgram(getActivity(), promotionShareInfo.shareCardUrl,
                    promotionShareInfo.shareMiniProgramUserName, promotionShareInfo.shareMiniProgramPath,
                    promotionShareInfo.shareCardTitle, promotionShareInfo.shareCardMsg,
                    promotionShareInfo.miniProgramType, cardBitmap, false);
        } else {
            // Text choice: a null message sends the URL alone; a message already containing
            // WEB_DOMAIN or the URL is sent as is; otherwise both are joined, e.g. message "Sale"
            // and URL "u" give "Sale, u". An empty URL sends the message, which may be null.
            if (!TextUtils.isEmpty(promotionShareInfo.shareCardUrl)) {
                QLog.d("ShareDialog", "shareCardUrl == " + promotionShareInfo.shareCardUrl);
                // 不为空的情况下用URL
                if (promotionShareInfo.shareCardMsg == null) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, promotionShareInfo.shareCardUrl);
                } else if (promotionShareInfo.shareCardMsg.contains(ShareConstent.WEB_DOMAIN)
                        || promotionShareInfo.shareCardMsg.contains(promotionShareInfo.shareCardUrl)) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, promotionShareInfo.shareCardMsg);
                } else {
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            promotionShareInfo.shareCardMsg + ", " + promotionShareInfo.shareCardUrl);
                }
            } else {
                // 为空的情况用shareMsg
                QLog.d("ShareDialog", "shareCardUrl is null ");
                sendIntent.putExtra(Intent.EXTRA_TEXT, promotionShareInfo.shareCardMsg);
            }
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, promotionShareInfo.shareCardTitle);
            // An explicit component opens the tapped app directly, without a system chooser.
            sendIntent.setComponent(new ComponentName(si.packageName, si.clsName));
            startActivity(sendIntent);
            // Result 0 marks a started share; the channel label comes from the entry's code.
            sendBroadCastShareResult(0, si.shareChannel, "com.qunar.share.response");
        }
        // Reached on every branch after the null check, so any share closes the sheet.
        getActivity().finish();
    }

    /**
     * SHARE_CHANNEL carries a text label, not the numeric code.
     */
    private void sendBroadCastShareResult(int resultCode, int shareChannel, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("SHARE_RESULT", resultCode);
        intent.putExtra("SHARE_CHANNEL", exchangeShareCodeToShareChannel(shareChannel));
        getActivity().sendBroadcast(intent);
    }

    private void alterShareImgHeight(final ImageView imageView, int width) {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
        // Keeps a 780:180 width-to-height ratio; width 780 gives 180 and width 1080 gives 249
        // after truncation. Existing layout params are changed in place rather than replaced.
        final int imgHeight = (int) (width * 180 / 780f);
        if (imageView.getLayoutParams() != null) {
            imageView.getLayoutParams().height = imgHeight;
        } else {
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imgHeight));
        }
    }

    /**
     * Only the six non-WeChat channel codes have their own label; any other code, including 0 and
     * the WeChat codes, returns "普通".
     */
    private String exchangeShareCodeToShareChannel(int shareChannel) {
        switch (shareChannel) {
            case PromotionShareFragment.SHARE_CHANNEL_MMS:
                return "短信";

            case PromotionShareFragment.SHARE_CHANNEL_MAIL:
                return "邮件";

            case PromotionShareFragment.SHARE_CHANNEL_QZONE:
                return "QQ空间";

            case PromotionShareFragment.SHARE_CHANNEL_QQ:
                return "QQ";

            case PromotionShareFragment.SHARE_CHANNEL_WEIBO_TENCENT:
                return "腾讯微博";

            case PromotionShareFragment.SHARE_CHANNEL_WEIBO_SINA:
                return "新浪微博";

            default:
                return "普通";
        }
    }

    /**
     * Built either from a resolved activity, giving label, icon, package and class, or empty for
     * the WeChat entry, whose package and class stay null.
     */
    public static class ShareChannel implements Serializable {
        public String lable;
        public Drawable drawable;
        public String clsName;
        public String packageName;
        public int shareChannel = SHARE_CHANNEL_COMMONS;

        public ShareChannel() {
        }

        public ShareChannel(PackageManager pm, ResolveInfo ri) {
            lable = ri.loadLabel(pm).toString();
            // Removes the leading verbs apps put in their share labels so the grid shows just the
            // app name.
            lable = lable.replace("分享到", "").replace("添加到", "").replace("发送给", "");
            packageName = ri.activityInfo.packageName;
            clsName = ri.activityInfo.name;
            drawable = ri.loadIcon(pm);
        }

    }

    class AppAdapter extends ArrayAdapter<ShareChannel> {
        AppAdapter(Context context, List<ShareChannel> apps) {
            super(context, R.layout.atom_share_row, apps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = newView(parent);
            }
            TextView label = (TextView) convertView.findViewById(android.R.id.text1);
            ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
            // The icon is set only when the entry has a drawable; the label is always set.
            if (getItem(position).drawable != null) {
                icon.setImageDrawable(getItem(position).drawable);
            }
            label.setText(getItem(position).lable);
            return convertView;
        }

        private View newView(ViewGroup parent) {
            return (getActivity().getLayoutInflater().inflate(R.layout.atom_share_row, parent, false));
        }
    }

}
