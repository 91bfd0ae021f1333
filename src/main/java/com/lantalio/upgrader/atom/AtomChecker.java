/*
 * Checks a server for module updates, downloads each module either whole or as a binary patch
 * against a file already on the device, and announces each finished file by local broadcast.
 * checkAtomUpdate posts app and device parameters plus the caller's module list on a background
 * thread, stores the returned list in mInfos and reports through checkAtomCallback. A caller then
 * runs startDownload, which queues tasks of type 2 on the shared DownLoader and drives them with
 * runNext. Each finished task reaches moveAtom through AtomDownloadCallback, which patches and
 * checks the MD5 or renames the file, then calls sendDownloadEndBroadcast. The static fields
 * scheme, preFilepPath, bundle, packageName, currentDownloadList, index and count are shared by
 * every instance and hold a pending scheme until all files it waits for have arrived.
 */
package com.lantalio.upgrader.atom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.json.JsonUtils;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.CheckUtils;
import com.lantalio.tools.log.QLog;
import com.lantalio.atomenv.AndroidUtils;
import com.lantalio.upgrader.QunarUtils;
import com.lantalio.upgrader.downloader.DownLoadCallback;
import com.lantalio.upgrader.downloader.DownLoadTask;
import com.lantalio.upgrader.downloader.DownLoader;
import com.lantalio.upgrader.model.MInfo;
import com.lantalio.upgrader.model.MgParam;
import com.lantalio.upgrader.model.UpdateAtomResult;
import com.lantalio.upgrader.model.UpdateResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import qunar.lego.utils.FormPart;
import qunar.lego.utils.Pitcher;
import qunar.lego.utils.PitcherResponse;
import qunar.lego.utils.diffpatch.DiffPatch;
import qunar.lego.utils.diffpatch.MD5;

public class AtomChecker {

    private static final String TAG = "UPGRADER";
    private static final int PROGRESSBAR_MAX = 100;

    /**
     * Action of the broadcast sent from runNext once the queue is done, for each module whose
     * packageName matches the nbmphome name; the MInfo travels under the "minfo" key.
     */
    public static final String ACTION_ATOM_DOWNLOADED = "com.lantalio.spider.ACTION_ATOM_DOWNLOADED";
    /**
     * Action of the broadcast telling listeners that a scheme is waiting on files still named in
     * currentDownloadList.
     */
    public static final String MESSAGE_INSTRUCTION_BLOCK_DOWNLOAD = "com.lantalio.spider.MESSAGE_INSTRUCTION_BLOCK_DOWNLOAD";

    private final Context context;

    /**
     * Chooses "beta" or "prod" as the env value in the request parameters.
     */
    private final boolean mBeta;
    /**
     * index and count are shown to the progress listener as "index/count". index grows after each
     * successful patch or move, but only while it is below count. count grows by one whenever a
     * failed patch queues a full download; callers reach it through getCount.
     */
    private static AtomicInteger count = new AtomicInteger();
    private static AtomicInteger index = new AtomicInteger(1);

    private UpdateAtomCallBack runnable;

    private File mTargetPath;//保存文件的目录
    /**
     * Module descriptors are filled by setmInfos, by a successful check, or by parsing an intent
     * command. startDownload, moveAtom and runNext all read this list, so replacing it during
     * downloads changes which entry a finished URL matches.
     */
    private List<MInfo> mInfos;
    private CheckAtomCallback checkAtomCallback;
    private final String PROXY_URL = "http://miniclient.example/pitcher-proxy";
    private final String URL = "http://mwhale.example/api/upgrade/minfo";
    private static ProgressListener progressListener;

    public static ProgressListener getProgressListener() {
        return progressListener;
    }

    /**
     * Passing null also drops the pending scheme, preFilepPath, bundle and packageName. After
     * that, onMinfo returns at once and end broadcasts carry no scheme. currentDownloadList is
     * left as it is.
     */
    public static void setProgressListener(ProgressListener progressListener) {
        AtomChecker.progressListener = progressListener;
        if(progressListener==null){
            scheme=null;
            preFilepPath=null;
            bundle=null;
            packageName=null;
        }
    }

    public CheckAtomCallback getCheckAtomCallback() {
        return checkAtomCallback;
    }

    /**
     * Holds file names still expected for the pending scheme. Each name is the last path segment
     * of a module's full url. Names are removed as matching files appear, and once the list is
     * empty the end broadcast carries the scheme.
     */
    private static List<String> currentDownloadList = new ArrayList<>();

    public static AtomicInteger getCount() {
        return count;
    }
    public static String getScheme() {
        return scheme;
    }

    public void setmInfos(List<MInfo> mInfos) {
        this.mInfos = mInfos;
    }
    /**
     * A non-empty value means a scheme is waiting. It is handed on by sendDownloadEndBroadcast or
     * onMinfo and then cleared.
     */
    private static String scheme;

    public List<MInfo> getmInfos() {
        return mInfos;
    }

    private CheckAtomUpdate checkAtomUpdate;
    private UpdateResult.UpgradeInfo upgradeInfo;
    public void setCheckAtomUpdate(CheckAtomUpdate checkAtomUpdate) {
        this.checkAtomUpdate = checkAtomUpdate;
    }

    /**
     * The target directory is created here, and a failure is only logged. checkAtomCallback
     * forwards each outcome to runnable and drops the list in onCheckResult, since the list is
     * already stored in mInfos.
     */
    public AtomChecker(boolean beta,Context context,  UpdateAtomCallBack runnable, String targetPath) {
        this.context = context;
        mBeta = beta;
        this.runnable=runnable;
        mTargetPath = new File(targetPath);
        if (!mTargetPath.exists()) {
            if(!mTargetPath.mkdirs()) {
                QLog.e(TAG, "make dir failed : %s", targetPath);
            }
        }
        mInfos = new ArrayList<>();
        checkAtomCallback = new CheckAtomCallback() {
            @Override
            public void onCheckNoUpdate() {
                runnable.onCheckNoUpdate();
            }

            @Override
            public void onCheckResult(AtomChecker atomChecker, List<MInfo> mInfos) {
                runnable.onCheckResult(atomChecker);
            }

            @Override
            public void onCheckFail(String message) {
                runnable.onCheckFail(message);
            }
        };
        callback = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        };
        handler = new Handler(Looper.getMainLooper(), callback);
    }

    private Handler.Callback callback;
    private Handler handler;

    public void startDownload() {
        // For each entry, a patch is chosen only when patchUrl, md5 and fileName are all non-empty
        // and a file exists at fileName. fileName is used as a path as it stands, not resolved
        // against mTargetPath. Otherwise the full url is used.
        if (!ArrayUtils.isEmpty(mInfos)) {
            for (MInfo data : mInfos) {

                String url = null;

                //判断是否是增量包
                if(!TextUtils.isEmpty(data.patchUrl) && !TextUtils.isEmpty(data.md5) && !TextUtils.isEmpty(data.fileName)){
                    //合成路径
                    String fPath = data.fileName;
                    if(new File(fPath).exists()){
                        //设置下边增量补丁包
                        url = data.patchUrl;
                    }else{//否则下载全量包
                        url = data.url;
                    }
                }else{
                    //否则下载全量包
                    url = data.url;
                }
                final String nversion = data.version;
                // Entries without a usable URL are skipped.
                if (url == null || url.length() <= 0) {
                    continue;
                }
                // Type 2 is the queue that runNext(2) drains.
                int downloadType = 2;
                if (url.contains("/")) {// 简单判断url 是否合法
                    // If the target directory already holds a file named after the chosen URL's
                    // last segment, the entry is skipped. For a patch, that name is the patch
                    // file's name.
                    String name = url.substring(url.lastIndexOf('/') + 1);
                    File file = new File(mTargetPath, name);
                    if (file.exists()) {
                        continue;
                    }
                }
                DownLoadTask downLoadTask = DownLoader.getInstance().getDownLoadTask(url);
                // Queue states: no task means a new one is added; a completed task is only
                // removed, so a later pass can add it again; a task still running is left alone.
                if (downLoadTask == null) {
                    String name = "";
                    String suffixName = "";
                    if (url != null && url.length() > 0 && url.contains("/")) {
                        name = url.substring(url.lastIndexOf('/') + 1);
                        try {
                            suffixName = name.substring(name.lastIndexOf("."));
                            name = name.substring(0, name.lastIndexOf("."));
                        } catch (Exception e) {
                        }
                    }

                    // Example: url ".../home_1.2.apk" with version "35" gives "home_1.2{35}.apk".
                    // With no dot in the name, substring(-1) throws, the catch leaves suffixName
                    // empty and the whole name stays, giving "home{35}". moveAtom later strips
                    // "{35}" again.
                    name = name + "{" + nversion + "}" + suffixName;
                    DownLoader.getInstance().add(context, downloadType, url, name,
                            new AtomDownloadCallback())
                            .setNversion(nversion);
                } else if (downLoadTask.isComplete()) {
                    DownLoader.getInstance().remove(url);
                } else {
                    continue;
                }
            }
        }
        // Runs even when nothing was queued, so a drained queue still triggers the restart and
        // downloaded broadcasts.
        runNext();
    }

    /**
     * Reads the extras command (a JSON array of MInfo), scheme, preFilepPath, bundle and
     * packageName. With an empty command but a scheme, it only records the scheme state, starts a
     * fresh currentDownloadList and sends the block broadcast; nothing is downloaded. packageName
     * is stored only in that branch.
     */
    public void startDownload(Intent intent) {
        if(intent==null){
            return;
        }
        final String command = intent.getStringExtra("command");
        String scheme=intent.getStringExtra("scheme");
        QLog.d(TAG, "download modules : %s", command);
        if (TextUtils.isEmpty(command)) {
            if(!TextUtils.isEmpty(scheme)){
                AtomChecker.scheme=scheme;
                preFilepPath=intent.getStringExtra("preFilepPath");
                bundle=intent.getBundleExtra("bundle");
                currentDownloadList=new ArrayList<>();
                packageName=intent.getStringExtra("packageName");
                //进度广播
                sendBlockBroadcast();
            }
            return;
        }
        mInfos = JsonUtils.parseArray(command, MInfo.class);
        if(CheckUtils.isEmpty(mInfos)){
            return;
        }

        // Expected names always come from the full url, even when a patch will be fetched. This
        // works because both the patched output and the renamed full download are named after the
        // url's last segment.
        if(!TextUtils.isEmpty(scheme)){
            AtomChecker.scheme=scheme;
            preFilepPath=intent.getStringExtra("preFilepPath");
            bundle=intent.getBundleExtra("bundle");

            currentDownloadList=new ArrayList<>();
            for (MInfo data :mInfos){
                //判断是否是增量包
                String url;
                if(!TextUtils.isEmpty(data.patchUrl) && !TextUtils.isEmpty(data.md5) && !TextUtils.isEmpty(data.fileName)){
                    //合成路径
                    String fPath = data.fileName;
                    File patchFile = new File(fPath);
                    if(patchFile.exists()){
                        //设置下边增量补丁包
                        url = data.patchUrl;
                    }else{//否则下载全量包
                        url = data.url;
                    }
                }else{
                    //否则下载全量包
                    url = data.url;
                }
                if (url == null || url.length() <= 0) {
                    continue;
                }
                String name = data.url.substring(data.url.lastIndexOf('/') + 1);
                currentDownloadList.add(name);
            }

        }

        // Remembered only when exactly one module was requested, so the end broadcast can report
        // its path.
        File existFile=null;
        for (MInfo data :mInfos){
            //判断是否是增量包
            String url;
            if(!TextUtils.isEmpty(data.patchUrl) && !TextUtils.isEmpty(data.md5) && !TextUtils.isEmpty(data.fileName)){
                //合成路径
                String fPath = data.fileName;
                File patchFile = new File(fPath);
                if(patchFile.exists()){
                    //设置下边增量补丁包
                    url = data.patchUrl;
                }else{//否则下载全量包
                    url = data.url;
                }
            }else{
                //否则下载全量包
                url = data.url;
            }
            final String nversion = data.version;
            if (url == null || url.length() <= 0) {
                continue;

            }
            int downloadType = 2;
            if (url.contains("/")) {// 简单判断名字是否合法
                String name = url.substring(url.lastIndexOf('/') + 1);
                if(Build.HARDWARE.toLowerCase().contains("mt6592")){
                    name.endsWith(".so");
                }
                File file = new File(mTargetPath, name);
                // Only when a scheme is set does an existing file count as delivered: its name
                // leaves currentDownloadList and the entry is skipped. Without a scheme, unlike
                // startDownload(), the entry goes on to be queued.
                if (file.exists()&&!TextUtils.isEmpty(scheme)) {
                    currentDownloadList.remove(name);
                    if (mInfos.size() == 1) {
                        existFile = file;
                    }
                    continue;
                }
            }
            DownLoadTask downLoadTask = DownLoader.getInstance().getDownLoadTask(url);
            if (downLoadTask == null) {
                String name = "";
                String suffixName = "";
                if (url != null && url.length() > 0 && url.contains("/")) {
                    name = url.substring(url.lastIndexOf('/') + 1);
                    try {
                        suffixName = name.substring(name.lastIndexOf("."));
                        name = name.substring(0, name.lastIndexOf("."));
                    } catch (Exception e) {
                    }
                }
                name = name + "{" + nversion + "}" + suffixName;
                DownLoader.getInstance().add(context, downloadType, url, name,
                        new AtomDownloadCallback())
                        .setNversion(nversion);
            } else if (downLoadTask.isComplete()) {
                DownLoader.getInstance().remove(url);
            } else {
                continue;
            }
        }
        runNext();
        // If every expected file is already present, the end broadcast goes out now, with a path
        // only in the single-module case. Otherwise listeners are told to wait.
        if(!TextUtils.isEmpty(scheme)){
            if(currentDownloadList.isEmpty()){
                if(existFile!=null){
                    sendDownloadEndBroadcast(existFile);
                }else{
                    sendDownloadEndBroadcast(null);
                }
            }else{
                sendBlockBroadcast();
            }
        }
    }

    /**
     * Only completion and progress are acted on; cancel, error and start do nothing.
     */
    private class AtomDownloadCallback implements DownLoadCallback {

        @Override
        public void onCancel() {
        }

        @Override
        public void onDownloadComplete(String url, DownLoadTask downloadData) {
            // moveAtom runs before the task is removed and runNext is called. This way a full
            // download re-queued after a failed patch is already waiting when the queue advances,
            // and the sequence shown uses the updated index.
            moveAtom(downloadData);
            DownLoader.getInstance().remove(downloadData.getmUrl());
            if (progressListener != null) {
                progressListener.complete(index.get() + "/" + count.get());
                // The list is emptied inside moveAtom by sendDownloadEndBroadcast, so close
                // follows the last expected file.
                if(currentDownloadList.isEmpty()){
                    progressListener.close();
                }
            }
            runNext();
        }

        @Override
        public void onDownloadError() {
        }

        @Override
        public void onDownloadProgressUpdate(long soFarBytes, int progress) {
            if (progressListener != null) {
                progressListener.update(index.get() + "/" + count.get(), progress);
            }
        }

        @Override
        public void onStart() {
        }

    }

    /**
     * Looks for the entry whose patchUrl equals the finished URL. If it is found, bspatch writes
     * the old file plus the patch into mTargetPath under the url's last segment. When the MD5
     * matches, ignoring case, the new file is broadcast. If an entry's url matches instead, the
     * loop stops and the file is renamed below; a URL that matches no entry is renamed too.
     */
    private void moveAtom(DownLoadTask downLoadTask) {
        String moveUrl = downLoadTask.getmUrl();
        for (MInfo minfo : mInfos) {
            if (moveUrl.equals(minfo.patchUrl)) {
                QLog.w(TAG, "patch file, downloadData.url = %s,downloadData.savefilePath = %s", moveUrl, downLoadTask.getmSavedFile());
                try {
                    //合并生成
                    String oldFileLocalName = minfo.fileName;
                    File patchFile = downLoadTask.getmSavedFile();
                    //新的文件名字
                    String newFileName = minfo.url.substring(minfo.url.lastIndexOf('/') + 1);
                    File newFile = new File(mTargetPath, newFileName);
                    QLog.w(TAG, "start bspatch, newPath = %s", newFile);
                    long bs = System.currentTimeMillis();
                    DiffPatch.bspatch(oldFileLocalName, newFile.getAbsolutePath(), patchFile.getAbsolutePath());
                    QLog.w(TAG, "end bspatch, use time = %s, start calculate file md5", System.currentTimeMillis() - bs);
                    bs = System.currentTimeMillis();
                    String md5 = MD5.getMD5(newFile);
                    QLog.w(TAG, "end calculate file md5, use time = %s,newFile md5 = %s", System.currentTimeMillis() - bs, md5);
                    if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(minfo.md5)) {
                        if (index.get() < count.get()) {
                            index.incrementAndGet();
                        }
                        sendDownloadEndBroadcast(newFile);
                        return;
                    } else {
                        QLog.w(TAG, "md5 equals failed, server return md5 = " + minfo.md5);
                        QLog.e(TAG, "bspatch error,patchUrl = " + minfo.patchUrl + ", 合成文件md5 = " + md5 + ",server return md5 = " + minfo.md5);
                    }
                } catch (Exception e) {
                    QLog.e(TAG, "合并" + minfo.patchUrl + "过程出错，重新下载", e);
                }
                // Clearing patchUrl makes later passes of both startDownload methods pick the full
                // url for this entry.
                minfo.patchUrl = null;

                String name = "";
                String suffixName = "";
                if (minfo.url != null && minfo.url.length() > 0 && minfo.url.contains("/")) {
                    name = minfo.url.substring(minfo.url.lastIndexOf('/') + 1);
                    try {
                        suffixName = name.substring(name.lastIndexOf("."));
                        name = name.substring(0, name.lastIndexOf("."));
                    } catch (Exception e) {
                    }
                }
                name = name + "{" + minfo.version + "}" + suffixName;
                DownLoader.getInstance().add(context, 2, minfo.url, name,
                        new AtomDownloadCallback())
                        .setNversion(minfo.version);
                // Counts the extra download so "index/count" includes it. The patch file itself is
                // not renamed or broadcast.
                count.incrementAndGet();
                DownLoader.getInstance().runNext(2);
                return;

            } else if (moveUrl.equals(minfo.url)) {
                break;
            }
        }
        File oldFile = downLoadTask.getmSavedFile();
        // Example: saved "home_1.2{35}.apk" with nversion "35" becomes mTargetPath/"home_1.2.apk".
        // If renameTo fails, this is only logged: no broadcast is sent and index does not move.
        File newFile = new File(mTargetPath, oldFile.getName().replace("{" + downLoadTask.getNversion() + "}", ""));
        QLog.w(TAG, "moveing atom from %s to %s", downLoadTask.getmSavedFile().getAbsolutePath(), newFile.getAbsolutePath());
        boolean renameTo = downLoadTask.getmSavedFile().renameTo(newFile);
        if (renameTo) {
            QLog.w(TAG, "moveatom successed " + downLoadTask.getmSavedFile().getName());
            if (index.get() < count.get()) {
                index.incrementAndGet();
            }
            sendDownloadEndBroadcast(newFile);
        } else {
            QLog.w(TAG, "moveatom failed " + downLoadTask.getmSavedFile().getName());
        }
    }
    private void sendBlockBroadcast() {
        Intent intent=new Intent(MESSAGE_INSTRUCTION_BLOCK_DOWNLOAD);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    private static String preFilepPath;

    /**
     * Called with a server's module list, and does nothing unless a listener and a packageName are
     * pending. A matching entry is re-sent alone as a JSON command, together with scheme, bundle
     * and preFilepPath, under the same keys startDownload(Intent) reads. If no entry matches, the
     * scheme is dispatched directly, the pending state is cleared and the listener is closed.
     */
    public static void onMinfo(Context context, List<MInfo> mInfos) {
        if(progressListener==null){
            return;
        }
        if(TextUtils.isEmpty(packageName)){
            return;
        }
        for(MInfo info:mInfos){
            if(info.packageName.equals(packageName)){
                Intent intent = new Intent("com.lantalio.spider.MESSAGE_INSTRUCTION_MINFO_SERVER");
                List<MInfo> minfos=new ArrayList<>(1);
                minfos.add(info);
                String content = JsonUtils.toJsonString(minfos);
                Bundle bundle=new Bundle();
                bundle.putString("command", content);
                bundle.putString("scheme", scheme.toString());
                if (AtomChecker.bundle != null) {
                    bundle.putBundle("bundle", AtomChecker.bundle);
                }
                if(!TextUtils.isEmpty(preFilepPath)){
                    bundle.putString("preFilepPath", preFilepPath);
                }
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return;
            }
        }
        SchemeDispatcher.sendScheme(context,scheme.toString());
        scheme=null;
        preFilepPath=null;
        AtomChecker.bundle =null;
        packageName=null;
        progressListener.close();
    }
    private static String packageName;
    /**
     * The filePath extra is added only for a real file. With a pending scheme, the file's name
     * leaves currentDownloadList. Once that list is empty, the scheme, preFilepPath and bundle are
     * attached and all static state is cleared, so the scheme is handed on once.
     */
    private void sendDownloadEndBroadcast(File existFile) {
        Intent intent = new Intent("com.lantalio.spider.module.download");
        if(existFile!=null){
            intent.putExtra("filePath", existFile.getAbsolutePath());
        }
        if(!TextUtils.isEmpty(scheme)){
            if(existFile!=null) {
                String absolutePath = existFile.getAbsolutePath();
                // Takes the text after the last '/', which matches the names stored in
                // currentDownloadList.
                String name=absolutePath.substring(absolutePath.lastIndexOf('/') + 1);
                currentDownloadList.remove(name);
            }
            if (currentDownloadList.isEmpty()) {
                intent.putExtra("scheme", scheme);
                if(!TextUtils.isEmpty(preFilepPath)){
                    intent.putExtra("preFilepPath", preFilepPath);
                }
                if (AtomChecker.bundle != null) {
                    intent.putExtra("bundle", AtomChecker.bundle);
                }
                scheme=null;
                preFilepPath=null;
                AtomChecker.bundle =null;
                packageName=null;
            }
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    private static Bundle bundle;

    /**
     * Builds the "c" form part as JSON. pid defaults to the package name and vid to versionCode;
     * ke is the current time in milliseconds.
     */
    private String buildCommonParams(String pid, String cid, String vid) {
        String pkgName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pid", pid == null ? pkgName : pid);
        map.put("pkg", pkgName);
        map.put("cid", cid);
        map.put("vid", vid == null ? Integer.valueOf(packageInfo.versionCode) : vid);
        map.put("vcode", packageInfo.versionCode);
        map.put("vname", packageInfo.versionName);
        map.put("uid", AndroidUtils.getIMEI(context));
        map.put("model", android.os.Build.MODEL);
        map.put("osVersion", android.os.Build.VERSION.RELEASE + "_" + android.os.Build.VERSION.SDK_INT);
        map.put("ma", AndroidUtils.getMac());
        map.put("adid", AndroidUtils.getADID(context));
        map.put("nt", AndroidUtils.getApnName(context));
        map.put("mno", AndroidUtils.getSimOperator(context));
        map.put("tsv", String.valueOf(context.getApplicationInfo().targetSdkVersion));
        map.put("ke", String.valueOf(System.currentTimeMillis()));
        map.put("plat", "ADR");
        map.put("sv", 2);
        map.put("env", mBeta ? "beta" : "prod");
        return JsonUtils.toJsonString(map);
    }

    /**
     * Wraps the module list in MgParam to form the "b" form part.
     */
    private String buildMgParam(List<MInfo> mInfoList) {
        return JsonUtils.toJsonString(new MgParam(mInfoList));
    }

    private void runNext() {
        // The block runs only when runNext(2) returns true, which is logged as ALL DONE.
        if (DownLoader.getInstance().runNext(2)) {
            QLog.w(TAG, "ALL DONE");
            QLog.w(TAG, JsonUtils.toJsonString(mInfos));
            if(!CheckUtils.isEmpty(mInfos)){
                for (MInfo mInfo  : mInfos) {
                    // The first entry with restart == 1 schedules a relaunch and quits the app,
                    // ending the scan. Matching nbmphome entries before it have already been
                    // broadcast.
                    if (mInfo.restart == 1) {
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        // NEW_TASK is needed to start an activity from a non-activity context, and
                        // CLEAR_TASK makes the relaunch start a fresh task. FLAG_CANCEL_CURRENT
                        // replaces any earlier pending intent with request code 0.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        PendingIntent restartIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, restartIntent); // 2秒钟后重启应用
                        QLog.w(TAG, "fair whale");
                        QunarUtils.quitApp(context);
                        break;
                    }else if(mInfo.packageName.equalsIgnoreCase("com.lantalio.atom.nbmphome")){
                        Intent intent = new Intent(ACTION_ATOM_DOWNLOADED);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("minfo", mInfo);
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            }

        }
    }

    /**
     * When a checkAtomUpdate hook is set, the whole check is delegated to it and the arguments are
     * ignored. Otherwise a request runs in the background through the proxy, and onPostExecute
     * handles the result on the main thread.
     */
    public void checkAtomUpdate(final String pid, final String cid, final String vid, final List<MInfo> mInfosList) {
        if (checkAtomUpdate != null) {
            checkAtomUpdate.checkAtomUpdate();
            return;
        }
        new AsyncTask<Void, Void, PitcherResponse>() {
            @Override
            protected PitcherResponse doInBackground(Void... params) {
                ArrayList<FormPart> formParts = new ArrayList<FormPart>();
                formParts.add(new FormPart("c", buildCommonParams(pid, cid, vid)));
                // The module list is sent only when it is non-empty.
                if (!ArrayUtils.isEmpty(mInfosList)) {
                    formParts.add(new FormPart("b", buildMgParam(mInfosList)));
                }
                QLog.d(TAG, buildCommonParams(pid, cid, vid));
                QLog.d(TAG, buildMgParam(mInfosList));
                QLog.d(TAG, "pitcher " + PROXY_URL);
                QLog.d(TAG, "url " + URL);

                Pitcher pitcher = new Pitcher(context, URL, formParts, null);
                pitcher.setProxyUrl(PROXY_URL);
                return pitcher.request();
            }

            @Override
            protected void onPostExecute(PitcherResponse pitcherResponse) {
                // Failure messages are a transport error's message, "http code: N" for a code of
                // 400 or more, "result error" when the body does not parse, or the server's
                // message when status is not 0.
                if (pitcherResponse.e != null) {
                    QLog.e(TAG, "http failed: " + pitcherResponse.e.getMessage());
                    checkAtomCallback.onCheckFail(pitcherResponse.e.getMessage());
                    return;
                }

                if (pitcherResponse.respcode >= 400) {
                    checkAtomCallback.onCheckFail("http code: " + pitcherResponse.respcode);
                    QLog.e(TAG, "http code: " + pitcherResponse.respcode);
                    return;
                }
                UpdateAtomResult updateResult = null;
                try {
                    // The body is decoded as UTF-8 before JSON parsing; a parse failure is logged
                    // and leaves updateResult null.
                    String resultContent = new String(pitcherResponse.content, "utf-8");
                    QLog.d("response.content:" + resultContent);
                    updateResult = JsonUtils.parseObject(resultContent, UpdateAtomResult.class);
                } catch (Exception e) {
                    QLog.e(e);
                }
                if (updateResult == null) {
                    checkAtomCallback.onCheckFail("result error");
                    return;
                }
                if (updateResult.status != 0) {
                    checkAtomCallback.onCheckFail(updateResult.message);
                    return;
                }
                if (updateResult.data != null && !ArrayUtils.isEmpty(updateResult.data.mlist)) {
                    // The server list replaces mInfos, so a following startDownload() works from
                    // it.
                    mInfos = updateResult.data.mlist;
                    checkAtomCallback.onCheckResult(AtomChecker.this, mInfos);
                    QLog.d(TAG, "on check result");
                    QLog.d(TAG, JsonUtils.toJsonString(mInfos));
                    return;
                }

                QLog.d(TAG, "check no update");
                checkAtomCallback.onCheckNoUpdate();// 当前为最新版本
            }
        }.execute();
    }

    public void cancel() {
    }

    private List<MInfo> getMinfos() {
        return null;
    }
    /**
     * sequence is the "index/count" text, such as "2/3". progress comes straight from the
     * downloader, complete fires for each finished task, and close fires when no expected file
     * remains or in onMinfo.
     */
    public interface ProgressListener{
        void update(String sequence, int progress);
        void complete(String sequence);
        void close();
    }
}
