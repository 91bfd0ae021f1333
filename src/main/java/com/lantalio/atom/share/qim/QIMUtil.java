package com.lantalio.atom.share.qim;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lantalio.atom.share.ShareConstent;

/**
 * Fills the share intent for the in-app IM (the dispatcher activity that ShareActivity lists).
 */
public class QIMUtil {

    public static void sendShare(Intent intent, String url, String title, String content, Bitmap bmp) {
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? content : content + "  " + url);
        if (bmp != null) {
            intent.putExtra(ShareConstent.BUNDLE_KEY_SHAREBMP, bmp);
        }
    }
}
