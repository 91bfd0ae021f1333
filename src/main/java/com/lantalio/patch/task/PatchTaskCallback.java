/*
 * Adapts TaskCallback to NetworkListener, wrapping the conductor in a new NetworkParam on each
 * forwarded call. Because of that, two calls for one request give different params and only their
 * conductor field matches. The request, progress and cache-hit callbacks do nothing, and fromCache
 * is never passed on.
 */
package com.lantalio.patch.task;

import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.TaskCallback;

/**
 * Hands a conductor's callbacks to a NetworkListener: start, result (search complete), error,
 * cancel and end.
 */
public class PatchTaskCallback implements TaskCallback {

    private final NetworkListener listener;

    public PatchTaskCallback(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMsgStart(AbsConductor conductor, boolean fromCache) {
        listener.onNetStart(new NetworkParam(conductor));
    }

    /**
     * No-op, like onMsgProgress and onMsgCacheHit; AbsConductor's dispatch calls none of these
     * three.
     */
    @Override
    public void onMsgRequest(AbsConductor conductor, boolean fromCache) {
    }

    @Override
    public void onMsgProgress(AbsConductor conductor, boolean fromCache) {
    }

    @Override
    public void onMsgCacheHit(AbsConductor conductor, boolean fromCache) {
    }

    @Override
    public void onMsgResult(AbsConductor conductor, boolean fromCache) {
        // Under MULTI_TRANSFER this runs once per chunk, so onMsgSearchComplete can fire many
        // times for one request.
        listener.onMsgSearchComplete(new NetworkParam(conductor));
    }

    @Override
    public void onMsgError(AbsConductor conductor, boolean fromCache) {
        listener.onNetError(new NetworkParam(conductor));
    }

    @Override
    public void onMsgCancel(AbsConductor conductor, boolean fromCache) {
        listener.onNetCancel(new NetworkParam(conductor));
    }

    @Override
    public void onMsgEnd(AbsConductor conductor, boolean fromCache) {
        listener.onNetEnd(new NetworkParam(conductor));
    }
}
