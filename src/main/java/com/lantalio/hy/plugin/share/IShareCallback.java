/*
 * How a share reports back; StandardSharePlugin parses each result as JSON.
 */
package com.lantalio.hy.plugin.share;

public interface IShareCallback {

    void success(String result);

    void fail(String result);
}
