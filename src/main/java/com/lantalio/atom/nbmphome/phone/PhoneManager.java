/*
 * Wraps a contact-center agent SDK client in a process-wide singleton that drives agent setup,
 * login, calls and teardown for the phone screens. Most SDK operations are wrapped in
 * CCPhoneApiTask objects and queued to a single worker thread started by initManager, so they run
 * one at a time in the order they were submitted; toggleMute alone runs on the caller's thread.
 * Agent configuration is fetched over the network, turned into an AgentInfo and passed to init,
 * which then registers this manager and the supplied listeners for SDK events. Call state changes
 * are posted as integer codes to a main-looper handler that shows or hides the floating call
 * window, binds a calling service and runs a one-second call timer. Outcomes of most SDK calls are
 * reported through BehaviorLog marks and, where one is given, an IPluginCallback.
 */
package com.lantalio.atom.nbmphome.phone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.AgentCallInfo;
import com.ctrip.cti.agent.sdk.AgentInfo;
import com.ctrip.cti.agent.sdk.CtripAgentClient;
import com.ctrip.cti.agent.sdk.IAgentEvent;
import com.ctrip.cti.agent.sdk.IAgentEventListener;
import com.ctrip.cti.agent.sdk.IAgentRespondListener;
import com.ctrip.cti.agent.sdk.eunm.ErrorCodeType;
import com.ctrip.cti.agent.sdk.eunm.MediaType;
import com.ctrip.cti.agent.sdk.eunm.MuteType;
import com.ctrip.cti.agent.sdk.eunm.PjsipLogLevel;
import com.ctrip.cti.agent.sdk.eunm.ProtocolVersion;
import com.ctrip.cti.agent.sdk.eunm.RingbackOccurType;
import com.lantalio.atom.nbmphome.act.CallControlActivity;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBBaseParam;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetAgentInfoResult;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetCidResult;
import com.lantalio.atom.nbmphome.service.CCPhoneService;
import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.PowerUtils;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PhoneManager implements IAgentEventListener {

    /**
     * SDK事件
     */
    public static final int SDK_API_INVOKE_EVENT_INIT = 100;
    public static final int SDK_API_INVOKE_EVENT_ANSWER = 101;
    public static final int SDK_API_INVOKE_EVENT_CALL = 102;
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

    /**
     * Error codes handed to IPluginCallback.onFailed by requestConfigAndInit. They sit just below
     * the 100–119 range of the SDK_API_INVOKE_EVENT_* codes that the other methods pass to
     * onFailed and handleFailedInvokeResult, so a caller can tell a configuration failure from a
     * failed SDK call by the code alone.
     */
    public static final int GET_AGENT_INFO_FAILED = 99;//获取账户信息失败
    public static final int GET_AGENT_INFO_CTRIP_OFF = 98;//账户非携程外呼渠道

    /**
     * Maps event and SDK-invoke codes to readable names for getEventDesc. The static block can use
     * the PHONE_EVENT_* values although they are declared further down, because they are constant
     * expressions whose values are fixed before any static initializer runs. Codes that are not
     * put here, such as PHONE_EVENT_CONNECTION_DISCONNECT, make getEventDesc return null.
     */
    private static Map<Integer, String> eventDescDict = new HashMap<>();

    static {
        // 呼叫阶段事件
        eventDescDict.put(PhoneManager.PHONE_EVENT_ORIGINATED, "EVT_ORIGINATED");
        eventDescDict.put(PhoneManager.PHONE_EVENT_ALERTING, "EVT_ALERTING");
        eventDescDict.put(PhoneManager.PHONE_EVENT_CONNECT, "EVT_CONNECT");
        eventDescDict.put(PhoneManager.PHONE_EVENT_DISCONNECT, "EVT_DISCONNECT");
        eventDescDict.put(PhoneManager.PHONE_EVENT_HOLD, "EVT_HOLD");
        eventDescDict.put(PhoneManager.PHONE_EVENT_RETRIEVE, "EVT_RETRIEVE");

        eventDescDict.put(PhoneManager.PHONE_EVENT_STATE_CHANGE, "EVT_STATE_CHANGE");
        eventDescDict.put(PhoneManager.PHONE_EVENT_INCOMING, "EVT_INCOMING");
        eventDescDict.put(PhoneManager.PHONE_EVENT_COMMUNICATION_DISCONNECT, "EVENT_COMMUNICATION_DISCONNECT");

        eventDescDict.put(SDK_API_INVOKE_EVENT_INIT, "SDK_API_INVOKE_INIT");
        eventDescDict.put(SDK_API_INVOKE_EVENT_ANSWER, "SDK_API_INVOKE_ANSWER");
        eventDescDict.put(SDK_API_INVOKE_EVENT_CALL, "SDK_API_INVOKE_CALL");
        eventDescDict.put(SDK_API_INVOKE_EVENT_COMPLEX_TRANSFER, "SDK_API_INVOKE_COMPLEX_TRANSFER");
        eventDescDict.put(SDK_API_INVOKE_EVENT_CONFERENCE, "SDK_API_INVOKE_CONFERENCE");
        eventDescDict.put(SDK_API_INVOKE_EVENT_CONSULTATION, "SDK_API_INVOKE_CONSULTATION");
        eventDescDict.put(SDK_API_INVOKE_EVENT_HANGUP, "SDK_API_INVOKE_HANGUP");
        eventDescDict.put(SDK_API_INVOKE_EVENT_INVITE, "SDK_API_INVOKE_INVITE");
        eventDescDict.put(SDK_API_INVOKE_EVENT_LOGIN, "SDK_API_INVOKE_LOGIN");
        eventDescDict.put(SDK_API_INVOKE_EVENT_LOGOUT, "SDK_API_INVOKE_LOGOUT");
        eventDescDict.put(SDK_API_INVOKE_EVENT_NOTREADY, "SDK_API_INVOKE_NOTREADY");
        eventDescDict.put(SDK_API_INVOKE_EVENT_RETRIEVE, "SDK_API_INVOKE_RETRIEVE");
        eventDescDict.put(SDK_API_INVOKE_EVENT_SEND_DTMF, "SDK_API_INVOKE_SEND_DTMF");
        eventDescDict.put(SDK_API_INVOKE_EVENT_SET_MUTE, "SDK_API_INVOKE_SET_MUTE");
        eventDescDict.put(SDK_API_INVOKE_EVENT_STOP_MONITOR, "SDK_API_INVOKE_STOP_MONITOR");
        eventDescDict.put(SDK_API_INVOKE_EVENT_STOP_TRANSFER, "SDK_API_INVOKE_STOP_TRANSFER");
        eventDescDict.put(SDK_API_INVOKE_EVENT_HOLD, "SDK_API_INVOKE_HOLD");
        eventDescDict.put(SDK_API_INVOKE_EVENT_DESTROY, "SDK_API_INVOKE_DESTROY");
    }

    /**
     * Call-phase codes 0 to 9 double as Handler message what values: setPhoneEventState stores one
     * and sends it to MainThreadHandler, whose switch picks the UI reaction. The UI-only codes
     * below are negative, so the two groups can never collide.
     */
    public static final int PHONE_EVENT_ORIGINATED = 0;
    public static final int PHONE_EVENT_ALERTING = 1;
    public static final int PHONE_EVENT_CONNECT = 2;
    public static final int PHONE_EVENT_DISCONNECT = 3;
    public static final int PHONE_EVENT_HOLD = 4;
    public static final int PHONE_EVENT_RETRIEVE = 5;

    public static final int PHONE_EVENT_STATE_CHANGE = 6;
    public static final int PHONE_EVENT_INCOMING = 7;
    public static final int PHONE_EVENT_COMMUNICATION_DISCONNECT = 8; //电话无法敲开
    public static final int PHONE_EVENT_CONNECTION_DISCONNECT = 9;//链路丢失

    /**
     * Negative what values used only for main-thread messages: PHONE_TICKING is sent by the timer
     * once a second, PHONE_SHOW_TOAST carries its text in the Bundle key UI_TOAST,
     * PHONE_TOGGLE_MUTE redraws the mute state, and PHONE_UPDATE_VIEW is handled as a no-op.
     */
    public static final int PHONE_UPDATE_VIEW = -2;

    public static final int PHONE_SHOW_TOAST = -3;
    public static final int PHONE_TICKING = -4;
    public static final int PHONE_TOGGLE_MUTE = -5;


    /**
     * Arguments for setAudioMode; any other value leaves audio routing unchanged because
     * setAudioMode has no branch for it.
     */
    public static final int AUDIO_MODE_RECEIVER = 0;
    public static final int AUDIO_MODE_SPEAKER = 1;
    public static final int AUDIO_MODE_NORMAL = 2;


    /**
     * Worker that runs queued CCPhoneApiTask objects. It is null until prepareThread and again
     * after destroyThread, and while it is null doInBackground drops every task without running
     * it.
     */
    private CCPhoneThread mCCPhoneThread;
    private AtomicBoolean mIsMonitorThreadRegistered = new AtomicBoolean(false);

    /**
     * Lazily created by getInstance; the class object it locks on is the same lock that init,
     * hold, retrieve and toggleAgentState hold while they talk to the SDK.
     */
    static PhoneManager mSingleInstance = null;
    /**
     * Static record of listeners handed to the SDK client, kept so removeEventListener only asks
     * the client to remove a listener that addEventListener registered; entries leave it only
     * through removeEventListener.
     */
    private static List<IAgentEventListener> eventListeners = new LinkedList<>();

    private IAgentEventListener mPhoneEventListener = null;
    private IAgentRespondListener mPhoneRespondListener = null;

    /**
     * SDK client, constructed by the first init and then kept, also across destroy, so a later
     * init reuses the same object. Every queued task dereferences it directly.
     */
    private CtripAgentClient mPhoneClient = null;
    private Context mContext = null;
    private Handler mUIUpdateHandler = null;
    /**
     * 是否调用了init方法
     */
    private AtomicBoolean mIsAgentClientInited = new AtomicBoolean(false);
    /**
     * 是否需要强制destroy，需要强制destroy的情况包括：init异常
     */
    private AtomicBoolean mIsNeedForceDestroy = new AtomicBoolean(false);

    /**
     * Obtained in initManager; setAudioMode uses it without a null check, so audio changes need
     * initManager to have run.
     */
    private AudioManager audioManager;

    /**
     * Last code given to setPhoneEventState. It can be a PHONE_EVENT_* value or a negative UI code
     * such as PHONE_TOGGLE_MUTE, so getPhoneEventState does not always return a call phase.
     */
    private int mPhoneEventState;

    /**
     * Set only after a successful hold, cleared after a successful retrieve or when handleEvent
     * sees a disconnect; toggleHold reads it to choose which SDK call to queue.
     */
    private AtomicBoolean isHolded = new AtomicBoolean(false);
    /**
     * Guards startTick and stopTick so a second start does not create a second Timer and a stop
     * without a start does nothing. Within this class both are called only from MainThreadHandler,
     * on the main thread.
     */
    private boolean isTicking = false;
    private AtomicBoolean isMuted = new AtomicBoolean(false);
    /**
     * Seconds since the current call connected: incremented by the Timer thread in tick, reset to
     * 0 by startTick and stopTick, and formatted by getTickInFromat.
     */
    private static long mCallingTime = 0;
    private Timer timer;

    /**
     * Handlers notified with PHONE_TICKING each second. Created in initManager, which also adds
     * the main-thread handler, and guarded by this instance's monitor in addTickListener,
     * removeTickListener and sendTickMsg so the Timer thread never iterates while another thread
     * changes the list.
     */
    private List<Handler> mTickListeners;

    private AtomicBoolean mIsSdkLogined = new AtomicBoolean(false);

    private AtomicBoolean mIsReady = new AtomicBoolean(false);

    private AtomicBoolean mNeedLogin = new AtomicBoolean(true);

    /**
     * Maps a task key to the pair of stack-trace strings given to updateDumpInfo, first argument
     * first; a later update for the same key replaces the pair.
     */
    private Map<String, Pair<String, String>> mDumpInfo = new HashMap<>();

    /**
     * Defaults used until requestConfigAndInit reads overrides from the configuration's extension
     * parameters: SDK log level from adrCtripLogLevel, the two periods in milliseconds from
     * adrLoopPeriod and adrCtripCheckStatePeriod, and file logging when adrNeedWriteLogToFile is
     * the string 1.
     */
    private PjsipLogLevel mSdkLogLevel = PjsipLogLevel.INFO;
    private boolean mNeedNetDiagnoAdr = true;
    private boolean mAdrNeedWriteLogToFile = false;
    private long mLoopPeriod = 5 * 1000;
    private long mCheckStatePeriod = 5 * 1000; //ms
    /**
     * Copied from the configuration's isCtripCall flag; when it is false requestConfigAndInit
     * stops before init and reports GET_AGENT_INFO_CTRIP_OFF.
     */
    private boolean mIsInCtripMode = false;

    /**
     * Identity of the calling-service binding for bindService and unbindService. Both callbacks
     * are empty: the returned IBinder is never used, and binding with BIND_AUTO_CREATE only keeps
     * the service created while bound.
     */
    private ServiceConnection mCallingServiceConn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        }
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Proximity screen-off wake lock, created and acquired by startProximityCheck only while this
     * field is null, released and cleared by stopProximityCheck.
     */
    private PowerManager.WakeLock proximityCheckLock = null;

    /**
     * Set true when handleEvent sees an originated call and false when it sees a disconnected call
     * or a lost connection.
     */
    private AtomicBoolean mIsMonitorNetStatus = new AtomicBoolean(false);

    private PhoneManager() {}

    /**
     * Returns the single instance, creating it on first use. The second null check inside the
     * class lock stops two threads that both saw null from each constructing an instance.
     */
    public static PhoneManager getInstance() {
        if (mSingleInstance == null) {
            synchronized (PhoneManager.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new PhoneManager();
                }
            }
        }
        return mSingleInstance;
    }

    public CtripAgentClient getAgentClient() {
        return this.mPhoneClient;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * When true and EnvUtils reports debug mode, call() passes a fixed dialled string to the SDK
     * instead of the ckey argument.
     */
    public static boolean mDebugIsForceCall = false;

    public void addEventListener(final IAgentEventListener listener) {
        // Queued on the worker, so it takes effect after any task already waiting, including an
        // init queued before it. While the client is not initialised, or when the listener is
        // null, the request is dropped rather than deferred. A listener passed twice is added
        // twice.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_ADD_EVENT_LISTENER) {
            @Override
            public void run() {
                if(mIsAgentClientInited.get()){
                    if(listener != null){
                        eventListeners.add(listener);
                        mPhoneClient.addEventHandler(listener);
                    }
                }
            }
        });
    }

    public void removeEventListener(final IAgentEventListener listener) {
        // Also queued on the worker. It does nothing unless the client is initialised and the
        // listener is in eventListeners, so passing an unknown or null listener changes nothing.
        doInBackground(new CCPhoneApiTask(15) {
            @Override
            public void run() {
                if(mIsAgentClientInited.get()){
                    if(eventListeners.contains(listener)){
                        mPhoneClient.removeEventHandler(listener);
                        eventListeners.remove(listener);
                    }
                }
            }
        });
    }

    public void setSdkLoginState(boolean isLogin) {
        mIsSdkLogined.set(isLogin);
    }

    public boolean isSdkLogined() {
        return mIsSdkLogined.get();
    }

    public boolean ismIsAgentClientInited() {
        return mIsAgentClientInited.get();
    }

    public void setIsAgentClientInited(boolean is) {
        mIsAgentClientInited.set(is);
    }

    /**
     * 初始化单线程操作
     */
    public void prepareThread() {
        // Starts a new worker without stopping an existing one; initManager is the only caller in
        // this class and refuses to run twice while mContext is set.
        mCCPhoneThread = new CCPhoneThread();
        mCCPhoneThread.start();
    }

    public void destroyThread() {
        // Cancels the worker and drops the reference so later doInBackground calls are ignored.
        // With no worker running this throws NullPointerException, which destroyManager catches
        // and logs.
        mCCPhoneThread.cancel();
        mCCPhoneThread = null;
    }

    /**
     * 解绑相关
     */
    public void destroyManager() {

        // Undoes initManager: the two listener removals are queued to the worker before it is
        // cancelled, the respond handler is detached directly on the client, and mContext is
        // cleared so initManager may run again. Any exception stops the remaining steps and is
        // only logged.
        try {
            removeEventListener((IAgentEventListener) this);    //本独立模块 AgentEventListener
            removeEventListener(mPhoneEventListener);           //分离出去的 AgentEventListener

            destroyThread();

            final CtripAgentClient agentClient = getAgentClient();
            if (agentClient != null) {
                agentClient.removeRespondHandler(mPhoneRespondListener);
            }

            mContext = null;
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    /**
     * Must run once before anything else: it starts the worker that every queued method needs and
     * creates the main-thread handler used by setPhoneEventState and ShowToast. A second call
     * while mContext is set throws RuntimeException. The two listeners are only stored here; init
     * registers them with the SDK after the client has started.
     */
    public void initManager(final Context c, final IAgentEventListener mPhoneEventListener, final IAgentRespondListener mPhoneRespondListener) {
        if (mContext != null) {
            throw new RuntimeException("PhoneManager不允许多次初始化");
        }

        //启动工作线程
        prepareThread();

        // Asks the system to keep Wi-Fi on while the screen is off; this uses the caller's
        // context, before the application context is taken below.
        Settings.System.putInt(c.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY,
                Settings.System.WIFI_SLEEP_POLICY_NEVER);
        // The application context is kept instead of the caller's so this process-wide singleton
        // does not hold on to an Activity.
        mContext = c.getApplicationContext();//避免泄露

        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // The list must exist before addTickListener below, which adds to it without a null check.
        mTickListeners = new ArrayList<>();
        this.mPhoneEventListener = mPhoneEventListener;
        this.mPhoneRespondListener = mPhoneRespondListener;

        mUIUpdateHandler = new MainThreadHandler(Looper.getMainLooper());
        addTickListener(mUIUpdateHandler);
    }

    /**
     * RECEIVER turns the speaker off and selects the voice-communication mode, falling back to
     * MODE_IN_CALL below API 11 where MODE_IN_COMMUNICATION does not exist. SPEAKER switches to
     * normal mode and routes to the loudspeaker. NORMAL only restores normal mode and leaves the
     * speakerphone flag as it was; hangUp and a successful destroy both end with NORMAL.
     */
    public void setAudioMode(int mode) {
        if (mode == AUDIO_MODE_RECEIVER) {
            audioManager.setSpeakerphoneOn(false);

            if (Build.VERSION.SDK_INT >= 11) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        } else if (mode == AUDIO_MODE_SPEAKER) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else if (mode == AUDIO_MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * 请求坐席配置并初始化
     */
    public void requestConfigAndInit(final IPluginCallback callBack) {

        // Fetches the agent configuration, applies its tuning parameters and, only when the status
        // is 0 or below and mIsInCtripMode is true, builds an AgentInfo and queues init with the
        // same callback. The callback runs on whatever thread NetworkManager delivers results on.
        // Every early exit except status 1 calls onFailed when a callback was given.
        NBBaseParam param = new NBBaseParam();
        NetworkManager.startRequest(PhoneManager.getInstance().getContext(), NBServiceMap.NB_CC_GET_AGENT_INFO, param,
                new NBBaseTaskCallback() {
            @Override
            public void onMsgResult(AbsConductor conductor, boolean success) {
                super.onMsgResult(conductor, success);
                String responseStr = "";

                NBCcGetAgentInfoResult result = null;
                try {
                    // The raw body is decoded with the platform default charset and logged before
                    // parsing, so responseStr is already set for the failure marks if parsing
                    // throws.
                    responseStr = new String((byte[]) conductor.getResult());
                    QLog.d("CCPhone_ReLogin",responseStr);
                    result = JSON.parseObject(responseStr, NBCcGetAgentInfoResult.class);

                    // A body that parses to null fails with GET_AGENT_INFO_FAILED; the mark is
                    // written even when no callback was given.
                    if (null == result) {
                        if (callBack != null) {
                            callBack.onFailed(GET_AGENT_INFO_FAILED, "agent info 请求失败！");
                            ToastUtils.showDebugToast("坐席信息请求失败");
                            QLog.d("CCPhone_ReLogin","agent info 请求失败！");
                        }
                        PhoneManager.getInstance().doCountMark("账户异常", responseStr, "adr_%s_phone_account_config_lost_count");
                        return;
                    }
                } catch (Throwable e) {
                    QLog.e(e);
                    if (callBack != null) {
                        callBack.onFailed(GET_AGENT_INFO_FAILED, "agent info 解析失败！ " + responseStr);
                    }
                    ToastUtils.showDebugToast("坐席信息请求失败");
                    PhoneManager.getInstance().doCountMark("账户异常", responseStr, "adr_%s_phone_account_config_lost_count");
                    QLog.d("CCPhone_ReLogin","agent info 解析失败！");
                    return;
                }

                // A parsed response without data is treated as a rejection; status and message are
                // concatenated for the mark, so status 3 with message "x" gives "3x".
                if(result.data == null){
                    if(callBack != null){
                        ToastUtils.showDebugToast(result.message);
                        callBack.onFailed(GET_AGENT_INFO_FAILED, result.message);
                    }
                    PhoneManager.getInstance().doCountMark("账户异常", result.status + result.message, "adr_%s_phone_account_config_lost_count");
                    return;
                }

                HyUtils.setUserNo(result.data.mallUserId);
                HyUtils.setAgentNo(result.data.agentNo);

                // Extension values are applied before the status check, so a rejected response
                // with status above 1 still updates the periods, the log level and the diagnosis
                // settings.
                String adrLoopPeriod = result.data.getExtParamValue("adrLoopPeriod");
                String adrCtripCheckStatePeriod = result.data.getExtParamValue("adrCtripCheckStatePeriod");
                String adrCtripLogLevel = result.data.getExtParamValue("adrCtripLogLevel");
                if (!TextUtils.isEmpty(adrLoopPeriod)) {
                    mLoopPeriod = Integer.valueOf(adrLoopPeriod);
                }
                if (!TextUtils.isEmpty(adrCtripCheckStatePeriod)) {
                    mCheckStatePeriod = Integer.valueOf(adrCtripCheckStatePeriod);
                }
                if (!TextUtils.isEmpty(adrCtripLogLevel)) {
                    mSdkLogLevel = PjsipLogLevel.fromInt(Integer.valueOf(adrCtripLogLevel));
                }

                String needNetDiagnoAdr = result.data.getExtParamValue("needNetDiagnoAdr");
                String adrNeedWriteLogToFile = result.data.getExtParamValue("adrNeedWriteLogToFile");
                String adrIgnoreNetDiagnoDeviceModel = result.data.getExtParamValue("adrIgnoreNetDiagnoDeviceModel");
                // Only the exact string 1 turns network diagnosis on, and the same rule sets file
                // logging below; null, empty or any other value turns it off.
                NetStateChecker.setNeedDiagno("1".equals(needNetDiagnoAdr));
                NetStateChecker.setIgnoreDevices(adrIgnoreNetDiagnoDeviceModel);

                mAdrNeedWriteLogToFile = "1".equals(adrNeedWriteLogToFile) ? true : false;

                // The status then decides the path: above 1 stores the message under
                // ccLoginErrorMessage and fails; exactly 1 returns without calling the callback; 0
                // or below goes on to the mode check and init.
                mIsInCtripMode = result.data.isCtripCall;

                //1、处理结果
                if (result.status > 1) {
                    // 存储account config lost
                    HyUtils.saveToLocalStorage("ccLoginErrorMessage", result.message);
                    if (callBack != null) {
                        ToastUtils.showDebugToast(result.message);
                        callBack.onFailed(GET_AGENT_INFO_FAILED, result.message);
                    }
                    PhoneManager.getInstance().doCountMark("账户异常", result.status + result.message, "adr_%s_phone_account_config_lost_count");
                    return;
                } else if (result.status == 1) {
                    return;
                }

                //账户非携程外呼渠道
                if(!mIsInCtripMode) {
                    QLog.d("CCPhone_ReLogin","账户非携程外呼渠道");
                    ToastUtils.showDebugToast("账户非携程外呼渠道");
                    if(null != callBack){
                        callBack.onFailed(GET_AGENT_INFO_CTRIP_OFF, "账户非携程外呼渠道" + responseStr);
                    }
                    PhoneManager.getInstance().doCountMark("外呼渠道", "账户非携程外呼渠道", "adr_%s_phone_ctrip_account_not_in_ctrip_agent_count");
                    return;
                }

                //2.配置ping及TCP网络诊断目标
                String pingTarget1 = result.data.getExtParamValue("pingTarget1");
                // Ping and TCP targets are handed to NetStateChecker before init so network
                // diagnosis has them when calls start; absent or empty values are passed on
                // unchanged.
                String pingTarget2 = result.data.getExtParamValue("pingTarget2");
                String pingTarget3 = result.data.getExtParamValue("pingTarget3");

                String tcpTargetHost = result.data.getExtParamValue("tcpTargetHost");
                String tcpTargetPort = result.data.getExtParamValue("tcpTargetPort");

                NetStateChecker.addPingTarget(pingTarget1, pingTarget2, pingTarget3);
                NetStateChecker.setTcpTarget(tcpTargetHost, tcpTargetPort);

                // 初始化
                AgentInfo agentInfo = new AgentInfo();
                agentInfo.setProtocolVersion(ProtocolVersion.BASE_SECURITY);
                agentInfo.setPort(result.data.ccServerPort);
                agentInfo.setAgentID(result.data.agentId);
                agentInfo.setAgentPassword(result.data.agentPassword);
                agentInfo.setDeviceID(result.data.deviceId);
                agentInfo.setSipPassword(result.data.devicePassword);
                agentInfo.setIp(result.data.ccServerIp);

                agentInfo.setRegistrar(result.data.sipServerIp + ":" + String.valueOf(result.data.sipServerPort));

                agentInfo.setAgentLogWriter(new PhoneNativeLogWriter(mSdkLogLevel, mAdrNeedWriteLogToFile ? Environment.getExternalStorageDirectory().getAbsolutePath() : null));
                // init only queues a task, so this callback returns before the SDK client has
                // started; the caller learns the outcome through callBack.
                PhoneManager.this.init(agentInfo, callBack);
            }

            @Override
            public void onMsgError(AbsConductor conductor, boolean success) {
                // Transport-level failure: reported with GET_AGENT_INFO_FAILED like a parse
                // failure, but without a BehaviorLog mark.
                super.onMsgError(conductor, success);
                if (callBack != null) {
                    ToastUtils.showDebugToast("坐席信息请求失败");
                    callBack.onFailed(GET_AGENT_INFO_FAILED, "agent info 请求失败！");
                }
                QLog.d("CCPhone_ReLogin","agent info 请求失败！");

            }
        }, null);
    }

    public void init(final AgentInfo agentInfo, final IPluginCallback callBack) {
        // Runs on the worker and is ignored with a debug toast once the client is initialised;
        // destroy clears that flag to allow a fresh init. The SDK init is timed, so a start of
        // 1000 ms and an end of 3500 ms log a delay of 2.5 seconds, and that figure goes into the
        // success mark.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_INIT) {
            @Override
            public void run() {
                if (!ismIsAgentClientInited()) {
                    synchronized (PhoneManager.class) {
                        if (null == mPhoneClient) {
                            // The client object survives destroy, so only the first init
                            // constructs it.
                            mPhoneClient = new CtripAgentClient(mContext);
                        }

                        StringBuffer log = new StringBuffer();
                        log.append("init() ");
                        log.append(agentInfo.getAgentID());
                        log.append("-");
                        log.append(agentInfo.getDeviceID());
                        log.append("-");
                        log.append(agentInfo.getIp());
                        log.append("-");
                        log.append(agentInfo.getPort());
                        log.append("-");
                        log.append(agentInfo.getRegistrar());

                        try {
                            long s = System.currentTimeMillis();
                            QLog.d("CCPhone_SDK_Api", log.toString());
                            ErrorCodeType init_ret = mPhoneClient.init(agentInfo, null);
                            long e = System.currentTimeMillis();
                            float d = (e - s) / (float) 1000.0;
                            QLog.d("CCPhone_SDK_Api", "init() delay" + String.valueOf(d));

                            ToastUtils.showDebugToast("init " + init_ret.getDescription());
                            QLog.d("CCPhone_SDK_Api", "init " + init_ret.getDescription());
                            // On success the initialised flag is set before the listeners are
                            // added, because addEventListener queues tasks that run after this one
                            // and skip registration while the flag is false. The manager registers
                            // itself so handleEvent can track hold, mute and network-monitoring
                            // state, and mIsReady starts true, which toggleAgentState reads as the
                            // ready state.
                            if (init_ret.equals(ErrorCodeType.SUCCESS)) {

                                //初始化完成
                                mIsAgentClientInited.set(true);

                                //添加事件监听
                                addEventListener(mPhoneEventListener);
                                addEventListener(PhoneManager.this);
                                //添加请求监听
                                mPhoneClient.addRespondHandler(mPhoneRespondListener);
                                mIsReady.set(true);

                                mAgentInfo = agentInfo;
                                // Input and output volume are set to 100, and the SDK's ringback
                                // for alerting and for outgoing calls is switched off, after every
                                // successful init.
                                getInstance().getAgentClient().setVolume(MediaType.INPUT, 100);
                                getInstance().getAgentClient().setVolume(MediaType.OUTPUT, 100);

                                //设置铃声
                                getInstance().getAgentClient().setRingback(RingbackOccurType.RINGBACK_ALERTING, false);
                                getInstance().getAgentClient().setRingback(RingbackOccurType.RINGBACK_OUTCALL, false);

                                if (callBack != null) {
                                    callBack.onSuccess();
                                }
                                getInstance().doCountMark("init()成功", log.toString() + " elapsed=" + String.valueOf(d), "adr_%s_phone_init_success_count");
                            } else {
                                // A failed init leaves the initialised flag false but sets
                                // mIsNeedForceDestroy, so a later destroy still tears the client
                                // down instead of skipping it as never initialised.
                                getInstance().doCountMark("init()失败", init_ret.getDescription() + " " + log.toString(), "adr_%s_phone_init_failed_count");
                                mIsNeedForceDestroy.set(true);
                                if (callBack != null) {
                                    callBack.onFailed(SDK_API_INVOKE_EVENT_INIT, init_ret.getDescription());
                                }
                                handleFailedInvokeResult(init_ret.getDescription(), SDK_API_INVOKE_EVENT_INIT);
                            }
                        } catch (Throwable e) {
                            handleFailedInvokeResult(e.getMessage(), SDK_API_INVOKE_EVENT_INIT);
                            getInstance().doCountMark("init()失败", log.toString() + e.getMessage(), "adr_%s_phone_init_failed_count");
                            if (callBack != null) {
                                callBack.onFailed(SDK_API_INVOKE_EVENT_INIT, e.getMessage());
                            }
                        }
                    }
                } else {
                    QLog.d("CCPhone_SDK_Api", "init 请勿重复init");
                    ToastUtils.showDebugToast("init 请勿重复init");
                }
            }
        });
    }

    public void invite(final String ckey, final String customerID, final String phone) {
        // Queued on the worker. The result only reaches logs and a debug toast, and callers get no
        // callback; exceptions are logged and swallowed.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_INVITE) {
            @Override
            public void run() {
                try {
                    StringBuffer log = new StringBuffer();
                    log.append("call() ");
                    log.append(ckey);
                    log.append("-");
                    log.append(customerID);
                    log.append("-");
                    log.append(phone);
                    QLog.d("CCPhone_SDK_Api", log.toString());

                    ErrorCodeType invite_ret = mPhoneClient.invite(ckey, customerID, phone);
                    ToastUtils.showDebugToast("login " + invite_ret.getDescription());
                    QLog.d("CCPhone_SDK_Api", "invite " + invite_ret.getDescription());
                } catch (Throwable e) {
                    QLog.e(e);
                }
            }
        });
    }


    public void login(final IPluginCallback callBack) {
        // Subscribes with monitor() first and goes on to login() even when monitor fails; that
        // failure is only marked and logged. A successful login sets the login flag and stores
        // callState as 1, and callBack hears only about failures and the re-login path.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_LOGIN) {
            @Override
            public void run() {
                try {
                    //注册监听
                    ErrorCodeType result = mPhoneClient.monitor();
                    if(ErrorCodeType.SUCCESS.equals(result)) {
                        ToastUtils.showDebugToast("monitor()成功");
                        getInstance().doCountMark("monitor()成功", result.getDescription(), "adr_%s_phone_monitor_success_count");
                    }else {
                        ToastUtils.showDebugToast("monitor()失败");
                        getInstance().doCountMark("monitor()失败", result.getDescription(), "adr_%s_phone_monitor_failed_count");
                        handleFailedInvokeResult(result.getDescription(), SDK_API_INVOKE_EVENT_MONITOR);
                    }

                    //登陆
                    ErrorCodeType login_ret = mPhoneClient.login();
                    ToastUtils.showDebugToast("login " + login_ret.getDescription());
                    QLog.d("CCPhone_SDK_Api", "login " + login_ret.getDescription());

                    if (ErrorCodeType.SUCCESS.equals(login_ret)) {
                        PhoneManager.getInstance().setSdkLoginState(true);

                        getInstance().doCountMark("login()成功", login_ret.getDescription(), "adr_%s_phone_login_success_count");
                        HyUtils.saveToLocalStorage("callState","1");
                    } else if (ErrorCodeType.RSN_EXIST_STATION_LOGIN.equals(login_ret)) {//已经登陆过
                        getInstance().doMark("login()已登陆，重新登陆", login_ret.getDescription());
                        logout(true, new IPluginCallback() {
                            @Override
                            public void onSuccess() {
                               login(callBack);
                            }

                            @Override
                            public void onFailed(int errorCode, String exceptionMessage) {
                                if (callBack != null) {
                                    callBack.onFailed(errorCode, exceptionMessage);
                                }
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (Throwable e) {
                            QLog.e(e);
                        }
                    } else {
                        getInstance().doCountMark("login()失败", login_ret.getDescription(), "adr_%s_phone_login_failed_count");
                        handleFailedInvokeResult(login_ret.getDescription(), SDK_API_INVOKE_EVENT_LOGIN);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_LOGIN, login_ret.getDescription());
                        }
                    }

                } catch (Throwable e) {
                    getInstance().doCountMark("login()失败", e.getMessage(), "adr_%s_phone_login_failed_count");
                    handleFailedInvokeResult(e.getMessage(), SDK_API_INVOKE_EVENT_LOGIN);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_LOGIN, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 获取AgentCallInfo信息
     */
    public AgentCallInfo getAgentCallInfo(String callID){
        // Returns the first call whose non-empty ID equals callID, or null for an empty argument
        // or no match. It runs on the caller's thread; getAllCallInfo is called outside the try,
        // so a missing client throws to the caller, while an error during the scan is logged and
        // yields null.
        if(TextUtils.isEmpty(callID)){
            return null;
        }

        List<AgentCallInfo> calls = PhoneManager.getInstance().getAgentClient().getAllCallInfo();
        AgentCallInfo ret = null;
        try{
            for (AgentCallInfo call : calls) {
                if (!TextUtils.isEmpty(call.getCallID()) && call.getCallID().equals(callID)) {
                    ret = call;
                    break;
                }
            }
        }catch (Throwable e) {
            QLog.e(e);
        }
        return ret;
    }

    /**
     * 拨打电话
     */
    public void call(final String ckey, final String customerID, final String tracefrom, final NBCcGetCidResult.CidInfo cidInfo,
					 final String smartTipsUrl, final String proIntroUrl, final String qaUrl, final IPluginCallback callBack) {
        // Queued on the worker. The CallTask is registered with CallTaskManager and
        // NetStateChecker and the state is set to ORIGINATED before dialling, so later events can
        // find the task and the main thread opens the call window and binds the calling service
        // while the SDK call is still running. The current time in milliseconds is logged and
        // passed as the SDK call's third argument.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_CALL) {
            @Override
            public void run() {
                String currentTimeMillis = String.valueOf(System.currentTimeMillis());

                StringBuffer log = new StringBuffer();
                log.append("call() ");
                log.append(ckey);
                log.append("-");
                log.append(customerID);
                log.append("-");
                log.append(currentTimeMillis);

                try {
                    QLog.d("CCPhone_SDK_Api", log.toString());

					CallTask mTask = new CallTask.Builder()
							.setDnis(ckey)
							.setCallTaskNo(tracefrom)
							.setCidInfo(cidInfo)
							.setTipsUrl(smartTipsUrl, proIntroUrl, qaUrl)
							.build();

                    CallTaskManager.getInstance().addTask(mTask);
                    NetStateChecker.addTaskInfo(ckey, mTask);
                    ErrorCodeType call_ret;
                    setPhoneEventState(PHONE_EVENT_ORIGINATED);
                    HyUtils.saveToLocalStorage("callState","0");

                    // debug环境下使用固定值
                    if (EnvUtils.isDebugMode() && mDebugIsForceCall) {
                        call_ret = mPhoneClient.call("150K$3hL187", customerID, currentTimeMillis);
                    } else {
                        call_ret = mPhoneClient.call(ckey, customerID, currentTimeMillis);
                    }

                    // On failure the task is kept for getLastFailureTask, and the monitor key is
                    // chosen by reason: function timeout, link not up, or anything else, each with
                    // the task serialised as JSON in the value.
                    if (!ErrorCodeType.SUCCESS.equals(call_ret)) {
                        setLastFailureTask(mTask);
                        String taskDesc = JSON.toJSONString(mTask);
                        if (ErrorCodeType.RSN_FUNCTION_TIMEOUT.equals(call_ret)) {
                            getInstance().doCountMark("call()失败", call_ret.getDescription() + "," + taskDesc, "adr_%s_phone_call_failed_timeout_count");
                        } else if (ErrorCodeType.RSN_LINK_NOT_UP.equals(call_ret)) {
                            getInstance().doCountMark("call()失败", call_ret.getDescription() + "," + taskDesc, "adr_%s_phone_call_failed_link_not_up_count");
                        } else {
                            getInstance().doCountMark("call()失败", call_ret.getDescription() + "," + taskDesc, "adr_%s_phone_call_failed_other_count");
                        }
                        handleFailedInvokeResult(call_ret.getDescription(), SDK_API_INVOKE_EVENT_CALL);

                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_CALL, "呼叫失败，请尝试呼叫其他客户[原因：" + call_ret.getDescription() + "]");
                        }
                    } else {
                        String taskDesc = JSON.toJSONString(mTask);
                        getInstance().doCountMark("call()成功", call_ret.getDescription() + " " + taskDesc, "adr_%s_phone_call_success_count");
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }
                    QLog.d("CCPhone_SDK_Api", "call()" + call_ret.getDescription());
                    ToastUtils.showDebugToast("call " + call_ret.getDescription());
                } catch (Throwable e) {
                    // Exceptions whose message contains 8194 are counted under their own key; a
                    // null message falls through to the generic exception key.
                    String errorMsg = e.getMessage();
                    if (errorMsg != null && errorMsg.contains("8194")) {
                        getInstance().doCountMark("call()失败", errorMsg + log.toString(), "adr_%s_phone_call_failed_8194_count");
                    } else {
                        getInstance().doCountMark("call()失败", errorMsg + log.toString(), "adr_%s_phone_call_failed_exception_count");
                    }

                    handleFailedInvokeResult(e.getMessage(), SDK_API_INVOKE_EVENT_CALL);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_CALL, e.getMessage());
                    }
                }
            }
        });
    }

    public void reInit(IPluginCallback callBack){
        QLog.d(CCPhoneService.class.getSimpleName(), "正在尝试reRegister()");
        PhoneManager.getInstance().requestConfigAndInit(callBack);
    }

    public interface IPluginCallback {
        void onSuccess();

        void onFailed(int errorCode, String exceptionMessage);
    }

    public Pair<String, String> getDumpInfo(String taskKey) {
        return mDumpInfo != null ? mDumpInfo.get(taskKey) : null;
    }

    public void updateDumpInfo(String taskKey, String stackTrace, String unStackTrace) {
        if (mDumpInfo != null) {
            mDumpInfo.put(taskKey, new Pair<>(stackTrace, unStackTrace));
        }
    }

    public void removeDumpInfo(String taskKey) {
        if (mDumpInfo != null) {
            mDumpInfo.remove(taskKey);
        }
    }

    public boolean isMuted() {
        return isMuted.get();
    }

    public boolean isHolded() {
        return isHolded.get();
    }

    /**
     * 挂断电话
     */
    public void hangUp(final boolean isFailedAutoHangUp) {
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_HANGUP) {
            @Override
            public void run() {
                // isFailedAutoHangUp only changes the suffix appended to marks and failure
                // descriptions. The call ID and task JSON are gathered in their own try, so a
                // missing current call still lets the hang-up go ahead with null in the marks.
                String hangUpFlag = hangUpFlag(isFailedAutoHangUp);
                String callID = null;
                String taskDesc = null;
                try {
                    callID = PhoneManager.getInstance().getAgentClient().getCurrentCallInfo().getCallID();
                    CallTask task = CallTaskManager.getInstance().getTaskByCallID(callID);
                    taskDesc = JSON.toJSONString(task);
                } catch (Throwable e) {
                    QLog.e(e);
                }

                try {
                    String clientUUID = null;

                    try {
                        clientUUID = PhoneManager.getInstance().getAgentClient().getCurrentCallInfo().getClientUUID();
                    } catch (Throwable e) {
                        //ignore
                    }

                    ErrorCodeType hangup_ret;
                    // When the current call has a client UUID, only that leg is hung up via
                    // hangupClient; without one, including when reading it throws, the plain
                    // hangup is used.
                    if (TextUtils.isEmpty(clientUUID)) {
                        hangup_ret = mPhoneClient.hangup();
                    } else {
                        hangup_ret = mPhoneClient.hangupClient(clientUUID);
                    }

                    if (!ErrorCodeType.SUCCESS.equals(hangup_ret)) {
                        handleFailedInvokeResult(hangup_ret.getDescription() + hangUpFlag, SDK_API_INVOKE_EVENT_HANGUP);
                        getInstance().doCountMark("hangUp()失败", hangup_ret.getDescription() + ",callId=" + callID + ",taskInfo=" + taskDesc, "adr_%s_phone_hangup_failed_count");
                    } else {
                        getInstance().doCountMark("hangUp()成功" + hangUpFlag, hangup_ret.getDescription() + ",callId=" + callID + ",taskInfo=" + taskDesc, "adr_%s_phone_hangup_success_count");
                    }

                    ToastUtils.showDebugToast("hangUp " + hangup_ret.getDescription());
                    QLog.d("CCPhone_SDK_Api", "hangUp " + hangup_ret.getDescription());
                } catch (Throwable e) {
                    getInstance().doCountMark("hangUp()失败" + hangUpFlag, e.getMessage() + ",callId=" + callID + ",taskInfo=" + taskDesc, "adr_%s_phone_hangup_failed_count");
                    handleFailedInvokeResult(e.getMessage(), SDK_API_INVOKE_EVENT_HANGUP);
                    PhoneManager.getInstance().setPhoneEventState(PHONE_EVENT_DISCONNECT);
                } finally {
                    // Runs whatever the SDK answered: audio returns to normal mode, DISCONNECT is
                    // posted so the main thread dismisses the window, unbinds the service and
                    // stops the timer, callState is stored as 1 and the current-call storage is
                    // reset.
                    PhoneManager.getInstance().setAudioMode(AUDIO_MODE_NORMAL);
                    PhoneManager.getInstance().setPhoneEventState(PHONE_EVENT_DISCONNECT);
                    HyUtils.saveToLocalStorage("callState","1");
                    HyUtils.resetCurrentCallLocalStroage();
                }
            }
        });
    }


    /**
     * Picks retrieve or hold from isHolded as it stands on the caller's thread; the flag itself
     * changes only after the queued SDK call succeeds.
     */
    public void toggleHold() {
        if (isHolded.get()) {
            retrieve();
        } else {
            hold();
        }
    }

    /**
     * 保持
     */
    public void hold() {
        // Takes the class lock shared with init, retrieve and toggleAgentState around the SDK
        // call. isHolded is set only when the SDK reports success; no state code is posted here in
        // either case.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_HOLD) {
            @Override
            public void run() {
                synchronized (PhoneManager.class) {
                    String callID = null;
                    String taskDesc = null;

                    try {
                        callID = PhoneManager.getInstance().getAgentClient().getCurrentCallInfo().getCallID();
                        CallTask task = CallTaskManager.getInstance().getTaskByCallID(callID);
                        taskDesc = JSON.toJSONString(task);
                    } catch (Throwable e) {
                        QLog.e(e);
                    }

                    try {

                        ErrorCodeType hold_ret = mPhoneClient.hold();

                        if (ErrorCodeType.SUCCESS.equals(hold_ret)) {
                            getInstance().doCountMark("hold()成功", hold_ret.getDescription() + ",callId=" + callID + ",taskInfo=" + taskDesc, "adr_%s_phone_hold_success_count");
                            isHolded.set(true);
                        } else {
                            getInstance().doCountMark("hold()失败", hold_ret.getDescription() + ",callId=" + callID + ",taskInfo=" + taskDesc, "adr_%s_phone_hold_failed_count");
                            handleFailedInvokeResult(hold_ret.getDescription(), SDK_API_INVOKE_EVENT_HOLD);
                        }

                        QLog.d("CCPhone_SDK_Api", "hold " + hold_ret.getDescription());
                        ToastUtils.showDebugToast("hold " + hold_ret.getDescription());
                    } catch (Throwable e) {
                        getInstance().doCountMark("hold()失败", e.getMessage() + ",callId=" + callID + ",taskInfo=" + taskDesc, "adr_%s_phone_hold_failed_count");
                        handleFailedInvokeResult(e.getMessage(), SDK_API_INVOKE_EVENT_HOLD);
                    }
                }
            }
        });
    }

    /**
     * 保持恢复
     */
    public void retrieve() {
        // Mirror of hold: same lock, same best-effort gathering of call ID and task for the marks,
        // and isHolded is cleared only when the SDK reports success.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_RETRIEVE) {
            @Override
            public void run() {

                synchronized (PhoneManager.class) {
                    String callID = null;
                    String taskDesc = null;

                    try {
                        callID = PhoneManager.getInstance().getAgentClient().getCurrentCallInfo().getCallID();
                        CallTask task = CallTaskManager.getInstance().getTaskByCallID(callID);
                        taskDesc = JSON.toJSONString(task);
                    } catch (Throwable e) {
                        QLog.e(e);
                    }

                    try {
                        ErrorCodeType retrieve_ret = mPhoneClient.retrieve();
                        if (ErrorCodeType.SUCCESS.equals(retrieve_ret)) {
                            isHolded.set(false);
                            getInstance().doCountMark("retrieve()成功", retrieve_ret.getDescription() + ",callId=" + callID + ",taskInfo=" + taskDesc, "adr_%s_phone_retrieve_success_count");
                        } else {
                            getInstance().doCountMark("retrieve()失败", retrieve_ret.getDescription() + ",callId=" + callID + ",taskInfo=" + taskDesc, "adr_%s_phone_retrieve_failed_count");
                            handleFailedInvokeResult(retrieve_ret.getDescription(), SDK_API_INVOKE_EVENT_RETRIEVE);
                        }
                        QLog.d("CCPhone_SDK_Api", "retrieve " + retrieve_ret.getDescription());
                        ToastUtils.showDebugToast("retrieve " + retrieve_ret.getDescription());
                    } catch (Throwable e) {
                        getInstance().doCountMark("retrieve()失败", e.getMessage() + ",callId=" + callID + ",taskInfo=" + taskDesc, "adr_%s_phone_retrieve_failed_count");
                        handleFailedInvokeResult(e.getMessage(), SDK_API_INVOKE_EVENT_RETRIEVE);
                    }
                }
            }
        });
    }

    /**
     * 接听
     */
    public void answer(final IPluginCallback callBack) {
        // On success posts CONNECT, which makes the main thread show the connected window and
        // start the one-second timer; failures and exceptions both reach callBack.onFailed with
        // SDK_API_INVOKE_EVENT_ANSWER.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_ANSWER) {
            @Override
            public void run() {
                try {
                    ErrorCodeType answerResult = mPhoneClient.answer();
                    if (!ErrorCodeType.SUCCESS.equals(answerResult)) {
                        getInstance().doCountMark("answer()失败", answerResult.getDescription(), "adr_%s_phone_answer_failed_count");
                        handleFailedInvokeResult(answerResult.getDescription(), SDK_API_INVOKE_EVENT_ANSWER);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_ANSWER, answerResult.getDescription());
                        }
                    } else {
                        getInstance().doCountMark("answer()成功", answerResult.getDescription(), "adr_%s_phone_answer_success_count");
                        setPhoneEventState(PHONE_EVENT_CONNECT);
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }
                    QLog.d("CCPhone_SDK_Api", "answer " + answerResult.getDescription());
                    ToastUtils.showDebugToast("answer " + answerResult.getDescription());
                } catch (Throwable e) {
                    getInstance().doCountMark("answer()失败", e.getMessage(), "adr_%s_phone_answer_failed_count");
                    handleFailedInvokeResult(e.getMessage(), SDK_API_INVOKE_EVENT_ANSWER);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_ANSWER, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public void logout(IPluginCallback callBack) {
        logout(false, callBack);
    }

    public void logout(boolean clearTop, final IPluginCallback callBack) {
        // With clearTop the task goes through CCPhoneThread.clearTopAndAddTask instead of the
        // normal queue; login uses this on its re-login path. On success monitoring is stopped,
        // callBack runs and then the login flag is cleared. A failed logout queues a clearTop
        // destroy without a callback and then reports the failure; that destroy runs after this
        // task.
        doInBackground(clearTop, new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_LOGOUT) {
            @Override
            public void run() {
                try {
                    ErrorCodeType logout_ret = mPhoneClient.logout();
                    QLog.d("CCPhone_SDK_Api", "logout " + logout_ret.getDescription());
                    ToastUtils.showDebugToast("logout " + logout_ret.getDescription());
                    if (ErrorCodeType.SUCCESS.equals(logout_ret)) {
                        getInstance().doCountMark("logout()成功", logout_ret.getDescription(), "adr_%s_phone_logout_success_count");

                        mPhoneClient.stopMonitor();
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                        PhoneManager.getInstance().setSdkLoginState(false);
                    } else {
                        getInstance().doCountMark("logout()失败", logout_ret.getDescription(), "adr_%s_phone_logout_failed_count");
                        PhoneManager.getInstance().destroy(true, null);
                        handleFailedInvokeResult(logout_ret.getDescription(), SDK_API_INVOKE_EVENT_LOGOUT);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_LOGOUT, logout_ret.getDescription());
                        }
                    }
                } catch (Throwable e) {
                    getInstance().doCountMark("logout()失败", e.getMessage(), "adr_%s_phone_logout_failed_count");
                    handleFailedInvokeResult(e.getMessage(), SDK_API_INVOKE_EVENT_LOGOUT);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_LOGOUT, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 切换静音状态
     */
    public void toggleMute() {
        // Unlike the other call controls this runs synchronously on the caller's thread, which
        // waits for the SDK. MuteType is chosen from the current flag, the flag flips only on
        // success, and PHONE_TOGGLE_MUTE is posted so the window redraws. Outcomes go through
        // doMark, which has no monitor key, rather than doCountMark.
        doInCurrentThread(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_TOGGLE_MUTE) {
            @Override
            public void run() {
                String callID = null;
                String taskDesc = null;
                try {
                    callID = PhoneManager.getInstance().getAgentClient().getCurrentCallInfo().getCallID();
                    CallTask task = CallTaskManager.getInstance().getTaskByCallID(callID);
                    taskDesc = JSON.toJSONString(task);
                } catch (Throwable e) {
                    QLog.e(e);
                }
                try {
                    ErrorCodeType mute_ret;
                    if (isMuted.get()) {
                        mute_ret = mPhoneClient.setMute(MuteType.NOT_MUTE);
                    } else {
                        mute_ret = mPhoneClient.setMute(MuteType.MUTE);
                    }

                    if (ErrorCodeType.SUCCESS.equals(mute_ret)) {
                        getInstance().doMark("mute()成功", mute_ret.getDescription() + ",callId=" + callID + ",taskInfo=" + taskDesc);
                        isMuted.set(!isMuted.get());
                        getInstance().setPhoneEventState(PHONE_TOGGLE_MUTE);
                    } else {
                        getInstance().doMark("mute()失败", mute_ret.getDescription() + ",callId=" + callID + ",taskInfo=" + taskDesc);
                        handleFailedInvokeResult(mute_ret.getDescription(), SDK_API_INVOKE_EVENT_SET_MUTE);
                    }
                    QLog.d("CCPhone_SDK_Api", "mute " + mute_ret.getDescription());
                } catch (Throwable e) {
                    getInstance().doMark("mute()失败", e.getMessage() + ",callId=" + callID + ",taskInfo=" + taskDesc);
                    handleFailedInvokeResult(e.getMessage(), SDK_API_INVOKE_EVENT_SET_MUTE);
                }
            }
        });
    }

    // IVR+支付 ivrPay
    public void ivrPay(final String ckey, final String customerID, final String trace, final IPluginCallback callBack) {
        // Chains two worker tasks: consultation first, then, from its success callback on the
        // worker, a 100 ms pause and a queued conference whose result goes to callBack. A
        // consultation failure is passed straight to callBack and no conference is queued.
        consultation(ckey, customerID, trace, new IPluginCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showDebugToast("磋商成功");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                conference(callBack);
            }

            @Override
            public void onFailed(int errorCode, String exceptionMessage) {
                if(callBack != null){
                    callBack.onFailed(errorCode, exceptionMessage);
                }
            }
        });
    }

    /**
     * 会议
     */
    private void conference(final IPluginCallback callBack) {
        // Reports through callBack with SDK_API_INVOKE_EVENT_CONFERENCE; its only caller in this
        // class is ivrPay, whence the ivr_ prefix on the mark targets.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_CONFERENCE) {
            @Override
            public void run() {
                try {
                    ErrorCodeType conference_ret = mPhoneClient.conference();
                    if (!ErrorCodeType.SUCCESS.equals(conference_ret)) {
                        getInstance().doCountMark("ivr_conference()失败", conference_ret.getDescription(), "adr_%s_phone_conference_failed_count");
                        handleFailedInvokeResult(conference_ret.getDescription(), SDK_API_INVOKE_EVENT_CONFERENCE);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_CONFERENCE, conference_ret.getDescription());
                        }
                    } else {
                        getInstance().doCountMark("ivr_conference()成功", conference_ret.getDescription(), "adr_%s_phone_conference_success_count");
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }
                } catch (Throwable e) {
                    getInstance().doCountMark("ivr_conference()失败", e.getMessage(), "adr_%s_phone_conference_failed_count");
                    handleFailedInvokeResult(e.getMessage(), SDK_API_INVOKE_EVENT_CONFERENCE);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_CONFERENCE, e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * 磋商
     */
    private void consultation(final String ckey, final String customerID, final String trace, final IPluginCallback callBack) {
        // Registers a consultation CallTask before asking the SDK, so the new leg's events can be
        // matched to it. callBack must not be null, since success calls it without a check; ivrPay
        // always passes one.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_CONSULTATION) {
            @Override
            public void run() {
                try {
					CallTask task = new CallTask.Builder().setIsConsultation(true).build();
					CallTaskManager.getInstance().addTask(task);

                    QLog.d("CCPhone_SDK_Api", "call() " + ckey + "-" + customerID + "-" + trace);
                    ErrorCodeType consultation_ret = mPhoneClient.consultation(ckey, customerID, trace);
                    if (!ErrorCodeType.SUCCESS.equals(consultation_ret)) {
                        getInstance().doCountMark("ivr_consultation()失败", consultation_ret.getDescription(), "adr_%s_phone_consultation_failed_count");
                        handleFailedInvokeResult(consultation_ret.getDescription(), SDK_API_INVOKE_EVENT_CONSULTATION);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_CONSULTATION, consultation_ret.getDescription());
                        }
                    } else {
                        getInstance().doCountMark("ivr_consultation()成功", consultation_ret.getDescription(), "adr_%s_phone_consultation_success_count");
                        callBack.onSuccess();
                    }
                } catch (Throwable e) {
                    getInstance().doCountMark("ivr_consultation()失败", e.getMessage(), "adr_%s_phone_consultation_failed_count");
                    QLog.d("CCPhone_SDK_Api", e.getMessage());
                    handleFailedInvokeResult(e.getMessage(), SDK_API_INVOKE_EVENT_CONSULTATION);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_CONSULTATION, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 销毁函数
     */
    public void destroy(IPluginCallback callback) {
        destroy(false, callback);
    }

    /**
     * 销毁函数
     */
    public void destroy(boolean clearTop, final IPluginCallback callback) {
        // Skipped with a log line when the client was never initialised and no failed init asked
        // for a forced teardown. Otherwise the worker waits two seconds, stores callState 2 and
        // destroys the client; success posts DISCONNECT, resets audio, clears the monitor-thread
        // flag and two stored keys, failure reports to a given callback. After either SDK outcome
        // the force, initialised and login flags are reset, so the next init starts from scratch.
        doInBackground(clearTop, new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_DESTROY) {
            @Override
            public void run() {
                try {
                    // 未init且无需强制销毁时不执行destroy
                    if (!PhoneManager.getInstance().ismIsAgentClientInited() && !mIsNeedForceDestroy.get()) {
                        QLog.d("CCPhone_SDK_Api", "destroy() AgentClient未init，不能destroy");
                    } else {
                        Thread.sleep(2000);      //等待2秒后销毁
                        QLog.d("CCPhone_SDK_Api", "destroy 开始");

                        HyUtils.saveToLocalStorage("callState","2");
                        if (mPhoneClient.destroy()) {
                            getInstance().doCountMark("destroy()成功", "", "adr_%s_phone_destroy_success_count");
                            ToastUtils.showDebugToast("destroy 成功");
                            QLog.d("CCPhone_SDK_Api", "destroy 成功");
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            PhoneManager.getInstance().setPhoneEventState(PhoneManager.PHONE_EVENT_DISCONNECT);
                            PhoneManager.getInstance().setAudioMode(PhoneManager.AUDIO_MODE_NORMAL);
                            PhoneManager.getInstance().setMonitorThreadRegisteredStatus(false);

                            HyUtils.saveToLocalStorage("ccLoginErrorMessage", "");
                            HyUtils.saveToLocalStorage("callSystemType", "");
                        } else {
                            getInstance().doCountMark("destroy()失败", "", "adr_%s_phone_destroy_failed_count");
                            QLog.d("CCPhone_SDK_Api", "destroy 失败");
                            ToastUtils.showDebugToast("destroy 失败");
                            if (callback != null) {
                                callback.onFailed(SDK_API_INVOKE_EVENT_DESTROY, "destroy 失败");
                                handleFailedInvokeResult("destroy 失败", SDK_API_INVOKE_EVENT_DESTROY);
                            }
                        }
                        mIsNeedForceDestroy.set(false);
                        mIsAgentClientInited.set(false);
                        PhoneManager.getInstance().setSdkLoginState(false);
                    }
                } catch (Throwable e) {
                    handleFailedInvokeResult(e.getMessage(), SDK_API_INVOKE_EVENT_DESTROY);
                }
            }
        });
    }

    /**
     * Stores the code and posts it to the main-thread handler, so any thread may call it while
     * only the message touches the UI; it needs initManager to have created that handler.
     */
    public void setPhoneEventState(int phoneEventState) {
        mPhoneEventState = phoneEventState;
        mUIUpdateHandler.sendEmptyMessage(mPhoneEventState);
    }

    public int getPhoneEventState() {
        return this.mPhoneEventState;
    }


    private void doInBackground(CCPhoneApiTask task) {
        doInBackground(false, task);
    }

    /**
     * Runs the task at once on the calling thread, outside the worker queue and its ordering;
     * toggleMute is its only user.
     */
    private void doInCurrentThread(CCPhoneApiTask task) {
        if (task != null) {
            task.run();
        }
    }

    /**
     * Tasks submitted before initManager or after destroyManager are dropped without running and
     * without error, so their callbacks never fire.
     */
    private void doInBackground(boolean isClearTop, CCPhoneApiTask task) {
        if (mCCPhoneThread == null) {
            return;
        }
        if (isClearTop) {
            mCCPhoneThread.clearTopAndAddTask(task);
        } else {
            mCCPhoneThread.addApiTask(task);
        }
    }


    /**
     * Binds by action within this app's own package; MainThreadHandler calls it for outgoing and
     * incoming calls, and errors are only logged.
     */
    public void startCallingService() {
        try {
            Intent rIntent = new Intent();
            rIntent.setAction("com.lantalio.service.MyCallingService");
            rIntent.setPackage(mContext.getPackageName());
            mContext.bindService(rIntent, mCallingServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            QLog.e(e);
        }
    }

    /**
     * Unbinding a connection that is not bound makes Android throw IllegalArgumentException, which
     * is caught and logged here.
     */
    private void stopCallingService() {
        try {
            mContext.unbindService(mCallingServiceConn);
        } catch (Exception e) {
            QLog.e(e);
        }
    }

    /**
     * Only writes the event code and description to one debug log line; callers report failures to
     * their callbacks themselves.
     */
    public void handleFailedInvokeResult(String desc, int eventId) {
        QLog.d("CCPhone_SDK_ApieventId=" + eventId + "," + desc);
    }

    /**
     * Has an effect only in debug mode. The text travels in the message Bundle under UI_TOAST and
     * MainThreadHandler shows it, so this can be called from the worker.
     */
    public void ShowToast(final String text) {
        //补充 toast 提示操作错误
        if (EnvUtils.isDebugMode()) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("UI_TOAST", text);
            msg.setData(data);
            msg.what = PhoneManager.PHONE_SHOW_TOAST;
            mUIUpdateHandler.sendMessage(msg);
        }
    }

    /**
     * 启动定时器
     */
    public void startTick() {
        // Starts a Timer whose first run is one second after the call connects and then every
        // second. Each run increments the counter before notifying listeners, so the first
        // PHONE_TICKING already reads 1. The counter is reset here so each call starts from zero.
        if (isTicking) return;
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                tick();
                sendTickMsg();
            }
        };
        mCallingTime = 0;
        timer.schedule(task, 1000, 1000);
        isTicking = true;
    }

    /**
     * 发送Tick信息
     */
    private synchronized void sendTickMsg() {
        // Runs on the Timer thread and shares this instance's monitor with addTickListener and
        // removeTickListener, so the list never changes mid-iteration; null entries are skipped.
        for (Handler h : mTickListeners) {
            if (h != null) {
                h.sendEmptyMessage(PHONE_TICKING);
            }
        }
    }

    private void tick() {
        mCallingTime += 1;
    }

    public long getTick() {
        return mCallingTime;
    }

    /**
     * Formats the counter as [h:]mm:ss with the hour shown only when non-zero and not padded. For
     * 3725 seconds: hour 1, minute 62 - 60 = 2, second 3725 - 3600 - 120 = 5, giving 1:02:05; 59
     * gives 00:59 and 600 gives 10:00.
     */
    public String getTickInFromat() {
        long tick = getTick();
        int hour = (int) (tick / 3600);
        int minute = (int) ((tick / 60) - (hour * 60));
        int second = (int) (tick - (hour * 3600) - (minute * 60));
        StringBuilder str = new StringBuilder();
        if (hour != 0) {
            str.append(hour).append(":");
        }

        if (minute != 0) {
            if (minute < 10) {
                str.append("0");
            }
            str.append(minute).append(":");
        } else {
            str.append("00:");
        }

        if (second < 10) {
            str.append(0);
        }
        str.append(second);

        return str.toString();
    }

    /**
     * No-op when no timer is running. Cancelling the Timer discards its pending run, and the
     * counter goes back to 0; the disconnect branch of MainThreadHandler also sets the window's
     * clock to 0.
     */
    public void stopTick() {
        if (!isTicking) return;
        mCallingTime = 0;
        timer.purge();
        timer.cancel();
        timer = null;
        isTicking = false;
    }

    /**
     * Ignores null and handlers already present, so the main-thread handler added by initManager
     * appears once.
     */
    public synchronized void addTickListener(Handler handler) {
        if (handler != null && !mTickListeners.contains(handler)) {
            mTickListeners.add(handler);
        }
    }

    public boolean needLogin() {
        return this.mNeedLogin.get();
    }

    @Override
    public void handleEvent(IAgentEvent e) {
        switch (e.getEventId()) {
            case EVT_ORIGINATED_CALL:
                mIsMonitorNetStatus.set(true);
                break;
            case EVT_DISCONNECT_CALL:
            case EVT_CONNECTION_DISCONNECT:
                mIsMonitorNetStatus.set(false);
                isHolded.set(false);
                // 挂断的时候如果麦克风被静音，则取消静音
                if (PhoneManager.getInstance().isMuted()) {
                    isMuted.set(false);
                    getInstance().setPhoneEventState(PHONE_TOGGLE_MUTE);
                }
                break;
            default:
                break;
        }
    }

    public synchronized void removeTickListener(Handler handler) {
        if (mTickListeners != null && mTickListeners.contains(handler)) {
            mTickListeners.remove(handler);
        }
    }

    /**
     * 未接听（去电）时监听器进入接近时感应器
     */
    public void startProximityCheck() {

        // Acquires a proximity screen-off wake lock, which turns the screen off while something is
        // near the sensor; only one lock is created while the field is set, and exceptions from
        // building or acquiring it are logged.
        try {

            if (proximityCheckLock == null) {
                proximityCheckLock = PowerUtils.buildWakeLock(PhoneManager.getInstance().getContext(), PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK);
                proximityCheckLock.acquire();
            }
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    /**
     * 已接听、已结束的时候不处理 接近时感应器
     */
    public void stopProximityCheck() {
        try {
            // Releases and clears the lock only when it is currently held.
            if (proximityCheckLock != null) {
                if (proximityCheckLock.isHeld()) {
                    proximityCheckLock.release();
                    proximityCheckLock = null;
                }
            }

        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    public AgentInfo getAgentInfo() {
        return mAgentInfo;
    }

    /**
     * The AgentInfo given to the last successful init, returned by getAgentInfo; destroy does not
     * clear it.
     */
    private AgentInfo mAgentInfo;

    /**
     * Local view of the agent's ready state: true after a successful init and flipped by
     * toggleAgentState only when the SDK accepts the change.
     */
    private boolean isAgentReady() {
        return mIsReady.get();
    }

    /**
     * 切换坐席状态为就绪或忙碌
     */
    public void toggleAgentState() {
        // Calls notReady when the local flag says ready and ready otherwise, and flips the flag
        // only on success: after init it is true, a successful notReady makes it false, a
        // following successful ready makes it true again. Failures only show a debug toast.
        doInBackground(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_TOGGLE_AGENT_STATE) {
            @Override
            public void run() {

                synchronized (PhoneManager.class) {
                    try {

                        ErrorCodeType result = null;
                        String action = null;

                        if (getInstance().isAgentReady()) {
                            result = getInstance().getAgentClient().notReady();
                            action = "坐席置忙";
                        } else {
                            result = getInstance().getAgentClient().ready();
                            action = "坐席就绪";
                        }

                        if (ErrorCodeType.SUCCESS.equals(result)) {
                            ToastUtils.showDebugToast(action + "成功");
                            mIsReady.set(!getInstance().isAgentReady());
                        } else {
                            ToastUtils.showDebugToast(action + "失败");
                        }

                    } catch (Throwable e) {
                        QLog.e(e);
                    }

                }

            }
        });
    }


    /**
     * Builds a BehaviorLog mark with monitorType addCount, passing monitorKey through unchanged,
     * %s placeholder included. When a current call exists, its info is serialised with fastjson,
     * stateText is dropped and the rest is attached as sdkCallInfo. Any failure there, for example
     * before the client exists, is logged and the mark is still sent without call info.
     */
    public void doCountMark(String target, String value, String monitorKey) {
        BehaviorLog.LogBuilder builder = new BehaviorLog.LogBuilder()
                .add("action", "insur.adrCTripPhone")
                .add("target", target)
                .add("value", value)
                .add("monitorKey", monitorKey)
                .add("monitorType", "addCount");

        try {
            AgentCallInfo currentCallInfo = getInstance().getAgentClient().getCurrentCallInfo();

            if (currentCallInfo != null) {
                JSONObject sdkCallInfoMap = JSONObject.parseObject(JSON.toJSONString(currentCallInfo));
                if (sdkCallInfoMap != null && sdkCallInfoMap.containsKey("stateText")) {
                    sdkCallInfoMap.remove("stateText");
                }
                builder.add("sdkCallInfo", sdkCallInfoMap.toJSONString());
            }

        } catch (Throwable ce) {
            QLog.e(ce);
        }

        BehaviorLog.doMark(builder);
    }

    /**
     * CallTask of the most recent call() that the SDK answered with a non-success code; a later
     * successful call does not clear it.
     */
    private CallTask mLastFailureTask;

	private void setLastFailureTask(CallTask task) {
		this.mLastFailureTask = task;
	}

	public CallTask getLastFailureTask() {
    	return this.mLastFailureTask;
	}

	/**
	 * Like doCountMark but with only action, target and value: no monitor key, no count type and
	 * no call info.
	 */
	public void doMark(String target, String value) {
        BehaviorLog.doMark(new BehaviorLog.LogBuilder()
                .add("action", "insur.adrCTripPhone")
                .add("target", target)
                .add("value", value)
        );
    }

    /**
     * Runs on the main looper, so each UI reaction to a posted code happens on the main thread
     * whichever thread posted it; it reaches the manager through getInstance.
     */
    public static class MainThreadHandler extends Handler {
        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case PHONE_EVENT_ORIGINATED:
                    // Outgoing call: shows the floating window in calling-out state when overlay
                    // permission is granted, otherwise starts CallControlActivity, which needs
                    // FLAG_ACTIVITY_NEW_TASK because the context is the application context.
                    // Either way the calling service is bound.
                    if (FloatWindowManager.getInstance().hasFloatPermission()) {
                        FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_CALLING_OUT).show();
                    } else {
                        Intent intent = new Intent(getInstance().getContext(), CallControlActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("into_call_act_from_flag", "into_call_act_from_outgoing_call");
                        intent.putExtras(bundle);
                        getInstance().getContext().startActivity(intent);
                    }
                    getInstance().startCallingService();
                    break;
                case PHONE_EVENT_ALERTING:
                    //显示ui
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_ALERTING).show();
                    break;
                case PHONE_EVENT_CONNECT:
                    //显示ui
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_CONNECTED).show();
                    getInstance().startTick();
                    break;
                // A normal disconnect and a lost connection both reset the window to the ready
                // state and hide it, unbind the calling service, stop the timer and show zero on
                // the window's clock.
                case PHONE_EVENT_CONNECTION_DISCONNECT:
                case PHONE_EVENT_DISCONNECT:
                    //UI变量
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_READY).dismiss();
                    getInstance().stopCallingService();
                    getInstance().stopTick();
                    FloatWindowManager.getInstance().updateTick(0);
                    break;
                case PHONE_EVENT_HOLD:
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_HOLD);
                    break;
                case PHONE_EVENT_RETRIEVE:
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_RETRIEVE);
                    break;
                case PHONE_EVENT_INCOMING:
                    getInstance().startCallingService();
                    break;
                case PHONE_UPDATE_VIEW:
                    break;
                case PHONE_TICKING:
                    FloatWindowManager.getInstance().updateTick(getInstance().getTick());
                    break;
                case PHONE_SHOW_TOAST:
                    // toast 提示
                    ToastUtils.showToast(msg.getData().getString("UI_TOAST"));
                    break;
                case PHONE_TOGGLE_MUTE:
                    // 切换静音
                    FloatWindowManager.getInstance().setPhoneViewState(FloatWindowManager.STATE_TOGGLE_MUTE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the name registered in eventDescDict, or null for any code not put there.
     */
    public String getEventDesc(int eventId) {
        return PhoneManager.eventDescDict.get(eventId);
    }

    public boolean isMonitorThreadRegisterd() {
        return mIsMonitorThreadRegistered.get();
    }

    /**
     * A successful destroy resets this flag to false.
     */
    public void setMonitorThreadRegisteredStatus(boolean isRegisterd) {
        mIsMonitorThreadRegistered.set(isRegisterd);
    }


    /**
     * Milliseconds; 5000 unless the configuration supplied adrLoopPeriod, and the same holds for
     * getCheckStatePeriod with adrCtripCheckStatePeriod.
     */
    public long getLoopPeriod() {
        return mLoopPeriod;
    }

    public long getCheckStatePeriod() {
        return mCheckStatePeriod;
    }

    public boolean isInCtripMode(){
        return mIsInCtripMode;
    }

    /**
     * Suffix for hangUp's marks: true selects the one for an automatic hang-up after a failed
     * outgoing call, false the other.
     */
    private String hangUpFlag(boolean isFailedAutoHangUp) {
        return isFailedAutoHangUp ? "_外呼失败自动挂断" : "_TSR主动挂断";
    }
}
