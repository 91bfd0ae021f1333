/*
 * Reports screenshots to one shared callback and opens the share layer for a chosen one. detector
 * builds a single static observer on its first call and keeps it for the process; later calls only
 * swap the callback it reports to, so the last screen to call gets every later screenshot and
 * error. startShareLayer hands the path, the QR code scheme and the feedback choice to
 * ScreenShotLayerActivity as intent extras.
 */
package com.lantalio.atom.share.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.lantalio.atom.share.ScreenShotLayerActivity;
import com.lantalio.hy.util.screenshot.ScreenShotContentObserver;
import com.lantalio.hy.util.screenshot.ScreenShotListener;

/**
 * Tells of new screenshots, through the media-store watch of the pages' screenshot plugin
 * (ScreenShotContentObserver), and opens the screenshot share layer.
 */
public class ScreenshotDetector {

    public interface ScreenshotCallback {
        void onCompleted(String imagePath);

        void onError(Throwable t);
    }

    private static ScreenShotContentObserver observer;
    private static ScreenshotCallback current;

    /**
     * Reports each new screenshot to the callback. One screen watches at a time: a new call
     * replaces the previous callback.
     */
    public static void detector(Activity activity, ScreenshotCallback callback) {
        // Set before the early return, so a second call still takes over reporting from the
        // existing observer.
        current = callback;
        if (observer != null) {
            return;
        }
        observer = new ScreenShotContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // An exception thrown while the base observer handles the change goes to the
                // current callback's onError instead of out of onChange.
                try {
                    super.onChange(selfChange, uri);
                } catch (Exception e) {
                    current.onError(e);
                }
            }
        };
        observer.addListener(new ScreenShotListener() {
            @Override
            public void onScreenshotTaken(Uri uri, ScreenShotContentObserver.Data data) {
                current.onCompleted(data.path);
            }
        });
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
