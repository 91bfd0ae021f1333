package com.lantalio.hy.fragment;

import android.app.Activity;

import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.plugin.JSResponse;

import java.util.ArrayList;

/**
 * Lets the user pick photos from the album; the result extra "selectedList" lists them.
 * Placeholder (issue 4) so that HyInit and the present plugins compile; the album is issue 5's: the
 * page is told it failed.
 */
public class MultiPhotoChooserActivity extends Activity {

    public static void openPhotoAlbum(IHyWebView hyWebView, ArrayList<String> selectedList, int maxCount,
                                      int requestCode, JSResponse jsResponse) {
        jsResponse.error(-1, "the photo album is not available yet", null);
    }
}
