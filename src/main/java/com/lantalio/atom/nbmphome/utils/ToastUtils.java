/*
 * Shows toasts from any thread by posting to the main looper, and cancels the previous toast so
 * only the newest message stays on screen.
 */
package com.lantalio.atom.nbmphome.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lantalio.core.basectx.application.QApplication;

/**
 * toast管理，可重复触发时复覆盖上次toast，避免多次弹出有留个toast在屏幕上
 */

public class ToastUtils {
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    /**
     * 弹出toast
     * @param message
     */
    public static void showToast(final String message){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The cancel and the replacement both run on the main thread, so the shared toast
                // field is only touched there.
                if(toast != null){
                    toast.cancel();
                }
                toast = Toast.makeText(QApplication.getContext(), message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public static void showDebugToast(final String message){
    }
}
