/*
 * Keeps a single process-wide map from URL to a download task whose first callback is its
 * DownloadData, and decides when each task is submitted to the task runner. add registers a task
 * with a Range header built from the bytes already saved but does not start it; start or runNext
 * submits it, and DownloadData removes its own entry when the task ends or is cancelled. Every map
 * access goes through this object's lock.
 */
package com.lantalio.upgrader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.CrossConductor;
import com.lantalio.libtask.TaskCode;
import com.lantalio.libtask.Ticket;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadManager {

    /**
     * Keyed by the exact URL string; every lookup casts the first callback of the stored task to
     * DownloadData.
     */
    private Map<String, CrossConductor> downloadMap = new HashMap<String, CrossConductor>();

    private DownloadManager() {

    }

    /**
     * Holder idiom: the instance is created on first call, and class initialization makes that
     * creation thread-safe.
     */
    public static DownloadManager getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isRun(String url) {
        CrossConductor temp = getConductor(url);
        if (null == temp) {
            return false;
        }
        TaskCode code = temp.getStatus();
        // True only when the task status is pending; an unregistered URL or a task still in the
        // none state gives false.
        return (code != TaskCode.TASK_NONE &&
                code == TaskCode.TASK_PENDING);
    }

    public DownloadData add(Context context, String url, String version, int type, Handler handler) {
        DownloadData dd = getDownloadData(url);
        // An existing entry for the URL is reused with only its handler replaced; the context,
        // version and type arguments are then ignored.
        if (dd != null) {
            dd.handler = handler;
            return dd;
        }
        dd = new DownloadData(context, url, version, type, handler);


        // The Range header asks the server to continue after the bytes already on disk, so 4096
        // saved bytes give bytes=4096-; the task is built here but not submitted.
        CrossConductor task = new CrossConductor.Builder().setUrl(url)
                .addHeader("connection", "keep-alive")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Range", "bytes=" + dd.getDownloaded() + "-")
                .create(dd);
        synchronized (this) {
            downloadMap.put(url, task);
        }

        return dd;
    }

    public synchronized void cancel(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CrossConductor task = downloadMap.get(url);
        if (null == task)
            return;
        task.cancel();
        try {
            DownloadData dd = (DownloadData) task.getCallbacks().get(0);
            // Persists the recorded total size so a later session can resume; a failed cast or
            // empty callback list is only logged.
            dd.saveDatas();
        } catch (Exception e) {
            QLog.e(e);
        }
        downloadMap.remove(url);
    }

    public synchronized void cancelAll() {
        // cancel() removes entries, so iterate over a copy of the keys
        for (String url : new ArrayList<String>(downloadMap.keySet())) {
            cancel(url);
        }
    }

    public synchronized void remove(String url) {
        downloadMap.remove(url);
        QLog.w("removed download ->", url);
    }

    public synchronized boolean runNext(Context context, int type) {
        if (!downloadMap.isEmpty()) {
            Iterator<Map.Entry<String, CrossConductor>> iterator = downloadMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, CrossConductor> item = iterator.next();
                String key = item.getKey();
                CrossConductor value = item.getValue();
                DownloadData data = (DownloadData) value.getCallbacks().get(0);
                // Finished files are reported as complete and dropped without starting a task.
                if (data.isComplete()) {
                    // download completed
                    data.handler.obtainMessage(1001, data).sendToTarget();
                    QLog.w("MUTask", "found completed and remove -> " + key);
                    iterator.remove();
                    continue;
                }

                // Tasks in the error, cancel or result state are dropped; of the rest, the first
                // with a matching type is started and the walk stops, so at most one task starts
                // per call, and HashMap order decides which comes first.
                if (value.getStatus() != TaskCode.TASK_ERROR
                        && value.getStatus() != TaskCode.TASK_CANCEL
                        && value.getStatus() != TaskCode.TASK_RESULT) {
                    if (data.type == type) {
                        QLog.w("MUTask", "download url -> " + key);
                        start(context, key);
                        break;
                    }
                } else {
                    QLog.w("MUTask", "found weird -> " + key);
                    iterator.remove();
                }
            }
            // True means nothing is left to download; false means entries remain, whether or not
            // one was started.
            if (downloadMap.isEmpty()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public synchronized int size() {
        return downloadMap.size();
    }

    public synchronized DownloadData getDownloadData(String url) {
        CrossConductor task = downloadMap.get(url);
        return null != task ? (DownloadData) task.getCallbacks().get(0) : null;
    }

    public synchronized CrossConductor getConductor(String url) {
        return downloadMap.get(url);
    }

    public void start(Context context, String url) {
        CrossConductor task = getConductor(url);
        if (null == task) {
            return;
        }
        // Only a task still in the none state is queued, so repeated calls do not add it twice.
        if (task.getStatus() == TaskCode.TASK_NONE) {
            ChiefGuard.getInstance().addTask(context,
                    task,
                    new Ticket(
                            Ticket.RequestFeature.ADD_INSERT2HEAD,
                            Ticket.RequestFeature.CANCELABLE,
                            Ticket.RequestFeature.MULTI_TRANSFER)
            );
        } else {
            QLog.w("MUTask", "already started" + url);
        }
    }

    private static class SingletonHolder {
        private static DownloadManager instance = new DownloadManager();
    }
}
