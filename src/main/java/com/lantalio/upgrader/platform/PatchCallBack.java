/*
 * Patch events: start, end, error, and an MD5 mismatch that reports the URL and both hashes.
 */
package com.lantalio.upgrader.platform;

public interface PatchCallBack {
    void onPatchStart();

    void onPatchEnd();

    void onPatchError();

    void onMD5DisMatch(String url, String serverMd5, String md5);
}
