package com.lantalio.hy.filter;

import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.util.QunarWebResourceResponse;

/**
 * Sees each url a web view navigates to or requests, before the web view handles it.
 */
public interface IFilter {

    /**
     * @return true when the filter has handled the url and the web view must not load it
     */
    boolean shouldOverrideUrlLoading(IHyWebView hyWebView, String url);

    /**
     * @return the response to serve instead of fetching url, or null
     */
    QunarWebResourceResponse shouldInterceptRequest(IHyWebView hyWebView, String url, String pageUrl);
}
