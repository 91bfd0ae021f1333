package com.lantalio.hy.platform;

import android.webkit.WebChromeClient;

/**
 * Base of the container's chrome clients.
 */
public class HyBaseWebChromeClient extends WebChromeClient {
}
