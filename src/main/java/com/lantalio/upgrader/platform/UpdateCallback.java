/*
 * App update events covering both the check's outcomes and the download's progress, completion or
 * error.
 */
package com.lantalio.upgrader.platform;

public interface UpdateCallback {
    void onCheckResult(Checker checker, boolean forceUpdate, String newVersion, String upgradeNote);

    void onCheckNoUpdate();

    void onCheckFail(String msg);

    void onDownloadComplete(Checker checker);

    void onDownloadProgressUpdate(long downloadedSize, int progress);

    void onDownloadError();
}
