/*
 * Each download runs on a new thread and posts its result through a Handler on the main looper, so
 * the callback may touch the UI. A package is stored under the disk hash key of its url plus .qp,
 * so loading the same url again overwrites the earlier file. clearDevQP deletes the whole dev
 * directory.
 */
package com.lantalio.hy.debug.qp;

import android.os.Handler;
import android.os.Looper;

import com.lantalio.hy.plugin.photo.utils.QWebUtil;
import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.hy.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Offline packages (qp) a developer loads from a scanned url, kept in the container's dev
 * directory; from the next start HybridManager uses them in place of the installed packages.
 */
public class DevQpManager {

    private static File devDir() {
        return new File(PathUtil.getInstance().getHyPath(), "dev");
    }

    public static void clearDevQP() {
        QWebUtil.deleteDir(devDir());
    }

    /**
     * Downloads the package at url into the dev directory; callback runs on the main thread.
     */
    public static void replaceBetaQp(final String url, final ResultCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    byte[] qp = HyResInitializer.get(url);
                    File dir = devDir();
                    // The result of mkdirs is not checked. If the directory cannot be made, the
                    // FileOutputStream constructor throws and the failure reaches the callback as
                    // an error.
                    dir.mkdirs();
                    File file = new File(dir, QWebUtil.hashKeyForDisk(url) + ".qp");
                    FileOutputStream out = new FileOutputStream(file);
                    // written becomes true only after both the write and the close succeed.
                    // Otherwise the finally block closes the stream quietly and deletes the file,
                    // so no truncated package is left behind.
                    boolean written = false;
                    try {
                        out.write(qp);
                        out.close();
                        written = true;
                    } finally {
                        if (!written) {
                            try {
                                out.close();
                            } catch (Exception ignored) {
                            }
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null". That keeps msg
                    // non-null for every failure, because a null msg is what marks success.
                    error = String.valueOf(e.getMessage());
                }
                // Copied into a final local so the main-thread Runnable can read it.
                final String msg = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (msg == null) {
                            callback.onSucc();
                        } else {
                            callback.onError(msg);
                        }
                    }
                });
            }
        }).start();
    }
}
