package com.lantalio.hy.context;

/**
 * The web view contract the present implementations (AbstractHyWebView) are written against.
 */
public interface IHyWebViewV1 extends IHyWebView {
}
