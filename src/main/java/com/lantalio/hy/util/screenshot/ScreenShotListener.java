/*
 * A single callback, onScreenshotTaken, that receives a Uri together with a
 * ScreenShotContentObserver.Data.
 */
package com.lantalio.hy.util.screenshot;

import android.net.Uri;

public interface ScreenShotListener {

    void onScreenshotTaken(Uri uri, ScreenShotContentObserver.Data data);
}
