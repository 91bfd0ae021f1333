/*
 * Shows a floating layer for a just-taken screenshot, using the image path from the launching
 * intent: a thumbnail, a share button, an optional feedback button, and a timer that closes the
 * layer. While the layer is up, the intent's QR scheme is turned into a URL, and a background
 * request asks a server for a shorter form of it. The share click reads whatever URL
 * qrcodeUrlShort holds at that moment. The feedback click forwards the screenshot path through a
 * scheme. Every click that closes the layer first removes the pending auto-close runnable and then
 * calls finish.
 */
package com.lantalio.atom.share;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lantalio.atom.share.comm.model.ConvertUrlResult;
import com.lantalio.atom.share.screenshot.CustomShareHelper;
import com.lantalio.atom.share.screenshot.MakeBitmapTools;
import com.lantalio.atom.share.screenshot.SchemeConverter;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.framework.view.listener.QOnClickListener;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.HotdogConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;
import com.lantalio.patch.model.param.BaseParam;
import com.lantalio.tools.log.QLog;
import com.lantalio.tools.log.UELog;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * 截屏分享中间层
 */
public class ScreenShotLayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Required input from the intent; if it is empty, the layer finishes at once. It feeds the
     * thumbnail, the image built on share, and the feedback bundle.
     */
    private String screenshotPath;
    private Bitmap thumnailBitmap;
    public static final String TAG = "ScreenShotLayerActivitySD";

    private RelativeLayout rlLayerOther;

    private LinearLayout llLayerShare;
    private TextView tvShareIcon;

    private ImageView llLayerCamel;
    private ImageView ivLayerThumbnail;

    private LinearLayout llLayerFeedback;
    private TextView tvFeedbackIcon;

    private String qrcodeScheme = null;
    /**
     * Set to the full converted URL before the shorten request is sent, and replaced only when the
     * response has code 0. A share click that comes before the response therefore encodes the long
     * URL.
     */
    private String qrcodeUrlShort;
    private String qrcodeUrl;
    private HotdogConductor conductor;

    private boolean isFeedback;
    private String feedbackScheme;

    /**
     * The handler and runnable form the auto-close timer; each closing branch of onClick removes
     * the runnable so it cannot fire after the user has already left.
     */
    private Handler handler;
    private Runnable runnable;

    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_share_screen_shot_layer);
        rlLayerOther = (RelativeLayout) findViewById(R.id.atom_share_layer_share);
        llLayerShare = (LinearLayout) findViewById(R.id.atom_share_ll_share_btn);
        tvShareIcon = (TextView) findViewById(R.id.atom_share_shot_layer_share_icon);
        llLayerCamel = (ImageView) findViewById(R.id.atom_share_ll_camel);
        ivLayerThumbnail = (ImageView) findViewById(R.id.atom_share_thumbnail_pic);
        llLayerFeedback = (LinearLayout) findViewById(R.id.atom_share_ll_feedback_btn);
        tvFeedbackIcon = (TextView) findViewById(R.id.atom_share_shot_layer_feedback_icon);

        screenshotPath = null;
        qrcodeScheme = null;

        screenshotPath = getIntent().getStringExtra("screenshotPath");
        qrcodeScheme = getIntent().getStringExtra("qrcodeScheme");
        isFeedback = getIntent().getBooleanExtra("isFeedback", false);
        feedbackScheme = getIntent().getStringExtra("feedbackScheme");

        UELog log = new UELog(this);

        QLog.d(TAG, screenshotPath, new Object[0]);

        // Nothing can be shown without an image, so the rest of the setup, including the network
        // request, is skipped.
        if (TextUtils.isEmpty(screenshotPath)) {
            finish();
            return;
        }
        // qrcodeScheme转qrcodeUrl
        try {
            qrcodeUrl = SchemeConverter.convertUri(qrcodeScheme);
            // Shortening is requested only when conversion yields a URL; otherwise qrcodeUrlShort
            // stays null, and the share button just logs.
            if (!TextUtils.isEmpty(qrcodeUrl)) {
                // Seeding the field with the long URL gives the share a fallback, and it also
                // passes the non-empty check in UrlCallBack.onMsgResult.
                qrcodeUrlShort = qrcodeUrl;
                // 调用长链转短链接口
                ConvertUrlParam param = new ConvertUrlParam();
                param.url = qrcodeUrlShort;
                // fastjson serializes the param object, so the request body is JSON that carries
                // the url field.
                String data = JSON.toJSONString(param);
                UrlCallBack urlCallBack = new UrlCallBack();
                conductor = new HotdogConductor(urlCallBack);
                conductor.setParams(GlobalEnv.getInstance().getHotDogUrl(),
                        NetConfig.CONVERT_LONG_URL_TO_SHORT_URL, data);
                // The task is registered with this activity as owner and flagged cancelable; its
                // result arrives later in UrlCallBack.
                ChiefGuard.getInstance().addTask(this, conductor,
                        Ticket.RequestFeature.CANCELABLE);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        File imagePath = new File(screenshotPath);
        QLog.d(TAG, "图片是否存在: " + imagePath.exists(), new Object[0]);

        // 生成缩略图
        thumnailBitmap = MakeBitmapTools.makeThumbnailFromScreenshot(screenshotPath);
        QLog.d(TAG, "thumnailBitmap: " + thumnailBitmap, new Object[0]);
        // On a null thumbnail, finish is only requested; the remaining setup below still runs for
        // the closing activity.
        if (null != thumnailBitmap) {
            ivLayerThumbnail.setImageBitmap(thumnailBitmap);
        } else {
            finish();
        }

        // 分享图标
        font = Typeface.createFromAsset(getAssets(), "atom_share_iconfont.ttf");
        tvShareIcon.setTypeface(font);
        tvFeedbackIcon.setTypeface(font);

        // 骆驼按钮
        log.setUELogtoTag(llLayerCamel, "git 点击骆驼无反应");
        llLayerCamel.setOnClickListener(new QOnClickListener(this));
        // 分享小图
        log.setUELogtoTag(ivLayerThumbnail, "jpzj点击截图无反应");
        ivLayerThumbnail.setOnClickListener(new QOnClickListener(this));

        // 分享按钮
        log.setUELogtoTag(llLayerShare, "jpzj调起分享组件");
        llLayerShare.setOnClickListener(new QOnClickListener(this));

        log.log("screenShotLayer", "jpzj展示截屏分享中间页");

        // 除分享部分的大面积
        rlLayerOther.setOnClickListener(new QOnClickListener(this));

        // 中间页5秒钟（华为7秒钟）后自动消失
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(runnable);
                finish();
            }
        };
        // Plain case-sensitive substring test on the brand string: a brand containing "Huawei" or
        // "华为" waits 7000 ms, and any other brand waits 5000 ms.
        if (Build.BRAND.contains("Huawei") || Build.BRAND.contains("华为")) {
            QLog.d(TAG, "手机厂商: " + Build.BRAND + "延时7S", new Object[0]);
            handler.postDelayed(runnable, 7000); // 延时7S
        } else {
            QLog.d(TAG, "手机厂商: " + Build.BRAND + "延时5S", new Object[0]);
            handler.postDelayed(runnable, 5000);
        }

        // 意见反馈小图
        if (isFeedback && !TextUtils.isEmpty(feedbackScheme)) {
            llLayerFeedback.setVisibility(View.VISIBLE);
            log.setUELogtoTag(llLayerFeedback, "jpzj调起意见反馈");
            llLayerFeedback.setOnClickListener(new QOnClickListener(this));
        } else {
            llLayerFeedback.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // finish only marks the activity to close, so the code below still runs and uses this
        // activity as the context for building the image and starting the share.
        if (v.equals(llLayerShare)) {
            handler.removeCallbacks(runnable);
            finish();
            if (!TextUtils.isEmpty(screenshotPath)) {

                if (!TextUtils.isEmpty(qrcodeUrlShort)) {

                    // Combines the screenshot with a QR code for the current URL value, short or
                    // long, and passes the resulting bitmap to the share helper.
                    Bitmap shareBitmap = MakeBitmapTools.mixtureScreenshotAndQrCode(
                            ScreenShotLayerActivity.this, qrcodeUrlShort, screenshotPath);

                    CustomShareHelper.startShareSinglePic(ScreenShotLayerActivity.this, shareBitmap);

                } else {
                    QLog.d("SchemeConverter", "获取不到二维码url", new Object[0]);
                }
            } else {
                QLog.d("ScreenshotDetector", "获取不到截屏图片path", new Object[0]);
            }
        } else if (v.equals(llLayerFeedback)) {
            handler.removeCallbacks(runnable);
            finish();
            if (!TextUtils.isEmpty(feedbackScheme)) {

                if (!TextUtils.isEmpty(screenshotPath)) {
                    // The receiver of the feedback scheme gets the image path under the key
                    // "screenShotImagePath".
                    Bundle data = new Bundle();
                    data.putString("screenShotImagePath", screenshotPath);
                    SchemeDispatcher.sendScheme(ScreenShotLayerActivity.this, feedbackScheme, data);
                } else {
                    QLog.d("ScreenshotDetector", "获取不到截屏图片path", new Object[0]);
                }
            } else {
                QLog.d("SchemeConverter", "feedbackScheme is null", new Object[0]);
            }
        } else {
            // Clicks on the thumbnail and the camel do nothing, and the auto-close timer keeps
            // running.
            if (v.equals(ivLayerThumbnail)) {

            } else if (v.equals(llLayerCamel)) {

            } else if (v.equals(rlLayerOther)) {
                handler.removeCallbacks(runnable);
                finish();
            }
        }
    }

    /**
     * Request body for the shorten call; its only field is url.
     */
    public class ConvertUrlParam extends BaseParam {
        public String url;
    }

    /**
     * Operation name sent together with the hotdog base URL from GlobalEnv.
     */
    public class NetConfig {

        /*** 长链接转短链接接口 */
        public static final String CONVERT_LONG_URL_TO_SHORT_URL = "p_convertLongUrlToShort";
    }

    // 长链接转短链接的响应回调
    private class UrlCallBack implements TaskCallback {
        @Override
        public void onMsgStart(final AbsConductor taskInfo, final boolean fromCache) {
        }

        @Override
        public void onMsgProgress(final AbsConductor taskInfo, final boolean fromCache) {
        }

        @Override
        public void onMsgCacheHit(final AbsConductor taskInfo, final boolean fromCache) {
        }

        @Override
        public void onMsgRequest(final AbsConductor taskInfo, final boolean fromCache) {
        }

        @Override
        public void onMsgError(final AbsConductor taskInfo, final boolean fromCache) {
        }

        @Override
        public void onMsgCancel(final AbsConductor taskInfo, final boolean fromCache) {
        }

        @Override
        public void onMsgEnd(final AbsConductor taskInfo, final boolean fromCache) {
        }

        @Override
        public void onMsgResult(final AbsConductor taskInfo, final boolean fromCache) {
            try{
                // The raw reply is treated as bytes and decoded as UTF-8 before it is parsed as
                // JSON.
                byte[] response = (byte[]) taskInfo.getResult();
                if (response != null) {
                    String responseStr = new String(response, "utf-8");
                    ConvertUrlResult result = JsonUtils.parseObject(responseStr, ConvertUrlResult.class);
                    // Code 0 counts as success. A reply without bstatus or data throws a
                    // RuntimeException, which the catch below logs, and the long URL stays in
                    // place.
                    if (result.bstatus.code == 0) {
                        // 二维码的url
                        if (!TextUtils.isEmpty(qrcodeUrlShort) && !TextUtils.isEmpty(result.data.shortUrl)) {
                            qrcodeUrlShort = result.data.shortUrl;
                        }
                    }
                }
            }catch(UnsupportedEncodingException | RuntimeException e){
                e.printStackTrace();
            }
        }

    }

}
