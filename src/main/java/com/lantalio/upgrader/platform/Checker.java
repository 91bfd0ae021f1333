/*
 * Runs an update check against the upgrade server, then drives the download and hands the result
 * to Installer, reporting every step through the UpdateCallback given at construction. checkUpdate
 * either delegates to a supplied CheckUpdate or posts device and app parameters through a proxy on
 * an AsyncTask. It parses the reply into UpdateResult and keeps its UpgradeInfo. startDownload,
 * cancel and startInstall all read that stored UpgradeInfo, and startInstall also needs the task a
 * finished download leaves behind. The intended order of calls is check, then download, then
 * install.
 */
package com.lantalio.upgrader.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.lantalio.json.JsonUtils;
import com.lantalio.tools.log.QLog;
import com.lantalio.atomenv.AndroidUtils;
import com.lantalio.upgrader.DownloadData;
import com.lantalio.upgrader.downloader.DownLoadCallback;
import com.lantalio.upgrader.downloader.DownLoadTask;
import com.lantalio.upgrader.downloader.DownLoader;
import com.lantalio.upgrader.model.UpdateResult;
import com.lantalio.upgrader.model.UpdateResult.UpgradeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import qunar.lego.utils.FormPart;
import qunar.lego.utils.Pitcher;
import qunar.lego.utils.PitcherResponse;
import qunar.lego.utils.diffpatch.MD5;

public class Checker implements Serializable {
    private static final int PROGRESSBAR_MAX = 100;
    private final Context context;
    private UpgradeInfo upgradeInfo;
    private UpdateCallback updateCallback;
    private final String TAG = "UPGRADER";
    /**
     * Selects the env parameter sent to the server: beta when true, prod otherwise.
     */
    private final boolean mBeta;

    private final String PROXY_URL = "http://proxy.example/pitcher-proxy";
    private final String URL = "http://upgrade.example/api/upgrade/client";
    /**
     * When set, checkUpdate delegates to it instead of making its own request.
     */
    private CheckUpdate checkUpdate;

    public CheckCallback getCheckCallback() {
        return checkCallback;
    }

    /**
     * Callback for an externally supplied CheckUpdate: it records the UpgradeInfo it receives and
     * forwards each event to updateCallback; the built-in request path bypasses it and calls
     * updateCallback directly.
     */
    private CheckCallback checkCallback;
    /**
     * Task for the current package download, replaced when the downloader reports completion;
     * Installer reads the saved file from it, so startInstall needs a finished download.
     */
    private DownLoadTask downLoadTask;
    public UpgradeInfo getUpgradeInfo(){
        return upgradeInfo;
    }

    public Checker(boolean beta, Context context, final UpdateCallback updateCallback) {
        this.context = context;
        this.updateCallback = updateCallback;
        mBeta = beta;
        checkCallback = new CheckCallback() {
            @Override
            public void onCheckNoUpdate() {
                updateCallback.onCheckNoUpdate();
            }

            @Override
            public void onCheckResult(Checker checker, boolean forceUpdate, String newversion, String upgradeNote, UpgradeInfo info) {
                upgradeInfo = info;
                updateCallback.onCheckResult(checker, forceUpdate,  newversion, upgradeNote);
            }

            @Override
            public void onCheckFail(String msg) {
                updateCallback.onCheckFail(msg);
            }
        };
    }

    public void setCheckUpdate(CheckUpdate checkUpdate){
        this.checkUpdate = checkUpdate;
    }

    public Checker(Context context, UpdateCallback updateCallback) {
        this(false, context, updateCallback);
    }

    /**
     * Requires upgradeInfo from a successful check because the downloader builds the task from it;
     * a task that is already complete is reported at once instead of being started again.
     */
    public void startDownload(Context context){
        String url = getDownloadUrl();
        downLoadTask = DownLoader.getInstance().addPlatFormTask(context, upgradeInfo, new DownLoadCallback() {
            @Override
            public void onDownloadComplete(String apkFileUrl, DownLoadTask task) {
                // Keeps the task the downloader reports, so install uses the file that actually
                // completed.
                downLoadTask = task;
                updateCallback.onDownloadComplete(Checker.this);
            }

            @Override
            public void onDownloadError() {
                updateCallback.onDownloadError();
            }

            @Override
            public void onDownloadProgressUpdate(long apkSize, int progress) {
                updateCallback.onDownloadProgressUpdate(apkSize, progress);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onStart() {

            }
        });
        if(downLoadTask == null){
            QLog.d(getClass().getSimpleName(),"downloadData must not be null");
            return;
        }
        if(downLoadTask.isComplete()){
            updateCallback.onDownloadComplete(Checker.this);
        }else{
            DownLoader.getInstance().start(downLoadTask.getmUrl());
        }
    }

    public void cancel(){
        // Both URLs are cancelled because the active task may be for either the patch or the full
        // package; upgradeInfo must already be set.
        DownLoader.getInstance().cancel(context, upgradeInfo.patchUrl);
        DownLoader.getInstance().cancel(context, upgradeInfo.upgradeUrl);
    }
    /**
     * Percentage downloaded in 0 to PROGRESSBAR_MAX; for example 512 of 2048 bytes gives 512 * 100
     * / 2048 = 25, and an unknown size or an empty save file gives 0.
     */
    private long getProgressByDownloadData(DownloadData downloadData) {
        if (downloadData.getFilesize() <= 0 || downloadData.savefile.length() <= 0) {
            return 0;
        }
        return downloadData.getDownloaded() * PROGRESSBAR_MAX / downloadData.getFilesize();
    }

    /**
     * Without a PatchCallBack, Installer performs the install from its main-thread handler once a
     * patch is merged.
     */
    public void startInstall() {
        Installer installer = new Installer(upgradeInfo, context, downLoadTask);
        installer.handleApk();
    }

    public void startInstall(PatchCallBack patchCallBack) {
        Installer installer = new Installer(upgradeInfo, context, downLoadTask);
        installer.setPatchCallBack(patchCallBack);
        installer.handleApk();
    }

    /**
     * Builds the JSON object posted as form field c: app identity and versions, device and network
     * details, a timestamp in ke, the environment, and the MD5 of the installed APK file.
     */
    private String buildParams(String pid, String cid, String vid) {
        String packageName = context.getPackageName();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        HashMap<String, Object> params = new HashMap<>();
        // A null pid falls back to the package name and a null vid to the installed versionCode.
        params.put("pid", pid == null ? packageName : pid);
        params.put("pkg", packageName);
        params.put("cid", cid);
        params.put("vid", vid == null ? pkgInfo.versionCode : vid);
        params.put("vcode", pkgInfo.versionCode);
        params.put("vname", pkgInfo.versionName);

        params.put("uid", AndroidUtils.getIMEI(context));
        params.put("model", android.os.Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT);
        params.put("ma", AndroidUtils.getMac());
        params.put("adid", AndroidUtils.getADID(context));
        params.put("nt", AndroidUtils.getApnName(context));
        params.put("mno", AndroidUtils.getSimOperator(context));
        params.put("tsv", String.valueOf(context.getApplicationInfo().targetSdkVersion));
        params.put("ke", String.valueOf(System.currentTimeMillis()));
        params.put("plat", "ADR");
        params.put("sv", 2);
        params.put("env", mBeta ? "beta" : "prod");
        params.put("md5", MD5.getMD5(context.getApplicationInfo().sourceDir));
        return JsonUtils.toJsonString(params);
    }

    /**
     * @param pid 产品id; 可以为null
     * @param cid 渠道
     */
    public void checkUpdate(final String pid, final String cid, final String vid) {
        // On the delegated path upgradeInfo is set only when the result arrives through the
        // callback returned by getCheckCallback().
        if(checkUpdate != null){
            checkUpdate.checkUpdate();
        }else{
            AsyncTask<Void, Void, PitcherResponse> asyncTask = new AsyncTask<Void, Void, PitcherResponse>() {
                @Override
                protected PitcherResponse doInBackground(Void... params) {
                    ArrayList<FormPart> postParams = new ArrayList<FormPart>();
                    postParams.add(new FormPart("c", buildParams(pid, cid, vid)));
                    QLog.d(TAG, "cparam " + buildParams(pid, cid, vid));
                    QLog.d(TAG, "pitcher " + PROXY_URL);
                    QLog.d(TAG, "url " + URL);
                    Pitcher pitcher = new Pitcher(context, URL, postParams, null);
                    pitcher.setProxyUrl(PROXY_URL);
                    return pitcher.request();
                }

                // onPostExecute runs on the main thread, so every updateCallback call from the
                // built-in check happens there.
                @Override
                protected void onPostExecute(PitcherResponse response) {
                    if (response.e != null) {// 访问网络失败了
                        QLog.e(TAG, "http failed: " + response.e.getMessage());
                        updateCallback.onCheckFail(response.e.getMessage());
                        return;
                    }

                    if (response.respcode >= 400) {
                        QLog.e(TAG, "http code: " + response.respcode);
                        updateCallback.onCheckFail("http code: " + response.respcode);
                        return;
                    }

                    // Decoding or parsing errors are logged and leave updateResult null, which is
                    // then reported as result error.
                    UpdateResult updateResult = null;
                    try {
                        String result = new String(response.content, "utf-8");
                        QLog.d("response.content:"+result);
                        updateResult = JsonUtils.parseObject(result, UpdateResult.class);
                    } catch (Exception e) {
                        QLog.e(e);
                    }
                    if (updateResult == null) {
                        updateCallback.onCheckFail("result error");
                        return;
                    }
                    QLog.d(TAG, "http response"+ JsonUtils.toJsonString(updateResult));
                    // Stored before the status check, so even a failed response replaces any
                    // earlier upgradeInfo, possibly with null.
                    upgradeInfo = updateResult.data;
                    if (updateResult.status != 0) {
                        updateCallback.onCheckFail(updateResult.message);
                        return;
                    }
                    // For example, status 0 with upgradeFlag 1 reaches onCheckResult, while
                    // upgradeFlag 0 or a missing data object is reported as no update.
                    if (updateResult.data == null || updateResult.data.upgradeFlag <= 0) {
                        updateCallback.onCheckNoUpdate();
                        return;
                    }
                    String updateNote = updateResult.data.upgradeNote;
                    boolean force = updateResult.data.force;
                    String nversion = updateResult.data.nversion;
                        QLog.d(TAG, "on check result");
                    updateCallback.onCheckResult(Checker.this, force, nversion, updateNote);

                }
            };
            asyncTask.execute();
        }
    }

    /**
     * Picks the patch URL only when both patchUrl and md5 are non-empty, since a merged package is
     * verified against md5; otherwise it returns the full package URL.
     */
    private String getDownloadUrl(){
        if(upgradeInfo == null){
            return null;
        }
        if(TextUtils.isEmpty(upgradeInfo.patchUrl) || TextUtils.isEmpty(upgradeInfo.md5)){
            return upgradeInfo.upgradeUrl;
        }
        return upgradeInfo.patchUrl;
    }
}
