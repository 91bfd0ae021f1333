package com.lantalio.hy.plugin.photo.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.lantalio.hy.plugin.JSResponse;

import java.io.File;

/**
 * Saves an image to the gallery and answers the page with its local id.
 * Placeholder (issue 4) so that HyInit and the present plugins compile; saving is issue 5's: the
 * page is told it failed.
 */
public class SaveImageTask extends AsyncTask<Void, Void, Void> {

    private final JSResponse jsResponse;

    public SaveImageTask(Context context, String serverId, JSResponse jsResponse) {
        this.jsResponse = jsResponse;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        jsResponse.error(-1, "downloadImage is not available yet", null);
    }

    public static void refreshMedia(File file, String fileName, Context context) {
        new MediaScannerClient(context, file.getAbsolutePath(), "image/jpeg");
    }
}
