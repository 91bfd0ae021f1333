/*
 * Base class for phone managers. It turns SDK call events into integer phone states and posts each
 * state to a main-looper handler. That handler shows or dismisses a floating call window or call
 * activity, binds or unbinds a calling service, and starts or stops a one-second call timer. When
 * an SDK call fails, the failure is reported to a server action together with the current call id.
 * Behavior marks are tagged with the current call system type and a JSON snapshot of the call. API
 * tasks are queued onto a CCPhoneThread that exists only between prepareThread and destroyThread,
 * and many UI steps reach the manager through BeePhoneManager.getInstance() rather than through
 * this.
 */
package com.lantalio.atom.nbmphome.phone;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.act.CallControlActivity;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBCcActionParam;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetAgentInfoResult;
import com.lantalio.atom.nbmphome.phone.model.BeeAgentCallInfo;
import com.lantalio.atom.nbmphome.phone.model.BeeEventIdType;
import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.tools.log.QLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Per-manager state lives in instance fields, while the three event tables and the call timer's
 * second count are static and shared by every instance.
 */
public abstract class BeeAbstractPhoneManager {

    /**
     * Sentinel that getPhoneStateByEvent returns for an SDK event with no mapping; no case in
     * MainThreadHandler matches it, so posting it changes nothing on screen.
     */
    public static final int PHONE_IGNORE_STATE = -9999999;


    /**
     * Dispatches on the looper passed to the constructor. Each message's what is either an event
     * state from setPhoneEventState or a local UI code (-2 to -5), and the two ranges never
     * overlap.
     */
    public static class MainThreadHandler extends Handler {
        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For state changes, what is the same int that was passed to setPhoneEventState; for
            // timer updates it is PHONE_TICKING, sent by sendTickMsg.
            final int eventId = msg.what;
            switch (eventId) {
                case PHONE_EVENT_ORIGINATED: // 主叫

                    // If the app may draw an overlay, the floating window shows the calling-out
                    // state; otherwise a full-screen CallControlActivity is opened for the
                    // outgoing call.
                    if (FloatWindowManager.getInstance().hasFloatPermission()) {
                        FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_CALLING_OUT).show();
                    } else {
                        Intent acIntent = new Intent(BeePhoneManager.getInstance().getContext(),CallControlActivity.class);
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a context that is not an Activity, which the manager's context may be.
                        acIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        // This extra tells CallControlActivity that it was opened for an outgoing
                        // call.
                        bundle.putString("into_call_act_from_flag","into_call_act_from_outgoing_call");
                        acIntent.putExtras(bundle);
                        BeePhoneManager.getInstance().getContext().startActivity(acIntent);
                    }
                    // The calling service is bound on both branches, so the window or activity
                    // choice does not affect it.
                    BeePhoneManager.getInstance().startCallingService();
                    break;
                case PHONE_EVENT_ALERTING: // 振铃
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_ALERTING).show();
                    break;
                case PHONE_EVENT_CONNECT: // 接通
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_CONNECTED).show();
                    BeePhoneManager.getInstance().startTick();
                    break;
                case PHONE_EVENT_HOLD: // 保持
                    // Unlike alerting and connect, the hold and retrieve cases call no show(), so
                    // only the window's state is changed here.
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_HOLD);
                    break;
                case PHONE_EVENT_RETRIEVE: // 取回
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_RETRIEVE);
                    break;
                case PHONE_EVENT_STATE_CHANGE: // 状态变更
                    break;
                case PHONE_EVENT_INCOMING:// 来电
                    // An incoming call only binds the calling service; no window state is set in
                    // this case.
                    BeePhoneManager.getInstance().startCallingService();
                    break;
                case PHONE_EVENT_CONNECTION_DISCONNECT: // 连接断开
                case PHONE_EVENT_DISCONNECT: // 挂断
                    // Both ways a call can end get the same teardown: the window is reset and
                    // dismissed, the service unbound, the timer stopped and the shown time reset
                    // to 0. PHONE_EVENT_COMMUNICATION_DISCONNECT has no case and falls through to
                    // default.
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_READY).dismiss();
                    BeePhoneManager.getInstance().stopCallingService();
                    BeePhoneManager.getInstance().stopTick();
                    FloatWindowManager.getInstance().updateTick(0);
                    break;
                case PHONE_EVENT_EAVESDROP_ORIGINATED: // 监听发起
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_EAVEDSDROP_TRYING).show();
                    BeePhoneManager.getInstance().startCallingService();
                    break;
                case PHONE_EVENT_EAVESDROP_CONNECT: // 监听成功
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_EAVEDSDROP_CONNECTED).show();
                    // A connected eavesdrop starts the same shared call timer as a normal connect.
                    BeePhoneManager.getInstance().startTick();
                    break;
                case PHONE_EVENT_EAVESDROP_CONNECTION_DISCONNECT:
                case PHONE_EVENT_EAVESDROP_DISCONNECT: // 挂断
                case PHONE_EVENT_EAVESDROP_CALL_FAILURE:
                case PHONE_EVENT_EAVESDROP_LEAVE:
                    // All four ways an eavesdrop can end share one teardown, which matches the
                    // normal disconnect apart from the order of the steps.
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_READY).dismiss();
                    FloatWindowManager.getInstance().updateTick(0);
                    BeePhoneManager.getInstance().stopTick();
                    BeePhoneManager.getInstance().stopCallingService();
                    break;
                case PHONE_UPDATE_VIEW:
                    break;
                case PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR:
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_EAVEDSDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR);
                    break;
                case PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_WORKER:
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_EAVEDSDROP_COMMUNICATION_IS_INSERTED_AS_WORKER);
                    break;
                case PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR:
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_EAVEDSDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR);
                    break;
                case PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_WORKER:
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_EAVEDSDROP_COMMUNICATION_IS_REVERTED_AS_WORKER);
                    break;
                case PHONE_EVENT_EAVESDROP_IVR_LEAVE:
                    break;
                case PHONE_SHOW_TOAST:
                    // The toast text comes from the message bundle under "UI_TOAST".
                    // setPhoneEventState sends empty messages, so a toast needs a message sent
                    // with that data attached.
                    ToastUtils.showToast(msg.getData().getString("UI_TOAST"));
                    break;
                case PHONE_EVENT_EAVESDROP_LEAVE_TO_MONITOR:
                    break;
                case PHONE_EVENT_EAVESDROP_LEAVE_TO_WORKER:
                    break;
                case PHONE_TOGGLE_MUTE:
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_TOGGLE_MUTE);
                    break;
                case PHONE_TICKING:
                    // The tick message carries no payload; the elapsed seconds are read from the
                    // shared counter at the moment the message is handled.
                    FloatWindowManager.getInstance().updateTick(BeePhoneManager.getInstance().getTick());
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 电话事件状态
     */
    public static final int PHONE_EVENT_ORIGINATED = 0;
    public static final int PHONE_EVENT_ALERTING = 1;
    public static final int PHONE_EVENT_CONNECT = 2;
    public static final int PHONE_EVENT_DISCONNECT = 3;
    public static final int PHONE_EVENT_HOLD = 4;
    public static final int PHONE_EVENT_RETRIEVE = 5;
    public static final int PHONE_EVENT_STATE_CHANGE = 6;
    public static final int PHONE_EVENT_INCOMING = 7;
    /**
     * Values 0 to 22 serve both as the state kept in mPhoneEventState and as message codes for
     * MainThreadHandler.
     */
    public static final int PHONE_EVENT_COMMUNICATION_DISCONNECT = 8;
    public static final int PHONE_EVENT_CONNECTION_DISCONNECT = 9;
    public static final int PHONE_EVENT_EAVESDROP_CONNECT = 10;
    public static final int PHONE_EVENT_EAVESDROP_CONNECTION_DISCONNECT = 11;
    public static final int PHONE_EVENT_EAVESDROP_DISCONNECT = 12;
    public static final int PHONE_EVENT_EAVESDROP_CALL_FAILURE = 13;
    public static final int PHONE_EVENT_EAVESDROP_LEAVE = 14;
    public static final int PHONE_EVENT_EAVESDROP_ORIGINATED = 15;

    public static final int PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR = 16;
    public static final int PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR = 17;
    public static final int PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_WORKER = 18;
    public static final int PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_WORKER = 19;

    public static final int PHONE_EVENT_EAVESDROP_IVR_LEAVE = 20;
    public static final int PHONE_EVENT_EAVESDROP_LEAVE_TO_MONITOR = 21;
    public static final int PHONE_EVENT_EAVESDROP_LEAVE_TO_WORKER = 22;

    // 获取坐席信息失败
    public static final int GET_AGENT_INFO_FAILED = 99;
    public static final int GET_AGENT_INFO_CTRIP_OFF = 98;

    // 本地客户端表示更新浮窗状态
    public static final int PHONE_UPDATE_VIEW = -2;

    //本地客户端UI提示
    public static final int PHONE_SHOW_TOAST = -3;

    //本地客户端更新统计时间状态
    public static final int PHONE_TICKING = -4;

    //本地客户端 --> 切换静音
    public static final int PHONE_TOGGLE_MUTE = -5;

    // SDK API调用事件
    public static final int SDK_API_INVOKE_EVENT_INIT = 100;
    /**
     * SDK API call codes use 100 to 120, a range separate from the event states. getEventDesc has
     * labels for most of them but not for READY, MONITOR or IVR.
     */
    public static final int SDK_API_INVOKE_EVENT_ANSWER = 101;
    public static final int SDK_API_INVOKE_EVENT_CALL = 102;// 呼出
    public static final int SDK_API_INVOKE_EVENT_COMPLEX_TRANSFER = 103;
    public static final int SDK_API_INVOKE_EVENT_CONFERENCE = 104;
    public static final int SDK_API_INVOKE_EVENT_CONSULTATION = 105;
    public static final int SDK_API_INVOKE_EVENT_HANGUP = 106;
    public static final int SDK_API_INVOKE_EVENT_INVITE = 107;
    public static final int SDK_API_INVOKE_EVENT_LOGIN = 108;
    public static final int SDK_API_INVOKE_EVENT_LOGOUT = 109;
    public static final int SDK_API_INVOKE_EVENT_NOTREADY = 110;
    public static final int SDK_API_INVOKE_EVENT_READY = 111;
    public static final int SDK_API_INVOKE_EVENT_RETRIEVE = 112;
    public static final int SDK_API_INVOKE_EVENT_SEND_DTMF = 113;
    public static final int SDK_API_INVOKE_EVENT_SET_MUTE = 114;
    public static final int SDK_API_INVOKE_EVENT_STOP_MONITOR = 115;
    public static final int SDK_API_INVOKE_EVENT_STOP_TRANSFER = 116;
    public static final int SDK_API_INVOKE_EVENT_HOLD = 117;
    public static final int SDK_API_INVOKE_EVENT_DESTROY = 118;
    public static final int SDK_API_INVOKE_EVENT_MONITOR = 119;
    public static final int SDK_API_INVOKE_EVENT_IVR = 120;

    /**
     * Readable labels for log output, looked up by getEventDesc. It holds the basic call events
     * and most SDK API codes, but none of the eavesdrop events.
     */
    private static Map<Integer, String> eventDescDict = new HashMap<Integer, String>();
    /**
     * Maps SDK event types to local phone states for getPhoneStateByEvent. Any event type not put
     * below has no state.
     */
    private static Map<BeeEventIdType, Integer> event2StateMap = new HashMap<BeeEventIdType, Integer>();
    /**
     * Format strings for monitoring counter keys; the %s is filled with the current call system
     * type in doCountMark.
     */
    private static Map<BeeEventIdType, String> event2WatcherKeyMap = new HashMap<BeeEventIdType, String>();
    static {
        // 电话系统事件
        eventDescDict.put(PHONE_EVENT_ORIGINATED, "EVT_ORIGINATED");
        eventDescDict.put(PHONE_EVENT_ALERTING, "EVT_ALERTING");
        eventDescDict.put(PHONE_EVENT_CONNECT, "EVT_CONNECT");
        eventDescDict.put(PHONE_EVENT_DISCONNECT, "EVT_DISCONNECT");
        eventDescDict.put(PHONE_EVENT_HOLD, "EVT_HOLD");
        eventDescDict.put(PHONE_EVENT_RETRIEVE, "EVT_RETRIEVE");
        eventDescDict.put(PHONE_EVENT_STATE_CHANGE, "EVT_STATE_CHANGE");
        eventDescDict.put(PHONE_EVENT_INCOMING, "EVT_INCOMING");
        eventDescDict.put(PHONE_EVENT_COMMUNICATION_DISCONNECT,
                "EVENT_COMMUNICATION_DISCONNECT");
        // API调用事件
        eventDescDict.put(SDK_API_INVOKE_EVENT_INIT, "SDK_API_INVOKE_INIT");
        eventDescDict.put(SDK_API_INVOKE_EVENT_ANSWER, "SDK_API_INVOKE_ANSWER");
        eventDescDict.put(SDK_API_INVOKE_EVENT_CALL, "SDK_API_INVOKE_CALL");
        eventDescDict.put(SDK_API_INVOKE_EVENT_COMPLEX_TRANSFER,
                "SDK_API_INVOKE_COMPLEX_TRANSFER");
        eventDescDict.put(SDK_API_INVOKE_EVENT_CONFERENCE,
                "SDK_API_INVOKE_CONFERENCE");
        eventDescDict.put(SDK_API_INVOKE_EVENT_CONSULTATION,
                "SDK_API_INVOKE_CONSULTATION");
        eventDescDict
                .put(SDK_API_INVOKE_EVENT_HANGUP, "SDK_API_INVOKE_HANGUP");
        eventDescDict.put(SDK_API_INVOKE_EVENT_INVITE, "SDK_API_INVOKE_INVITE");
        eventDescDict.put(SDK_API_INVOKE_EVENT_LOGIN, "SDK_API_INVOKE_LOGIN");
        eventDescDict
                .put(SDK_API_INVOKE_EVENT_LOGOUT, "SDK_API_INVOKE_LOGOUT");
        eventDescDict.put(SDK_API_INVOKE_EVENT_NOTREADY,
                "SDK_API_INVOKE_NOTREADY");
        eventDescDict.put(SDK_API_INVOKE_EVENT_RETRIEVE,
                "SDK_API_INVOKE_RETRIEVE");
        eventDescDict.put(SDK_API_INVOKE_EVENT_SEND_DTMF,
                "SDK_API_INVOKE_SEND_DTMF");
        eventDescDict.put(SDK_API_INVOKE_EVENT_SET_MUTE,
                "SDK_API_INVOKE_SET_MUTE");
        eventDescDict.put(SDK_API_INVOKE_EVENT_STOP_MONITOR,
                "SDK_API_INVOKE_STOP_MONITOR");
        eventDescDict.put(SDK_API_INVOKE_EVENT_STOP_TRANSFER,
                "SDK_API_INVOKE_STOP_TRANSFER");
        eventDescDict.put(SDK_API_INVOKE_EVENT_HOLD,
                "SDK_API_INVOKE_HOLD");
        eventDescDict.put(SDK_API_INVOKE_EVENT_DESTROY,
                "SDK_API_INVOKE_DESTROY");

        // EVT_RESUME_CALL and EVT_RETRIEVE_CALL both map to PHONE_EVENT_RETRIEVE, so the handler
        // treats resume and retrieve the same way.
        event2StateMap.put(BeeEventIdType.EVT_ORIGINATED_CALL,
                PHONE_EVENT_ORIGINATED);
        event2StateMap.put(BeeEventIdType.EVT_ALERTING, PHONE_EVENT_ALERTING);
        event2StateMap.put(BeeEventIdType.EVT_CONNECT_CALL,
                PHONE_EVENT_CONNECT);
        event2StateMap.put(BeeEventIdType.EVT_DISCONNECT_CALL,
                PHONE_EVENT_DISCONNECT);
        event2StateMap.put(BeeEventIdType.EVT_HOLD_CALL, PHONE_EVENT_HOLD);
        event2StateMap.put(BeeEventIdType.EVT_RESUME_CALL,
                PHONE_EVENT_RETRIEVE);
        event2StateMap.put(BeeEventIdType.EVT_INCOMING_CALL,
                PHONE_EVENT_INCOMING);
        event2StateMap.put(BeeEventIdType.EVT_CONNECTION_DISCONNECT,
                PHONE_EVENT_CONNECTION_DISCONNECT);
        event2StateMap.put(BeeEventIdType.EVT_RETRIEVE_CALL,
                PHONE_EVENT_RETRIEVE);
        event2StateMap.put(BeeEventIdType.EVT_EAVESDROP_ORIGINATED_CALL,
                PHONE_EVENT_EAVESDROP_ORIGINATED);
        event2StateMap.put(BeeEventIdType.EVT_EAVESDROP_CONNECT_CALL,
                PHONE_EVENT_EAVESDROP_CONNECT);
        event2StateMap.put(BeeEventIdType.EVT_EAVESDROP_DISCONNECT_CALL,
                PHONE_EVENT_EAVESDROP_DISCONNECT);
        event2StateMap.put(BeeEventIdType.EVT_EAVESDROP_CALL_FAILURE,
                PHONE_EVENT_EAVESDROP_CALL_FAILURE);
        event2StateMap.put(
                BeeEventIdType.EVT_EAVESDROP_CONNECTION_DISCONNECT_CALL,
                PHONE_EVENT_EAVESDROP_CONNECTION_DISCONNECT);
        event2StateMap.put(BeeEventIdType.EVT_EAVESDROP_IVR_LEAVE,
                PHONE_EVENT_EAVESDROP_IVR_LEAVE);
        event2StateMap.put(BeeEventIdType.EVT_EAVESDROP_LEAVE_TO_MONITOR,
                PHONE_EVENT_EAVESDROP_LEAVE_TO_MONITOR);
        event2StateMap.put(BeeEventIdType.EVT_EAVESDROP_LEAVE_TO_WORKER,
                PHONE_EVENT_EAVESDROP_LEAVE_TO_WORKER);

        // Only the nine basic call events have counter keys. Resume and retrieve share
        // "adr_%s_phone_evt_retrieve_count", so they add to one counter.
        event2WatcherKeyMap.put(BeeEventIdType.EVT_ORIGINATED_CALL,
                "adr_%s_phone_evt_originate_count");
        event2WatcherKeyMap
                .put(BeeEventIdType.EVT_ALERTING, "adr_%s_phone_evt_alerting_count");
        event2WatcherKeyMap
                .put(BeeEventIdType.EVT_CONNECT_CALL, "adr_%s_phone_evt_connect_count");
        event2WatcherKeyMap
                .put(BeeEventIdType.EVT_DISCONNECT_CALL, "adr_%s_phone_evt_disconnect_count");
        event2WatcherKeyMap
                .put(BeeEventIdType.EVT_HOLD_CALL, "adr_%s_phone_evt_hold_count");
        event2WatcherKeyMap
                .put(BeeEventIdType.EVT_RESUME_CALL, "adr_%s_phone_evt_retrieve_count");
        event2WatcherKeyMap.put(BeeEventIdType.EVT_RETRIEVE_CALL,
                "adr_%s_phone_evt_retrieve_count");
        event2WatcherKeyMap
                .put(BeeEventIdType.EVT_INCOMING_CALL, "adr_%s_phone_evt_incoming_count");
        event2WatcherKeyMap.put(BeeEventIdType.EVT_CONNECTION_DISCONNECT,
                "adr_%s_phone_evt_connect_disconnect_count");
    }

    /**
     * Used to bind and unbind the calling service and to send the failure report.
     */
    protected Context mContext;

    // UI更新Handler
    protected MainThreadHandler mUIUpdateHandler;

    /**
     * Handlers that receive PHONE_TICKING every second. The list is read on the Timer thread, so
     * every access goes through methods synchronized on this.
     */
    protected List<Handler> mTickListeners;

    /**
     * The last state passed to setPhoneEventState; no code here ever resets it.
     */
    private int mPhoneEventState;

    // API线程
    private CCPhoneThread mCCPhoneThread;

    // 上一个反馈失败的API调用任务
    private CallTask mLastFailureTask;

    // 呼叫控制Agent信息
    protected NBCcGetAgentInfoResult.AgentInfoData mAgentInfo;

    // 呼叫控制命令回调接口
    public interface IPluginCallback {
        public void onSuccess();

        public void onFailed(int errCode, String errMsg);
    }

    // 正常通信的时候的Agent信息获取频率
    protected long mLoopPeriod = 5000;

    // 坐席状态检查频率
    protected long mCheckStatePeriod = 5000;

    // 是否处于携程模式
    protected boolean mIsInCtripMode = false;

    // SDK日志级别
    protected int mSdkLogLevel = 4;

    // 是否需要将日志写入文件
    protected boolean mAdrNeedWriteLogToFile = false;
    // SDK是否已经初始化的共享标识
    protected AtomicBoolean mIsSdkInited = new AtomicBoolean(false);
    // 是否需要强制销毁
    protected AtomicBoolean mIsNeedForceDestroy = new AtomicBoolean(false);
    // SDK是否已经登录的共享标识
    protected AtomicBoolean mIsSdkLogined = new AtomicBoolean(false);

    /**
     * Source of the current call info that doCountMark attaches to counter marks.
     */
    protected BeeAbstractPhone mPhoneImpl;

    // 当前呼叫系统类型
    protected String mCallSystemType = "";

    // 呼叫系统类型
    public static final String CALL_SYSTEM_TYPE_SMOKEY = "smokey";
    /**
     * Only these two values make isNativeCallSystem true and add an "action" field to marks; the
     * default empty type matches neither.
     */
    public static final String CALL_SYSTEM_TYPE_CTRIP = "ctrip";

    public boolean isSdkLogined() {
        return mIsSdkLogined.get();
    }

    public boolean isSdkInited() {
        return mIsSdkInited.get();
    }

    /**
     * 统一处理SDK执行回调失败的记录任务
     *
     * @param errMsg
     */
    protected void handleFailedInvokeResult(String errMsg, int execState) {
        // Builds a failure report holding the error text and execState and sends it to the
        // NB_CC_ACTION service.
        QLog.d("CCPhone_SDK_ApieventId=" + execState + "," + errMsg);
        NBCcActionParam actionParam = new NBCcActionParam();
        actionParam.errDesc = errMsg;
        actionParam.callEvent = execState;
        try {
            // The call id is read only once the SDK reports itself initialised. Any exception
            // while reading it is logged, and the report is sent without an id.
            if (BeePhoneManager.getInstance().isSdkInited()) {
                actionParam.callId = BeePhoneManager.getInstance().getCurrentCallInfo()
                        .getCallID();
            }
        } catch (Throwable e1) {
            QLog.e(e1);
        }
        // The request is sent in every case, with null for its last two arguments.
        NetworkManager.startRequest(mContext, NBServiceMap.NB_CC_ACTION, actionParam, null, null);
    }

    public int getPhoneEventState() {
        return mPhoneEventState;
    }

    // 扭转到对应状态，并通知UI更新
    public void setPhoneEventState(int phoneEventState) {
        // The field is set first, then the state value itself becomes the message code. A state
        // with no case, such as PHONE_IGNORE_STATE, is handled by default and does nothing.
        mPhoneEventState = phoneEventState;
        mUIUpdateHandler.sendEmptyMessage(mPhoneEventState);
    }

    /**
     * Both callbacks are empty, so binding only keeps the service bound while a call is active,
     * and the returned binder is never used.
     */
    protected ServiceConnection mCallingServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
    };

    @SuppressLint("NewApi")
    public void startCallingService() {
        try {
            Intent intent = new Intent();
            // The action plus setPackage make the intent resolve only inside this app, which
            // Android requires for bindService on newer versions.
            intent.setAction("com.lantalio.service.MyCallingService");
            intent.setPackage(mContext.getPackageName());
            // BIND_AUTO_CREATE creates the service if it is not already running. Any exception
            // thrown here is logged, and the call continues without the service.
            mContext.bindService(intent, mCallingServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            QLog.e(e);
        }
    }

    public void stopCallingService() {
        try {
            // unbindService throws if the connection is not bound, for example after a second
            // disconnect event. That exception is caught and logged.
            mContext.unbindService(mCallingServiceConn);
        } catch (Exception e) {
            QLog.e(e);
        }
    }

    /**
     * Seconds elapsed in the current call. It is static, so all instances share it, and it is
     * reset to 0 whenever the timer starts or stops.
     */
    private static long mCallingTime = 0L;
    private Timer timer;
    private boolean isTicking = false;

    protected void startTick() {
        // The guard stops a second timer from starting when connect and eavesdrop-connect events
        // repeat during one call.
        if (isTicking) {
            return;
        }
        timer = new Timer();
        // The task runs on the Timer's own thread. It only bumps the counter and posts messages,
        // and each listener handler then updates the UI on its own looper.
        TimerTask task = new TimerTask() {
            public void run() {
                tick();
                sendTickMsg();
            }

        };
        // The count is reset before scheduling, so the first message after one second reports 1.
        mCallingTime = 0;
        // The first run is after 1000 ms and then every 1000 ms, so the count tracks whole
        // seconds.
        timer.schedule(task, 1000, 1000);
        isTicking = true;
    }

    private void tick() {
        mCallingTime += 1;
    }

    /**
     * Synchronized on this, like addTickListener and removeTickListener, so the list cannot change
     * while this loop walks it.
     */
    private synchronized void sendTickMsg() {
        for (Handler handler : mTickListeners) {
            if (handler != null) {
                handler.sendEmptyMessage(PHONE_TICKING);
            }
        }
    }

    public long getTick() {
        return mCallingTime;
    }

    /**
     * Turns the seconds into [h:]mm:ss. Example: 3725 gives hh = 1, mm = 62 - 60 = 2, ss = 3725 -
     * 3600 - 120 = 5, which yields "1:02:05"; 59 gives "00:59".
     */
    public String getTickInFromat() {
        long time = getTick();
        int hh = (int) (time / 3600);
        // Total minutes minus the whole hours, so mm stays in the range 0 to 59.
        int mm = (int) (time / 60) - hh * 60;
        int ss = (int) (time - hh * 3600 - mm * 60);
        StringBuilder sb = new StringBuilder();
        // Hours appear only when nonzero and are never zero-padded, so 36000 seconds shows as
        // "10:00:00".
        if (hh != 0) {
            sb.append(hh).append(":");
        }
        if (mm != 0) {
            if (mm < 10) {
                sb.append("0");
            }
            sb.append(mm).append(":");
        } else {
            // Zero minutes still print as "00:", so the output always has at least the mm:ss form.
            sb.append("00:");
        }
        if (ss < 10) {
            sb.append(0);
        }
        sb.append(ss);
        return sb.toString();
    }

    public void stopTick() {
        if (!isTicking) {
            return;
        }
        // stopTick resets the count, then purge and cancel end the Timer thread. The field is set
        // to null so the next startTick builds a new Timer, since a cancelled one cannot schedule
        // again.
        mCallingTime = 0L;
        timer.purge();
        timer.cancel();
        timer = null;
        isTicking = false;
    }

    /**
     * Null handlers and duplicates are ignored, so each handler gets one PHONE_TICKING message per
     * second at most.
     */
    public synchronized void addTickListener(Handler handler) {
        if (handler != null && mTickListeners != null
                && !mTickListeners.contains(handler)) {
            mTickListeners.add(handler);
        }
    }

    /**
     * Removing a handler that is not registered does nothing.
     */
    public synchronized void removeTickListener(Handler handler) {
        if (mTickListeners != null && mTickListeners.contains(handler)) {
            mTickListeners.remove(handler);
        }
    }

    /**
     * 根据事件获取对应的电话状态
     *
     * @param eventId
     * @return
     */
    public int getPhoneStateByEvent(BeeEventIdType eventId) {
        int state;
        try {
            // A missing key returns null, and unboxing that null to int throws. The catch turns
            // this into PHONE_IGNORE_STATE, so an unmapped event gives the sentinel instead of an
            // exception.
            state = event2StateMap.get(eventId);
        } catch (Throwable e) {
            QLog.e(e);
            state = PHONE_IGNORE_STATE;
        }
        return state;
    }

    /**
     * 事件对应的监控指标key
     *
     * @param eventId
     * @return
     */
    public String getWatherKeysByEvent(BeeEventIdType eventId) {
        // Returns null for any event without a counter key, for example every eavesdrop event.
        return event2WatcherKeyMap.get(eventId);
    }

    public void doCountMark(String target, String value,
            String monitorAppendKeyFormat) {
        // Fills the key format with the call system type. For example,
        // "adr_%s_phone_evt_alerting_count" with "ctrip" becomes
        // "adr_ctrip_phone_evt_alerting_count".
        String monitorKey = String.format(monitorAppendKeyFormat,
                BeePhoneManager.getInstance().getCurrentCallSystemType());
        BehaviorLog.LogBuilder builder = new BehaviorLog.LogBuilder()
                .add("target", target)
                .add("value", value)
                .add("monitorKey", monitorKey)
                .add("monitorType", "addCount")
                .add("callSystemType", getCurrentCallSystemType());
        // An "action" field is added only for the two native call system types; any other type
        // sends the mark without one.
        if (CALL_SYSTEM_TYPE_CTRIP
                .equals(BeePhoneManager.getInstance().getCurrentCallSystemType())) {
            builder.add("action", "insur.adrCTripPhone");
        } else if (CALL_SYSTEM_TYPE_SMOKEY.equals(BeePhoneManager.getInstance()
                .getCurrentCallSystemType())) {
            builder.add("action", "insur.adrSmokeyPhone");
        }
        try {
            BeeAgentCallInfo callInfo = mPhoneImpl.getCurrentCallInfo();
            if (callInfo != null) {
                // The call info is converted to JSON and parsed back so the "stateText" field can
                // be removed. Any failure here is logged, and the mark is still sent without the
                // call info.
                JSONObject callInfoJson = JSONObject.parseObject(JSON
                        .toJSONString(callInfo));
                if (callInfoJson != null
                        && callInfoJson.containsKey("stateText")) {
                    callInfoJson.remove("stateText");
                }
                builder.add("sdkCallInfo", callInfoJson.toJSONString());
            }
        } catch (Throwable t) {
            QLog.e(t);
        }

        // The mark is sent whether or not the call info could be attached.
        BehaviorLog.doMark(builder);
    }

    /**
     * A plain mark with target, value and, for native systems, an action; it has no monitor key or
     * call info.
     */
    public void doMark(String target, String value) {
        BehaviorLog.LogBuilder builder = new BehaviorLog.LogBuilder().add(
                "target", target).add(
                "value", value);
        if (CALL_SYSTEM_TYPE_CTRIP.equals(BeePhoneManager.getInstance()
                .getCurrentCallSystemType())) {
            builder.add("action", "insur.adrCTripPhone");
        } else if (CALL_SYSTEM_TYPE_SMOKEY.equals(BeePhoneManager.getInstance()
                .getCurrentCallSystemType())) {
            builder.add("action", "insur.adrSmokeyPhone");
        }
        BehaviorLog.doMark(builder);
    }

    public String getCurrentCallSystemType() {
        return mCallSystemType;
    }

    public void setCurrentCallSystemType(String callSystemType) {
        // The type is saved to local storage under "callSystemType" before the field is updated.
        HyUtils.saveToLocalStorage("callSystemType", callSystemType);
        mCallSystemType = callSystemType;
    }

    public Context getContext() {
        return mContext;
    }

    public CallTask getLastFailureTask() {
        return mLastFailureTask;
    }

    /**
     * Returns null for codes with no label, which includes every eavesdrop event.
     */
    public String getEventDesc(int eventId) {
        return eventDescDict.get(eventId);
    }

    public NBCcGetAgentInfoResult.AgentInfoData getAgentInfo() {
        return mAgentInfo;
    }

    public long getLoopPeriod() {
        return mLoopPeriod;
    }

    public long getCheckStatePeriod() {
        return mCheckStatePeriod;
    }

    public long getPingPeriod() {
        return mPingPeriod;
    }

    protected long mPingPeriod = 60;// 默认ping心跳周期

    /**
     * @return true, native系统
     */
    public boolean isNativeCallSystem() {
        // True only for "ctrip" or "smokey"; the default empty type returns false.
        return CALL_SYSTEM_TYPE_CTRIP.equals(mCallSystemType)
                || CALL_SYSTEM_TYPE_SMOKEY.equals(mCallSystemType);
    }

    /*********************************** API调度线程 ******************************************/

    private void doInBackground(boolean transferToTop,
            CCPhoneApiTask apiTask) {
        // With no worker thread, before prepareThread or after destroyThread, the task is dropped
        // without running.
        if (mCCPhoneThread == null) {
            return;
        }
        if (transferToTop) {
            // The flag decides which CCPhoneThread method gets the task: clearTopAndAddTask when
            // true, addApiTask otherwise.
            mCCPhoneThread.clearTopAndAddTask(apiTask);
        } else {
            mCCPhoneThread.addApiTask(apiTask);
        }
    }

    /**
     * Both branches queue the task on the worker thread with transferToTop false, whatever the
     * call system type is.
     */
    void routeToWork(CCPhoneApiTask apiTask) {
        if (CALL_SYSTEM_TYPE_SMOKEY.equals(getCurrentCallSystemType())) {
            // 放到API调用线程中执行
            doInBackground(false, apiTask);
        } else {
            // 放到API调用线程中执行
            doInBackground(false, apiTask);
        }
    }

    /**
     * Runs the task right away on the caller's thread and ignores a null task.
     */
    void doInCurrentThread(CCPhoneApiTask apiTask) {
        if (apiTask != null) {
            apiTask.run();
        }
    }

    /**
     * Must be called before routeToWork, or queued tasks are dropped. Calling it again replaces
     * the reference to any thread already running.
     */
    void prepareThread() {
        mCCPhoneThread = new CCPhoneThread();
        mCCPhoneThread.start();
    }

    void destroyThread() {
        // Needs a prior prepareThread, since it dereferences the thread. Clearing the reference
        // makes later routeToWork calls drop their tasks.
        mCCPhoneThread.cancel();
        mCCPhoneThread = null;
    }

}
