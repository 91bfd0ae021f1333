package com.lantalio.libtask;

/**
 * What a conductor reports, on the main thread: onMsgStart, then onMsgResult (once, or once per
 * chunk with MULTI_TRANSFER) or onMsgError, then onMsgEnd; or onMsgCancel alone once it is
 * cancelled. fromCache is true for a result taken from a cache (this layer keeps none).
 */
public interface TaskCallback {

    void onMsgStart(AbsConductor conductor, boolean fromCache);

    void onMsgRequest(AbsConductor conductor, boolean fromCache);

    void onMsgProgress(AbsConductor conductor, boolean fromCache);

    void onMsgCacheHit(AbsConductor conductor, boolean fromCache);

    void onMsgResult(AbsConductor conductor, boolean fromCache);

    void onMsgError(AbsConductor conductor, boolean fromCache);

    void onMsgCancel(AbsConductor conductor, boolean fromCache);

    void onMsgEnd(AbsConductor conductor, boolean fromCache);
}
