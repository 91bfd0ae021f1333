package com.lantalio.hy.plugin.photo.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the images of a page (extras "current", "urls").
 * Placeholder (issue 4) so that HyInit and the present plugins compile; the preview is issue 5's:
 * it closes at once.
 */
public class ImgPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
