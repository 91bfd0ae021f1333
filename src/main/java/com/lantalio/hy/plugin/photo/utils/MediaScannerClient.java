package com.lantalio.hy.plugin.photo.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Adds a new image file to the media store, so that galleries show it.
 */
public class MediaScannerClient {

    public MediaScannerClient(Context context, String path, String mimeType) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, new String[]{mimeType}, null);
    }
}
