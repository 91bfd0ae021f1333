/*
 * Handles the hybrid web view's bridge calls, choosing a branch by message name in receiveJsMsg.
 * The calls cover broadcasting to the hybrid project, logout and reload, clipboard, key-value
 * storage, upgrade checks, package updates, recording with upload, SMS autofill and dialing. For
 * SMS and calls, receiveJsMsg stores the pending JSResponse in a static field and posts an id to
 * the main-thread handler, which registers the receiver. Later, SMS_RECEIVED or CALL_OUT_END
 * posted to that handler answers the stored response and unregisters. Recording steps run on
 * ThreadManager tasks locked on RecorderUtils.class, and onDestory clears all static receivers and
 * responses.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBCcActionParam;
import com.lantalio.atom.nbmphome.receivers.CallMonitor;
import com.lantalio.atom.nbmphome.receivers.SmsReceiver;
import com.lantalio.atom.nbmphome.storage.QunarStorage;
import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.PermissionUtils;
import com.lantalio.atom.nbmphome.utils.RecorderUtils;
import com.lantalio.atom.nbmphome.utils.ThreadManager;
import com.lantalio.atom.nbmphome.utils.UpgradeUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.model.HybridInfo;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.FormPart;
import com.lantalio.patch.util.UCUtils;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonPlugins extends NBBasePlugin implements HyPlugin {

    /**
     * Pending response for personalAgentCall, kept static so the main-thread handler can answer it
     * on CALL_OUT_END; each new call request replaces it.
     */
    private static JSResponse  globalJsResponse;
    /**
     * Pending response for autoFillMsg; its data also supplies the "address" array for the SMS
     * receiver, and it is cleared once the first SMS is delivered.
     */
    private static JSResponse  smsJsResponse;
    /**
     * At most one SMS receiver is registered: every new registration and every delivery
     * unregisters the previous one first.
     */
    private static SmsReceiver smsReceiver;
    /**
     * Follows the same single-registration rule for the call-state receiver.
     */
    private static CallMonitor callMonitor;
    /**
     * Message ids read from msg.what by mHandler: 0 and 2 start the SMS and call flows, 1 and 3
     * finish them, and 4 opens the microphone permission dialog.
     */
    public static final int SMS_REG_RECEIVER = 0;
    public static final int SMS_RECEIVED = 1;
    public static final int CALL_OUT_START = 2;
    public static final int CALL_OUT_END = 3;
    public static final int HAS_NO_RECORD_PERMISSION = 4;

    /**
     * Public accessor for the handler that owns all SMS and call state; posting to it moves that
     * work onto the main thread.
     */
    public static Handler getSmsAndPhoneHandler() {
        return mHandler;
    }

    /**
     * Bound to the main looper, so every registration, unregistration and answer on the static
     * fields runs on one thread in posting order, and the check-then-unregister steps cannot
     * interleave.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int msgId = msg.what;
            switch (msgId) {
            case SMS_REG_RECEIVER:
                if (smsJsResponse != null) {
                    JSONArray mArray = smsJsResponse.getContextParam().data.getJSONArray("address");
                    // 保存短信发送方地址
                    QunarStorage.newStorage(QApplication.getContext()).putString("sms_addresser", mArray.toJSONString());
                    // Unregisters any earlier receiver before creating a new one; otherwise the
                    // old one would stay registered with no field left pointing to it.
                    if (smsReceiver != null) {
                        QApplication.getContext().unregisterReceiver(smsReceiver);
                        smsReceiver = null;
                    }
                    smsReceiver = new SmsReceiver(mArray.toJSONString());
                    IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                    // Priority 999 places this receiver ahead of lower-priority receivers when the
                    // SMS broadcast is delivered in order.
                    intentFilter.setPriority(999);
                    QApplication.getContext().registerReceiver(smsReceiver, intentFilter);
                }
                break;
            case SMS_RECEIVED:
                // The SMS body comes in the message bundle under "sms_content" and is returned to
                // the caller as {"content": body}.
                String content = msg.getData().getString("sms_content");
                if (smsJsResponse != null) {
                    JSONObject mResult = new JSONObject();
                    mResult.put("content", content);
                    smsJsResponse.success(mResult);
                    // Clearing the response means a second SMS is not reported again; the receiver
                    // is unregistered whether or not a response was pending.
                    smsJsResponse = null;
                }
                if (smsReceiver != null) {
                    QApplication.getContext().unregisterReceiver(smsReceiver);
                    smsReceiver = null;
                }
                break;
            case CALL_OUT_START:
                if (globalJsResponse != null) {
                    // Receivers register on the application context, but the dialer is started
                    // from the hybrid view's context.
                    Context mContext = globalJsResponse.getContextParam().hyView.getContext();
                    JSONObject mData = globalJsResponse.getContextParam().data;
                    String taskNo = mData.getString("taskNo");
                    String targetPhoneNo = mData.getString("targetPhoneNo");
                    JSONObject transData = mData.getJSONObject("transData");
                    if (callMonitor != null) {
                        QApplication.getContext().unregisterReceiver(callMonitor);
                        callMonitor = null;
                    }
                    // CallMonitor is built from the taskNo, targetPhoneNo and transData of the
                    // stored request, and listens for phone state changes and new outgoing calls.
                    callMonitor = new CallMonitor(taskNo, targetPhoneNo, transData);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                    intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
                    QApplication.getContext().registerReceiver(callMonitor, intentFilter);
                    // ACTION_DIAL only opens the dialer with the number filled in;
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // activity.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + targetPhoneNo));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
            case CALL_OUT_END:
                // Acts only while a monitor is registered, so a repeated CALL_OUT_END is ignored.
                // The "call_info" bundle string is parsed as JSON and returned as the call result.
                if (callMonitor != null) {
                    QApplication.getContext().unregisterReceiver(callMonitor);
                    callMonitor = null;
                    if (globalJsResponse != null) {
                        globalJsResponse.success(JSON.parseObject(msg.getData().getString("call_info")));
                    }
                    globalJsResponse = null;
                }
                break;
            case HAS_NO_RECORD_PERMISSION:
                // The recording task posts HAS_NO_RECORD_PERMISSION here, so the dialog opens on
                // the main thread instead of the worker thread.
                PermissionUtils.startPermissionDialog("麦克风权限设置", "取消", "去设置",
                        "录音权限未开启，请在系统设置、权限管理和第三方安全软件中为应用打开录音（或麦克风）权限，并重启App");
                break;
            }
            // Every message counts as handled, and unknown ids are simply ignored.
            return true;
        }
    });

    /**
     * Logs through the base class first, then dispatches on messageName; each annotated name has
     * its own branch. Most branches answer immediately, but voiceLock answers from a worker task,
     * and autoFillMsg, personalAgentCall and checkUpgrade answer from later callbacks.
     */
    @Override
    @PluginAnnotation(name = "zyt.js2Native|insur.nativeLogout|insur.clearAndReload|insur.voiceLock|insur.checkUpgrade|insur.pasteboard|insur.autoFillMsg|insur.personalAgentCall|insur.localStorage|insur.checkAndDownloadQp|insur.debugSetOk")
    public void receiveJsMsg(final JSResponse response, String messageName) {
        super.receiveJsMsg(response, messageName);
        if ("zyt.js2Native".equals(messageName)) {
            // The project is looked up by EnvUtils.getHybridId(), and the call data goes out
            // unchanged under the name zyt.native2Js through the bridge's sendAll.
            Project second = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
            // 将事件透传至hybrid页面
            second.getBridge().sendAll(second, "zyt.native2Js", response.getContextParam().data);
            response.success(null);
            return;
        }

        if ("insur.nativeLogout".equals(messageName)) {// 删除原生cookie及账号信息
            // Both cookie stores are cleared, then the saved user and agent numbers; success is
            // sent only after all four steps return.
            UCUtils.getInstance().removeCookie();
            HyWebSynCookieUtil.removeAllCookie();
            HyUtils.clearUserNo();
            HyUtils.clearAgentNo();
            response.success(null);
            return;
        }

        if ("insur.clearAndReload".equals(messageName)) {
            response.getContextParam().hyView.clearHistory();
            response.getContextParam().hyView.reload();
            response.success(null);
            return;
        }

        if ("insur.pasteboard".equals(messageName)) {
            Context mContext = response.getContextParam().hyView.getContext();
            JSONObject mData = response.getContextParam().data;
            String action = mData.getString("action");
            // The clipboard comes from the view's context. The action picks copy or paste,
            // anything else is an error, and each result echoes the action along with the text.
            ClipboardManager clipboard = (ClipboardManager) mContext
                    .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            if ("copy".equals(action)) {
                try {
                    String dataStr = mData.getString("data");
                    ClipData clipData = ClipData.newPlainText(null, dataStr);
                    clipboard.setPrimaryClip(clipData);

                    JSONObject result = new JSONObject();
                    result.put("action", "copy");
                    result.put("data", dataStr);
                    response.success(result);
                } catch (Throwable e) {
                    QLog.e(e);
                    response.error(-1, e.getMessage(), null);
                }
            } else if ("paste".equals(action)) {
                try {
                    if (clipboard.hasPrimaryClip()) {
                        ClipData clipData = clipboard.getPrimaryClip();
                        // Only the first clip item is read. An item without text makes getText()
                        // null, and the resulting exception is caught and returned as an error
                        // carrying its message.
                        String dataStr = clipData.getItemAt(0).getText().toString();
                        JSONObject result = new JSONObject();
                        result.put("action", "paste");
                        result.put("data", dataStr);
                        response.success(result);
                    } else {
                        response.error(-1, "剪贴板中没有内容", null);
                    }
                } catch (Throwable e) {
                    QLog.e(e);
                    response.error(-1, e.getMessage(), null);
                }
            } else {
                response.error(-1, "action is invalid", null);
            }
            return;
        }

        if ("insur.debugSetOk".equals(messageName)) {
            // Sends an NBCcActionParam with callEvent 3 to the hybrid side through setStatus, then
            // succeeds.
            setStatus(3);
            response.success(null);
            return;
        }

        if ("insur.voiceLock".equals(messageName)) {
            Context mContext = response.getContextParam().hyView.getContext();
            final JSONObject mData = response.getContextParam().data;
            String action = mData.getString("action");
            if ("start".equals(action)) {// 录音开始
                // Recording runs on a ThreadManager task rather than the calling thread; holding
                // RecorderUtils.class makes a start wait for any stop step still inside its lock,
                // and the reverse.
                ThreadManager.getInstance().addTask(new ThreadManager.Task() {
                    @Override
                    public void run() {
                        synchronized (RecorderUtils.class) {
                            // Without permission nothing is started: the dialog is requested
                            // through mHandler so it opens on the main thread, and the caller gets
                            // an error.
                            if (!RecorderUtils.hasAudioRecordPermission()) {
                                QLog.d("VoiceLock", "has no record permission ");
                                mHandler.sendEmptyMessage(HAS_NO_RECORD_PERMISSION);
                                response.error(-1, "无录音权限", null);
                                return;
                            }
                            QLog.d("VoiceLock", "start record ");
                            // A false return from startMicRecord is reported as a start failure;
                            // success is sent only once recording has begun.
                            if (!RecorderUtils.startMicRecord()) {
                                response.error(-1, "启动录音失败", null);
                                return;
                            }
                            QLog.d("VoiceLock", "start success");
                            response.success(null);
                        }
                    }
                });

            } else if ("stop".equals(action)) {// 录音结束、上传
                ThreadManager.getInstance().addTask(new ThreadManager.Task() {
                    @Override
                    public void run() {
                        synchronized (RecorderUtils.class) {
                            // The project is resolved first so that the upload callbacks can
                            // broadcast insur.onVoiceLockNotification to it.
                            Project second = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
                            // Shared error payload with status "88888"; a failing callback adds a
                            // "message" and sends the payload both to the bridge and to the
                            // caller.
                            final JSONObject errJsonObj = new JSONObject();
                            errJsonObj.put("status", "88888");
                            try {
                                // The 300 ms pause runs while the lock is held, so a start issued
                                // in the meantime waits behind it.
                                Thread.sleep(300);
                                QLog.d("VoiceLock", "stop record");
                                String url = mData.getString("url");
                                String location = RecorderUtils.stopMicRecord();
                                // An empty path from stopMicRecord means the recording failed, so
                                // no file or upload is attempted.
                                if (TextUtils.isEmpty(location)) {
                                    QLog.d("VoiceLock", "stop record failed");
                                    response.error(-1, "录音失败", null);
                                    return;
                                }
                                QLog.d("VoiceLock", "stop record success");
                                final File file = new File(location);
                                // With no upload url the recording is discarded and the call still
                                // succeeds; a failed delete is only logged.
                                if (TextUtils.isEmpty(url)) {
                                    try {
                                        if (file.delete()) {
                                            QLog.d("VoiceLock", "时间太短，录音作废，删除成功：" + file.getAbsoluteFile());
                                        } else {
                                            QLog.d("VoiceLock", "时间太短，录音作废，删除失败：" + file.getAbsoluteFile());
                                        }
                                    } catch (Throwable e) {
                                        QLog.e(e);
                                    }
                                    response.success(null);
                                    return;
                                }

                                // Builds a multipart body with the wav file under "upload", the
                                // current epoch milliseconds as "currentTime", and the file name
                                // as "name".
                                List<FormPart> mParts = new ArrayList<>(0);
                                mParts.add(new FormPart("upload", file.getAbsolutePath(), "audio/wav"));
                                mParts.add(new FormPart("currentTime", String.valueOf(System.currentTimeMillis())));
                                mParts.add(new FormPart("name", file.getName()));
                                // Effectively final copy, so the anonymous callback can capture
                                // the project.
                                final Project finalSecond = second;
                                // The caller is answered from these callbacks rather than from
                                // this task. onMsgError and onMsgResult each send one response,
                                // and the bridge notification carries either the server's JSON or
                                // the error payload.
                                NetworkManager.startRequest(mContext, url, mParts, new NBBaseTaskCallback() {
                                    @Override
                                    public void onMsgError(AbsConductor conductor, boolean pre) {
                                        super.onMsgError(conductor, pre);
                                        errJsonObj.put("message", "网络请求失败");
                                        BehaviorLog.doMark(new BehaviorLog.LogBuilder().add("action", "VoiceLock")
                                                .add("target", "录音上传失败").add("value", "网络请求失败"));
                                        finalSecond.getBridge().sendAll(finalSecond, "insur.onVoiceLockNotification",
                                                errJsonObj);
                                        response.error(-1, "网络请求失败", errJsonObj);
                                    }

                                    @Override
                                    public void onMsgResult(AbsConductor conductor, boolean pre) {
                                        super.onMsgResult(conductor, pre);
                                        try {
                                            // The result is taken as raw bytes, decoded with the
                                            // platform default charset and parsed as JSON; any
                                            // failure, including a result that is not a byte
                                            // array, lands in the catch below.
                                            byte[] res = (byte[]) conductor.getResult();
                                            String json = new String(res);
                                            JSONObject object = JSON.parseObject(json);
                                            finalSecond.getBridge().sendAll(finalSecond, "insur.onVoiceLockNotification",
                                                    object);
                                            response.success(null);
                                        } catch (Throwable e) {
                                            QLog.e(e);
                                            errJsonObj.put("message", "解析网络请求结果失败");
                                            BehaviorLog.doMark(new BehaviorLog.LogBuilder().add("action", "VoiceLock")
                                                    .add("target", "录音上传失败").add("value", "解析网络请求结果失败"));
                                            finalSecond.getBridge().sendAll(finalSecond, "insur.onVoiceLockNotification",
                                                    errJsonObj);
                                            response.error(-1, "解析网络请求结果失败", errJsonObj);
                                        }
                                    }

                                    @Override
                                    public void onMsgEnd(AbsConductor conductor, boolean pre) {
                                        super.onMsgEnd(conductor, pre);
                                        // Removes the recording once the request ends; the exists
                                        // check skips files that are already gone.
                                        if (file.exists()) {
                                            if (file.delete()) {
                                                QLog.d("VoiceLock", "删除成功" + file.getAbsoluteFile());
                                            } else {
                                                QLog.d("VoiceLock", "删除失败" + file.getAbsoluteFile());
                                            }
                                        }
                                    }
                                }, null);
                            } catch (Throwable e) {
                                // Any exception in the stop steps, including an interrupted sleep,
                                // becomes an error carrying its message.
                                QLog.e(e);
                                response.error(-1, e.getMessage(), null);
                            }
                        }
                    }
                });
            }
            return;
        }

        if ("insur.checkUpgrade".equals(messageName)) {
            // Each UpgradeUtils callback answers the caller once: both check outcomes are
            // successes carrying the callback map, and a failed check is an error carrying it.
            UpgradeUtils.getInstance().checkUpgrade(new UpgradeUtils.UpgradePluginCallback() {
                @Override
                public void onCheckNoUpdate(Map map) {
                    response.success(new JSONObject(map));
                }

                @Override
                public void onCheckHasNewVersion(Map map) {
                    response.success(new JSONObject(map));
                }

                @Override
                public void onCheckFailed(Map map) {
                    response.error(-1, "更新检查失败", new JSONObject(map));
                }
            });
            return;
        }

        if ("insur.autoFillMsg".equals(messageName)) {
            // The response is stored and the receiver is registered later on the main thread; the
            // JS side is answered only when an SMS arrives, and a newer autoFillMsg replaces the
            // stored response.
            this.smsJsResponse = response;
            getSmsAndPhoneHandler().sendEmptyMessage(SMS_REG_RECEIVER);
            return;
        }

        if ("insur.personalAgentCall".equals(messageName)) {
            // Follows the same pattern for calls: CALL_OUT_START reads taskNo, targetPhoneNo and
            // transData from this stored response, and CALL_OUT_END answers it.
            this.globalJsResponse = response;
            getSmsAndPhoneHandler().sendEmptyMessage(CALL_OUT_START);
            return;
        }

        if ("insur.localStorage".equals(messageName)) { // manage the localstorage
            JSONObject mData = response.getContextParam().data;
            // Null data fails with an error payload whose state is "fail"; the other storage
            // failures send no payload.
            if (mData == null) {
                JSONObject object = new JSONObject();
                object.put("state", "fail");
                response.error(-1, "data is null", object);
                return;
            }
            QunarStorage storage = QunarStorage.newStorage(QApplication.getContext());
            if ("get".equals(mData.getString("action"))) {
                String key = mData.getString("key");
                // A missing key reads as "", and the value is returned under the key's own name:
                // for key "token" with nothing stored, the result is
                // {"action":"get","state":"success","token":""}.
                String value = storage.getString(key, "");
                JSONObject object = new JSONObject();
                object.put("action", "get");
                object.put("state", "success");
                object.put(key, value);
                response.success(object);
                return;
            }

            if ("save".equals(mData.getString("action"))) {
                // The result object is filled for both outcomes but sent only on success; a failed
                // put returns an error without it.
                boolean result = storage.putString(mData.getString("key"), mData.getString("value"));
                JSONObject object = new JSONObject();
                object.put("action", "save");
                object.put("data", null);
                if (result) {
                    object.put("state", "success");
                    response.success(object);
                } else {
                    object.put("state", "fail");
                    response.error(-1, "storage put失败", null);
                }
                return;
            }

            if ("remove".equals(mData.getString("action"))) {
                // Mirrors save, but uses the boolean returned by storage.remove.
                boolean result = storage.remove(mData.getString("key"));
                JSONObject object = new JSONObject();
                object.put("action", "remove");
                object.put("data", null);
                if (result) {
                    object.put("state", "success");
                    response.success(object);
                } else {
                    object.put("state", "fail");
                    response.error(-1, "storage put失败", null);
                }
                return;
            }

            // Any other action, including a missing one, is rejected.
            response.error(-1, "action is invalid", null);
            return;
        }
        if ("insur.checkAndDownloadQp".equals(messageName)) {
            JSONObject data = response.getContextParam().data;
            // Each listed id is mapped to its default HybridInfo and passed to HyResInitializer
            // for a single update request. Success is sent after the loop, and also when no array
            // is given.
            JSONArray hybridIds = data.getJSONArray("hybridIds");
            if (hybridIds != null) {
                for (int i = 0; i < hybridIds.size(); i++) {
                    HybridInfo hybridInfo = HybridManager.getInstance().getDefaultHybridInfo(hybridIds.getString(i));
                    HyResInitializer.getInstance((Application) QApplication.getContext())
                            .sendSingleUpdateRequest(hybridInfo);
                }
            }
            response.success(null);

        }
    }

    /**
     * Wraps the status as the callEvent of an NBCcActionParam and forwards it to the hybrid side
     * through HyUtils.
     */
    private void setStatus(int status) {
        NBCcActionParam ccActionBean = new NBCcActionParam();
        ccActionBean.callEvent = status;

        HyUtils.sendCCActionToHy(ccActionBean);

    }

    /**
     * Nothing to set up; the static handler already exists from class load.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {
        // The fields are static, so destroying any instance unregisters both receivers and drops
        // both pending responses for all instances; a later SMS_RECEIVED or CALL_OUT_END then
        // finds nothing to answer.
        if (smsReceiver != null) {
            QApplication.getContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        smsJsResponse = null;
        if (callMonitor != null) {
            QApplication.getContext().unregisterReceiver(callMonitor);
            callMonitor = null;
        }
        globalJsResponse = null;
    }

}
