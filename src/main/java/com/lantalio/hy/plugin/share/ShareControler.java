/*
 * Process-wide holder of the app's IShare; getShare returns null until setShare has been called.
 */
package com.lantalio.hy.plugin.share;

public class ShareControler {

    private static final ShareControler INSTANCE = new ShareControler();

    private IShare share;

    public static ShareControler getInstance() {
        return INSTANCE;
    }

    public void setShare(IShare share) {
        this.share = share;
    }

    public IShare getShare() {
        return share;
    }
}
