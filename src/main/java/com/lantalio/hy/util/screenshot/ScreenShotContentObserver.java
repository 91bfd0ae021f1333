package com.lantalio.hy.util.screenshot;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches for new screenshots and tells its listeners.
 * Placeholder (issue 4) so that HyInit and the present plugins compile; watching the media store is
 * issue 5's: no screenshot is reported yet.
 */
public class ScreenShotContentObserver {

    private final CopyOnWriteArrayList<ScreenShotListener> listeners = new CopyOnWriteArrayList<>();

    public ScreenShotContentObserver(Handler handler) {
    }

    public void addListener(ScreenShotListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ScreenShotListener listener) {
        listeners.remove(listener);
    }

    public void onDestroy() {
        listeners.clear();
    }

    /**
     * What is known of a screenshot.
     */
    public static class Data {
    }
}
