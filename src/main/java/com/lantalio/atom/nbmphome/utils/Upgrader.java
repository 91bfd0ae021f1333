/*
 * Wraps a Checker so an update check can be built with a beta flag, a context and a callback, and
 * then started. checkUpgrade reads the ids from GlobalEnv and passes them to the checker.
 * MyUpgradePluginCallback is an empty UpdateCallback for callers that want to override only some
 * events.
 */
package com.lantalio.atom.nbmphome.utils;

import android.content.Context;

import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.upgrader.platform.Checker;
import com.lantalio.upgrader.platform.UpdateCallback;

public class Upgrader {
    private Checker checker;
    private Context context;
    private boolean isBeta = false;
    private UpdateCallback callback;

    public static class MyUpgradePluginCallback implements UpdateCallback {
        @Override
        public void onCheckResult(Checker checker, boolean isFoce,
                                  String lastVerStr, String message) {
        }

        @Override
        public void onCheckNoUpdate() {
        }

        @Override
        public void onCheckFail(String errorMsg) {
        }

        @Override
        public void onDownloadComplete(Checker checker) {
        }

        @Override
        public void onDownloadProgressUpdate(long downloadedSize,
                                             int downloadPercent) {
        }

        @Override
        public void onDownloadError() {
        }
    }

    private Upgrader(final boolean isBeta, final Context context,
                     final UpdateCallback callback) {
        this.context = context;
        // The callback goes to the Checker and is also kept here, so checkUpgrade can report its
        // own failures through it.
        checker = new Checker(isBeta, this.context, callback);
        this.isBeta = isBeta;
        this.callback = callback;
    }

    public static Upgrader build(boolean isBeta, Context context,
                                 final UpdateCallback callback) {
        return new Upgrader(isBeta, context, callback);
    }

    public void checkUpgrade() {
        String pid, cid, vid;
        pid = GlobalEnv.getInstance().getPid();
        // Beta checks use the fixed channel id; otherwise the id comes from GlobalEnv.
        cid = isBeta ? "C0000" : GlobalEnv.getInstance().getCid();
        vid = GlobalEnv.getInstance().getVid();
        try {
            // Exceptions thrown by checkUpdate are reported through onCheckFail.
            checker.checkUpdate(pid, cid, vid);
        } catch (Exception e) {
            // With no callback, the exception is dropped.
            if (callback != null) {
                callback.onCheckFail(e.getMessage());
            }
        }
    }
}
