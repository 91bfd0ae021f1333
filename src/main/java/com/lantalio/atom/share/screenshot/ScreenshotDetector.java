package com.lantalio.atom.share.screenshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.lantalio.atom.share.ScreenShotLayerActivity;

/**
 * Watches the media store for new screenshots and opens the screenshot share layer.
 */
public class ScreenshotDetector {

    public interface ScreenshotCallback {
        void onCompleted(String imagePath);

        void onError(Throwable t);
    }

    private static ContentObserver observer;
    private static String lastPath;

    /**
     * Reports each new image whose path names it a screenshot. One screen watches at a time: a
     * new call replaces the previous watcher.
     */
    public static void detector(Activity activity, final ScreenshotCallback callback) {
        final ContentResolver resolver = activity.getContentResolver();
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
        }
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Cursor cursor = null;
                try {
                    cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA}, null, null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    if (cursor != null && cursor.moveToFirst()) {
                        String path = cursor.getString(0);
                        if (path != null && path.toLowerCase().contains("screenshot") && !path.equals(lastPath)) {
                            lastPath = path;
                            callback.onCompleted(path);
                        }
                    }
                } catch (Exception e) {
                    callback.onError(e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public static void startShareLayer(Activity activity, String screenshotPath, String qrcodeScheme,
                                       boolean isFeedback, String feedbackScheme) {
        Intent intent = new Intent(activity, ScreenShotLayerActivity.class);
        intent.putExtra("screenshotPath", screenshotPath);
        intent.putExtra("qrcodeScheme", qrcodeScheme);
        intent.putExtra("isFeedback", isFeedback);
        intent.putExtra("feedbackScheme", feedbackScheme);
        activity.startActivity(intent);
    }
}
