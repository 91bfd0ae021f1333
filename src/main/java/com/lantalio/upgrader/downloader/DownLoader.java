/*
 * Keeps one DownLoadTask per URL in a process-wide map and decides when each task is created,
 * reused, started, cancelled or dropped. add and addPlatFormTask only register tasks; runNext or
 * start executes them. A task removes its own entry through remove once its poll sees the file
 * complete. Tasks left in ERROR or CANCELED are replaced by fresh ones on the next add, and these
 * resume from the bytes already on disk.
 */
package com.lantalio.upgrader.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.lantalio.tools.log.QLog;
import com.lantalio.upgrader.QunarUtils;
import com.lantalio.upgrader.atom.AtomChecker;
import com.lantalio.upgrader.model.UpdateResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Downloader
 *
 *
 */
public class DownLoader {

    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialization creates it once.
     */
    private static class SingletonHolder {
        private static DownLoader instance = new DownLoader();
    }

    public static DownLoader getInstance() {
        return SingletonHolder.instance;
    }

    private DownLoader() {}

    /**
     * Keyed by URL, so two add calls with the same URL share one task and one file.
     */
    private Map<String, DownLoadTask> downloadMap = new HashMap<String, DownLoadTask>();

    /**
     * 执行尚未执行过的任务
     * 
     * @param url
     */

    public void start(String url) {
        // The URL must already be registered by add; the isExecuted flag makes repeated calls for
        // the same task do nothing.
        DownLoadTask task = downloadMap.get(url);
        if (!task.isExecuted()) {
            task.execute();
            task.setIsExecuted(true);
        }
    }

    public void remove(String url) {
        downloadMap.remove(url);
    }

    /**
     * 取消特定的task任务
     * 
     * @param context
     * @param url
     */
    @Deprecated
    public synchronized void cancel(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownLoadTask task = downloadMap.get(url);
        if (task == null) {
            return;
        }
        // The task's onCancelled override reports onCancel unless the task has already completed.
        task.cancel(true);
        downloadMap.remove(url);
    }

    public synchronized void cancel(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownLoadTask task = downloadMap.get(url);
        if (task == null) {
            return;
        }
        task.cancel(true);
        downloadMap.remove(url);
    }

    public synchronized void cancelAll(Context context) {
        // 遍历副本，cancel 会从 downloadMap 中移除任务
        for (String url : new ArrayList<String>(downloadMap.keySet())) {
            // Each nested cancel re-enters this object's monitor, which Java allows for the thread
            // that already holds it.
            cancel(context, url);
        }
    }

    public synchronized DownLoadTask getDownLoadTask(String url) {
        return downloadMap.get(url);
    }

    public DownLoadTask add(Context context, int type, String url, String file,
            DownLoadCallback downLoadCallback) {
        DownLoadTask downLoadTask = getDownLoadTask(url);
        // A finished task reports completion to the new callback at once; the branches below still
        // run and hand this callback to the existing task.
        if (downLoadTask != null && downLoadTask.isComplete()) {
            downLoadCallback.onDownloadComplete(file, downLoadTask);
        }
        // A replacement task reads the saved total size and starts from the file's current length,
        // so a partial download resumes instead of restarting.
        if (downLoadTask != null
                && (downLoadTask.getmStatus() == DownLoadTask.TaskStatus.CANCELED || downLoadTask
                        .getmStatus() == DownLoadTask.TaskStatus.ERROR)) {// 删除已经取消的情况，可重新下载
            downloadMap.remove(url);

            downLoadTask = new DownLoadTask(context, type, url, file, downLoadCallback);
            AtomChecker.getCount().incrementAndGet();
            synchronized (this) {
                downloadMap.put(url, downLoadTask);
            }

        } else {
            if (downLoadTask != null) {
                // An unfinished task keeps running with only its callback swapped, so later events
                // go to the new callback and not the old one.
                downLoadTask.setmDownLoadCallback(downLoadCallback);
            } else {
                downLoadTask = new DownLoadTask(context, type, url, file, downLoadCallback);
                // Only newly created tasks increment AtomChecker's counter; reused tasks do not.
                AtomChecker.getCount().incrementAndGet();
                synchronized (this) {
                    downloadMap.put(url, downLoadTask);
                }

            }
        }
        return downLoadTask;
    }

    /**
     * 添加基础升级下载任务，支持差分包时优先下载差分包
     */
    public DownLoadTask addPlatFormTask(Context context, UpdateResult.UpgradeInfo info,
            DownLoadCallback mDownLoadCallback) {
        DownLoadTask task;
        // The patch URL is used only when QunarUtils.hasDiffPatch() is true and patchUrl is
        // non-empty; otherwise the full package URL is used.
        if (QunarUtils.hasDiffPatch() && !TextUtils.isEmpty(info.patchUrl)) {
            String fileName = "";
            String suffix = "";
            if (info.patchUrl != null && info.patchUrl.length() > 0 && info.patchUrl.contains("/")) {
                // Example: a URL ending in dir/app.apk with nversion 5.2 gives app{5.2}.apk; with
                // no dot, lastIndexOf returns -1, both substrings throw and are caught, giving
                // app{5.2}; with no slash the name is just {5.2}.
                fileName = info.patchUrl.substring(info.patchUrl.lastIndexOf('/') + 1);
                try {
                    suffix = fileName.substring(fileName.lastIndexOf("."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Putting nversion in the name gives each version its own file and its own saved size
            // key.
            fileName += "{" + info.nversion + "}" + suffix;
            task = DownLoader.getInstance().add(context,
                    DownLoadTask.TYPE_PLATFORM_PATCH, info.patchUrl, fileName,
                    mDownLoadCallback);
        } else {
            String fileName = "";
            String suffix = "";
            // Same naming as the patch branch, but exceptions from a name without a dot are
            // ignored without logging.
            if (info.upgradeUrl != null && info.upgradeUrl.length() > 0 && info.upgradeUrl.contains("/")) {
                fileName = info.upgradeUrl.substring(info.upgradeUrl.lastIndexOf('/') + 1);
                try {
                    suffix = fileName.substring(fileName.lastIndexOf("."));
                } catch (Exception e) {
                }
                try {
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                } catch (Exception e) {
                }
            }
            fileName += "{" + info.nversion + "}" + suffix;
            task = DownLoader.getInstance().add(context,
                    DownLoadTask.TYPE_PLATFORM, info.upgradeUrl, fileName,
                    mDownLoadCallback);
        }
        return task;
    }

    /**
     * 当前类型唯一下载入口，防止同类型多任务下载
     * 
     * @param mType
     */
    public synchronized boolean runNext(int mType) {
        if (downloadMap.isEmpty()) {
            return true;
        }
        // HashMap order is unspecified, so which matching task is reached first is not fixed.
        Iterator<Map.Entry<String, DownLoadTask>> iterator = downloadMap.entrySet().iterator();
        for (; iterator.hasNext();) {// 清除已经下载完成的
            Map.Entry<String, DownLoadTask> entry = iterator.next();
            String key = entry.getKey();
            DownLoadTask task = entry.getValue();
            if (task.isComplete()) {
                // 发现问题，防止有不下载的逻辑阻碍下载逻辑
                QLog.w("MUTask", "found completed and remove -> " + key);
                iterator.remove();
            } else if (task.getmStatus() == DownLoadTask.TaskStatus.ERROR
                    || task.getmStatus() == DownLoadTask.TaskStatus.CANCELED) {
                // 发现问题，防止有不下载的逻辑阻碍下载逻辑
                QLog.w("MUTask", "found weird -> " + key);
                iterator.remove();
            } else {
                // Stops at the first live task of this type even if it is already running, in
                // which case start does nothing; entries after it are neither pruned nor started.
                if (task.mType == mType) {
                    QLog.w("MUTask", "download url -> " + key);
                    start(key);
                    break;
                }
            }
        }
        // Can be false when nothing was started, because tasks of other types stay in the map.
        return downloadMap.isEmpty();
    }
}
