/*
 * Shares web pages and mini-program cards to a WeChat chat or the timeline through the WeChat
 * OpenSDK. A single lazily created IWXAPI, built under a class lock, is used by the install and
 * version checks and by both send methods. Each send checks its required inputs, then checks that
 * WeChat is installed and that the timeline is supported. It then builds a WXMediaMessage with an
 * optional JPEG thumbnail from bmpToByteArray, tags the request with an id from buildTransaction,
 * and calls sendReq. makeIWXAP throws on failure, while the other public methods catch and log
 * exceptions.
 */
package com.lantalio.hy.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.Toast;

import com.lantalio.hy.base.R;
import com.lantalio.tools.log.QLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChatUtil {

    /**
     * Passed to both createWXAPI and registerApp, so the same id identifies the app for every
     * request sent through the shared instance.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Lowest getWXAppSupportAPI() value at which timeline sharing is allowed; isSupportTimeLine
     * and sendWebPage both compare against it.
     */
    public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * 传递过来的data类型为网页链接
     */
    public static final int TYPE_DATA_WEBPAGE = 0;
    /**
     * 传递过来的data类型为小程序信息
     */
    public static final int TYPE_DATA_MINIPROGARAM = 1;

    /**
     * volatile, together with assigning api only after registerApp has run, means another thread
     * never sees a created but unregistered instance through the double-checked lock.
     */
    private static volatile IWXAPI api;

    /**
     * The context is needed only on the first successful call; after that the cached instance is
     * returned and the argument is ignored, even if null. The application context is used so the
     * shared instance does not keep an Activity alive.
     */
    public static IWXAPI makeIWXAP(Context context) throws Exception {
        if (api == null) {
            synchronized (WeChatUtil.class) {
                if (api == null) {
                    if (context == null) {
                        throw new Exception("makeIWXAP() param context is null !");
                    }
                    IWXAPI created = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID);
                    created.registerApp(WX_APP_ID);
                    api = created;
                }
            }
        }
        return api;
    }

    /**
     * Returns false on any exception, for example a null context before the instance exists.
     */
    public static boolean hasInstallWeixin(Context context) {
        try {
            return makeIWXAP(context).isWXAppInstalled();
        } catch (Exception e) {
            QLog.d("hasInstallWeixin() exception :" + e.getMessage());
        }
        return false;
    }

    public static boolean isSupportTimeLine(Context context) {
        try {
            return makeIWXAP(context).getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
        } catch (Exception e) {
            QLog.d("isSupportTimeLine() exception :" + e.getMessage());
        }
        return false;
    }

    private static final String TAG_MINIPROGRAM = "webpage";
    private static final String TAG_WEBPAGE = "webpage";
    private static final String TAG_WXFRIEND = "wxFriend";
    private static final String TAG_WXTIMELINE = "wxTimeLine";

    /**
     * 小程序分享方法
     *
     * @param userName        小程序原始id
     * @param path            小程序页面路径
     * @param title           小程序消息标题
     * @param description     小程序消息描述
     * @param bitmap          小程序消息封面，可为空
     * @param webPageUrl      兼容低版本的网页链接，为空时不分享
     * @param miniProgramType 小程序类型，默认值为0，表示正式版；值为1，表示测试版；值为2，表示体验版
     * @param isTimeLine      是否分享到朋友圈，小程序不支持，为true时只提示
     */
    public static void sendMiniProgram(Context context, String userName, String path, String title, String description,
                                       Bitmap bitmap, String webPageUrl, int miniProgramType, boolean isTimeLine) {
        // All three fields are required and a missing one returns silently with no toast; title,
        // description and bitmap may be empty.
        if (TextUtils.isEmpty(webPageUrl) || TextUtils.isEmpty(path) || TextUtils.isEmpty(userName)) {
            return;
        }

        try {
            IWXAPI api = makeIWXAP(context);
            //检测是否安装微信
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_installed), Toast.LENGTH_SHORT).show();
                return;
            }
            //小程序不支持分享到朋友圈
            if (isTimeLine) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_miniprogram_not_support_timeline), Toast.LENGTH_SHORT).show();
                return;
            }

            WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
            wxMiniProgramObject.userName = userName;                    // 小程序原始id
            wxMiniProgramObject.webpageUrl = webPageUrl;                // 兼容低版本的网页链接
            wxMiniProgramObject.path = path; // 小程序页面路径

            wxMiniProgramObject.miniprogramType = miniProgramType;// 小程序类型，默认值为0，表示正式版；值为1，表示测试版；值为2，表示体验版
            WXMediaMessage msg = new WXMediaMessage(wxMiniProgramObject);
            msg.title = title;
            msg.description = description;
            // needRecycle is false, so the caller's bitmap stays usable after the thumbnail is
            // made.
            if (bitmap != null) {
                msg.thumbData = bmpToByteArray(bitmap, false);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction(isTimeLine, TAG_MINIPROGRAM);
            req.message = msg;
            req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            api.sendReq(req);
        } catch (Exception e) {
            // Failures here go to XLog under its default tag, whereas the other methods log
            // through QLog.
            XLog.d("sendMiniProgram() exception :" + e.getMessage());
        }
    }

    /**
     * web页面分享到微信好友或朋友圈
     *
     * @param webPageUrl 分享的网页链接，为空时不分享
     * @param bitmap     缩略图，可为空
     */
    public static void sendWebPage(Context context, String webPageUrl, String title, String description, Bitmap bitmap, boolean isTimeLine) {
        // Only the URL is required here; title, description and thumbnail may be empty.
        if (TextUtils.isEmpty(webPageUrl)) {
            return;
        }
        try {
            IWXAPI api = makeIWXAP(context);
            //检测是否安装微信
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_installed), Toast.LENGTH_SHORT).show();
                return;
            }
            //检测是否分享到朋友圈
            if (isTimeLine && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_support_timeline), Toast.LENGTH_SHORT).show();
                return;
            }
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = webPageUrl;
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = title;
            msg.description = description;
            if (bitmap != null) {
                msg.thumbData = bmpToByteArray(bitmap, false);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = buildTransaction(isTimeLine, TAG_WEBPAGE);
            req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } catch (Exception e) {
            QLog.d("sendWebPage() exception :" + e.getMessage());
        }
    }

    /**
     * bitmap裁成正方形后转成JPEG的byte[]
     *
     * @param bmp         源图片
     * @param needRecycle 是否回收源图片
     * @return JPEG数据，失败时为null
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        int width;
        int height;
        if (bmp.getHeight() > bmp.getWidth()) {
            width = bmp.getWidth();
            height = bmp.getWidth();
        } else {
            width = bmp.getHeight();
            height = bmp.getHeight();
        }

        Bitmap logo = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(logo);

        int n = 0;
        do {
            n++;
            Rect dstrc = new Rect(0, 0, width, height);//画布
            Rect srcrc = new Rect(0, 0, width, height);//截取的图片大小
            canvas.drawBitmap(bmp, srcrc, dstrc, null);
            // The source is recycled only after it has been drawn into logo, so its pixels are no
            // longer needed.
            if (bmp != null && !bmp.isRecycled() && needRecycle) {
                bmp.recycle();
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            logo.compress(Bitmap.CompressFormat.JPEG, 100, output);

            // compress has already written all bytes to output, so logo can be freed before they
            // are read back.
            logo.recycle();
            byte[] result = output.toByteArray();
            try {
                output.close();
                return result;
            } catch (Exception e) {
                width = bmp.getHeight();
                height = bmp.getHeight();
            }
            if (n >= 6) {
                return null;
            }
        } while (true);
    }

    /**
     * Produces the scene tag, an underscore, the prefix and the current milliseconds. For example,
     * chat with prefix "webpage" at 12345 ms gives "wxFriend_webpage12345", and an empty prefix
     * gives "wxFriend_12345". Two calls within the same millisecond with equal arguments return
     * equal ids.
     */
    private static String buildTransaction(boolean isTimeLine, String modulePrefix){
        String daysNumber = "";
        if (TextUtils.isEmpty(modulePrefix))
            daysNumber = String.valueOf(System.currentTimeMillis());
        else
            daysNumber = modulePrefix + System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        if (isTimeLine) {
            builder.append(TAG_WXTIMELINE);
            builder.append("_");
            builder.append(daysNumber);
        } else {
            builder.append(TAG_WXFRIEND);
            builder.append("_");
            builder.append(daysNumber);
        }
        return builder.toString();
    }
}
