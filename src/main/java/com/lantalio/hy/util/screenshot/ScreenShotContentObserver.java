/*
 * Registers itself on the external images collection when constructed and stays registered until
 * onDestroy. On each change it queries the newest image and drops repeats, paths that don't name a
 * screenshot and images older than 10 seconds. Then it calls every listener with the uri and the
 * image's Data. Listeners can be added or removed from any thread while a notification runs.
 */
package com.lantalio.hy.util.screenshot;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.lantalio.hy.ProjectManager;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the media store for new images and tells its listeners of each screenshot: an image,
 * added in the last 10 seconds, whose path names a screenshot.
 */
public class ScreenShotContentObserver extends ContentObserver {

    /**
     * Column order matters: onChange reads the path, the name and the date by index 0, 1 and 2.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};

    private final CopyOnWriteArrayList<ScreenShotListener> listeners = new CopyOnWriteArrayList<>();

    private final ContentResolver resolver;

    /**
     * Path of the last image reported; a repeat notification for the same path is dropped.
     */
    private String lastPath;

    public ScreenShotContentObserver(Handler handler) {
        super(handler);
        resolver = ProjectManager.getInstance().getContext().getContentResolver();
        // true also watches descendant uris, so changes to single image rows arrive here. onChange
        // runs on the given handler's thread.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    public void addListener(ScreenShotListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ScreenShotListener listener) {
        listeners.remove(listener);
    }

    public void onDestroy() {
        resolver.unregisterContentObserver(this);
        // Only the constructor registers, so the object can't be used again after this.
        listeners.clear();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Some notifications come without a uri; the whole collection is then queried.
        Uri image = uri != null ? uri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Newest first, so moveToFirst lands on the latest image.
        Cursor cursor = resolver.query(image, PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            Data data = new Data(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
            // the media store tells of one new image several times
            if (data.path == null || data.path.equals(lastPath)
                    || !data.path.toLowerCase(Locale.US).contains("screenshot")
                    || Math.abs(System.currentTimeMillis() / 1000 - data.dateAdded) > 10) {
                // For example, with dateAdded 1000 the image is reported only while the clock
                // reads 990 to 1010 seconds. The path test ignores case, so "Screenshot_1.png"
                // passes.
                return;
            }
            // Set before the listeners run, so later notifications for the same image are dropped.
            lastPath = data.path;
            for (ScreenShotListener listener : listeners) {
                listener.onScreenshotTaken(image, data);
            }
        } finally {
            // Closed on every path, the early returns included.
            cursor.close();
        }
    }

    /**
     * What is known of a screenshot.
     */
    public static class Data {

        public final String path;

        public final String fileName;

        /**
         * Seconds since the epoch.
         */
        public final long dateAdded;

        Data(String path, String fileName, long dateAdded) {
            this.path = path;
            this.fileName = fileName;
            this.dateAdded = dateAdded;
        }
    }
}
