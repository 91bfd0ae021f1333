/*
 * Builds a grid chooser of apps that accept a text/plain send intent and hands each click to a
 * helper class named in the launch bundle. bindView first takes the apps that match
 * ShareConstent's ordered keywords and places them in that order. It then adds a WeChat Moments
 * entry and, except for web shares, the remaining apps. When KEY_CUSTOM_MADE is present, it keeps
 * only the entries that match a whitelist. Each entry carries a SHARE_CHANNEL_* code, and the
 * helper uses that code with the parsed bundle data to carry out the share.
 */
package com.lantalio.atom.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantalio.atom.share.weixin.WeChatUtil;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.log.QLog;
import com.lantalio.tools.log.UELog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ShareActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Channel codes stored in ShareChannel.shareChannel; apps that match no known keyword keep 0.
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
    /**
     * 去哪儿IM
     */
    public static final int SHARE_CHANNEL_QUNAR_IM = 87;
    /**
     * The value under this key must be a Class object stored as a Serializable.
     */
    public static final String KEY_PROCESS_CLASS = "key_process_class";
    //定制化工具
    public static final String KEY_CUSTOM_MADE = "key_custom_made";

    private GridView gridView;

    /**
     * Result of the helper's parse of the bundle; it is passed back to the helper on every click.
     */
    private HashMap<String, Object> data;
    private IShareActivityHelper itemClickListenerObject;

    /**
     * The same text/plain intent used to query apps is later passed to the helper, so the chosen
     * app receives the intent that matched it.
     */
    private Intent sendIntent;

    /**
     * Set only from the presence of the web-share key. It selects the shorter keyword list and
     * drops apps that match no keyword.
     */
    private boolean isWebShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_share_share);
        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(true);
        }

        // The bundle names the helper class; it must implement IShareActivityHelper and have a
        // no-arg constructor. Any failure is logged, and without a helper the chooser closes.
        if(myBundle.containsKey(KEY_PROCESS_CLASS)){
            try {
                isWebShare = myBundle.containsKey(ShareConstent.BUNDLE_KEY_SHAREWEB);
                Class<?> cls = (Class<?>) myBundle.getSerializable(KEY_PROCESS_CLASS);
                itemClickListenerObject = (IShareActivityHelper) cls.newInstance();
                data = itemClickListenerObject.parse(myBundle);
            } catch (Exception e) {
                QLog.e(e);
            }
        }
        if (itemClickListenerObject == null) {
            finish();
            return;
        }


        gridView = (GridView) findViewById(android.R.id.list);
        bindView();

    }

    private void bindView() {

        final PackageManager packageManager = getPackageManager();

        sendIntent = new Intent(Intent.ACTION_SEND, null);
        sendIntent.setType("text/plain");
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(sendIntent, 0);

        for (ResolveInfo resInfo : resInfos) {
            QLog.e("pkgName = " + resInfo.activityInfo.packageName + ", name = " + resInfo.activityInfo.name);
        }

        List<ShareChannel> newResInfos = new ArrayList<ShareChannel>(resInfos.size());

        List<String> arrList = new ArrayList<String>(Arrays.asList(ShareConstent.sortArr));
        if (isWebShare) {
            arrList = new ArrayList<String>(Arrays.asList(ShareConstent.sortArr4Web));
        }
        // Keywords are walked from last to first, and each match is inserted at index 0, so the
        // final order equals the keyword order. With sortArr, the "mms" app goes in first and is
        // then pushed back, so the ShareImgUI match ends at index 0.
        for (int i = arrList.size() - 1; i > -1; i--) {
            for (int y = 0; y < resInfos.size(); y++) {
                ResolveInfo resInfo = resInfos.get(y);
                // A keyword may match a substring of either the activity class or the package
                // name; only the first app that matches is taken, because of the break.
                if (resInfo.activityInfo.name.contains(arrList.get(i))
                        || resInfo.activityInfo.packageName.contains(arrList.get(i))) {

                    // Removing the claimed app stops a later keyword from taking it again and
                    // keeps it out of the leftover apps added below.
                    resInfos.remove(resInfo);

                    ShareChannel shareChannel = new ShareChannel(packageManager, resInfo);
                    String label = arrList.get(i);
                    if ("mms".equals(label)) {
                        shareChannel.shareChannel = SHARE_CHANNEL_MMS;
                    } else if ("mail".equals(label)) {
                        shareChannel.shareChannel = SHARE_CHANNEL_MAIL;
                    } else if ("QZonePublishMoodActivity".equals(label)) {
                        shareChannel.shareChannel = SHARE_CHANNEL_QZONE;
                    } else if ("JumpActivity".equals(label)) {
                        shareChannel.shareChannel = SHARE_CHANNEL_QQ;
                    } else if ("TencentWeiboIntent".equals(label)) {
                        shareChannel.shareChannel = SHARE_CHANNEL_WEIBO_TENCENT;
                    } else if ("com.sina.weibo".equals(label)) {
                        shareChannel.shareChannel = SHARE_CHANNEL_WEIBO_SINA;
                    }
                    // Index 0 is the WeChat ShareImgUI keyword, which gets the friends code
                    // regardless of the label checks above.
                    if (i == 0) {
                        shareChannel.shareChannel = SHARE_CHANNEL_WECHAT_FRIENDS;
                    }
                    newResInfos.add(0, shareChannel);
                    break;
                }
            }

        }

        if (WeChatUtil.hasInstallWeixin(this) && WeChatUtil.isSupportTimeLine(this) && arrList.contains("朋友圈")) {
            ShareChannel shareChannel = new ShareChannel();
            shareChannel.lable = "朋友圈";
            shareChannel.drawable = this.getResources().getDrawable(R.drawable.atom_share_wechart_friend);
            shareChannel.shareChannel = SHARE_CHANNEL_WECHAT_TIMELINE;
            // Moments goes second when there are matched entries and first otherwise. For example,
            // with [WeChat, Weibo] the list becomes [WeChat, Moments, Weibo].
            newResInfos.add(newResInfos.size() > 0 ? 1 : 0, shareChannel);
        }

        // Leftover apps are added only for non-web shares. The qqpimsecure package and
        // DispatcherProxyHomeActivity are skipped, and DispatcherProxyActivity jumps to the front
        // as the IM channel.
        if (!ArrayUtils.isEmpty(resInfos) && !isWebShare) {
            for (ResolveInfo resInfo : resInfos) {
                if (! "com.tencent.qqpimsecure".equalsIgnoreCase(resInfo.activityInfo.packageName)) {
                    if ("com.lantalio.dispatcher.DispatcherProxyActivity".equals(resInfo.activityInfo.name)) {
                        ShareChannel mShareChannel = new ShareChannel(packageManager, resInfo);
                        mShareChannel.shareChannel = SHARE_CHANNEL_QUNAR_IM;
                        newResInfos.add(0, mShareChannel);
                    } else if (!"com.lantalio.dispatcher.DispatcherProxyHomeActivity".equals(resInfo.activityInfo.name)) {// 排除DispatcherProxyHomeActivity
                        newResInfos.add(new ShareChannel(packageManager, resInfo));
                    }
                }
            }

        }

        //定制化分享
        if (myBundle.containsKey(KEY_CUSTOM_MADE)) {
            List<String> appCustomList = new ArrayList<String>(Arrays.asList(ShareConstent.appSortArr));  //允许添加的关键字
            // Filtering keeps the current order of the entries, because each one is checked in
            // turn and added at most once.
            List<ShareChannel> appResInfos = new ArrayList<ShareChannel>(resInfos.size()); //允许展示的列表

            for (ShareChannel shareChannel : newResInfos) {

                String appPkgName = shareChannel.packageName;
                String appCls = shareChannel.clsName;
                String appName = shareChannel.lable;

                QLog.d("app_custom_made: pkgName = " + appPkgName + ", name = " + appCls);

                if (!ArrayUtils.isEmpty(appCustomList)) {
                    for (int i = 0; i < appCustomList.size(); i++) {
                        String appKeyword = appCustomList.get(i);
                        QLog.d("app_custom_made: appKeyword = " + appKeyword);
                        // Entries built with the no-arg constructor, such as Moments, have no
                        // package or class and are matched by their label instead; for example
                        // "朋友圈" matches the whitelist keyword "朋友圈".
                        if (TextUtils.isEmpty(appPkgName) && TextUtils.isEmpty(appCls)) {//特殊的几项

                            if (!TextUtils.isEmpty(appName) && appName.contains(appKeyword)) {
                                appResInfos.add(shareChannel);
                                break;
                            }

                        } else {
                            if (appPkgName.contains(appKeyword) || appCls.contains(appKeyword)) {
                                appResInfos.add(shareChannel);
                                break;
                            }
                        }
                    }
                }
                QLog.d("app_custom_made: appCustomList_size", appResInfos.size());
            }

            //套用想要的列表
            newResInfos.clear();
            newResInfos.addAll(appResInfos);
            QLog.d("app_custom_made: newList_size ", newResInfos.size());
        }

        gridView.setAdapter(new AppAdapter(this, newResInfos));
        gridView.setOnItemClickListener(this);

    }

    /**
     * A single grid entry. The default code is SHARE_CHANNEL_COMMONS until bindView assigns a more
     * specific one.
     */
    public static class ShareChannel implements Serializable {
        public String lable;
        public int shareChannel = SHARE_CHANNEL_COMMONS;

        public String packageName;
        public String clsName;
        public Drawable drawable;

        public ShareChannel() {
            super();
        }

        @SuppressWarnings("deprecation")
        public ShareChannel(PackageManager packageManager, ResolveInfo resInfo) {
            super();
            // Strips the prefixes "分享到" and "添加到" from the app label, so "分享到微博" is shown as "微博".
            lable = resInfo.loadLabel(packageManager).toString().replace("分享到", "").replace("添加到", "");
            packageName = resInfo.activityInfo.packageName;
            clsName = resInfo.activityInfo.name;
            drawable = resInfo.loadIcon(packageManager);
        }

    }

    class AppAdapter extends ArrayAdapter<ShareChannel> {
        AppAdapter(Context context, List<ShareChannel> list) {
            super(context, R.layout.atom_share_row, list);
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {

            // Recycled rows are reused; a row is inflated only when none is handed in.
            if (convertView == null)
                convertView = newView(parent);

            TextView label = (TextView) convertView.findViewById(android.R.id.text1);
            ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);

            // When the drawable is null, setImageDrawable is not called, so the row's ImageView is
            // left as it is.
            if (getItem(postion).drawable != null)
                icon.setImageDrawable(getItem(postion).drawable);

            label.setText(getItem(postion).lable);

            return convertView;
        }

        private View newView(ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.atom_share_row, parent, false);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The item is read from the view's own adapter at the clicked position.
        ShareChannel shareChannel = (ShareChannel) parent.getAdapter().getItem(position);

        UELog mUELog = new UELog(this);
        mUELog.log("ShareActivity", shareChannel.lable);
        // All share behaviour belongs to the helper; this activity does not finish here on its
        // own.
        itemClickListenerObject.onItemClick(shareChannel, position, data, sendIntent, this);
    }

}
