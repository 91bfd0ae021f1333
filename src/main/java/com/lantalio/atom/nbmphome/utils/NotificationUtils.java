/*
 * Lazily created singleton whose createChannel registers a notification channel from Android O on
 * and does nothing on older versions.
 */
package com.lantalio.atom.nbmphome.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 通知渠道管理
 */
public class NotificationUtils {

    private static NotificationUtils singleInstance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized NotificationUtils getInstance() {
        if (singleInstance == null) {
            singleInstance = new NotificationUtils();
        }
        return singleInstance;
    }

    /**
     * Channels exist from Android O on; before that there is nothing to create.
     */
    public void createChannel(Context context, String id, String name, String description, int importance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // The id, name and importance go straight to NotificationChannel, and the description is
        // set before the channel is registered with the NotificationManager.
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(channel);
    }
}
