/*
 * App update check outcomes: a result brings the checker, the forced flag, the new version, its
 * note and upgrade details.
 */
package com.lantalio.upgrader.platform;

import com.lantalio.upgrader.model.UpdateResult.UpgradeInfo;

public interface CheckCallback {
    void onCheckNoUpdate();

    void onCheckResult(Checker checker, boolean forceUpdate, String newVersion, String upgradeNote, UpgradeInfo info);

    void onCheckFail(String msg);
}
