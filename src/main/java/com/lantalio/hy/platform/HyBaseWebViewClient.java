package com.lantalio.hy.platform;

import android.webkit.WebViewClient;

/**
 * Base of the container's web view clients.
 */
public class HyBaseWebViewClient extends WebViewClient {
}
