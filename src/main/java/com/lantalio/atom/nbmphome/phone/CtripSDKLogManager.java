/*
 * Appends SDK log text to rotating files in the app's internal files directory and uploads
 * finished files. writeLog hands each message to a dedicated HandlerThread, which appends it to
 * the current file and then checks for rotation. Once a file is over 30 seconds old or over 40 KB,
 * it gets a closing marker and a .packed suffix, and a new file is started. uploadLogs packs the
 * current file if due, then sends up to three packed files, each deleted after a successful
 * upload. On construction, unpacked files left in the directory are packed first.
 */
package com.lantalio.atom.nbmphome.phone;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.FileUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * 记录并上传sdk相关的日志
 */
public class CtripSDKLogManager {
    /**
     * A file rotates when either limit is passed: 30,000 ms of age or 40,960 bytes of size.
     */
    private final static long MAX_TIME = 30 * 1000;
    private final static long MAX_SIZE = 40 * 1024;
    /**
     * volatile so that the double-checked getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile CtripSDKLogManager mSingleInstance;
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    private String mCtripPhoneLogDir = null;
    private String mCurrentFileName = null;
    private File mCurrentFile = null;
    private String mCurrentFilePath = null;
    /**
     * Wall-clock time taken in generateNewLogFile and compared with currentTimeMillis in
     * isAvailableToPack.
     */
    private long mCurrentFileCreateTime;
    private static final int WRITE_LOG = 0;
    private static final int UPLOAD_LOG = 1;
    /**
     * Packed files are recognised by this substring in their names, in both processExistLogs and
     * the upload listing.
     */
    private final String PACKED_SUFFIX = ".packed";

    private CtripSDKLogManager() {
        mCtripPhoneLogDir = QApplication.getContext().getFilesDir() + "/CtripPhoneLogs";
        mHandlerThread = new HandlerThread("native_log_manager_thread");
        mHandlerThread.start();
        // Runs on the constructing thread before mHandler exists, so files left from an earlier
        // run are packed before any new message can write.
        processExistLogs();
        mHandler = new NativeLogCacheHandler(mHandlerThread.getLooper());
        // Creates the first current file, so mCurrentFileName is set before any caller can reach
        // writeLog.
        generateNewLogFile();
    }

    private String generateFileName() {
        DateFormat sdf = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Combines a localised medium date with the millisecond timestamp. Files created on the
        // same day therefore still get distinct names unless they are made in the same
        // millisecond.
        return new StringBuilder().append(sdf.format(new Date())).append("_").append(System.currentTimeMillis()).append(".log").toString();
    }

    private void processExistLogs() {
        List<File> filelist = FileUtils.getFileListFromDir(mCtripPhoneLogDir, "");
        if (filelist != null) {
            for (File file : filelist) {
                // A name that already contains .packed is skipped, so a restart never packs a file
                // twice.
                if (!file.getName().contains(PACKED_SUFFIX)) {
                    packLog(file);
                }
            }
        }
    }

    private void generateNewLogFile() {
        mCurrentFileName = this.generateFileName();
        mCurrentFilePath = this.mCtripPhoneLogDir + "/" + mCurrentFileName;
        // Writing the separator creates the file on disk. Without it, isAvailableToPack would see
        // a missing file and never rotate until the first message arrived.
        FileUtils.writeToFile(this.mCtripPhoneLogDir, mCurrentFileName, "\r\n^^^^^^^^^^^^^^^^^^^^^^^^^\r\n", true);
        mCurrentFileCreateTime = System.currentTimeMillis();
        mCurrentFile = new File(mCurrentFilePath);
    }

    public static CtripSDKLogManager getInstance() {
        if (mSingleInstance == null) {
            synchronized (CtripSDKLogManager.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new CtripSDKLogManager();
                }
            }
        }
        return mSingleInstance;
    }

    public void writeLog(String errMsg) {
        // Only queues the message, so writeLog returns at once. The handler thread applies the
        // writes one at a time in queue order.
        Message msg = Message.obtain(mHandler, WRITE_LOG);
        Bundle b = new Bundle();
        b.putString("log", errMsg);
        msg.setData(b);
        msg.sendToTarget();
    }

    /**
     * Synchronized on this, the same lock the handler holds while appending. A write therefore
     * cannot interleave with the marker-and-rename step or with the switch to a new file name.
     */
    public synchronized void checkAndPack() {
        if (this.isAvailableToPack()) {
            packLog(mCurrentFile);
            generateNewLogFile();
        }
    }

    public void uploadLogs() {
        // Packs the current file first when it is due, so that file can be included in this batch.
        checkAndPack();
        List<File> filelist = FileUtils.getFileListFromDir(mCtripPhoneLogDir, PACKED_SUFFIX);
        if (filelist != null) {
            int count = 0;
            for (File file : filelist) {
                // At most three files are sent per call, and the rest wait for a later call.
                if (count >= 3) {
                    break;
                }
                count++;
                // Upload results arrive in doUploadLog's callback, and a file is deleted only
                // there, on success.
                doUploadLog(file, new BehaviorLog.LogBuilder());
            }
        }
    }

    private boolean isAvailableToPack() {
        if (mCurrentFile != null && mCurrentFile.exists()) {
            QLog.d(CtripSDKLogManager.class.getSimpleName(), "log check: last_time=" + (System.currentTimeMillis() - mCurrentFileCreateTime) + ",size=" + mCurrentFile.length(), new Object[0]);
            // Example: a file created 31,000 ms ago holding 2 KB is packed by age, and a file
            // 5,000 ms old holding 41,000 bytes is packed by size.
            return (System.currentTimeMillis() - mCurrentFileCreateTime > MAX_TIME)
                    || (mCurrentFile.length() > MAX_SIZE);
        }
        return false;
    }

    private void packLog(File file) {
        // Appends a closing marker to pair with the separator written when the file was created.
        FileUtils.writeToFile(file.getParent(), file.getName(), "^^^^^^^^^^^^^^^^^^^^^^^^^", true);
        // The suffix is added to the full name, so a name ending in .log becomes one ending in
        // .log.packed.
        FileUtils.renameFile(file.getParent(), file.getName(), file.getName() + PACKED_SUFFIX);
        QLog.d(CtripSDKLogManager.class.getSimpleName(), "log packed" + file.getAbsolutePath(), new Object[0]);
    }

    // 读取打包后的日志文件并上传，上传成功后删除文件
    private void doUploadLog(final File file, BehaviorLog.LogBuilder logBuilder) {
        QLog.d(CtripSDKLogManager.class.getSimpleName(), "upload log " + file.getAbsolutePath(), new Object[0]);
        String log;
        try {
            log = FileUtils.readFromFile(file.getAbsolutePath());
            // Files that cannot be read, or whose text is over 5,120,000 bytes in the default
            // charset, are deleted and never sent. The behaviour mark records which of the two
            // cases applied.
            if (log == null || log.getBytes().length > 5 * 1000 * 1024) {
                if (file.exists() && file.delete()) {
                    Log.e(CtripSDKLogManager.class.getSimpleName(), "删除故障日志，不做上传");
                    if (log == null) {
                        BehaviorLog.doMark("insur.doUploadLog", "删除故障日志，不做上传", "log length = null", null, null);
                    } else {
                        BehaviorLog.doMark("insur.doUploadLog", "删除故障日志，不做上传", "log length = " + log.getBytes().length, null, null);
                    }
                }
                return;
            }
        } catch (Exception e) {
            Log.e(CtripSDKLogManager.class.getSimpleName(), e.getMessage());
            // A read exception is handled the same way: the file is deleted and the exception
            // message is recorded in the mark.
            if (file.exists() && file.delete()) {
                Log.e(CtripSDKLogManager.class.getSimpleName(), "删除故障日志，不做上传");
                BehaviorLog.doMark("insur.doUploadLog", "删除故障日志，不做上传", e.getMessage(), null, null);
            }
            return;
        }
        // The request carries the file text under errMsg and the send time under logtime.
        logBuilder.add("errMsg", log);
        logBuilder.add("logtime", System.currentTimeMillis());

        NetworkManager.startRequest(QApplication.getContext(), NBServiceMap.NB_NATIVE_LOG, logBuilder.build(), null, new NBBaseTaskCallback() {
            @Override
            public void onMsgResult(AbsConductor conductor, boolean isReload) {
                super.onMsgResult(conductor, isReload);
                try {
                    // On success, the file is deleted if it still exists; if it is already gone,
                    // this step is skipped.
                    if (file.exists()) {
                        String name = file.getName();
                        QLog.d(CtripSDKLogManager.class.getSimpleName(), name + "上传成功", new Object[0]);
                        file.delete();
                    }
                } catch (Throwable e) {
                    QLog.e(e);
                }
            }

            @Override
            public void onMsgError(AbsConductor conductor, boolean isReload) {
                super.onMsgError(conductor, isReload);
                try {
                    QLog.d(CtripSDKLogManager.class.getSimpleName(), "log上传失败,name=" + file.getAbsolutePath(), new Object[0]);
                } catch (Throwable e) {
                    QLog.e(e);
                }
            }
        }, null);
    }

    /**
     * Bound to mHandlerThread's looper, so every WRITE_LOG append and the rotation check that
     * follows run on that one thread.
     */
    private class NativeLogCacheHandler extends Handler {

        public NativeLogCacheHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WRITE_LOG:
                    String errMsg = msg.getData().getString("log");
                    // Holding the instance lock keeps checkAndPack from renaming or replacing the
                    // file halfway through this append.
                    synchronized (CtripSDKLogManager.this) {
                        FileUtils.writeToFile(mCtripPhoneLogDir, mCurrentFileName, errMsg, true);
                    }
                    QLog.d(CtripSDKLogManager.class.getSimpleName(), "write log", new Object[0]);
                    // A rotation check follows every write, so a file rotates on the first write
                    // after either limit is crossed.
                    checkAndPack();
                    break;
                case UPLOAD_LOG:
                    uploadLogs();
                    break;
            }
        }
    }
}
