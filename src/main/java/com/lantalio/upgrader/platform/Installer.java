/*
 * Turns a downloaded upgrade into a package install, using either the downloaded file itself or a
 * full package rebuilt from a downloaded patch with bspatch on a worker thread. Every candidate is
 * checked against the server MD5 before an install intent is launched. The worker posts start, end
 * and error messages to a main-looper handler. The handler forwards them to an optional
 * PatchCallBack, or performs the install itself when there is none. It is constructed with the
 * checked UpgradeInfo and the download task holding the saved file.
 */
package com.lantalio.upgrader.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lantalio.tools.log.CrashClerk;
import com.lantalio.tools.log.QLog;
import com.lantalio.upgrader.MD5;
import com.lantalio.upgrader.QunarUtils;
import com.lantalio.upgrader.downloader.DownLoadTask;
import com.lantalio.upgrader.model.UpdateResult.UpgradeInfo;

import java.io.File;

import qunar.lego.utils.diffpatch.DiffPatch;

public class Installer {

    private Context mContext;
    private final static String TAG = "UPGRADER";
    private UpgradeInfo upgradeInfo;
    private UpdateCallback updateCallback;
    private PatchCallBack patchCallBack;
    private DownLoadTask downLoadTask;
    /**
     * Bound to the main looper, so patch callbacks and the install started from the end message
     * run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1006: // patch start
                if (patchCallBack != null) {
                    patchCallBack.onPatchStart();
                }
                break;
            // With a PatchCallBack set, checkAndInstall has already started the install on the
            // worker thread, so this branch only reports the end; otherwise it installs from the
            // path and MD5 carried in the message data.
            case 1004: { // patch end
                if (patchCallBack != null) {
                    patchCallBack.onPatchEnd();
                    return;
                }
                Bundle d = msg.getData();
                final String path = d.getString("path");
                if (!TextUtils.isEmpty(path)) {
                    startInstall(new File(path), d.getString("md5"));
                }
            }
                break;
            case 1005: // patch error
                if (patchCallBack != null) {
                    patchCallBack.onPatchError();
                }
                break;
            }
        };
    };

    public Installer(UpgradeInfo upgradeInfo, Context mContext, DownLoadTask task) {
        this.upgradeInfo = upgradeInfo;
        this.mContext = mContext;
        this.downLoadTask = task;
    }

    public void setPatchCallBack(PatchCallBack callBack) {
        patchCallBack = callBack;
    }

    public void handleApk() {
        // The patch path needs both diff patch support and a patchUrl; otherwise the saved file is
        // treated as the full package and installed directly.
        if (QunarUtils.hasDiffPatch() && !TextUtils.isEmpty(upgradeInfo.patchUrl)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The rebuilt package takes the last path segment of upgradeUrl and sits
                        // beside the download; for .../app-5.1.apk it becomes app-5.1.apk in that
                        // directory.
                        File newFile = new File(downLoadTask.getmSavedFile().getParent(), upgradeInfo.upgradeUrl
                                .substring(upgradeInfo.upgradeUrl.lastIndexOf('/') + 1));
                        QLog.w(TAG, "start bspatch, newPath = %s", newFile);
                        // An existing file at that path is installed without patching when its MD5
                        // already matches the server's.
                        if (newFile.exists()) {
                            if (checkAndInstall(newFile, MD5.getMD5(newFile))) {
                                return;
                            }
                        }
                        if (downLoadTask.getmSavedFile().exists()) {
                            mHandler.sendEmptyMessage(1006);
                            long start = System.currentTimeMillis();
                            // Merges the downloaded patch into the target path; the result is then
                            // hashed and compared with the server MD5.
                            DiffPatch.bspatch(mContext,newFile.getAbsolutePath(), downLoadTask.getmSavedFile().getAbsolutePath());
                            QLog.w(TAG, "end bspatch, use time = %s, start calculate file md5",
                                    System.currentTimeMillis() - start);
                            long start2 = System.currentTimeMillis();
                            String md5 = MD5.getMD5(newFile);
                            QLog.w(TAG, "end calculate file md5, use time = %s,newFile md5 = %s",
                                    System.currentTimeMillis() - start2, md5);
                            if (checkAndInstall(newFile, md5)) {
                                return;
                            }
                            // Reached when the merged file's MD5 differs from the server value;
                            // the mismatch is reported through CrashClerk and then the error
                            // message is sent below.
                            String msg = "bspatch error,patchUrl = " + upgradeInfo.patchUrl + ", 合成文件md5 = " + md5
                                    + ",server return md5 = " + upgradeInfo.md5;
                            CrashClerk crashClerk = new CrashClerk(mContext);
                            crashClerk.crash(null, msg);
                            QLog.w(TAG, "md5 equals failed, server return md5 = " + upgradeInfo.md5);
                        }
                    } catch (Exception e) {
                        QLog.e(e);
                        CrashClerk crashClerk = new CrashClerk(mContext);
                        crashClerk.crash(e, "合并"+upgradeInfo.patchUrl+"过程出错，重新下载");
                    }
                    // Every path that does not return after a successful check ends here,
                    // including a missing patch file or an exception.
                    mHandler.sendEmptyMessage(1005);
                }
            }).start();
        }else{
            // Passing null makes startInstall compute the file's MD5 itself.
            startInstall(downLoadTask.getmSavedFile(), null);
        }
    }

    /**
     * Succeeds only for an existing file whose MD5 equals the server's, ignoring case; it posts
     * the end message and, when a PatchCallBack exists, installs here because the handler will
     * then only report the end.
     */
    private boolean checkAndInstall(File newFile, String md5) {
        if (!TextUtils.isEmpty(newFile.getAbsolutePath()) && newFile.exists() && !TextUtils.isEmpty(md5)
                && md5.equalsIgnoreCase(upgradeInfo.md5)) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1004;
            Bundle data = new Bundle();
            data.putString("md5", md5);
            data.putString("path", newFile.getAbsolutePath());
            msg.setData(data);
            mHandler.sendMessage(msg);
            if (patchCallBack != null) {
                startInstall(new File(newFile.getAbsolutePath()), md5);
            }
            return true;
        }
        return false;
    }

    /**
     * Installs the file if its md5 matches the server's md5, otherwise deletes it.
     */
    private boolean startInstall(File newfile, String md5) {
        // Only a null or empty md5 triggers hashing here; the patch path passes the hash it
        // already computed.
        if (TextUtils.isEmpty(md5)) {
            try {
                md5 = MD5.getMD5(newfile);
                QLog.d(TAG, "安装包md5为 "+md5);
                QLog.d(TAG, "服务器返回md5为 "+upgradeInfo.md5);
            } catch (Throwable throwable) {
                QLog.e(TAG, "获取安装包md5失败");
                throwable.printStackTrace();
            }
        }
        if (upgradeInfo != null && md5 != null && md5.equalsIgnoreCase(upgradeInfo.md5)) {
            // A matching but zero-length file returns false and is neither installed nor deleted.
            if (newfile.length() > 0) {
                // chmod makes the directory traversable and the file readable by other users, so
                // the system installer can read the package from app storage.
                String[] chmodCmd = new String[]{"chmod","705",newfile.getParentFile().getAbsolutePath()};
                String []chmodCmd2 = new String[]{"chmod","604",newfile.getAbsolutePath()};
                QunarUtils.exec(chmodCmd);
                QunarUtils.exec(chmodCmd2);
                //start an activity to install Apk File
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                // From API 24 a file URI cannot be passed to another app, so a FileProvider
                // content URI is used; its authority must match a provider declared as package
                // name plus .install.authority, and read permission is granted on the intent.
                if (Build.VERSION.SDK_INT >= 24) {
                    String packagename = mContext.getPackageName();
                    if (TextUtils.isEmpty(packagename)) {
                        packagename = "com.Qunar";
                    }
                    String authority = packagename + ".install.authority";
                    uri = FileProvider.getUriForFile(mContext, authority, newfile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(newfile);
                }
                QLog.d(TAG, "install from uri:%s", uri.toString());
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                mContext.startActivity(intent);
                return true;
            }
        }else {
            // On mismatch the PatchCallBack receives the URL, the server MD5 and the local MD5,
            // and the file is removed with rm.
            QLog.d(TAG, "非xdiff包md5匹配失败 ");
            if(patchCallBack != null){
                String url = upgradeInfo == null ? null : upgradeInfo.upgradeUrl;
                String serverMd5 =  upgradeInfo == null ?  null : upgradeInfo.md5;
                patchCallBack.onMD5DisMatch(url, serverMd5, md5);
            }
            if(newfile != null) QunarUtils.exec(new String[]{"rm", newfile.getAbsolutePath()});
        }
        return false;
    }

}
