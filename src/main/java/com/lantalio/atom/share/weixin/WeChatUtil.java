/*
 * Builds and sends WeChat share, mini-program launch and login requests through one lazily created
 * IWXAPI, plus image and byte helpers that fill message thumbnails. Each public send method
 * follows the same order: get the shared api from makeIWXAP, and check that WeChat is installed
 * and, for timeline targets, new enough. If a check fails it shows a Toast and stops; otherwise it
 * fills a WXMediaMessage, wraps it in a request with an id from buildTransaction, and passes it to
 * sendReq. Thumbnails go through bitmapToByteArray, which scales with scaleBitmap and then
 * searches JPEG quality to fit a byte limit. Exceptions are mostly caught and logged rather than
 * passed to callers.
 */
package com.lantalio.atom.share.weixin;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.lantalio.atom.share.R;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.libtask.AsyncTask;
import com.lantalio.tools.log.QLog;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * 微信分享工具类
 *
 */
public class WeChatUtil {

    /**
     * Shared by every method below; volatile so the double-checked creation in makeIWXAP publishes
     * a fully registered instance to other threads.
     */
    private static volatile IWXAPI api;

    /**
     * Pieces that buildTransaction joins into each request's transaction id; the first two mark
     * the target scene, the rest mark the message kind.
     */
    private static final String TAG_WXTIMELINE = "wxTimeLine";
    private static final String TAG_WXFRIEND = "wxFriend";
    private static final String TAG_TEXT = "text";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_MUSIC = "music";
    private static final String TAG_VIDEO = "video";
    private static final String TAG_WEBPAGE = "webpage";
    private static final String TAG_WXMINIPROGRAM = "wxMiniProgram";

    /**
     * Compared against getWXAppSupportAPI(); an installed WeChat reporting a lower value gets the
     * not-support-timeline Toast instead of a timeline share.
     */
    public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /** 压缩缩略图时允许的字节数误差 **/
    private static final int THUMB_ACCURACY = 1024;
    /** 缩略图的最大宽高, 适用于非小程序的网页链接分享 **/
    public static final int THUMB_SIZE_NORMAL = 150;
    /** 缩略图的最大宽高，适用于小程序的网页链接分享 **/
    public static final int THUMB_SIZE_MINI_PROGRAM = 400;
    /** 缩略图byte数组的最大长度，适用于非小程序的网页链接分享 **/
    public static final int THUMB_MAX_LENGTH_NORMAL = 32768;
    /** 缩略图byte数组的最大长度，适用于小程序的网页链接分享 **/
    public static final int THUMB_MAX_LENGTH_MINI_PROGRAM = 131072;
    /**
     * Caps the binary search in bitmapToByteArray; after ten halvings the 0..100 quality range has
     * shrunk to neighbouring values, and the loop stops even if no size fell inside the target
     * window.
     */
    private static final int MAX_COMPRESS_COUNT = 10;

    /** 支持拉起小程序接口的最低微信版本 **/
    public static final int LAUNCH_MINIPROGRAM_SUPPORTED_SDK_667 = 0x25010500;

    /** 正式版 **/
    public static final String MINIPROGRAM_RELEASE = "0";
    /** 测试版 **/
    public static final String MINIPROGRAM_TEST = "1";
    /** 体验版 **/
    public static final String MINIPROGRAM_PREVIEW = "2";

    /**
     * Double-checked locking: the outer null test keeps later calls lock-free, and the inner test
     * stops two threads from both creating an instance. The application context is used so the
     * cached api does not hold an Activity. The instance is registered with the app id before it
     * is assigned to api, so no caller sees an unregistered one. A null context only throws while
     * nothing is cached; once created, any context, even null, returns the same instance.
     */
    public static IWXAPI makeIWXAP(Context context) throws Exception {
        if (api == null) {
            synchronized (WeChatUtil.class) {
                if (api == null) {

                    if (context != null) {
                        IWXAPI created = WXAPIFactory.createWXAPI(context.getApplicationContext(), GlobalEnv.getInstance().getWXAppId());
                        created.registerApp(GlobalEnv.getInstance().getWXAppId());
                        api = created;
                    } else {
                        throw new Exception("makeIWXAP() param context is null !");
                    }

                }
            }
        }
        return api;
    }

    /**
     * Returns false instead of throwing when makeIWXAP fails, for example on a null context before
     * the api exists, so callers can use it as a plain guard.
     */
    public static boolean hasInstallWeixin(Context context) {
        boolean hasInstalled = false;
        try {
            hasInstalled = makeIWXAP(context).isWXAppInstalled();
        } catch (Exception e) {
            QLog.d("hasInstallWeixin() exception :" + e.getMessage());
        }
        return hasInstalled;
    }

    /**
     * Same fallback as hasInstallWeixin: any failure yields false, and so does a reported support
     * level below TIMELINE_SUPPORTED_VERSION.
     */
    public static boolean isSupportTimeLine(Context context) {
        boolean support = false;
        try {
            int wxSdkVersion = makeIWXAP(context).getWXAppSupportAPI();
            support = wxSdkVersion >= TIMELINE_SUPPORTED_VERSION;
        } catch (Exception e) {
            QLog.d("isSupportTimeLine() exception :" + e.getMessage());
        }
        return support;
    }


    /**
     * 发送文字消息
     */
    public static void sendTextMsg(Context context, String title, String text, boolean isTimeLine) {
        // Empty or null text returns silently with no Toast, before the api is even created.
        if (TextUtils.isEmpty(text)) return;
        try {
            IWXAPI api = makeIWXAP(context);
            // The installed check comes first, so a device without WeChat always gets the
            // not-installed message, even for timeline shares.
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_installed), Toast.LENGTH_SHORT).show();
            } else if (isTimeLine && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_support_timeline), Toast.LENGTH_SHORT).show();
            } else {
                WXTextObject textObj = new WXTextObject();
                textObj.text = text;

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.title = title;
                // The text is stored both in the text object and as the message description.
                msg.description = text;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // For example, a timeline share gets an id of "wxTimeLine_text" followed by the
                // current milliseconds.
                req.transaction = buildTransaction(isTimeLine, TAG_TEXT);
                req.message = msg;
                // The boolean picks only between these two scenes: WXSceneTimeline posts to the
                // timeline, WXSceneSession sends to a chat.
                req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                api.sendReq(req);
            }
        } catch (Exception e) {
            QLog.d("sendTextMsg() exception :" + e.getMessage());
        }
    }

    /**
     * 发送图片消息
     */
    public static void sendImageBitmap(Context context, Bitmap bitmap, boolean isTimeLine) {
        // A null bitmap returns silently, before any WeChat check.
        if (bitmap == null) return;
        try {
            IWXAPI api = makeIWXAP(context);
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_installed), Toast.LENGTH_SHORT).show();
            } else if (isTimeLine && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_support_timeline), Toast.LENGTH_SHORT).show();
            } else {
                WXImageObject imageObj = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObj;
                // needRecycle is true, so the caller's bitmap is recycled once the thumbnail is
                // made, after WXImageObject was built from it; callers must not draw or reuse it
                // after this call.
                msg.thumbData = bitmapToByteArray(bitmap, THUMB_SIZE_NORMAL, THUMB_SIZE_NORMAL, THUMB_MAX_LENGTH_NORMAL, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction(isTimeLine, TAG_IMAGE);
                req.message = msg;
                req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                api.sendReq(req);
            }
        } catch (Exception e) {
            QLog.d("sendImageBitmap() exception :" + e.getMessage());
        }

    }

    /**
     * 发送图片消息
     */
    public static void sendImagePath(Context context, String imagePath, boolean isTimeLine) throws FileNotFoundException {
        if (TextUtils.isEmpty(imagePath)) return;
        // A missing file throws to the caller before any WeChat check; other failures in this
        // method are only logged.
        if (!new File(imagePath).exists()) {
            throw new FileNotFoundException("file not exist in path :" + imagePath);
        }
        try {
            IWXAPI api = makeIWXAP(context);
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_installed), Toast.LENGTH_SHORT).show();
            } else if (isTimeLine && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_support_timeline), Toast.LENGTH_SHORT).show();
            } else {
                WXImageObject imageObj = new WXImageObject();
                imageObj.setImagePath(imagePath);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObj;
                // decodeFile yields a bitmap owned here, so needRecycle true frees only this local
                // copy. If decoding returns null, the exception from scaling it is caught below
                // and nothing is sent.
                msg.thumbData = bitmapToByteArray(BitmapFactory.decodeFile(imagePath), THUMB_SIZE_NORMAL, THUMB_SIZE_NORMAL, THUMB_MAX_LENGTH_NORMAL, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction(isTimeLine, TAG_IMAGE);
                req.message = msg;
                req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                api.sendReq(req);
            }
        } catch (Exception e) {
            QLog.d("sendImagePath() exception :" + e.getMessage());
        }
    }


    /**
     * 发送图片URL
     */
    public static void sendImageURL(final Context context, String url, final boolean isTimeLine) {
        if (TextUtils.isEmpty(url)) return;
        try {
            final IWXAPI api = makeIWXAP(context);
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_installed), Toast.LENGTH_SHORT).show();
            } else if (isTimeLine && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_support_timeline), Toast.LENGTH_SHORT).show();
            } else {
                // The network fetch and decode run in doInBackground, and the finished request is
                // sent from onPostExecute. The api and isTimeLine are captured as finals for the
                // anonymous task.
                new AsyncTask<String, Void, SendMessageToWX.Req>() {
                    @Override
                    protected SendMessageToWX.Req doInBackground(String... params) {
                        SendMessageToWX.Req req = null;
                        try {
                            InputStream is = new URL(params[0]).openStream();
                            Bitmap bmp;
                            try {
                                bmp = BitmapFactory.decodeStream(is);
                            } finally {
                                // Closed in finally so a decode failure does not leave the stream
                                // open.
                                is.close();
                            }
                            // A null bitmap means the data could not be decoded as an image;
                            // returning null leads onPostExecute to show the failure Toast.
                            if (bmp == null) {
                                return null;
                            }
                            WXImageObject imageObj = new WXImageObject(bmp);
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imageObj;
                            // Recycles the downloaded bitmap after the thumbnail is made; it is
                            // local to the task, so no caller is affected.
                            msg.thumbData = bitmapToByteArray(bmp, THUMB_SIZE_NORMAL, THUMB_SIZE_NORMAL, THUMB_MAX_LENGTH_NORMAL, true);
                            req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction(isTimeLine, TAG_IMAGE);
                            req.message = msg;
                            req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                        } catch (IOException e) {
                            // Only IOException is caught here; req stays null and the failure
                            // Toast follows.
                            QLog.d("sendImageURL() exception :" + e.getMessage());
                        }
                        return req;
                    }

                    @Override
                    protected void onPostExecute(SendMessageToWX.Req req) {
                        // A null request covers both a failed download and an undecodable image,
                        // and both show the same message.
                        if (req == null) {
                            Toast.makeText(context, "微信分享失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        api.sendReq(req);
                    }
                }.execute(url);
            }
        } catch (Exception e) {
            QLog.d("sendImageURL() exception :" + e.getMessage());
        }
    }

    /**
     * 发送音乐消息
     */
    public static void sendMusicUrlToTimeline(Context context, String musicUrl,
                                              Bitmap thumb, String title, String description) {
        // The four public music entry points differ only in two flags: whether the url goes into
        // the low-band field, and which scene is targeted.
        sendMusic(context, musicUrl, false, thumb, title, description, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 发送音乐消息
     */
    public static void sendMusicLowBandUrlToTimeline(Context context, String musicLowBandUrl,
                                                     Bitmap thumb, String title, String description) {
        sendMusic(context, musicLowBandUrl, true, thumb, title, description, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 发送音乐消息
     */
    public static void sendMusicUrlToSession(Context context, String musicUrl,
                                             Bitmap thumb, String title, String description) {
        sendMusic(context, musicUrl, false, thumb, title, description, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 发送音乐消息
     */
    public static void sendMusicLowBandUrlToSession(Context context, String musicLowBandUrl,
                                                    Bitmap thumb, String title, String description) {
        sendMusic(context, musicLowBandUrl, true, thumb, title, description, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * musicLowBandUrl holds whichever url the caller passed; isBand decides whether it is stored
     * as musicLowBandUrl or musicUrl. The timeline version check tests scene directly because
     * there is no isTimeLine flag here.
     */
    private static void sendMusic(Context context, String musicLowBandUrl, boolean isBand, Bitmap thumb, String title, String description, int scene) {
        if (TextUtils.isEmpty(musicLowBandUrl)) return;
        try {
            IWXAPI api = makeIWXAP(context);
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_installed), Toast.LENGTH_SHORT).show();
            } else if (scene == SendMessageToWX.Req.WXSceneTimeline
                    && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_support_timeline), Toast.LENGTH_SHORT).show();
            } else {
                WXMusicObject music = new WXMusicObject();
                if (isBand) {
                    music.musicLowBandUrl = musicLowBandUrl;
                } else {
                    music.musicUrl = musicLowBandUrl;
                }
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = music;
                msg.title = title;
                msg.description = description;
                // The thumbnail is optional; when given, it is recycled after conversion because
                // needRecycle is true.
                if (thumb != null) {
                    msg.thumbData = bitmapToByteArray(thumb, THUMB_SIZE_NORMAL, THUMB_SIZE_NORMAL, THUMB_MAX_LENGTH_NORMAL, true);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Maps scene back to the boolean buildTransaction expects: session shares get the
                // wxFriend prefix, and any other scene gets the wxTimeLine prefix.
                if (scene == SendMessageToWX.Req.WXSceneSession) {
                    req.transaction = buildTransaction(false, TAG_MUSIC);
                } else {
                    req.transaction = buildTransaction(true, TAG_MUSIC);
                }
                req.message = msg;
                req.scene = scene;

                api.sendReq(req);
            }
        } catch (Exception e) {
            QLog.d("sendMusic() exception :" + e.getMessage());
        }
    }

    /**
     * 发送视频消息
     */
    public static void sendVideoLowBandUrlToTimeline(Context context, String videoLowBandUrl,
                                                     Bitmap thumb, String title, String description) {
        // Same pattern as the music wrappers: a true flag stores the url in videoLowBandUrl, a
        // false flag in videoUrl.
        sendVideo(context, videoLowBandUrl, true, thumb, title, description, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 发送视频消息
     */
    public static void sendVideoUrlToTimeline(Context context, String videoUrl,
                                              Bitmap thumb, String title, String description) {
        sendVideo(context, videoUrl, false, thumb, title, description, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 发送视频消息
     */
    public static void sendVideoLowBandUrlToSession(Context context, String videoLowBandUrl,
                                                    Bitmap thumb, String title, String description) {
        sendVideo(context, videoLowBandUrl, true, thumb, title, description, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 发送视频消息
     */
    public static void sendVideoUrlToSession(Context context, String videoUrl,
                                             Bitmap thumb, String title, String description) {
        sendVideo(context, videoUrl, false, thumb, title, description, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Mirrors sendMusic, but passes the video object through the WXMediaMessage constructor
     * instead of assigning mediaObject afterwards.
     */
    private static void sendVideo(Context context, String videoLowBandUrl, boolean isBand, Bitmap thumb, String title, String description, int scene) {
        if (TextUtils.isEmpty(videoLowBandUrl)) return;
        try {
            IWXAPI api = makeIWXAP(context);
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_installed), Toast.LENGTH_SHORT).show();
            } else if (scene == SendMessageToWX.Req.WXSceneTimeline
                    && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_support_timeline), Toast.LENGTH_SHORT).show();
            } else {

                WXVideoObject video = new WXVideoObject();
                if (isBand) {
                    video.videoLowBandUrl = videoLowBandUrl;
                } else {
                    video.videoUrl = videoLowBandUrl;
                }
                WXMediaMessage msg = new WXMediaMessage(video);
                msg.title = title;
                msg.description = description;
                // Optional thumbnail, recycled after conversion as in sendMusic.
                if (thumb != null) {
                    msg.thumbData = bitmapToByteArray(thumb, THUMB_SIZE_NORMAL, THUMB_SIZE_NORMAL, THUMB_MAX_LENGTH_NORMAL, true);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                if (scene == SendMessageToWX.Req.WXSceneSession) {
                    req.transaction = buildTransaction(false, TAG_VIDEO);
                } else {
                    req.transaction = buildTransaction(true, TAG_VIDEO);
                }
                req.message = msg;
                req.scene = scene;

                api.sendReq(req);
            }
        } catch (Exception e) {
            QLog.d("sendVideo() exception :" + e.getMessage());
        }
    }

    /**
     * 发送网页链接
     */
    public static void sendWebPage(Context context, String webpageUrl, String title,
                                   String description, String miniProgramType, Bitmap thumb, boolean isTimeLine) {
        // Passing null for the mini-program name and path makes the callee always take the plain
        // webpage branch, so miniProgramType has no effect on this path.
        sendWebPageOrMiniProgram(context, webpageUrl, null,
                null, title, description, miniProgramType, thumb, isTimeLine);
    }

    /**
     * Same flow as the nine-argument sendWebPageOrMiniProgram, but the thumbnail may reach
     * THUMB_SIZE_MINI_PROGRAM pixels per side and THUMB_MAX_LENGTH_MINI_PROGRAM bytes, so less
     * quality is lost. The caller's bitmap is not recycled.
     */
    public static void sendWebPageOrMiniProgramNotCompress(Context context, String webpageUrl, String oName, String path,
                                                           String title, String description, String miniProgramType,
                                                           Bitmap thumb, boolean isTimeLine) {
        // Returns silently when there is neither a webpage url nor a complete pair of mini-program
        // name and path.
        if (TextUtils.isEmpty(webpageUrl) && (TextUtils.isEmpty(path) || TextUtils.isEmpty(oName))) return;
        try {
            IWXAPI api = makeIWXAP(context);
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_installed), Toast.LENGTH_SHORT).show();
            } else if (isTimeLine && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_support_timeline), Toast.LENGTH_SHORT).show();
            } else {
                WXMediaMessage msg;
                // Timeline shares always become a plain webpage, even when mini-program data is
                // given. If this branch is taken with an empty webpageUrl, for example a timeline
                // share with only oName and path, the method returns with no Toast and nothing
                // sent.
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(oName) || isTimeLine) {
                    if (TextUtils.isEmpty(webpageUrl)) return;
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = webpageUrl;
                    msg = new WXMediaMessage(webpage);
                } else {
                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                    // webpageUrl may be empty here, since the entry check only needs the name and
                    // path.
                    miniProgramObj.webpageUrl = webpageUrl;
                    miniProgramObj.userName = oName;
                    // Type mapping: "1" or "test" gives 1, "2" or "preview" gives 2, and anything
                    // else, including null, stays 0. The numbers are written literally here, while
                    // the sibling method uses the SDK constants.
                    int type = 0;
                    if (!TextUtils.isEmpty(miniProgramType)) {
                        if ("1".equals(miniProgramType) || "test".equals(miniProgramType)) {
                            //测试版
                            type = 1;
                        } else if ("2".equals(miniProgramType) || "preview".equals(miniProgramType)) {
                            //体验版
                            type = 2;
                        }
                    }
                    miniProgramObj.miniprogramType = type;
                    // 小程序路径
                    miniProgramObj.path = path;
                    msg = new WXMediaMessage(miniProgramObj);
                }
                msg.title = title;
                msg.description = description;

                if (thumb != null) {
                    // needRecycle false leaves the caller's bitmap usable after the share.
                    msg.thumbData = bitmapToByteArray(thumb, THUMB_SIZE_MINI_PROGRAM, THUMB_SIZE_MINI_PROGRAM, THUMB_MAX_LENGTH_MINI_PROGRAM, false);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction(isTimeLine, TAG_WEBPAGE);
                req.message = msg;
                req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                api.sendReq(req);
            }
        } catch (Exception e) {
            QLog.d("sendWebPage() exception :" + e.getMessage());
        }
    }

    /**
     *  发送网页链接或者小程序，小程序默认使用正式版
     */
    public static void sendWebPageOrMiniProgram(Context context, String webpageUrl, String oName, String path,
                                                String title, String description, Bitmap thumb, boolean isTimeLine) {
        // Fixes the type to MINIPROGRAM_RELEASE, which the mapping in the callee turns into type
        // 0.
        sendWebPageOrMiniProgram(context, webpageUrl, oName, path, title, description, MINIPROGRAM_RELEASE, thumb, isTimeLine);
    }

    /**
     * 发送网页链接或者小程序
     */
    public static void sendWebPageOrMiniProgram(Context context, String webpageUrl,
                                                String oName, String path, String title, String description, String miniProgramType, Bitmap thumb, boolean isTimeLine) {
        // Accepts either a webpage url or both oName and path; with neither, it returns before
        // creating the api.
        if (TextUtils.isEmpty(webpageUrl) && (TextUtils.isEmpty(path) || TextUtils.isEmpty(oName))) return;
        try {
            IWXAPI api = makeIWXAP(context);
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_installed), Toast.LENGTH_SHORT).show();
            } else if (isTimeLine && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_support_timeline), Toast.LENGTH_SHORT).show();
            } else {
                WXMediaMessage msg;
                // Same branch rule as the not-compress variant: a missing name or path, or a
                // timeline target, selects the webpage object.
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(oName) || isTimeLine) {
                    if (TextUtils.isEmpty(webpageUrl)) return;
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = webpageUrl;
                    msg = new WXMediaMessage(webpage);
                } else {
                    WXMiniProgramObject miniProgram = new WXMiniProgramObject();
                    miniProgram.webpageUrl = webpageUrl;
                    miniProgram.userName = oName;
                    // For example, MINIPROGRAM_TEST or "test" selects MINIPROGRAM_TYPE_TEST,
                    // MINIPROGRAM_PREVIEW or "preview" selects MINIPROGRAM_TYPE_PREVIEW, and an
                    // unknown value such as "beta" keeps 0.
                    int type = 0;
                    if (!TextUtils.isEmpty(miniProgramType)) {
                        if (MINIPROGRAM_TEST.equals(miniProgramType) || "test".equals(miniProgramType)) {
                            //测试版
                            type = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
                        } else if (MINIPROGRAM_PREVIEW.equals(miniProgramType) || "preview".equals(miniProgramType)) {
                            //体验版
                            type = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
                        }
                    }
                    miniProgram.miniprogramType = type;
                    //小程序路径
                    miniProgram.path = path;
                    msg = new WXMediaMessage(miniProgram);
                }
                msg.title = title;
                msg.description = description;

                if (thumb != null) {
                    // Uses the normal 150-pixel, 32768-byte limits even for mini-program cards,
                    // and does not recycle the caller's bitmap.
                    msg.thumbData = bitmapToByteArray(thumb, THUMB_SIZE_NORMAL, THUMB_SIZE_NORMAL, THUMB_MAX_LENGTH_NORMAL, false);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction(isTimeLine, TAG_WEBPAGE);
                req.message = msg;
                req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                api.sendReq(req);
            }
        } catch (Exception e) {
            QLog.d("sendWebPage() exception :" + e.getMessage());
        }
    }

    /**
     * 启动小程序
     */
    public static void launchMiniProgram(Context context, @NonNull String oName, @Nullable String path, @Nullable String miniProgramType) {
        // An empty name is rejected with the generic launch-failure Toast before the api is
        // created.
        if (TextUtils.isEmpty(oName)) {
            Toast.makeText(context, context.getString(R.string.atom_share_launch_miniprogram_fail), Toast.LENGTH_SHORT).show();
        } else {
            try {
                IWXAPI api = makeIWXAP(context);
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(context, context.getString(R.string.atom_share_launch_miniprogram_not_installed), Toast.LENGTH_SHORT).show();
                } else if (api.getWXAppSupportAPI() < LAUNCH_MINIPROGRAM_SUPPORTED_SDK_667) {
                    Toast.makeText(context, context.getString(R.string.atom_share_launch_miniprogram_not_support), Toast.LENGTH_SHORT).show();
                } else {
                    int type = 0;
                    // Unlike the share methods, only "1" and "2" are recognised here; the words
                    // "test" and "preview" fall through to type 0.
                    if (!TextUtils.isEmpty(miniProgramType)) {
                        if (MINIPROGRAM_TEST.equals(miniProgramType)) {
                            //测试版
                            type = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
                        } else if (MINIPROGRAM_PREVIEW.equals(miniProgramType)) {
                            //体验版
                            type = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
                        }
                    }
                    WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
                    launchMiniProgramReq.miniprogramType = type; // 可选打开 开发版，体验版和正式版
                    launchMiniProgramReq.userName = oName; // 小程序原始id
                    // An empty path is left unset rather than sent as an empty string.
                    if (!TextUtils.isEmpty(path)) {
                        launchMiniProgramReq.path = path;  //拉起小程序页面的可带参路径
                    }
                    api.sendReq(launchMiniProgramReq);
                }
            } catch (Exception e) {
                // Unlike in the share methods, failures here are also shown to the user, not only
                // logged.
                Toast.makeText(context, context.getString(R.string.atom_share_launch_miniprogram_fail), Toast.LENGTH_SHORT).show();
                QLog.d("launchMiniProgram() exception :" + e.getMessage());
            }
        }
    }

    /**
     * 发起微信授权登录请求
     */
    public static void sendAuth2Request() {

        try {
            // Uses the application-wide context from QApplication, so no caller context is needed;
            // without WeChat installed it returns with no Toast.
            IWXAPI api = makeIWXAP(QApplication.getContext());
            if (!api.isWXAppInstalled()) return;

            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo requests the user-info scope; the fixed state string travels with
            // the request so the response can be matched to it.
            req.scope = "snsapi_userinfo";
            req.state = "qunar_adr_app_auth2_req";
            api.sendReq(req);
        } catch (Exception e) {
            QLog.e(e);
        }

    }

    /**
     * 压缩图片
     *
     * @param bitmap    要压缩的图片
     * @param maxWidth  压缩的宽度
     * @param maxHeight 压缩的高度
     * @return 压缩过后的图片
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Fits the bitmap inside maxWidth by maxHeight while keeping its aspect ratio. Example
        // with a 150 by 150 box: a 600 by 300 image has ratio 2.0, above 1.0, so height becomes
        // (int)(150 / 2.0) = 75 and width 150; a 300 by 600 image has ratio 0.5, giving width 75
        // and height 150.
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        float bmpPercent = bmpWidth / (bmpHeight * 1.0f);
        float maxPercent = maxWidth / (maxHeight * 1.0f);

        // Images that already fit are not enlarged; a mutable copy is returned so the caller can
        // recycle the result without touching the source.
        if (bmpWidth <= maxWidth
                && bmpHeight <= maxHeight) {
            return bitmap.copy(bitmap.getConfig(), true);
        }

        int newWidth = bmpWidth, newHeight = bmpHeight;
        if (bmpPercent < maxPercent) {
            newWidth = (int) (maxHeight * bmpPercent);
            newHeight = maxHeight;
        } else if (bmpPercent > maxPercent) {
            newHeight = (int) (maxWidth / bmpPercent);
            newWidth = maxWidth;
        } else {
            // Equal ratios fill the box exactly.
            newWidth = maxWidth;
            newHeight = maxHeight;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Returns JPEG bytes of a scaled copy. It first tries quality 100 and returns that if it is
     * within maxSize. Otherwise it binary-searches quality for a size in the window from maxSize
     * minus 2048 up to maxSize. The scaled copy is recycled on every return path, and the source
     * is too when needRecycle is true.
     */
    private static byte[] bitmapToByteArray(Bitmap bitmap, int maxWidth, int maxHeight, int maxSize, boolean needRecycle) {
        Bitmap bmp = scaleBitmap(bitmap, maxWidth, maxHeight);
        // The source can be recycled here because only the scaled copy is compressed below.
        if (needRecycle) {
            bitmap.recycle();
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int minQuality = 0;
        int maxQuality = 100;
        int curQuality = 100;
        //先按最高质量试一下，如果不超过size限制，直接返回
        bmp.compress(Bitmap.CompressFormat.JPEG, curQuality, output);
        if (output.toByteArray().length <= maxSize) {
            bmp.recycle();
            return output.toByteArray();
        }

        // minSize + THUMB_ACCURACY equals maxSize, and minSize - THUMB_ACCURACY equals maxSize -
        // 2048. Example for 32768: a result over 32768 lowers maxQuality, one from 30720 to 32768
        // is returned, and one below 30720 raises minQuality.
        int minSize = maxSize - THUMB_ACCURACY;
        //只做有限次数的试算，二分查找合适的压缩质量
        for (int i = 0; i < MAX_COMPRESS_COUNT; i++) {
            //计算数值
            curQuality = (maxQuality + minQuality) / 2;
            // Reset is needed before each compress because compress appends to the stream.
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, curQuality, output);
            int tmpSize = output.toByteArray().length;
            if (output.toByteArray().length > minSize + THUMB_ACCURACY) {
                maxQuality = curQuality;
            } else if (tmpSize >= minSize - THUMB_ACCURACY) {
                bmp.recycle();
                return output.toByteArray();
            } else {
                minQuality = curQuality;
            }
        }
        //直接用最小试算结果
        output.reset();
        // If the search never lands in the window, this uses minQuality: the highest tried quality
        // whose output was below the window, or 0 if none was.
        bmp.compress(Bitmap.CompressFormat.JPEG, minQuality, output);
        bmp.recycle();
        return output.toByteArray();
    }

    /**
     * bitmap转换成字节数组
     *
     * @param bmp           原bitmap
     * @param needRecycle   是否释放原bitmap
     * @return byte数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Crops the top-left square whose side is the shorter edge (a 200 by 300 bitmap gives 200
        // by 200) and draws it into an RGB_565 bitmap, which has no alpha. It then encodes that as
        // JPEG at quality 100, with no size limit.
        int i;
        int j;
        if (bmp.getHeight() > bmp.getWidth()) {
            i = bmp.getWidth();
            j = bmp.getWidth();
        } else {
            i = bmp.getHeight();
            j = bmp.getHeight();
        }

        Bitmap localBitmap = Bitmap.createBitmap(i, j,
                Bitmap.Config.RGB_565);
        Canvas localCanvas = new Canvas(localBitmap);

        int count = 0;
        while (count < 6) {
            count++;
            localCanvas.drawBitmap(bmp, new Rect(0, 0, i, j),
                    new Rect(0, 0, i, j), null);
            // When requested, the source is recycled once drawn, since localBitmap now holds the
            // pixels.
            if (needRecycle && bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
            localBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    localByteArrayOutputStream);
            // localBitmap is recycled right after encoding, since only the bytes are returned.
            localBitmap.recycle();
            byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
            try {
                localByteArrayOutputStream.close();
                // The normal path returns here on the first pass.
                return arrayOfByte;
            } catch (Exception e) {
            }
            i = bmp.getHeight();
            j = bmp.getHeight();
        }
        return null;
    }

    /**
     * Encodes the bitmap unchanged as quality-100 JPEG, with no scaling or size search, and
     * recycles it afterwards when needRecycle is true.
     */
    public static byte[] bmpToByteArrayNotCompress(final Bitmap bmp, final boolean needRecycle) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);

        if (needRecycle) {
            // Recycling comes after compress because the pixels are needed for encoding.
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            QLog.d("bmpToByteArray() exception : " + e.getMessage());
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static byte[] getBytesByBitmap(Bitmap bitmap) {
        // Returns raw pixel bytes in the bitmap's own config, not an encoded image; a 100 by 100
        // ARGB_8888 bitmap gives 40000 bytes. getByteCount needs API 12, which the TargetApi
        // annotation marks.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * 根据url获取输入流
     */
    public static byte[] getHtmlByteArray(final String urlpath) {

        // Only a 200 response opens the stream. Otherwise in stays null and inputStreamToByte
        // returns null, as it also does when an exception is thrown. The stream and connection are
        // released afterwards in either case.
        byte[] byts = null;
        HttpURLConnection huc = null;
        InputStream in = null;
        try {
            final URL url = new URL(urlpath);
            huc = (HttpURLConnection) url.openConnection();
            final int code = huc.getResponseCode();
            if (code == 200) {
                in = huc.getInputStream();
            }
        } catch (final Exception e) {
            QLog.d("getHtmlByteArray() exception : " + e.getMessage());
        }
        // With a null stream this yields null, since inputStreamToByte catches the failure.
        byts = inputStreamToByte(in);
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                QLog.d("getHtmlByteArray() exception : " + e.getMessage());
            }
        }
        if (huc != null) {
            huc.disconnect();
        }

        return byts;
    }

    /**
     * 将流转化为字节数组
     */
    public static byte[] inputStreamToByte(final InputStream is) {
        // Reads one byte at a time until end of stream and leaves the input stream open for the
        // caller. A null stream or a read error is logged and gives null.
        try {
            final ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            final byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (final Exception e) {
            QLog.d("inputStreamToByte() exception : " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads len bytes starting at offset; a len of -1 means the whole file length. The checks
     * below each return null for a negative offset, a non-positive length, or a range past the
     * end.
     */
    public static byte[] readFromFile(final String path, final int offset, int len) {
        if (path == null) {
            return null;
        }

        final File file = new File(path);
        if (!file.exists()) {
            QLog.i("readFromFile(): file not found");
            return null;
        }
        if (len == -1) {
            len = (int) file.length();
        }

        QLog.d("readFromFile : offset = " + offset + " len = " + len + " offset + len = " + (offset + len));
        if (offset < 0) {
            QLog.d("readFromFile invalid offset:" + offset);
            return null;
        }
        if (len <= 0) {
            QLog.d("readFromFile invalid len:" + len);
            return null;
        }
        // Example: a 100-byte file with offset 10 and len -1 gives len 100 and offset + len 110,
        // so null is returned; -1 only works with offset 0.
        if (offset + len > (int) file.length()) {
            QLog.d("readFromFile invalid file len:" + file.length());
            return null;
        }

        byte[] b = null;
        try {
            RandomAccessFile in = new RandomAccessFile(path, "r");
            b = new byte[len];
            in.seek(offset);
            // readFully throws if fewer than len bytes can be read, and the catch turns that into
            // null.
            in.readFully(b);
            in.close();

        } catch (Exception e) {
            QLog.d("readFromFile : errMsg = " + e.getMessage());
            b = null;
            e.printStackTrace();
        }
        return b;
    }

    private static String buildTransaction(boolean isTimeLine, String type) {
        // With an empty type only the milliseconds are used. Example: true with "image" gives
        // "wxTimeLine_image" followed by the current milliseconds; false with an empty type gives
        // "wxFriend_" followed by the milliseconds.
        String transaction = TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        if (isTimeLine) {
            builder.append(TAG_WXTIMELINE);
            builder.append("_");
            builder.append(transaction);
        } else {
            builder.append(TAG_WXFRIEND);
            builder.append("_");
            builder.append(transaction);
        }

        return builder.toString();
    }


    /**
     * 以常规大小的缩略图发送图片消息
     *
     * @param bitmap    要发的图片
     * @param isTimeLine    true（发朋友圈） false（发好友）
     */
    public static void sendImageWithNormalThumb(Context context, Bitmap bitmap, boolean isTimeLine) {

        // Same as sendImageBitmap, except the caller's bitmap is not recycled and stays usable. A
        // failure while building the thumbnail is caught and logged like the rest.
        try {
            IWXAPI api = makeIWXAP(context);
            if (!api.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_installed), Toast.LENGTH_SHORT).show();
            } else if (isTimeLine && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
                Toast.makeText(context, context.getString(R.string.atom_share_weixin_errcode_not_support_timeline), Toast.LENGTH_SHORT).show();
            } else {
                WXImageObject imageObj = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObj;
                msg.thumbData = bitmapToByteArray(bitmap, THUMB_SIZE_NORMAL, THUMB_SIZE_NORMAL, THUMB_MAX_LENGTH_NORMAL, false);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction(isTimeLine, TAG_IMAGE);
                req.message = msg;
                req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                api.sendReq(req);
            }
        } catch (Exception e) {
            QLog.d("sendImageWithNormalThumb() exception :" + e.getMessage());
        }
    }
}
