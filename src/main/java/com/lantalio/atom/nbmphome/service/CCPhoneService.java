/*
 * Keeps a long-running foreground service that receives call-center agent events from
 * BeePhoneManager and mirrors them into local storage, counters, broadcasts, network reports and
 * the call screen. onCreate registers the service as BeePhoneManager's event listener, takes the
 * wake and Wi-Fi locks, and starts two endless background loops: one that re-initializes and logs
 * in the phone SDK, one that starts ping diagnostics. handleEvent is the single entry point for
 * SDK events; it first resolves the matching CallTask so every report built from it carries the
 * latest call ids. onDestroy interrupts both loops, releases the locks and tears down the manager.
 * The nested services handle the short foreground-notification trick and the in-call notification.
 */
package com.lantalio.atom.nbmphome.service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.VPApp;
import com.lantalio.atom.nbmphome.act.CallActivity;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBBaseParam;
import com.lantalio.atom.nbmphome.net.model.param.NBCcActionParam;
import com.lantalio.atom.nbmphome.net.model.result.NBBaseResult;
import com.lantalio.atom.nbmphome.phone.BeeAbstractPhoneManager;
import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.lantalio.atom.nbmphome.phone.CallTask;
import com.lantalio.atom.nbmphome.phone.CallTaskManager;
import com.lantalio.atom.nbmphome.phone.CtripSDKLogManager;
import com.lantalio.atom.nbmphome.phone.IBeeAgentEventListener;
import com.lantalio.atom.nbmphome.phone.NetStateChecker;
import com.lantalio.atom.nbmphome.phone.PingStateChecker;
import com.lantalio.atom.nbmphome.phone.model.BeeAgentCallInfo;
import com.lantalio.atom.nbmphome.phone.model.BeeEventIdType;
import com.lantalio.atom.nbmphome.phone.model.IBeeAgentEvent;
import com.lantalio.atom.nbmphome.utils.DialogUtil;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.InfoUtils;
import com.lantalio.atom.nbmphome.utils.PowerUtils;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.tools.log.QLog;
import com.nb.zyt.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the IBeeAgentEventListener passed to BeePhoneManager.initManager, so SDK events reach
 * handleEvent for as long as the manager holds this instance.
 */
public class CCPhoneService extends NBBaseService implements IBeeAgentEventListener {

    /**
     * Notification id shared by this service and KeepService, so KeepService's startForeground and
     * cancel act on the same notification slot.
     */
    private static final int GRAY_ID = 49;
    /**
     * Separate id so the in-call notification of CallingService can coexist with the one posted
     * under GRAY_ID.
     */
    private static final int CALLING_SERVICE_ID = 50;

    private AudioManager mAudioManager;

    /**
     * Built in the constructor from deviceInfoFileDirPath; the field initializer runs before the
     * constructor body, so the path is already set when it is used there.
     */
    private File mLogDir;
    private String deviceInfoFileDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/CtripAgentClient/";
    /**
     * Exactly two threads, one for each endless loop submitted in onCreate; each loop holds its
     * thread until interrupted, so any further task submitted here would wait.
     */
    private ExecutorService stateCheckService = Executors.newFixedThreadPool(2);

    /**
     * Created in onCreate and acquired in onStartCommand; Android always calls onCreate before
     * onStartCommand, so these are non-null by the time they are checked.
     */
    private PowerManager.WakeLock lock;
    private WifiManager.WifiLock wifiLock;
    /**
     * Created lazily on the first incoming call and reused, so the later reenableKeyguard calls
     * act on the same lock that disabled the keyguard.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    public CCPhoneService() {
        super();
        mLogDir = new File(deviceInfoFileDirPath);
    }

    @Override
    public void onCreate() {

        QLog.d(CCPhoneService.class.getSimpleName(), "onCreate()");

        // Must run before startForeground and the manager setup below so the base service is
        // initialized first.
        super.onCreate();

        //让service成为前台服务
        if (Build.VERSION.SDK_INT < 18) {
            // Below API 18 an empty Notification is accepted by startForeground.
            startForeground(GRAY_ID, new Notification());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From API 26 a notification needs a channel id; this uses the "channel_import"
            // channel, which must already exist for the notification to be shown.
            Notification notification2 = new NotificationCompat.Builder(this, "channel_import")
                    .setContentTitle("保二当家正在运行").setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher).build();
            startForeground(GRAY_ID, notification2);
            // Sends a start request for the inner action, limited to this package by setPackage,
            // after going foreground.
            Intent gray2 = new Intent();
            gray2.setAction("com.lantalio.nbmp.ccphone.service.inner");
            gray2.setPackage(getPackageName());
            startService(gray2);
        } else {
            Intent gray = new Intent();
            gray.setAction("com.lantalio.nbmp.ccphone.service.inner");
            gray.setPackage(getPackageName());
            startService(gray);
            startForeground(GRAY_ID, new Notification());
        }

        // Registers this service as the event listener; from here on handleEvent can be called.
        BeePhoneManager.getInstance().initManager(QApplication.getContext(), this);

        // Stores callState "2" at service start; handleEvent later overwrites it with "0", "1",
        // "3" or "4" depending on the event.
        HyUtils.saveToLocalStorage("callState", "2");
        //持久唤醒
        lock = PowerUtils.buildWakeLock(QApplication.getContext(), PowerManager.PARTIAL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP);
        // The Wi-Fi lock keeps the radio in full mode while the service runs, so the phone SDK and
        // the ping loop keep their network; it is acquired in onStartCommand.
        wifiLock = ((WifiManager) VPApp.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "wifiLock");
        // Both loops start right away but sleep first, so their first check happens one period
        // after creation.
        stateCheckService.submit(new LoginStateCheckTask());
        stateCheckService.submit(new PingTask());

        mAudioManager = (AudioManager)QApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Raises the voice-call stream to its maximum each time the service is created, showing
        // the system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.FLAG_SHOW_UI);
    }

    /**
     * 获取手机性能
     */
    private void writeSysStat() {

        // mkdir creates only the last directory level; if the parent is missing the write below
        // fails and lands in the IOException branch.
        if (!mLogDir.exists()) {
            mLogDir.mkdir();
        }

        String TAG = "SysStats";
        String timestamp = InfoUtils.getCurrentTime();
        String rate = InfoUtils.collectCpuUsageRate();
        String runningApps = InfoUtils.getRunningAppProcessInfo();
        String netSpeed = InfoUtils.getNetSpeed();
        // Each record is four CRLF-separated lines plus a blank line, e.g. time, CPU rate, process
        // list, net speed, then an empty line.
        String stats = timestamp + "\r\n" + rate + "\r\n" + runningApps + "\r\n" + netSpeed + "\r\n" + "\r\n";
        FileWriter fw = null;
        try {
            // The second argument true opens in append mode, so records pile up in
            // deviceInfoLog.log instead of replacing it.
            fw = new FileWriter(new File(mLogDir.getAbsolutePath() + "/deviceInfoLog" + ".log"), true);
            fw.write(stats);
        } catch (FileNotFoundException e) {
            QLog.e(e);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    QLog.e(e);
                }
            }
        }

        QLog.d(TAG, stats);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        QLog.d(CCPhoneService.class.getSimpleName(), "onStartCommand()");

        // Wake and Wi-Fi locks are reference-counted by default; the isHeld checks keep repeated
        // start commands from stacking counts, so the single release in onDestroy frees each lock.
        if (!lock.isHeld()) {
            lock.acquire();
        }

        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which also runs
        // onCreate and this method again.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        QLog.d(CCPhoneService.class.getSimpleName(), "onBind()");
        // Returning null means clients cannot bind; the service is only driven through start
        // requests.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        QLog.d(CCPhoneService.class.getSimpleName(), "onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        QLog.d(CCPhoneService.class.getSimpleName(), "onDestroy()");
        // shutdownNow interrupts both loop threads; their Thread.sleep throws, and the catch
        // around each loop ends it.
        stateCheckService.shutdownNow();
        if (lock.isHeld()) {
            lock.release();
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        // The keyguard may still be disabled from an incoming call that never reached a disconnect
        // event.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        // Stops event delivery and SDK work before the base service is destroyed.
        BeePhoneManager.getInstance().destroyManager();
        super.onDestroy();
    }

    /**
     * Shows a debug toast and logs the message. eventName is the event name, used as the log tag suffix
     * and as the first doCountMark argument. countKeyFormat is the counter key and is passed last.
     */
    private void doCommunicationLog(final String countKeyFormat, final String eventName, final String log) {
        ToastUtils.showDebugToast(log);
        QLog.d("CCPhone_HandleEvent_" + eventName, log);
        BeePhoneManager.getInstance().doCountMark(eventName, log, countKeyFormat);
    }

    /**
     * Builds the report sent on each agent event; callSystemType is filled even when task is null,
     * while the call ids stay unset then.
     */
    private NBBaseParam generateActionParam(int phoneState, CallTask task) {
        NBCcActionParam param = new NBCcActionParam();
        param.eventDesc = BeePhoneManager.getInstance().getEventDesc(phoneState);
        param.callEvent = phoneState;
        if (task != null) {
            param.callId = task.getCallId();
            param.callTaskNo = task.getCallTaskNo();
            param.ivrCallId = task.getIvrCallId();
            param.ivrTaskNo = task.getIvrTaskNo();
            String caller = task.getCaller();
            // callType becomes 1 when the agent's own id is the caller and 0 otherwise; e.g. agent
            // id "1001" with caller "1001" gives 1. With an empty caller the field keeps its
            // default.
            if (!TextUtils.isEmpty(caller)) {
                param.callType = BeePhoneManager.getInstance().getAgentInfo().getAgentId().equals(caller)
                        ? 1 : 0;
            }
        }

        param.callSystemType = BeePhoneManager.getInstance().getCurrentCallSystemType();

        return param;
    }

    /**
     * Finds the task by call id first and falls back to the ext value; a task registered before
     * the call id existed is found by ext and then stamped with the event's call id, so later
     * events match it directly by call id.
     */
    private CallTask getAndUpdateCallTaskByAgentEvent(IBeeAgentEvent event) {
        String callId = event.getCallID();
        String id = event.getExt();
        String callee = event.getCallee();
        String caller = event.getCaller();
        CallTask task = CallTaskManager.getInstance().getTaskByCallID(callId);
        if (task == null) {
            task = CallTaskManager.getInstance().getTaskByExt(id);
        }
        // The event's callId, callee and caller overwrite the task's values whenever a task
        // matches, including when the event carries empty values.
        if (task != null) {
            task.setCallId(event.getCallID());
            task.setCallee(callee);
            task.setCaller(caller);
        }
        return task;
    }

    /**
     * Task lookup and update run before the report is built, so actionParam already holds the
     * newest call id, caller and callee. The shared steps (counter, HyUtils report, network
     * report, phone state) run only when a task matched; the switch then runs for every event.
     */
    @Override
    public void handleEvent(final IBeeAgentEvent event) {
        CallTask task = getAndUpdateCallTaskByAgentEvent(event);
        BeeEventIdType evt = event.getEventId();
        BeeAgentCallInfo currentCallInfo = BeePhoneManager.getInstance().getCurrentCallInfo();
        // getPhoneStateByEvent maps the SDK event to the phone state that becomes param.callEvent
        // and that is applied further down.
        NBCcActionParam actionParam = (NBCcActionParam) generateActionParam(
                BeePhoneManager.getInstance().getPhoneStateByEvent(evt), task);
        if (task != null) {
            //count
            BeePhoneManager.getInstance().doCountMark(evt.name() + "::" + evt.getDesc(),
                    JSON.toJSONString(task), BeePhoneManager.getInstance().getWatherKeysByEvent(evt));
            //ccaction log
            HyUtils.sendCCActionToHy(actionParam);
            // The network report is sent only when the current call system type equals this
            // literal; other call systems get only the HyUtils report.
            if ("ctrip".equals(BeePhoneManager.getInstance().getCurrentCallSystemType())) {
                NetworkManager.startRequest(this, NBServiceMap.NB_CC_ACTION, actionParam, null, null);
            }

            // PHONE_IGNORE_STATE marks events that must not change the phone state, so the last
            // state is kept.
            int phoneState = BeePhoneManager.getInstance().getPhoneStateByEvent(evt);
            // -9999999 表示无需改变电话状态
            if (phoneState != BeeAbstractPhoneManager.PHONE_IGNORE_STATE) {
                BeePhoneManager.getInstance().setPhoneEventState(phoneState);
            }
        }
        switch (event.getEventId()) {
            // Originating, alerting and connect share the same handling: non-consultation calls
            // write callState "0" and store the current call info captured before the switch.
            case EVT_ORIGINATED_CALL://呼出
                if (task != null && !task.isConsultation()) {
                    HyUtils.saveToLocalStorage("callState", "0");
                    HyUtils.updateCurrentCallToLocalStorage(currentCallInfo);
                }
                QLog.d("CCPhone_HandleEvent_EVT_ORIGINATED_CALL", JSON.toJSONString(actionParam));
                break;
            case EVT_ALERTING://呼出响铃
                if (task != null && !task.isConsultation()) {
                    HyUtils.saveToLocalStorage("callState", "0");
                    HyUtils.updateCurrentCallToLocalStorage(currentCallInfo);
                }
                QLog.d("CCPhone_HandleEvent_EVT_ALERTING", JSON.toJSONString(actionParam));
                break;
            case EVT_CONNECT_CALL://呼叫接通
                if (task != null && !task.isConsultation()) {
                    HyUtils.saveToLocalStorage("callState", "0");
                    HyUtils.updateCurrentCallToLocalStorage(currentCallInfo);
                }
                QLog.d("CCPhone_HandleEvent_EVT_CONNECT_CALL", JSON.toJSONString(actionParam));
                break;
            // Consultation tasks are skipped here and in the other call cases, so the agent's main
            // call state stays as it is while a consultation leg starts and ends.
            case EVT_CONNECTION_DISCONNECT://呼叫释放
                if (task != null && !task.isConsultation()) {
                    HyUtils.saveToLocalStorage("callState", "1");
                    HyUtils.resetCurrentCallLocalStroage();
                }
                QLog.d("CCPhone_HandleEvent", "EVT_CONNECTION_DISCONNECT callId=" + event.getCallID());
                break;
            case EVT_DISCONNECT_CALL://挂机
                // The keyguard is re-enabled before the empty-call-id check, so it is restored
                // even for disconnect events without an id.
                if (keyguardLock != null) {
                    keyguardLock.reenableKeyguard();
                }
                // A disconnect without a call id skips the storage reset, the report and the task
                // removal.
                if (TextUtils.isEmpty(event.getCallID())) {
                    break;
                }

                // For a non-consultation call the stored call is cleared, and under the matching
                // call system type a second report request is sent, in addition to the one before
                // the switch; this one has a callback that reads the reply.
                if (task != null && !task.isConsultation()) {
                    HyUtils.saveToLocalStorage("callState", "1");
                    HyUtils.resetCurrentCallLocalStroage();

                    if ("ctrip".equals(BeePhoneManager.getInstance().getCurrentCallSystemType())) {
                        NetworkManager.startRequest(this, NBServiceMap.NB_CC_ACTION, actionParam,
                                new NBBaseTaskCallback() {
                                    @Override
                                    public void onMsgResult(AbsConductor conductor, boolean isSuccess) {
                                        super.onMsgResult(conductor, isSuccess);
                                        try {
                                            // The reply body is read as bytes and parsed as
                                            // NBBaseResult; any failure in parsing or the cast is
                                            // caught and logged so the callback does not throw.
                                            String jsonFromCC = new String((byte[]) conductor.getResult());
                                            NBBaseResult result = JSON
                                                    .parseObject(jsonFromCC, NBBaseResult.class);
                                            if (result != null) {
                                                if (result.status == 20) {//20时message需要提示给用户
                                                    ToastUtils.showToast(result.message);
                                                }
                                            }
                                        } catch (Throwable e) {
                                            QLog.e(e);
                                        }
                                    }
                                }, null);
                    }
                }

                // Removal runs for consultation tasks too, so a finished consultation leg leaves
                // the task list as well.
                CallTaskManager.getInstance().removeTask(task);

                QLog.d("CCPhone_HandleEvent_EVT_DISCONNECT_CALL", JSON.toJSONString(actionParam));
                break;
            case EVT_HOLD_CALL://保持
                QLog.d("CCPhone_HandleEvent_EVT_HOLD_CALL", JSON.toJSONString(actionParam));
                break;
            case EVT_RESUME_CALL://恢复
            case EVT_RETRIEVE_CALL://恢复
                QLog.d("CCPhone_HandleEvent_EVT_RETRIEVE_CALL", JSON.toJSONString(actionParam));
                break;
            case EVT_INCOMING_CALL:
                // Taking the screen-dim lock with ACQUIRE_CAUSES_WAKEUP turns the screen on; the
                // lock is released right after, once the wakeup has happened.
                PowerManager.WakeLock wakeLock = PowerUtils.buildWakeLock(this,
                        PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP);
                wakeLock.acquire();
                //其实结束了，因为要让系统把刚才申请到的释放掉
                wakeLock.release();
                KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
                // One KeyguardLock is kept for the service's lifetime and disabled here so the
                // call screen can appear over the lock screen.
                if (keyguardLock == null) {
                    keyguardLock = keyguardManager.newKeyguardLock("keyguard");
                }
                keyguardLock.disableKeyguard();
                BeePhoneManager.getInstance().setPhoneEventState(BeePhoneManager.getInstance()
                        .getPhoneStateByEvent(evt));
                QLog.d("CCPhone_HandleEvent", "PHONE_EVENT_INCOMING callId=" + event.getCallID());

                // Incoming calls set the phone state and callState directly because no task may
                // match yet, so the shared step before the switch can be skipped.
                HyUtils.saveToLocalStorage("callState", "0");
                //打来电日志
                NBCcActionParam param = new NBCcActionParam();
                // The incoming-call report is built by hand with callEvent 7 and callType 1
                // instead of generateActionParam, since there may be no task to copy ids from.
                if ("ctrip".equals(BeePhoneManager.getInstance().getCurrentCallSystemType())) {
                    param.callEvent = 7;
                    param.callId = event.getCallID();
                    param.callType = 1;
                    NetworkManager.startRequest(this, NBServiceMap.NB_CC_ACTION, param, null, null);
                }
                QLog.d("CCPhone_HandleEvent_EVT_INCOMING_CALL", JSON.toJSONString(param));
                HyUtils.updateCurrentCallToLocalStorage(currentCallInfo);
                //在来电的时候由service拉出
                gotoCallActivity(event);
                break;
            case EVT_CTI_RECONNECT_START://cti重连
                // The counter key keeps a %s placeholder, which doCountMark is given as is.
                doCommunicationLog("adr_%s_phone_evt_communication_reconnect_count",
                        "EVT_CTI_RECONNECT_START", "RECONNECT：cti断线，sdk内部尝试重连");
                break;
            case EVT_CTI_RECONNECT_FAIL://cti重连失败
                doCommunicationLog("adr_%s_phone_evt_communication_failed_count", "EVT_CTI_RECONNECT_FAIL",
                        "FAILED：cti断线，sdk内部重连失败，抛出到应用层");
                //重连失败时需要销毁当前sdk
                if (BeePhoneManager.getInstance().isSdkInited()) {
                    // Reconnect failure tears down the SDK only if it was initialized;
                    // LoginStateCheckTask then sees isSdkInited false and tries init again on its
                    // next pass.
                    BeePhoneManager.getInstance().destroy(null);
                }
                break;
            case EVT_CTI_RECONNECT_SUCCESS://cti重连线成功
                doCommunicationLog("adr_%s_phone_evt_communication_connected_count",
                        "EVT_CTI_RECONNECT_SUCCESS", "CONNECTTED：cti断线，sdk内部重连成功");
                break;
            case EVT_CTI_RECONNECT_AGAIN://cti重新注册
                doCommunicationLog("adr_%s_phone_evt_communication_reinit_count", "EVT_CTI_RECONNECT_AGAIN",
                        "CONNECTTED：cti断线，sdk内部重连失败，继续重连");
                break;
            case EVT_CTI_DISCONNECT://cti断线
                doCommunicationLog("adr_%s_phone_evt_cti_disconnect", "EVT_CTI_DISCONNECT",
                        "CTI_DISCONNECT：cti断线");
                break;
            case EVT_KICKED_OFF:
                doCommunicationLog("adr_%s_phone_evt_cti_kicked_off", "EVT_KICKED_OFF",
                        "EVT_KICKED_OFF：cti被踢下线");
                // Being kicked off destroys the SDK, then sets the kicked-off flag so
                // LoginStateCheckTask skips its re-init branch, then tells the user and stores
                // callState "4" with the error text for the web layer.
                if (BeePhoneManager.getInstance().isSdkInited()) {
                    BeePhoneManager.getInstance().destroy(null);
                }
                BeePhoneManager.getInstance().setKickedOffFlag(true);
                DialogUtil.showAlertDialog("注意", "确定", "您的账号已在其他设备登录", false);
                HyUtils.saveToLocalStorage("callState", "4");
                HyUtils.saveToLocalStorage("ccLoginErrorMessage", "您的账号已在其他设备登录");
                break;
            // Eavesdrop originate and connect both report callState "3" with event id 0 and store
            // the current monitor info as JSON.
            case EVT_EAVESDROP_ORIGINATED_CALL://呼出
            case EVT_EAVESDROP_CONNECT_CALL://呼叫接通
                doUpdateCcEavesdropState("3", 0, "监听成功",
                        BeePhoneManager.getInstance().getCurrentMonitorInfo());
                BeePhoneManager.getInstance().setPhoneEventState(BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_CONNECT);
                break;
            // All three ways an eavesdrop can end report callState "1" with event id 2 and clear
            // the stored monitor.
            case EVT_EAVESDROP_CONNECTION_DISCONNECT_CALL://呼叫释放
            case EVT_EAVESDROP_DISCONNECT_CALL://监听结束
            case EVT_EAVESDROP_LEAVE_TO_MONITOR:
                doUpdateCcEavesdropState("1", 2, "监听结束", null);
                BeePhoneManager.getInstance().setPhoneEventState(BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_LEAVE);
                break;
            // Same end-of-eavesdrop handling as above, with a dialog first telling the supervisor
            // the call is in a voice payment step.
            case EVT_EAVESDROP_IVR_LEAVE:
                DialogUtil.showAlertDialog("监听结束", "确定", "该通话正在进行语音支付，暂不可监听", true);
                doUpdateCcEavesdropState("1", 2, "监听结束", null);
                BeePhoneManager.getInstance().setPhoneEventState(BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_LEAVE);
                break;
            // Failure reports event id 1, so the web side can tell a failed eavesdrop (1) from a
            // finished one (2) and a connected one (0).
            case EVT_EAVESDROP_CALL_FAILURE://监听失败
                doUpdateCcEavesdropState("1", 1, "监听失败", null);
                BeePhoneManager.getInstance().setPhoneEventState(BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_CALL_FAILURE);
                break;
            // Insert and revert events only update the phone state; the worker-side variants below
            // also show a dialog to the agent.
            case EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR:
                BeePhoneManager.getInstance().setPhoneEventState(BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR);
                break;
            case EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR:
                BeePhoneManager.getInstance().setPhoneEventState(BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR);
                break;
            case EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_WORKER:
                DialogUtil.showAlertDialog("注意", "确定", "通话已被主管介入，请等候", true);
                BeePhoneManager.getInstance().setPhoneEventState(BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_WORKER);
                break;
            case EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_WORKER:
                DialogUtil.showAlertDialog("注意", "确定", "主管已退出介入，请与客户进行沟通", true);
                BeePhoneManager.getInstance().setPhoneEventState(BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_WORKER);
                break;
            default:
                QLog.d("CCPhone_HandleEvent", "UnCkeck evt=" + event.getEventId() + " callId="
                        + event.getCallID());
                break;
        }
    }

    /**
     * Opens the call screen for an incoming call, passing a flag that tells CallActivity it was
     * opened from an incoming call rather than from the notification.
     */
    private void gotoCallActivity(IBeeAgentEvent event) {
        Intent actItn = new Intent(this, CallActivity.class);
        // NEW_TASK is required because the activity is started from a Service context, not from an
        // activity.
        actItn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("into_call_act_from_flag", "into_call_act_from_incoming_call");
        bundle.putString("call_in_call_id", event.getCallID());
        bundle.putString("call_in_phone_number", event.getCaller());
        // The event's UUI value is passed as the call task number.
        bundle.putString("call_task_no", event.getUui());
        actItn.putExtras(bundle);
        startActivity(actItn);
    }

    /**
     * Writes callState and the monitor JSON to local storage, then broadcasts a "ccEavesdrop"
     * notification with eventId and eventDesc; a null monitor is stored as an empty string.
     */
    private void doUpdateCcEavesdropState(String callState, int eventState, String eventDesc, JSONObject currentMonitor) {
        HyUtils.saveToLocalStorage("callState", String.valueOf(callState));
        HyUtils.saveToLocalStorage("currentMonitor", currentMonitor == null ? "" : JSON.toJSONString(currentMonitor));
        HyUtils.BroadcastSender.newBroadcast()
                .put("notificationType", "callCenter")
                .put("action", "ccEavesdrop")
                .put("eventId", eventState)
                .put("eventDesc", eventDesc)
                .send();
    }

    /**
     * 定时检查sdk是否初始化及登陆，未完成则重试
     */
    public static class LoginStateCheckTask implements Runnable {

        /**
         * Periodically checks the SDK state while HyUtils reports a login: if the SDK is not
         * initialized and not kicked off it re-runs config, init and login; if it is initialized
         * but not logged in it only logs in.
         */
        @Override
        public void run() {
            try {
                while (true) {
                    // The period comes from BeePhoneManager: getCheckStatePeriod for the native
                    // call system, getLoopPeriod otherwise, read anew on each pass so changes take
                    // effect on the next sleep.
                    Thread.sleep(BeePhoneManager.getInstance().isNativeCallSystem()
                            ? BeePhoneManager.getInstance().getCheckStatePeriod()
                            : BeePhoneManager.getInstance().getLoopPeriod());//轮询周期
                    if (HyUtils.isHyLogined()) {//外呼登陆检查
                        //上传日志
                        CtripSDKLogManager.getInstance().uploadLogs();

                        // After a kick-off the SDK is not initialized but the flag is set, so this
                        // branch is skipped rather than re-initializing against another device's
                        // session.
                        if (!BeePhoneManager.getInstance().isSdkInited()
                                && !BeePhoneManager.getInstance().getIsKickedOffFlag()) {//且不是被踢下线产生的inited==false
                            QLog.d(CCPhoneService.class.getSimpleName(), "正在重试init()");
                            // Init and login are chained: login starts only in init's onSuccess,
                            // and both outcomes go to checkReloginFlagAndDoSomething with 0 for
                            // success or 1 with the error message.
                            BeePhoneManager.getInstance().requestConfigAndInit(
                                    new BeeAbstractPhoneManager.IPluginCallback() {
                                        @Override
                                        public void onSuccess() {
                                            BeePhoneManager.getInstance().login(new BeeAbstractPhoneManager.IPluginCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    BeePhoneManager.getInstance().checkReloginFlagAndDoSomething(0, "成功");
                                                }

                                                @Override
                                                public void onFailed(int code, String message) {
                                                    BeePhoneManager.getInstance().checkReloginFlagAndDoSomething(1, String.format("外呼系统切换失败[%s]，请稍候重试外呼", message));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailed(int code, String message) {
                                            BeePhoneManager.getInstance().checkReloginFlagAndDoSomething(1, String.format("外呼系统切换失败[%s]，请稍候重试外呼", message));
                                            BeePhoneManager.getInstance().destroy(null);
                                            QLog.d("CCPhone", "重试init失败");
                                        }
                                    });

                        } else if (!BeePhoneManager.getInstance().isSdkLogined()) {
                            // Login failure destroys the SDK, so the next pass sees it
                            // uninitialized and goes through the full init path.
                            BeePhoneManager.getInstance().login(new BeeAbstractPhoneManager.IPluginCallback() {
                                @Override
                                public void onSuccess() {
                                    QLog.d("CCPhone", "登陆成功");
                                }

                                @Override
                                public void onFailed(int code, String message) {
                                    BeePhoneManager.getInstance().destroy(null);
                                }
                            });
                        }

                    }
                    // Logged on every pass, including when HyUtils reports no login, so the log
                    // shows both login states over time.
                    QLog.d("CCPhone_reRegister", "" + (HyUtils.isHyLogined() ? "hy已登陆" : "hy未登陆")
                            + "," + (BeePhoneManager.getInstance().isSdkLogined() ? "sdk已登陆" : "sdk未登陆"));

                }
            } catch (Throwable e) {
                // The try wraps the whole loop, so any throwable or the interrupt from shutdownNow
                // ends this task for good.
                QLog.e(e);
            }
        }
    }

    /**
     * Every ping period, while both HyUtils and the SDK report a login and
     * NetStateChecker.mNeedDiagno is set, starts a fresh ping checker thread.
     */
    public static class PingTask implements Runnable {
        @Override
        public void run() {
            try {
                while (true) {
                    // The period is in seconds; the 1000L literal makes the product a long, e.g.
                    // 30 gives 30000 ms without int overflow.
                    Thread.sleep(BeePhoneManager.getInstance().getPingPeriod() * 1000L);
                    if (HyUtils.isHyLogined()) {
                        if (BeePhoneManager.getInstance().isSdkLogined()) {/*登陆了*/
                            if (NetStateChecker.mNeedDiagno) {
                                Log.d("PingTask", "PingTask任务开始");
                                // A new checker is created on each qualifying pass, so a slow ping
                                // can overlap the next one.
                                PingStateChecker pingStateChecker = new PingStateChecker();
                                pingStateChecker.startPingThread();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // InterruptedException is an Exception, so the interrupt from shutdownNow ends the
                // loop here.
                Log.e("PingTask", e.getMessage());
            }
        }
    }

    /**
     * Service that posts a foreground notification under GRAY_ID and removes it again; it cannot
     * be bound.
     */
    public static class KeepService extends Service {

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * 先以同一通知ID成为前台服务，随后移除通知并停止自身
         */
        @SuppressLint("NewApi")
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new Notification.Builder(this, "channel_import")
                        .setContentTitle("保二当家正在运行")
                        .setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.ic_launcher).build();
                startForeground(GRAY_ID, notification);
                // The Handler is created on the thread running onStartCommand, which for a service
                // is the main thread, so the delayed stop runs there 500 ms later.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopForeground(true);
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(GRAY_ID);
                        stopSelf();
                    }
                }, 500);
            } else {
                // Below API 26 no channel is needed and the notification is removed and the
                // service stopped at once.
                startForeground(GRAY_ID, new Notification());
                stopForeground(true);
                stopSelf();
            }
            // The return value is left to the base Service implementation.
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Foreground service that shows the in-call notification under CALLING_SERVICE_ID and can be
     * bound through CallingBinder.
     */
    public static class CallingService extends Service {

        /**
         * Written only through CallingBinder by a bound client.
         */
        private int mPhoneState;
        private long mCallingTime;

        Notification mNotification;
        /**
         * Vibration pattern in milliseconds: wait 800, then vibrate 130.
         */
        long[] pattern = {800L, 130L};

        @Override
        public void onCreate() {
            super.onCreate();

            // The notification opens CallActivity through an implicit action named after the class
            // and passes a flag saying it came from the notification.
            Intent intent = new Intent("com.lantalio.atom.nbmphome.act.CallActivity");
            intent.putExtra("into_call_act_from_flag", "into_call_act_from_notification");
            // Request code 99 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
            // this request, so the newest extras are used.
            PendingIntent pi = PendingIntent.getActivity(this, 99, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "channel_import");
            nb.setSmallIcon(R.drawable.atom_nbmphome_phone_small_icon);
            nb.setColor(getResources().getColor(android.R.color.holo_green_dark));
            nb.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            nb.setContentIntent(pi)
                    .setContentTitle("保二当家")
                    .setContentText("通话中...")
                    .setVibrate(pattern);
            // Going foreground in onCreate means the notification appears as soon as the service
            // is first created, whether started or bound.
            startForeground(CALLING_SERVICE_ID, nb.build());

            QLog.d(CallingService.class.getSimpleName(), "onCreate()");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            QLog.d(CallingService.class.getSimpleName(), "onStartCommand()");
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            QLog.d(CallingService.class.getSimpleName(), "onBind()");
            // A new binder is returned for each bind; every binder writes to the same service
            // instance's fields.
            return new CallingBinder();
        }

        @Override
        public boolean onUnbind(Intent intent) {
            QLog.d(CallingService.class.getSimpleName(), "onUnBind()");
            return super.onUnbind(intent);
        }

        @Override
        public void onDestroy() {
            QLog.d(CallingService.class.getSimpleName(), "onDestroy()");
            super.onDestroy();
        }

        /**
         * Lets a bound client push the phone state and call time into the service; values are
         * stored without any checks.
         */
        public class CallingBinder extends Binder {

            public void setPhoneState(int phoneState) {
                mPhoneState = phoneState;
            }

            public void setCallingTime(long callingTime) {
                mCallingTime = callingTime;
            }
        }
    }
}
