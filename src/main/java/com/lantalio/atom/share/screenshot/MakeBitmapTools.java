/*
 * Builds share images from screenshots: a banner with a QR code centred in its left half and the
 * app logo centred in its right half; a screenshot with that banner below it; a half-size
 * thumbnail of a screenshot's top half; and thumbnails scaled toward a target size.
 * mixtureScreenshotAndQrCode calls makeQrCodeAndLogo, which calls makeQrCode. It also subtracts
 * the navigation bar height from getNavigationBarHeightEx before stacking. bitmapToFile writes any
 * bitmap to a PNG in app storage. A missing image, an OutOfMemoryError or a bad layout is logged
 * and reported as a null result rather than thrown.
 */
package com.lantalio.atom.share.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lantalio.atom.share.R;
import com.lantalio.framework.utils.BitmapHelper;
import com.lantalio.pay.outer.comm.PayCommFactory;
import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 生成二维码以及合成二维码和截屏图片
 *
 */
public class MakeBitmapTools {


    /**
     * 根据传入的文本生成二维码
     */
    public static Bitmap makeQrCode(String text, int qrWidth, int qrHeight) {
        // Width and height go straight to the QR producer, so the returned image is already the
        // requested square size and needs no scaling when drawn.
        return PayCommFactory.getQrCodeProducer().createQRImageWithContent(text, qrWidth, qrHeight);
    }

    /**
     * 合成二维码和截屏图片
     */
    public static Bitmap mixtureScreenshotAndQrCode(Activity context, String qrCodeContent, String screenShotPath) {

        // 生成二维码图片
        Bitmap qrCodeBitmap = makeQrCodeAndLogo(context, qrCodeContent);
        if (qrCodeBitmap == null) {
            QLog.d("ScreenshotDetector", "qrcode 生成失败!", new Object[]{});
            return null;
        }
        // 生成截屏图片
        Bitmap srceenShotBitmap;
        try {
            // decodeFile returns null for a missing or undecodable file, and a large screenshot
            // can throw OutOfMemoryError; both end in a null result.
            srceenShotBitmap = BitmapFactory.decodeFile(screenShotPath);
        } catch (OutOfMemoryError e) {
            QLog.d("ScreenshotDetector", "发生OutOfMemoryError screenshotBitmap生成失败!", new Object[]{});
            return null;
        }
        if (srceenShotBitmap == null) {
            QLog.d("ScreenshotDetector", "screenshotBitmap 生成失败!", new Object[]{});
            return null;
        }

        int destWidth = srceenShotBitmap.getWidth();
        int destHeight = srceenShotBitmap.getHeight();
        //把导航栏的高度偏移掉
        destHeight-=(getNavigationBarHeightEx(context));
        // A bar at least as tall as the image would make the canvas height non-positive, which
        // createBitmap rejects, so this returns null first.
        if (destWidth <= 0 || destHeight <= 0) {
            return null;
        }
        // 生成最终图片
        int left = 0;
        int top = 0;

        // 创建最终图片对象
        Bitmap destBitmap = null;
        try {
            // ARGB_8888 needs 4 bytes per pixel, so a tall screenshot plus banner can exhaust
            // memory; that error is caught and turned into a null result.
            destBitmap = Bitmap.createBitmap(destWidth, destHeight + qrCodeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            QLog.d("ScreenshotDetector", "发生OutOfMemoryError baseBitmap 生成失败!", new Object[]{});
            destBitmap = null;
        }
        if (destBitmap == null) {
            QLog.d("ScreenshotDetector", "baseBitmap 生成失败!", new Object[]{});
            return null;
        }
        Canvas canvas = new Canvas(destBitmap);
        // 创建画刷
        Paint brush = new Paint();
        // 然后将位图画上去,传入画布，位图矩阵，矩阵大小，画刷（背景为透明）
        canvas.drawBitmap(srceenShotBitmap, left, top, brush);

        // 二维码画在去掉导航栏后的截屏下方
        canvas.drawBitmap(qrCodeBitmap, left, destHeight, brush);
        // Both sources are recycled only after drawing, because destBitmap already holds the
        // combined pixels.
        srceenShotBitmap.recycle();
        qrCodeBitmap.recycle();
        return destBitmap;

    }

    /**
     * 生成左侧二维码、右侧logo的图片
     */
    public static Bitmap makeQrCodeAndLogo(Context context, String qrCodeContent) {

        // The banner spans the full display width and is 40 percent as tall, e.g. 1080 wide gives
        // 1080x432.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int canvasWidth = width;
        int canvasHeight = (int) (canvasWidth * 0.4);
        int qrCodeWidth = BitmapHelper.dip2px(96);
        int qrCodeHeight = qrCodeWidth;
        Bitmap logoBitmap = BitmapHelper.decodeResource(context.getResources(), R.drawable.atom_share_logo);
        if (logoBitmap == null) {
            QLog.d("ScreenshotDetector", "加载LOGO Bitmap失败!", new Object[]{});
            return null;
        }
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();
        // Example with width 1080 and a 288 px QR (96 dp at density 3): logoLeft = (540-288)/2 =
        // 126 and qrCodeTop = (432-288)/2 = 72, centring the QR in the left half. logoStartX =
        // (540-logoWidth)/2 + 540 centres the logo in the right half.
        int logoLeft = ((canvasWidth / 2) - qrCodeWidth) / 2;
        int qrCodeTop = (canvasHeight - qrCodeHeight) / 2;
        int logoStartX = (canvasWidth / 2 - logoWidth) / 2 + width / 2;
        int logoStartY = (canvasHeight - logoHeight) / 2;

        // A non-positive coordinate means the QR or logo is too large for its half, e.g. on a
        // narrow screen, so null is returned instead of a clipped drawing.
        if (logoLeft <= 0 || qrCodeTop <= 0 || logoStartX <= 0 || logoStartY <= 0) {
            QLog.d("ScreenshotDetector", "XY计算错误!", new Object[]{});
            if (logoBitmap != null) {
                logoBitmap.recycle();
            }
            return null;
        }
        Bitmap mqrCodeBitmap = null;
        try {
            mqrCodeBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            Bitmap resizeBmp = makeQrCode(qrCodeContent, qrCodeWidth, qrCodeHeight);
            // 创建画刷
            Paint mpaint = new Paint();
            // 创建画布
            Canvas mcanvas = new Canvas(mqrCodeBitmap);
            // 用背景来填充这张图片
            mcanvas.drawARGB(255, 237, 237, 237);
            // 然后将位图画上去,传入画布，位图矩阵，矩阵大小，画刷（背景为透明）
            mcanvas.drawBitmap(resizeBmp, logoLeft, qrCodeTop, mpaint);
            mcanvas.drawBitmap(logoBitmap, logoStartX, logoStartY, mpaint);
            logoBitmap.recycle();
            resizeBmp.recycle();
        } catch (OutOfMemoryError error) {
            QLog.d("ScreenshotDetector", "发生OutOfMemoryError,无法合成图!", new Object[]{});
            return null;
        }
        return mqrCodeBitmap;
    }

    /**
     * 通过截屏的图片，生成分享入口缩略图，截取图片上半部分，1/2大小
     *
     * @param screenShotPath 文件完整路径
     */

    public static Bitmap makeThumbnailFromScreenshot(String screenShotPath) {
        Bitmap screenshotBitmap;
        try {
            screenshotBitmap = BitmapFactory.decodeFile(screenShotPath);
        } catch (OutOfMemoryError error) {
            QLog.d("ScreenshotDetector", "OutOfMemoryError,获取截屏图片失败", new Object[]{});
            screenshotBitmap = null;
        }
        if (screenshotBitmap == null) {
            QLog.d("ScreenshotDetector", "screenshotBitmap 生成失败! Thumbnail ", new Object[]{});
            return null;
        }

        int layoutWidth = screenshotBitmap.getWidth();
        int layoutHeight = screenshotBitmap.getHeight();

        //  截取截屏图片上半部分
        Bitmap originBmp = Bitmap.createBitmap(screenshotBitmap, 0, 0, layoutWidth, layoutHeight / 2);
        screenshotBitmap.recycle();
        if (originBmp == null) {
            QLog.d("ScreenshotDetector", "resizeBmp 生成失败!", new Object[]{});
            return null;
        }

        // 创建缩放的矩阵
        Matrix matrix = new Matrix();
        // Halves both axes, e.g. a 1080x1170 crop becomes a 540x585 thumbnail; filtering is on for
        // a smoother downscale.
        matrix.postScale(0.5f, 0.5f);

        int width = originBmp.getWidth();
        int height = originBmp.getHeight();
        // 根据矩阵进行缩放
        Bitmap thumbnailBitmap = Bitmap.createBitmap(originBmp, 0, 0, width, height, matrix, true);
        if (thumbnailBitmap == null) {
            QLog.d("ScreenshotDetector", "thumbnailBitmap 生成失败!", new Object[]{});
            return null;
        }
        originBmp.recycle();
        return thumbnailBitmap;

    }

    public static File bitmapToFile(Context context, Bitmap bitmap) {
        FileOutputStream fos = null;
        // The name starts with the current time in milliseconds, so successive calls write
        // separate files in the app file directory.
        File file = new File(Storage.getAppFileDir(context), System.currentTimeMillis() + "_screenshot" + ".png");
        try {
            // Any Throwable while creating, compressing or writing is only logged. The File is
            // still returned, possibly empty or absent, so callers must check it.
            try {
                file.createNewFile();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, baos);
                byte[] bitmapdata = baos.toByteArray();
                fos = new FileOutputStream(file);
                fos.write(bitmapdata);
                fos.flush();
            } catch (Throwable e) {
                QLog.e(e);
            }

        } finally {
            // The stream is closed in finally, even after a failed write; a close error is only
            // logged.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    QLog.e(e);
                }
            }
        }

        return file;
    }


    /**
     * 可能存在虚拟导航栏的情况下获取高度
     */
    public static int getNavigationBarHeightEx(Activity activity){
        // Returns 0 when no bar is detected at the bottom, because the platform dimen is present
        // even on devices that do not show a bar.
        QLog.d("ScreenshotDetector", "虚拟导航栏是否存在:" + navigationBarExist(activity), new Object[]{});
        // A bar at the side narrows the usable width but not the height, so it fails
        // navigationBarAtBottom and yields 0 here.
        if (navigationBarExist(activity) && navigationBarAtBottom(activity)) {
            return getNavigationBarHeight(activity);
        }

        return 0;
    }

    /**
     * Treats any gap between the real display height and the app-visible height as a bottom bar.
     * Below API 17 the real metrics are never filled and stay zero, so this returns false.
     */
    private static boolean navigationBarAtBottom(Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(realDisplayMetrics);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        return (realDisplayMetrics.heightPixels - displayMetrics.heightPixels) > 0;
    }

    /**
     * 获取虚拟导航栏高度
     */
    public static int getNavigationBarHeight(Activity context) {
        Resources resources = context.getResources();
        // Looks up the platform dimen by name and reads it in pixels for the current density,
        // whether or not a bar is actually shown.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        QLog.d("ScreenshotDetector", "虚拟导航栏高度:" + height, new Object[]{});
        return height;
    }


    /**
     * 判断该设备是否有导航栏
     */
    public static boolean navigationBarExist(Activity activity) {
        // Reports a bar when the real display exceeds the app-visible area in either dimension,
        // e.g. real 1080x2340 against visible 1080x2214 gives true. Below API 17 the real metrics
        // stay zero, so the result is false.
        WindowManager windowManager = activity.getWindowManager();
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(realDisplayMetrics);
        }

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }


    /**
     * 按较短边缩放后生成指定尺寸的缩略图
     */
    public static Bitmap extractThumbnail(final Bitmap source, int originX, int originY) {
        if (source == null) {
            return null;
        }

        final float scale;
        if (source.getWidth() < source.getHeight()) {
            scale = originX / (float) source.getWidth();
        } else {
            scale = originY / (float) source.getHeight();
        }
        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return transform(matrix, source, originX, originY);
    }

    private static Bitmap transform(Matrix scaler, Bitmap source,
                                    int targetWidth, int targetHeight) {

        // A negative delta means the source is smaller than the target on that axis. Then nothing
        // is scaled: the overlapping part is centred on a transparent canvas of the target size.
        final int deltaX = source.getWidth() - targetWidth;
        final int deltaY = source.getHeight() - targetHeight;
        if (deltaX < 0 || deltaY < 0) {
            final Bitmap padded = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(padded);
            final int deltaXHalf = Math.max(0, deltaX / 2);
            final int deltaYHalf = Math.max(0, deltaY / 2);
            // Example: a 100x300 source into 200x200 gives deltaX -100 and deltaY 100, so src is
            // (0,50,100,250) and dst is (50,0,150,200). The middle 200 rows are drawn centred
            // horizontally.
            final Rect src = new Rect(deltaXHalf, deltaYHalf, deltaXHalf
                    + Math.min(targetWidth, source.getWidth()), deltaYHalf
                    + Math.min(targetHeight, source.getHeight()));
            final int dstX = (targetWidth - src.width()) / 2;
            final int dstY = (targetHeight - src.height()) / 2;
            final Rect dst = new Rect(dstX, dstY, targetWidth - dstX, targetHeight
                    - dstY);
            c.drawBitmap(source, src, dst, null);
            source.recycle();
            // Detaches the canvas from padded before padded is returned.
            c.setBitmap(null);
            return padded;
        }
        float bitmapWidthF = source.getWidth();
        float bitmapHeightF = source.getHeight();

        float bitmapAspect = bitmapWidthF / bitmapHeightF;
        float viewAspect = targetWidth / (float) targetHeight;

        // A source wider than the target's aspect is scaled to the target height, otherwise to the
        // target width, so the result covers both target sides without cropping. Example: 400x300
        // into 200x200 gives scale 200/300, about 0.67, producing 267x200. Scales from 0.9 to 1
        // are skipped to avoid resampling near-matching sizes.
        if (bitmapAspect > viewAspect) {
            float scale = targetHeight / bitmapHeightF;
            if (scale < .9F || scale > 1F) {
                scaler.setScale(scale, scale);
            } else {
                scaler = null;
            }
        } else {
            float scale = targetWidth / bitmapWidthF;
            if (scale < .9F || scale > 1F) {
                scaler.setScale(scale, scale);
            } else {
                scaler = null;
            }
        }

        Bitmap scaled;
        if (scaler != null) {
            scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), scaler, true);
        } else {
            scaled = source;
        }
        // 未缩放时返回的就是原图，不能回收
        if (scaled != source) {
            source.recycle();
        }

        return scaled;
    }




}
