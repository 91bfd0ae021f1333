/*
 * Tracks one resumable download of a URL and version into a local cache file, acting as the task
 * callback that receives the network bytes. The constructor derives the file name, reads the
 * stored total size from shared preferences and takes the bytes already on disk as the resume
 * offset. onMsgStart opens the file at that offset, onMsgResult appends each chunk and posts
 * progress, and onMsgEnd or onMsgCancel closes the file and drops the entry from the download
 * manager. Outcomes reach the caller only as messages on the supplied handler, with this object as
 * the payload except for the zero-size error.
 */
package com.lantalio.upgrader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DownloadData implements TaskCallback {


    public int type;
    public Handler handler;
    public File savefile;
    public String nversion;
    public String url;

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_PLATFORM = 1;
    public static final int TYPE_ATOM = 2;

    private RandomAccessFile os;
    private String filename;
    private Bundle extras;
    private long filesize;
    private long downloaded;
    private SharedPreferences storage;
    /**
     * Prefix for the preferences key; the derived file name is appended, so each URL name and
     * version keeps its own stored total size.
     */
    public static final String KEY_FOR_FILESIZE = "key_for_filesize_";

    public DownloadData(Context context, String url, String version, int type, Handler handler) {
        this.type = type;
        this.handler = handler;
        this.nversion = version;
        this.url = url;

        extras = new Bundle();

        filename = "";
        String suffix = "";
        // Example: a URL ending in /app.apk with version 2.1 gives the name app{2.1} and suffix
        // .apk, so the file becomes caches/app{2.1}.apk; with no slash the name is only the braced
        // version and the suffix is empty.
        if (null != url && url.length() > 0 && url.contains("/")) {
            filename = url.substring(url.lastIndexOf('/') + 1);
            try {
                // A name without a dot makes lastIndexOf return -1 and substring throw, which is
                // swallowed so the suffix stays empty.
                suffix = filename.substring(filename.lastIndexOf("."));
            } catch (Exception e) {
            }
            int dot = filename.lastIndexOf(".");
            if (dot >= 0) {
                filename = filename.substring(0, dot);
            }
        }
        filename += ("{" + version + "}");
        storage = context.getSharedPreferences("downloader", Context.MODE_PRIVATE);
        loadDatas();
        String path = null;
        File dir = new File(QunarUtils.getAppFileDir(context), "caches");
        try {
            path = dir.getCanonicalPath();
        } catch (Exception e) {
            QLog.e(e);
        }
        savefile = new File(path, filename + suffix);
        if (!savefile.getParentFile().exists()) {
            savefile.getParentFile().mkdirs();
        }
        // Bytes already on disk become the resume offset used for the Range header and for the
        // seek in onMsgStart; a missing file gives 0.
        downloaded = savefile.length();
        saveDatas();
    }

    private void loadDatas() {
        filesize = storage.getLong(KEY_FOR_FILESIZE + filename, 0L);
    }

    public void saveDatas() {
        storage.edit()
                .putLong(KEY_FOR_FILESIZE + filename, filesize)
                .apply();
    }

    private synchronized void setFileSize(long totalsize) {
        filesize = totalsize;
        saveDatas();
    }

    public synchronized long getDownloaded() {
        return downloaded;
    }

    private synchronized void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public synchronized long getFilesize() {
        return filesize;
    }

    /**
     * An unknown total of 0 never counts as complete, and the file length must match the total
     * exactly.
     */
    public synchronized boolean isComplete() {
        if (savefile != null && filesize > 0) {
            if (savefile.length() == filesize) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private synchronized int progress() {
        int result = 0;
        if (null != savefile && filesize != 0) {
            // Multiplies as long before dividing, so large files do not overflow; 512 of 2048
            // bytes gives 25.
            result = (int) (savefile.length() * 100 / filesize);
        }
        return result;
    }

    @Override
    public int hashCode() {
        int hc = 0;
        if (null != url) {
            hc += url.hashCode();
        }
        if (null != nversion) {
            hc += nversion.hashCode();
        }
        return hc;
    }

    @Override
    public void onMsgResult(AbsConductor task, boolean callback2UI) {
        long total = task.getResultTotal();
        int read = task.getCurrentLength();
        // Only the first result records the total, so a size saved in an earlier session is kept
        // when resuming.
        if (getFilesize() == 0)
            setFileSize(total);

        // A zero total is treated as a failed request, and the error message carries no payload.
        if (total == 0) {
            task.cancel();
            // download error
            handler.sendEmptyMessage(1002);
            return;
        }
        if (read > 0) {
            try {
                // The counter is advanced only after the write succeeds.
                if (null != os) {
                    os.write((byte[]) task.getResult());
                } else {
                    throw new IOException("os is null");
                }
                setDownloaded(downloaded + read);
            } catch (Exception e) {
                QLog.e(e);
                task.cancel();
                onMsgError(task, callback2UI);
                return;
            }
        }
        // download progress
        Message pmsg = handler.obtainMessage(1003, this);
        handler.sendMessage(pmsg);
    }

    @Override
    public void onMsgStart(AbsConductor task, boolean callback2UI) {
        //-----create file-----
        try {
            // Mode rw creates the file if absent; seeking to the recorded length makes new bytes
            // continue the partial file instead of overwriting it.
            os = new RandomAccessFile(savefile, "rw");
            os.seek(downloaded);
        } catch (Exception e) {
            QLog.e(e);
            task.cancel();
            onMsgError(task, callback2UI);
        }
    }

    @Override
    public void onMsgCacheHit(AbsConductor task, boolean callback2UI) {
    }

    @Override
    public void onMsgRequest(AbsConductor task, boolean callback2UI) {

    }

    @Override
    public void onMsgProgress(AbsConductor task, boolean callback2UI) {

    }

    @Override
    public void onMsgError(AbsConductor task, boolean callback2UI) {
        // download error
        Message download = handler.obtainMessage(1002, this);
        handler.sendMessage(download);
    }

    @Override
    public void onMsgCancel(AbsConductor task, boolean callback2UI) {
        try {
            if (null != os) {
                os.close();
            }
        } catch (Exception e) {
            QLog.e(e);
        }
        DownloadManager.getInstance().remove(url);
    }

    @Override
    public void onMsgEnd(AbsConductor task, boolean callback2UI) {
        try {
            if (null != os) {
                os.close();
            }
        } catch (Exception e) {
            QLog.e(e);
        }
        DownloadManager.getInstance().remove(url);
        // Completion is reported only when the task has no negative error code and the file length
        // matches the recorded total; otherwise the end sends nothing.
        if (task.getError() >= 0 && savefile.length() == getFilesize()) {
            // download completed
            Message download = handler.obtainMessage(1001, this);
            handler.sendMessage(download);
        }

    }
}
