/*
 * Persists each download's expected total byte count in the private "downloader"
 * SharedPreferences, keyed by file path, so a resumed task can tell when its file is complete; 0
 * means no size is stored.
 */
package com.lantalio.upgrader.downloader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ResumeController
 *
 *
 */
public class ResumeController {
    private static final String KEY_FOR_FILESIZE = "key_for_total_size_";

    public static long getTotalSize(Context context, String filePath) {
        SharedPreferences sp = context.getSharedPreferences("downloader", Context.MODE_PRIVATE);
        return sp.getLong(KEY_FOR_FILESIZE + filePath, 0);
    }

    public static void saveTotalSize(Context context, String filePath, long fileTotalSize) {
        SharedPreferences sp = context.getSharedPreferences("downloader", Context.MODE_PRIVATE);
        // apply updates the in-memory value at once and writes it to disk asynchronously.
        sp.edit().putLong(KEY_FOR_FILESIZE + filePath, fileTotalSize).apply();
    }
}
