/*
 * Events of one download task: start, progress, completion with the saved file's path, error and
 * cancellation.
 */
package com.lantalio.upgrader.downloader;

public interface DownLoadCallback {
    void onDownloadComplete(String filePath, DownLoadTask task);

    void onDownloadError();

    void onDownloadProgressUpdate(long downloadedSize, int progress);

    void onCancel();

    void onStart();
}
