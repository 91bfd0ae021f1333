/*
 * Outcomes of a module update check: nothing new, the offered modules with their checker, or a
 * failure message.
 */
package com.lantalio.upgrader.atom;

import com.lantalio.upgrader.model.MInfo;

import java.util.List;

public interface CheckAtomCallback {
    void onCheckNoUpdate();

    void onCheckResult(AtomChecker atomChecker, List<MInfo> mInfos);

    void onCheckFail(String msg);
}
