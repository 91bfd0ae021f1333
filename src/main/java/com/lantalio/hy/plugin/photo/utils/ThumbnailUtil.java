/*
 * Turns quality and size settings into numbers, then writes a downscaled, recompressed JPEG copy
 * of an image into a thumbnail folder on external storage and copies the source's EXIF tags onto
 * it. parseQuality and parseMaxPixel each accept a numeric string or one of the words original,
 * high, middle or low. getThumbnailImagePath takes those numbers, writes the JPEG first and only
 * then calls saveExif, because the EXIF copy needs the output file to already exist.
 */
package com.lantalio.hy.plugin.photo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.lantalio.hy.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 处理原图经quality压缩、按maxWidth等比例压缩处理后的thumbnail图的util
 */
public class ThumbnailUtil {

    /**
     * Folder name placed under PathUtil's external path by getThumbnailDir.
     */
    private static final String THUMBNAIL_DIR = "hy_chooseimg_thumbnail";

    /**
     * Sentinel meaning no downscaling. parseMaxPixel returns it for empty input or "original".
     */
    public static final int ORIGINAL_SIZE = -1;

    public ThumbnailUtil() {

    }

    /**
     * 解析质量,兼容传入 high,middle,low 之类的字符串,如果传的是字符串就对应成程序内对应的具体的quality
     */
    public static int parseQuality(String quality) {
        // Null or empty input means full quality, 100.
        if (TextUtils.isEmpty(quality)) {
            return 100;
        }
        try {
            // A numeric string is returned as written, so "85" gives 85.
            return Integer.parseInt(quality);
        } catch (NumberFormatException e) {
            if ("original".equals(quality)) {
                return 100;
            } else if ("high".equals(quality)) {
                return 90;
            } else if ("middle".equals(quality)) {
                return 70;
            } else if ("low".equals(quality)) {
                return 50;
            }
        }
        // A word outside the four known levels ends here with -1.
        return -1;
    }

    /**
     * 解析最大像素值,兼容传入 high,middle,low 之类的字符串,如果传的是字符串就对应成程序内对应的具体的maxWidth
     */
    public static int parseMaxPixel(String maxPixel) {
        if (TextUtils.isEmpty(maxPixel)) {
            return ORIGINAL_SIZE;
        }
        try {
            // A numeric string is returned as written, so "600" gives a limit of 600 pixels.
            return Integer.parseInt(maxPixel);
        } catch (NumberFormatException e) {
            if ("original".equals(maxPixel)) {
                return ORIGINAL_SIZE;
            } else if ("high".equals(maxPixel)) {
                return 1200;
            } else if ("middle".equals(maxPixel)) {
                return 800;
            } else if ("low".equals(maxPixel)) {
                return 400;
            }
        }
        // An unknown word gives -2, which is kept apart from ORIGINAL_SIZE (-1).
        return -2;
    }

    /**
     * 处理原文件,进行质量及尺寸压缩
     *
     * @return 压缩后的文件路径；无需压缩或出错时返回原路径；没有SD卡时返回null
     */
    public static String getThumbnailImagePath(Context context, String filePath, int maxPixel, int quality) {
        File file = new File(filePath);
        BitmapFactory.Options size = QWebUtil.getImageSize(filePath);
        Bitmap target = null;
        // Returns the source unchanged when its shorter side already fits. For example, a
        // 1000x3000 image with maxPixel 1200 has min 1000 <= 1200, so filePath comes back. With
        // ORIGINAL_SIZE (-1), no real image passes this test, so the image is still recompressed
        // at the requested quality.
        if (Math.min(size.outHeight, size.outWidth) <= maxPixel) {
            return filePath;
        }
        FileOutputStream stream = null;
        try {
            // ORIGINAL_SIZE decodes at full size, so only the JPEG quality changes.
            if (maxPixel == ORIGINAL_SIZE) {
                target = BitmapFactory.decodeFile(filePath);
            } else {
                target = QWebUtil.getThumbnail(file, maxPixel);
            }
            // The file is written only when external storage is mounted. Otherwise a toast is
            // shown and null is returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File thumbnailDir = getThumbnailDir();
                String fileName = file.getName();
                int idx = fileName.lastIndexOf(".");
                if (idx != -1) {
                    fileName = fileName.substring(0, idx);
                }
                // Appends the current milliseconds so that repeated calls on one source get
                // distinct names. For example, "IMG_1.png" becomes "IMG_1" plus the millis plus
                // ".jpg".
                fileName += System.currentTimeMillis();
                File imageFile = new File(thumbnailDir, fileName + ".jpg");
                if (!thumbnailDir.exists()) {
                    thumbnailDir.mkdirs();
                }
                // Clears any stale file with the same name before the stream opens.
                if (imageFile.exists()) {
                    imageFile.delete();
                }
                stream = new FileOutputStream(imageFile);
                // The output is always JPEG, whatever the source format was.
                target.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                //把原来的exif赋值到新的图片上去
                saveExif(filePath, imageFile.getAbsolutePath());
                return imageFile.getAbsolutePath();
            } else {
                Toast.makeText(context, "请插入SD卡", Toast.LENGTH_LONG).show();
                return null;
            }
        } catch (Exception e) {
        } finally {
            // Runs on every exit, including the returns inside the try. It closes the stream and
            // recycles the decoded bitmap, which is no longer needed after compress.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
            if (target != null) {
                target.recycle();
            }
        }
        // Reached only after an exception, for example a failed decode leaving target null. The
        // caller then gets the original path.
        return filePath;
    }

    /**
     * 取得缓存目录
     */
    public static File getThumbnailDir() {
        // The directory is not created here. getThumbnailImagePath creates it before writing.
        String theMainDisk = PathUtil.getInstance().getExternalPath();
        String thumbnailPath = theMainDisk + File.separator + THUMBNAIL_DIR;
        return new File(thumbnailPath);
    }

    /**
     * 将原图的exif信息完全复制到输出文件里去
     */
    public static void saveExif(String inputFileName, String outputFileName) throws Exception {
        // Both files are opened as ExifInterface. The input is only read, and the output receives
        // every tag value the input has.
        ExifInterface inFile = new ExifInterface(inputFileName);
        ExifInterface outFile = new ExifInterface(outputFileName);
        // Reflection finds every public field of ExifInterface. Those whose names start with "TAG"
        // hold tag-name strings.
        Field[] allFields = ExifInterface.class.getFields();
        for (int f = 0; f < allFields.length; f++) {
            String filedName = allFields[f].getName();
            if (!TextUtils.isEmpty(filedName) && filedName.startsWith("TAG")) {
                // The fields are static, so the object passed to get is ignored. The field's value
                // is the tag name used for lookup.
                String singleTag = allFields[f].get(ExifInterface.class).toString();
                String singleValue = inFile.getAttribute(singleTag);
                // Tags missing from the source are skipped, so the output keeps whatever value it
                // already had for them.
                if (singleValue != null) {
                    outFile.setAttribute(singleTag, singleValue);
                }
            }
        }
        // Writes the collected attributes into the output file. Any failure propagates to the
        // caller.
        outFile.saveAttributes();
    }

}
