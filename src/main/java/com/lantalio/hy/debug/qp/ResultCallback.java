/*
 * Reports the outcome of DevQpManager.replaceBetaQp. Both methods are called on the main thread.
 */
package com.lantalio.hy.debug.qp;

public interface ResultCallback {

    void onSucc();

    void onError(String msg);
}
