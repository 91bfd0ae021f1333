/*
 * Downloads one URL into a file under the app directory's files/caches folder on an AsyncTask
 * worker, resuming from the bytes already on disk. doInBackground posts a Handler poll on the main
 * looper that repeats every 100 ms, then runs download(), which streams the response into the
 * file. The poll compares the file length to the total size kept by ResumeController and reports
 * progress, completion or errors to the DownLoadCallback. mStatus is shared by the worker, the
 * Handler and DownLoader, which reads it to decide whether a task can be reused. When the file is
 * complete, the poll cancels the task and removes it from DownLoader.
 */
package com.lantalio.upgrader.downloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lantalio.libtask.AsyncTask;
import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;
import com.lantalio.upgrader.QSSLSocketFactory;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * DownLoadTask
 *
 *
 */
@SuppressLint("HandlerLeak")
public class DownLoadTask extends AsyncTask<Void, Integer, Void> {

    private static final String TAG = "DOWNLOADER";

    /**
     * Handler message code for the 100 ms size poll, which re-posts itself until the file is
     * complete or an error or cancel removes it.
     */
    private static final int MESSAGE_CHECK_FILESIZE = 0x0079;

    public static final int MESSAGE_TOTAL_SIZE = 0x007a;

    /** 下载错误 */
    public static final int MESSAGE_NET_ERROR = 0x007b;
    /**
     * Read buffer size for download(): 1024 * 10 = 10240 bytes per read.
     */
    public static final int cache = 1024 * 10;

    /** 基础升级整包 */
    public static final int TYPE_PLATFORM = 0x01;
    /** atom */
    public static final int TYPE_ATOM = 0x02;
    /** 基础升级差分包 */
    public static final int TYPE_PLATFORM_PATCH = 0x03;
    /** 未知类型 */
    public static final int TYPE_UNKNOWN = 0x00;

    /**
     * Public and set from outside; nothing in this class reads it.
     */
    public String nversion;
    
    public String getNversion() {
        return nversion;
    }

    public void setNversion(String nversion) {
        this.nversion = nversion;
    }

    /**
     * 下载任务类型
     */
    public int mType;

    private Context mContext;

    private String mUrl;

    private String mFilePath;

    private File mSavedFile;

    /**
     * Expected byte count of the whole file; 0 means unknown, so isComplete stays false and no
     * percentage is reported.
     */
    private long fileTotalSize;

    private DownLoadCallback mDownLoadCallback;

    private Handler handler;

    /** 
     * 任务状态
     */
    public enum TaskStatus {
        NONE, RUNNING, COMPLETED, ERROR, CANCELED
    }

    /**
     * volatile because it is written on the worker thread, by the main-thread Handler and by
     * callers of setmStatus.
     */
    private volatile TaskStatus mStatus = TaskStatus.NONE;

    /**
     * @return the mUrl
     */
    public String getmUrl() {
        return mUrl;
    }
    /**
     * @return the mSavedFile
     */
    public File getmSavedFile() {
        return mSavedFile;
    }
    
    /**
     * 获取任务状态
     */
    public TaskStatus getmStatus() {
        return mStatus;
    }

    /**
     * 设置任务状态
     */
    public void setmStatus(TaskStatus mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * 构造函数
     */
    public DownLoadTask(Context context, int mType, String url, String filePath,
            DownLoadCallback downLoadCallback) {
        mUrl = url;
        mFilePath = filePath;
        mContext = context;
        // Loads the size saved by an earlier run for the same file path, so a resumed task knows
        // its target before any response arrives.
        fileTotalSize = ResumeController.getTotalSize(context, mFilePath);
        File sdlSystemPath = new File(Storage.getAppDir(mContext), "files/caches");
        String parentPath = null;
        try {
            // If this fails, parentPath stays null and the File below is resolved from mFilePath
            // alone.
            parentPath = sdlSystemPath.getCanonicalPath();
        } catch (Exception e) {
            QLog.e(e);
        }
        // 获取下载的目录路径
        mSavedFile = new File(parentPath, mFilePath);

        mDownLoadCallback = downLoadCallback;

        this.mType = mType;
        // Bound to the main looper, so every callback below runs on the UI thread whichever thread
        // posts the message.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {

                if (msg.what == MESSAGE_NET_ERROR) {
                    mDownLoadCallback.onDownloadError();
                    mStatus = TaskStatus.ERROR;
                    handler.removeMessages(MESSAGE_CHECK_FILESIZE);
                }
                if (msg.what == MESSAGE_CHECK_FILESIZE) {
                    // Status becomes COMPLETED before cancel(true), so onCancelled returns early
                    // and no onCancel is reported for a finished file; the cancel also stops the
                    // worker's read loop.
                    if (isComplete()) {
                        mStatus = TaskStatus.COMPLETED;
                        cancel(true);
                        DownLoader.getInstance().remove(mUrl);
                        mDownLoadCallback.onDownloadProgressUpdate(mSavedFile.length(), 100);
                        mDownLoadCallback.onDownloadComplete(filePath, DownLoadTask.this);
                        handler.removeMessages(MESSAGE_CHECK_FILESIZE);
                        mStatus = TaskStatus.COMPLETED;
                    } else {
                        // Example: 5,000,000 of 20,000,000 bytes gives 5,000,000 * 100 /
                        // 20,000,000 = 25; the product is computed as a long before the int cast.
                        if (fileTotalSize != 0) {
                            mDownLoadCallback.onDownloadProgressUpdate(mSavedFile.length(),
                                    (int) (mSavedFile.length() * 100 / fileTotalSize));
                        }
                        android.os.Message checkSizeMsg = android.os.Message.obtain();
                        checkSizeMsg.what = MESSAGE_CHECK_FILESIZE;
                        handler.sendMessageDelayed(checkSizeMsg, 100);
                    }
                }
            }
        };
    }

    /**
     * 是否被执行过
     */
    private boolean isExecuted;

    public boolean isExecuted() {
        return isExecuted;
    }

    public void setIsExecuted(boolean isExecuted) {
        this.isExecuted = isExecuted;
    }

    public void setmDownLoadCallback(DownLoadCallback downLoadCallback) {
        this.mDownLoadCallback = downLoadCallback;
    }

    public long getFileTotalSize() {
        return fileTotalSize;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mStatus == TaskStatus.COMPLETED) {
            return;
        }
        mDownLoadCallback.onCancel();
        mStatus = TaskStatus.CANCELED;
    }

    protected Void doInBackground(Void... params) {
        // A file that is already complete skips the network and reports completion at once, here
        // on the worker thread rather than through the Handler.
        if (!isComplete()) {
            mDownLoadCallback.onStart();
            mStatus = TaskStatus.RUNNING;
            android.os.Message msg = android.os.Message.obtain();
            msg.what = MESSAGE_CHECK_FILESIZE;
            // The first poll is posted before download() so that progress is reported while the
            // blocking read loop runs.
            handler.sendMessageDelayed(msg, 100);

            download();
        } else {
            mDownLoadCallback.onDownloadComplete(mFilePath, this);
            mDownLoadCallback.onDownloadProgressUpdate(mSavedFile.length(), 100);
        }

        return null;
    }

    /**
     * 是否已经下载完整
     */
    public synchronized boolean isComplete() {
        // Both checks are needed, because a total of 0 would otherwise match an empty file.
        if (mSavedFile != null && fileTotalSize != 0) {
            return mSavedFile.length() == fileTotalSize;
        } else {
            return false;
        }
    }

    /**
     * 下载
     */
    public void download() {
         HttpClient httpClient = null;
         InputStream inputStream = null;
         RandomAccessFile fos = null;
          try {
		  httpClient = new DefaultHttpClient();
          SSLSocketFactory sslFactory = new QSSLSocketFactory(null);
          sslFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		  httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		  httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sslFactory, 443));
		  HttpGet httpGet = new HttpGet(mUrl);
		  httpGet.addHeader("connection", "keep-alive");
		  httpGet.addHeader("Content-Type",
			"application/x-www-form-urlencoded");
		  // Asks only for the bytes after those already on disk; a 3,000-byte partial file gives
		  // bytes=3000-.
		  httpGet.addHeader("Range", "bytes=" + (mSavedFile.length()) + "-");// 关键请求头内容的设置

		  QLog.d(TAG, "START DOWNLOAD", new Object[0]);
		  HttpResponse httpResponse = httpClient.execute(httpGet);
		  // Any 4xx or 5xx status ends the task through the Handler error path without touching
		  // the file.
		  if (httpResponse.getStatusLine().getStatusCode() >= 400) {
				QLog.e(TAG, "DOWNLOAD HTTP ERROR " + httpResponse.getStatusLine().getStatusCode(), new Object[0]);
				Message msg = Message.obtain();
				msg.what = MESSAGE_NET_ERROR;
				handler.sendMessage(msg);
				return;
		  }
		  QLog.d(TAG, "HTTP SUCCESS", new Object[0]);
		  HttpEntity entity = httpResponse.getEntity();

		  // 获取下载文件的总长度
		  if (fileTotalSize == 0) {
				ResumeController.saveTotalSize(mContext, mFilePath, entity.getContentLength());
				fileTotalSize = entity.getContentLength();
		  }

		  inputStream = entity.getContent();
		  if (mFilePath == null) {
			return;
		  }

		  // 如果下载的目录不存在，创建一个目录
		  if (!mSavedFile.getParentFile().exists()) {
				mSavedFile.getParentFile().mkdirs();
		  }

		  try {
			fos = new RandomAccessFile(mSavedFile, "rw");
			// A status other than 206 means the body starts at byte 0, so existing bytes are
			// dropped and the seek lands at 0; with 206 the seek goes to the end and new bytes are
			// appended.
			if (httpResponse.getStatusLine().getStatusCode() != 206) {
				fos.setLength(0);
			}
			fos.seek(mSavedFile.length());
		  } catch (Exception e1) {
			QLog.e(e1);
		  }
		   int byteCount;
		   byte[] buffer = new byte[cache];
		   while ((byteCount = inputStream.read(buffer)) != -1)
		    {
			// Checked once per read, so a cancel takes effect after the current read returns;
			// shutting down the connection manager ends the transfer.
			if (isCancelled()) {// 取消时删除未发送的消息
			handler.removeMessages(MESSAGE_CHECK_FILESIZE);
			httpClient.getConnectionManager().shutdown();
			break;
			}
                 if (fos != null) {          
                   fos.write(buffer, 0, byteCount);
                  }
		   }
		   // 文件下载不完整时回调失败
		    if (!isComplete() && !isCancelled()) {
			 handler.sendEmptyMessage(MESSAGE_NET_ERROR);
		    }
		     if (inputStream != null)
		    {
			inputStream.close();
		    }
		    if (fos != null) {
			fos.close();
		    }
	   } catch (Exception e) {
		// as an HTTP error does: the task ends in ERROR, so a later start downloads again
		handler.sendEmptyMessage(MESSAGE_NET_ERROR);
		e.printStackTrace();
	  } finally {
		// Closes again whatever the try block closed or failed to close; errors while closing are
		// only logged.
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (Exception e) {
			QLog.e(e);
		}
		try {
			if (fos != null) {
				fos.close();
			}
		} catch (Exception e) {
			QLog.e(e);
		}
	  }
    }

}
