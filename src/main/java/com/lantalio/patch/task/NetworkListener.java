package com.lantalio.patch.task;

/** The steps of a request, as PatchTaskCallback reports them. */
public interface NetworkListener {

    void onNetStart(NetworkParam param);

    void onMsgSearchComplete(NetworkParam param);

    void onNetEnd(NetworkParam param);

    void onNetError(NetworkParam param);

    void onNetCancel(NetworkParam param);
}
