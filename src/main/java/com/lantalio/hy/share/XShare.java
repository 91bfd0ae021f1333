/*
 * Implements both IShare overloads with empty bodies, so a call returns at once without sharing
 * anything and never invokes the supplied IShareCallback.
 */
package com.lantalio.hy.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.lantalio.hy.plugin.share.IShare;
import com.lantalio.hy.plugin.share.IShareCallback;

public class XShare implements IShare{

    @Override
    public void share(Context context, String shareInfo, Bitmap bitmap, String mediaType, IShareCallback shareCallback) {

    }

    @Override
    public void share(Context context, String title, String description, String shareUrl, String mediaType, Bitmap thumb) {

    }
}
