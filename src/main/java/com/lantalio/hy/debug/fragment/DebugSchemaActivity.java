/*
 * Opens a URL from an intent extra in a HyLoadingWebView below the debug title bar, with the title
 * taken from another extra.
 */
package com.lantalio.hy.debug.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.lantalio.hy.hywebview.HyLoadingWebView;

public class DebugSchemaActivity extends DebugBaseActivity {
    /**
     * Extra keys read in onCreate; static but not final.
     */
    public static String URL = "url";
    public static String TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(TITLE);
        setTitleText(title);
        HyLoadingWebView webView = new HyLoadingWebView(this);
        // -1 is MATCH_PARENT for both width and height, so the web view fills the space below the
        // title bar.
        rootLinear.addView(webView, -1, -1);
        setContentView(rootLinear);
        webView.loadUrl(intent.getStringExtra(URL));
    }
}
