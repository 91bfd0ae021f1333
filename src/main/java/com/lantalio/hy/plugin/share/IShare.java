package com.lantalio.hy.plugin.share;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The app's sharing, handed to the container through HyInit / BrowserFreeInit.
 */
public interface IShare {

    /**
     * Shares for a page: type is the share call, shareInfo its JSON; the outcome goes to callBack.
     */
    void share(Context context, String type, Bitmap snapshot, String shareInfo, IShareCallback callBack);

    /**
     * Shares a web page (title, text, url and a thumbnail) to the platform named by shareType.
     */
    void share(Context context, String shareType, String title, String text, String url, Bitmap bitmap);
}
