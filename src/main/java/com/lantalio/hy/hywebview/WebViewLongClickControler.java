package com.lantalio.hy.hywebview;

import android.content.Context;
import android.webkit.WebView;

/**
 * Long presses on a page of the container.
 */
public class WebViewLongClickControler {

    public WebViewLongClickControler(Context context) {
    }

    /**
     * @return true when the press was handled here; the container leaves every press to the web
     * view (text selection, link menus)
     */
    public boolean performLongClick(WebView.HitTestResult result) {
        return false;
    }

    public void destroy() {
    }
}
