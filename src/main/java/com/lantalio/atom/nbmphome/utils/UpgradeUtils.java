/*
 * Drives app and module updates. checkUpgrade gives Upgrader a callback that turns each check
 * outcome into a four-entry map for the caller. When a newer version exists, it also opens a
 * dialog on the top activity. Download progress from the same callback updates one notification
 * built in the constructor. checkAtomUpgrade runs a separate check for this module's own package
 * and downloads any newer version without asking. getVersionName and getVersionCode read this
 * app's installed package info to fill the maps.
 */
package com.lantalio.atom.nbmphome.utils;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import com.lantalio.atom.nbmphome.VPApp;
import com.lantalio.atom.nbmphome.view.dialog.RoundCornerAlertDialog;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.atomenv.version.VersionUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.upgrader.atom.AtomChecker;
import com.lantalio.upgrader.atom.UpdateAtomCallBack;
import com.lantalio.upgrader.model.MInfo;
import com.lantalio.upgrader.platform.Checker;
import com.lantalio.upgrader.platform.UpdateCallback;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 自动更新单例
 */

public class UpgradeUtils {
    /**
     * Reused for every progress update, so the title and icon set once in the constructor carry
     * through each notify.
     */
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    /**
     * One fixed id, so each progress update replaces the same notification and cancel removes it.
     */
    private int NOTIFICATION_ID = 941114;

    public UpgradeUtils(){
        Context context = QApplication.getContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context, VPApp.CHANNEL_IMPORT);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentTitle("保二当家更新");
        builder.setContentText("下载进度");
        builder.setSmallIcon(QApplication.getContext().getApplicationInfo().icon);
    }

    /**
     * Created lazily by getInstance. The constructor is also public, so other instances with their
     * own builder can exist.
     */
    private static UpgradeUtils singleInstance;

    public static UpgradeUtils getInstance(){
        if(singleInstance == null){
            synchronized (UpgradeUtils.class){
                if(singleInstance == null){
                    singleInstance = new UpgradeUtils();
                }
            }
        }
        return singleInstance;
    }

    public interface UpgradePluginCallback {
        void onCheckHasNewVersion(Map valuesMap);
        void onCheckNoUpdate(Map valuesMap);
        void onCheckFailed(Map valuesMap);
    }

    /**
     * Beta mode is chosen whenever the environment is not a release build; Upgrader also uses this
     * flag to pick the channel id.
     */
    public void checkUpgrade(final UpgradePluginCallback callback) {
        Upgrader.build(!GlobalEnv.getInstance().isRelease(), QApplication.getContext(),
                new UpdateCallback() {
                    @Override
                    public void onCheckNoUpdate() {
                        if (callback != null) {
                            // The maps hold strings only. isLatest is "true", "false" or
                            // "unKnown", and latestVersionCode is "none" when no newer version is
                            // known.
                            Map map = new HashMap(4);
                            map.put("isLatest", String.valueOf(true));//是否最新
                            map.put("curVersionName", getVersionName());//当前版本名
                            map.put("curVersionCode", String.valueOf(getVersionCode()));//当前版本号
                            map.put("latestVersionCode", "none");
                            callback.onCheckNoUpdate(map);
                        }
                    }

                    @Override
                    public void onCheckResult(Checker checker, boolean isFoce,
                                              String lastVerStr, String message) {
                        if (callback != null) {
                            Map map = new HashMap(4);
                            map.put("isLatest", String.valueOf(false));
                            map.put("curVersionName", getVersionName());
                            map.put("curVersionCode", String.valueOf(getVersionCode()));
                            map.put("latestVersionCode", lastVerStr);
                            callback.onCheckHasNewVersion(map);
                        }
                        // The dialog opens after the caller has been told, and it opens even when
                        // the callback is null.
                        startUpgraderDialog(checker, isFoce, lastVerStr, message);
                    }

                    @Override
                    public void onCheckFail(String errorMsg) {
                        if (callback != null) {
                            Map map = new HashMap(4);
                            map.put("isLatest", "unKnown");
                            map.put("curVersionName", getVersionName());
                            map.put("curVersionCode", String.valueOf(getVersionCode()));
                            map.put("latestVersionCode", "none");
                            callback.onCheckFailed(map);
                        }
                    }

                    @Override
                    public void onDownloadComplete(Checker checker) {
                        // The progress notification is removed before the install starts.
                        notificationManager.cancel(NOTIFICATION_ID);
                        checker.startInstall();
                    }

                    @Override
                    public void onDownloadError() {
                        notificationManager.cancel(NOTIFICATION_ID);
                        ToastUtils.showToast("更新下载失败！");
                    }

                    @Override
                    public void onDownloadProgressUpdate(long downloadedSize,
                                                         int downloadPercent) {
                        // A determinate bar out of 100, so downloadPercent is expected to be in
                        // 0..100.
                        builder.setProgress(100, downloadPercent, false);
                        // Shows whole megabytes by integer division: 5,767,168 bytes / 1,048,576
                        // shows 5 MB, not 5.5.
                        builder.setContentText("已下载：" + String.valueOf(downloadedSize / (1024 * 1024)) + "MB");
                        notificationManager.notify(NOTIFICATION_ID, builder.build());
                    }
                }).checkUpgrade();
    }

    /**
     * Checks the app's own module (atom) as the app check does; a newer one is downloaded, and
     * ACTION_ATOM_DOWNLOADED then reaches VPApp's AtomDowloadedReceiver.
     */
    public void checkAtomUpgrade() {
        Context context = QApplication.getContext();
        MInfo home = new MInfo();
        home.packageName = "com.lantalio.atom.nbmphome";
        // The module's current version code from VersionUtils is sent as a string.
        home.version = String.valueOf(VersionUtils.getAtomVersionCode(home.packageName));
        // built into the app, so the app's APK is the file a patch applies to
        home.fileName = context.getApplicationInfo().sourceDir;
        // Same beta rule as the app check: in beta, a fixed channel id replaces the configured
        // one.
        boolean beta = !GlobalEnv.getInstance().isRelease();
        // Downloads go to an atoms folder under the app's internal files directory. No-update and
        // failure results are ignored, so the caller gets no signal from this check.
        new AtomChecker(beta, context, new UpdateAtomCallBack() {
            @Override
            public void onCheckNoUpdate() {
            }

            @Override
            public void onCheckResult(AtomChecker atomChecker) {
                // There is no prompt: a newer module starts downloading as soon as the check
                // reports it.
                atomChecker.startDownload();
            }

            @Override
            public void onCheckFail(String msg) {
            }
        }, new File(context.getFilesDir(), "atoms").getPath()).checkAtomUpdate(GlobalEnv.getInstance().getPid(),
                beta ? "C0000" : GlobalEnv.getInstance().getCid(), GlobalEnv.getInstance().getVid(),
                Collections.singletonList(home));
    }

    /**
     * Holds the most recently shown update dialog.
     */
    private RoundCornerAlertDialog upgraderDialog;

    /**
     * 显示更新dialog
     * @param checker
     * @param isForce
     * @param lastVerStr
     * @param message
     */
    private void startUpgraderDialog(final Checker checker, final boolean isForce,
                                     String lastVerStr, String message) {
        // A dialog needs an activity, so the top one is used. If there is none, the result has
        // already been reported to the caller but no prompt appears.
        final Context context = ActivityUtils.getTopActivity();
        if (context == null)
            return;
        // The dialog is not cancelable, so back or an outside tap cannot dismiss it; the user must
        // choose one of the two buttons.
        upgraderDialog = new RoundCornerAlertDialog.Builder(context)
                .setTitle("升级")
                .setBtn(RoundCornerAlertDialog.ButtonType.RightBtnType,
                        "现在更新", new RoundCornerAlertDialog.OnDialogBtnClickListener() {

                            @Override
                            public void onClick(Dialog dialog) {
                                // Starts the download with the activity captured when the dialog
                                // was built.
                                checker.startDownload(context);
                                dialog.dismiss();
                                ToastUtils.showToast("开始下载，请稍候");
                            }
                        }, 0)
                .setBtn(RoundCornerAlertDialog.ButtonType.LeftBtnType,
                        "以后再说", new RoundCornerAlertDialog.OnDialogBtnClickListener() {

                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                                // Declining a forced update quits the app; otherwise the dialog
                                // simply closes until the next check.
                                if (isForce) {
                                    HomeUtils.quitApp();
                                }
                            }
                        }, 0).setContent(message).setCancelable(false).create();
        upgraderDialog.show();
    }

    public String getVersionName() {
        PackageManager manager = VPApp.getContext().getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 are enough because only versionName and versionCode are read.
            info = manager.getPackageInfo(VPApp.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    public int getVersionCode() {
        PackageManager manager = VPApp.getContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(VPApp.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionCode;
    }
}
