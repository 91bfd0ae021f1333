/*
 * Wraps another TaskCallback: each callback method forwards the same conductor and fromCache flag
 * to the inner callback when one is set. After forwarding, onMsgEnd also logs the raw response
 * bytes as a string. Because the class is public and not final, a subclass can override single
 * methods and keep the forwarding for the rest.
 */
package com.lantalio.atom.nbmphome.net;

import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.tools.log.QLog;

/**
 * 网络请求Callback基类，将回调转发给内部Callback
 */
public class NBBaseTaskCallback implements TaskCallback {

    /**
     * Null when built with the no-argument constructor, and then every forwarding method skips the
     * call.
     */
    TaskCallback mInnerCallback;

    public NBBaseTaskCallback() {
    }

    public NBBaseTaskCallback(TaskCallback mInnerCallback) {
        this.mInnerCallback = mInnerCallback;
    }

    @Override
    public void onMsgRequest(AbsConductor conductor, boolean fromCache) {
        if (null != mInnerCallback) {
            mInnerCallback.onMsgRequest(conductor, fromCache);
        }
    }

    @Override
    public void onMsgResult(AbsConductor conductor, boolean fromCache) {
        if (null != mInnerCallback) {
            mInnerCallback.onMsgResult(conductor, fromCache);
        }
    }

    @Override
    public void onMsgError(AbsConductor conductor, boolean fromCache) {
        if (null != mInnerCallback) {
            mInnerCallback.onMsgError(conductor, fromCache);
        }
    }

    @Override
    public void onMsgProgress(AbsConductor conductor, boolean fromCache) {
        if (null != mInnerCallback) {
            mInnerCallback.onMsgProgress(conductor, fromCache);
        }
    }

    @Override
    public void onMsgStart(AbsConductor conductor, boolean fromCache) {
        if (null != mInnerCallback) {
            mInnerCallback.onMsgStart(conductor, fromCache);
        }
    }

    @Override
    public void onMsgEnd(AbsConductor conductor, boolean fromCache) {
        // The try covers both the forward and the log, so an exception from the inner callback, or
        // from casting a missing or non-byte[] result, is logged through QLog.e instead of
        // propagating.
        try {
            if (null != mInnerCallback) {
                mInnerCallback.onMsgEnd(conductor, fromCache);
            }
            // Decoded with the platform default charset.
            QLog.d("NbmpNetResult", new String((byte[]) conductor.getResult()));
        } catch (Throwable t) {
            QLog.e(t);
        }
    }

    @Override
    public void onMsgCancel(AbsConductor conductor, boolean fromCache) {
        if (null != mInnerCallback) {
            mInnerCallback.onMsgCancel(conductor, fromCache);
        }
    }

    @Override
    public void onMsgCacheHit(AbsConductor conductor, boolean fromCache) {
        if (null != mInnerCallback) {
            mInnerCallback.onMsgCacheHit(conductor, fromCache);
        }
    }

}
