/*
 * Sends a share that a web page asked for to the target named by its category string. WeChat
 * timeline and chat shares go through WeChatUtil. The two Weibo categories launch a matching
 * text/plain ACTION_SEND activity. SMS and email first queue a HotdogConductor request to shorten
 * the share URL, then launch. getChannel both finds the target activity and rebuilds the shared
 * sendIntent field, so callers read sendIntent only after calling it. For SMS and email, the
 * ExtraData snapshot and that intent pass into UrlCallBack, whose handlers close the progress
 * dialog and then share or simply finish the activity.
 */
package com.lantalio.atom.share.comm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantalio.atom.share.ShareActivity;
import com.lantalio.atom.share.ShareConstent;
import com.lantalio.atom.share.comm.model.ConvertUrlResult;
import com.lantalio.atom.share.comm.model.ShareInfo;
import com.lantalio.atom.share.weixin.WeChatUtil;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.framework.utils.dlg.QProgressDialogFragment;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.HotdogConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;
import com.lantalio.patch.model.param.BaseParam;
import com.lantalio.tools.log.QLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class ShareBrowserHelper {
    /**
     * Holds the latest URL-shortening task; each SMS or email share that has a URL replaces it
     * with a new one.
     */
    private HotdogConductor conductor;

    /**
     * 根据网页传来的分享类型跳转到对应渠道
     */
    public void dealWebViewChannelJump(final Activity activity, final ShareInfo shareInfo, Bitmap bmp,
                                       final String category) {
        // If WeChat is missing or lacks timeline support, "shareTimeline" falls through the rest
        // of the chain, matches no other category and reaches the final finish without sharing.
        if (WeChatUtil.hasInstallWeixin(activity) && WeChatUtil.isSupportTimeLine(activity)
                && category.equals("shareTimeline")) {
            WeChatUtil.sendWebPageOrMiniProgram(activity, shareInfo.shareUrl, shareInfo.miniProgramUserName,
                    shareInfo.miniProgramPath, shareInfo.title, shareInfo.content, shareInfo.miniProgramType, bmp,
                    true);
            activity.finish();
        } else if (category.equals("sendAppMessage")) {
            // Identical to the timeline call except for the last flag, which is false here instead
            // of true.
            WeChatUtil.sendWebPageOrMiniProgram(activity, shareInfo.shareUrl, shareInfo.miniProgramUserName,
                    shareInfo.miniProgramPath, shareInfo.title, shareInfo.content, shareInfo.miniProgramType, bmp,
                    false);
            activity.finish();
        } else if (category.equals("shareWeiboApp")) {
            // Java evaluates getChannel before it reads sendIntent in this argument list, so
            // shareWeibo gets the intent that this same lookup just built; a null channel makes
            // shareWeibo only finish.
            shareWeibo(getChannel(2, activity), shareInfo, sendIntent, activity);
        } else if (category.equals("shareTencentWeibo")) {
            shareWeibo(getChannel(3, activity), shareInfo, sendIntent, activity);
        } else if (category.equals("shareSMS")) {
            ShareActivity.ShareChannel channel = getChannel(5, activity);
            // A missing target app or empty content ends the share without launching anything.
            if (channel == null || TextUtils.isEmpty(shareInfo.content)) {
                activity.finish();
                return;
            }
            // Setting the type before ExtraData.newData copies it makes shareEmailOrMsg put only
            // the text extra for SMS.
            channel.shareChannel = ShareActivity.SHARE_CHANNEL_MMS;
            ExtraData data = ExtraData.newData(channel, shareInfo);
            // With a URL, the share is deferred: the conversion request is queued with ChiefGuard
            // as cancelable and UrlCallBack finishes the job; without a URL it is sent at once.
            if (!TextUtils.isEmpty(shareInfo.shareUrl)) {
                ConvertUrlParam param = new ConvertUrlParam();
                param.url = shareInfo.shareUrl;
                String jsonParam = JSON.toJSONString(param);
                UrlCallBack back = new UrlCallBack(data, sendIntent, activity);
                conductor = new HotdogConductor(back);
                conductor.setParams(GlobalEnv.getInstance().getHotDogUrl(),
                        NetConfig.CONVERT_LONG_URL_TO_SHORT_URL, jsonParam);
                ChiefGuard.getInstance().addTask(activity, conductor, Ticket.RequestFeature.CANCELABLE);
            } else
                shareEmailOrMsg(data, sendIntent, activity);
        } else if (category.equals("shareEmail")) {
            ShareActivity.ShareChannel channel = getChannel(4, activity);
            if (channel == null || TextUtils.isEmpty(shareInfo.content)) {
                activity.finish();
                return;
            }
            // The mail type makes shareEmailOrMsg set both a subject and the text.
            channel.shareChannel = ShareActivity.SHARE_CHANNEL_MAIL;
            ExtraData data = ExtraData.newData(channel, shareInfo);
            // Uses the same deferred short-URL path as the SMS branch.
            if (!TextUtils.isEmpty(shareInfo.shareUrl)) {
                ConvertUrlParam param = new ConvertUrlParam();
                param.url = shareInfo.shareUrl;
                String jsonParam = JSON.toJSONString(param);
                UrlCallBack back = new UrlCallBack(data, sendIntent, activity);
                conductor = new HotdogConductor(back);
                conductor.setParams(GlobalEnv.getInstance().getHotDogUrl(),
                        NetConfig.CONVERT_LONG_URL_TO_SHORT_URL, jsonParam);
                ChiefGuard.getInstance().addTask(activity, conductor, Ticket.RequestFeature.CANCELABLE);
            } else
                shareEmailOrMsg(data, sendIntent, activity);
        } else {
            // Any other category closes the activity without sharing.
            activity.finish();
        }
    }

    /**
     * Request body for the shortening call; fastjson serializes it with the long URL in url.
     */
    public class ConvertUrlParam extends BaseParam {
        public String url;
    }

    // 网络请求配置信息
    public class NetConfig {
        /**
         * Service name passed next to the Hotdog URL in setParams.
         */
        public static final String CONVERT_LONG_URL_TO_SHORT_URL = "p_convertLongUrlToShort";
    }

    /**
     * Plain-text ACTION_SEND intent that is built anew on each getChannel call, so a later lookup
     * discards extras put on an earlier one.
     */
    private Intent sendIntent;

    /**
     * Asks the PackageManager for activities that handle plain-text ACTION_SEND and returns the
     * first whose class or package name contains sortArr4Web[index], or null if none does. The
     * order of the query results decides which app wins when several match, and an index outside
     * the array throws.
     */
    public ShareActivity.ShareChannel getChannel(int index, Activity activity) {
        ShareActivity.ShareChannel channel = null;
        PackageManager packageManager = activity.getPackageManager();
        // Rebuilding the intent here lets callers pass sendIntent right after this call; the same
        // intent is later aimed at the matched component and launched.
        sendIntent = new Intent(Intent.ACTION_SEND, null);
        sendIntent.setType("text/plain");
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(sendIntent, 0);
        for (int i = 0; i < resInfos.size(); i++) {
            ResolveInfo info = resInfos.get(i);
            if (info.activityInfo.name.contains(ShareConstent.sortArr4Web[index])
                    || info.activityInfo.packageName.contains(ShareConstent.sortArr4Web[index])) {
                channel = new ShareActivity.ShareChannel(packageManager, info);
                break;
            }
        }
        return channel;
    }

    /**
     * Puts the title as subject and the content as text, targets the channel's exact component,
     * launches it and finishes; a null channel only finishes.
     */
    public void shareWeibo(ShareActivity.ShareChannel channel, ShareInfo shareInfo, Intent intent, Activity activity) {
        if (channel == null) {
            activity.finish();
            return;
        }

        String subject = shareInfo.title;
        String text = shareInfo.content;
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setComponent(new ComponentName(channel.packageName, channel.clsName));
        activity.startActivity(intent);
        activity.finish();
    }

    public void shareEmailOrMsg(ExtraData data, Intent intent, Activity activity) {
        // 为邮件、短信换成短链接
        if (!TextUtils.isEmpty(data.shareUrl) && !TextUtils.isEmpty(data.shareShortUrl)) {
            if (data.shareContent.contains(data.shareUrl)) {
                data.shareContent = data.shareContent.replace(data.shareUrl, data.shareShortUrl);
            } else {
                data.shareContent += (" " + data.shareShortUrl);
            }
        }
        // Mail gets subject and text and SMS gets only text; any other channel value adds no
        // extras but the component is still launched.
        if (data.shareChannel == ShareActivity.SHARE_CHANNEL_MAIL) {
            intent.putExtra(Intent.EXTRA_SUBJECT, data.shareTitle);
            intent.putExtra(Intent.EXTRA_TEXT, data.shareContent);
        } else if (data.shareChannel == ShareActivity.SHARE_CHANNEL_MMS) {
            intent.putExtra(Intent.EXTRA_TEXT, data.shareContent);
        }
        intent.setComponent(new ComponentName(data.packageName, data.clsName));
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Finishes a deferred SMS or email share once the shortening task reports back, using the
     * data, intent and activity captured when it was queued. Each handler posts its work with
     * runOnUiThread, so the dialog and the launch happen on the UI thread.
     */
    public class UrlCallBack implements TaskCallback {
        ExtraData data;
        Intent sendIntent;
        Activity activity;
        /**
         * Created on the first start event and reused on later ones.
         */
        QProgressDialogFragment progressDialog = null;

        public UrlCallBack(ExtraData extraData, Intent intent, Activity activity) {
            this.data = extraData;
            this.sendIntent = intent;
            this.activity = activity;
        }

        @Override
        public void onMsgStart(final AbsConductor absConductor, boolean zombie) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                absConductor.cancel();
                            }
                        };
                        // A repeated start updates the existing dialog instead of stacking a
                        // second one.
                        if (progressDialog != null) {
                            progressDialog.setMessage("努力加载中……");
                            progressDialog.setCancelable(true);
                            progressDialog.setCancelListener(listener);
                        } else {
                            progressDialog = QProgressDialogFragment.newInstance("努力加载中……", true, listener);
                            progressDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "tag");
                        }
                    }
                });

            }
        }

        @Override
        public void onMsgError(AbsConductor conductor, boolean zombie) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QLog.d("log1", "onMsgError ");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        shareEmailOrMsg(data, sendIntent, activity);
                        activity.finish();
                    }
                });

            }
        }

        @Override
        public void onMsgResult(final AbsConductor absConductor, boolean zombie) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QLog.d("log1", "onMsgResult ");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        byte[] data2 = (byte[]) absConductor.getResult();
                        if (data2 != null) {
                            try {
                                String jsonString = new String(data2, "utf-8");
                                ConvertUrlResult data1 = null;
                                try {
                                    data1 = JsonUtils.parseObject(jsonString, ConvertUrlResult.class);
                                } catch (RuntimeException e) {
                                    QLog.e("log1", "parse result json error");
                                }
                                if (data1 != null && data1.bstatus != null && data1.bstatus.code == 0
                                        && data1.data != null && !TextUtils.isEmpty(data1.data.shortUrl)) {
                                    data.shareShortUrl = data1.data.shortUrl;
                                }
                                shareEmailOrMsg(data, sendIntent, activity);
                            } catch (UnsupportedEncodingException e) {
                                QLog.e("log1", "parse result json error");
                            }
                        }
                        activity.finish();

                    }
                });

            }
        }

        /**
         * End, progress, cache-hit and request events need no handling here.
         */
        @Override
        public void onMsgEnd(AbsConductor conductor, boolean zombie) {

        }

        @Override
        public void onMsgProgress(AbsConductor conductor, boolean zombie) {

        }

        @Override
        public void onMsgCacheHit(AbsConductor conductor, boolean zombie) {

        }

        @Override
        public void onMsgRequest(AbsConductor conductor, boolean zombie) {

        }

        @Override
        public void onMsgCancel(AbsConductor conductor, boolean zombie) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        activity.finish();
                    }
                });

            }
        }
    }

    /**
     * Serializable snapshot of one SMS or email share; the URL callback later writes shareShortUrl
     * into it, and shareEmailOrMsg may rewrite shareContent.
     */
    public static class ExtraData implements Serializable {
        public int shareChannel; // 渠道：邮件,短信
        public String packageName;
        public String clsName;
        public String shareUrl;
        public String shareShortUrl;
        public String shareContent;
        public String shareTitle;
        public boolean isWebViewShare;

        /**
         * Copies channel.shareChannel as it is at call time, so callers must set the MMS or MAIL
         * type before calling; channel must not be null.
         */
        public static ExtraData newData(ShareActivity.ShareChannel channel, ShareInfo shareInfo) {
            ExtraData data = new ExtraData();
            data.shareUrl = shareInfo.shareUrl;
            data.shareContent = shareInfo.content;
            data.shareTitle = shareInfo.title;
            data.packageName = channel.packageName;
            data.clsName = channel.clsName;
            data.isWebViewShare = shareInfo.isWebShare;
            data.shareChannel = channel.shareChannel;
            return data;
        }
    }
}
