/*
 * Module check outcomes like CheckAtomCallback's, except that a result carries only the checker.
 */
package com.lantalio.upgrader.atom;

public interface UpdateAtomCallBack {
    void onCheckNoUpdate();

    void onCheckResult(AtomChecker atomChecker);

    void onCheckFail(String msg);
}
