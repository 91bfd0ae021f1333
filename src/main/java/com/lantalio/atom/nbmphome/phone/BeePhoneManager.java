/*
 * Wraps a phone SDK behind a single shared instance. requestConfigAndInit fetches agent settings,
 * stores tuning values and network-check targets, then calls init, which builds a phone
 * implementation for the call-system type and registers this manager as its listener. Later
 * operations (login, call, hangup, hold, mute, eavesdrop, destroy) each wrap one call on that
 * implementation in a CCPhoneApiTask, count the result with doCountMark or doMark, and report
 * through an optional IPluginCallback and local-storage keys such as callState. The inherited
 * flags mIsSdkInited, mIsSdkLogined and mIsNeedForceDestroy tie these steps together across tasks.
 */
package com.lantalio.atom.nbmphome.phone;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.VPApp;
import com.lantalio.atom.nbmphome.hyplugins.PhonePlugins;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBBaseParam;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetAgentInfoResult;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetCidResult;
import com.lantalio.atom.nbmphome.phone.model.BeeAgentCallInfo;
import com.lantalio.atom.nbmphome.phone.model.BeeErrorCodeType;
import com.lantalio.atom.nbmphome.phone.model.BeeEventIdType;
import com.lantalio.atom.nbmphome.phone.model.IBeeAgentEvent;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 自己的phone sdk manager
 *
 */
public class BeePhoneManager extends BeeAbstractPhoneManager implements IBeeAgentEventListener {
    /**
     * Created lazily by getInstance. The internal steps reach shared state through getInstance()
     * or this, which refer to the same object once it exists.
     */
    private static BeePhoneManager mSingleInstance; // 单实例

    /**
     * Read and cleared only by checkReloginFlagAndDoSomething, so each time it is set true at most
     * one relogin notification is sent.
     */
    private boolean mIsNeedRelogin = false; // 是否需要重新登录
    /**
     * Chooses between the kicked-off and the normal values that destroy writes to callState and
     * ccLoginErrorMessage. Set only through setKickedOffFlag.
     */
    private boolean mIsKickedOff = false; // 是否是被踢掉
    /**
     * Copy-on-write list, so handleEvent can iterate while listeners are added or removed on other
     * threads without a ConcurrentModificationException; each loop sees a snapshot. Duplicates are
     * not filtered, so a listener added twice receives every event twice.
     */
    private List<IBeeAgentEventListener> eventListeners = new
            CopyOnWriteArrayList<IBeeAgentEventListener>();

    /**
     * Starts true and is cleared by the first successful login; nothing in this class sets it back
     * to true.
     */
    public static boolean smokeyInit = true;

    public static boolean mDebugIsForceCall = false;
    /**
     * CallTask of the most recent call whose SDK result was not SUCCESS. Each such failure
     * overwrites it and a successful call does not clear it. A call that throws leaves it
     * unchanged, because only the non-SUCCESS branch sets it.
     */
    private CallTask mLastFailureTask;

    /**
     * True only while a focus request from requestAudioFocus has been granted and not yet
     * abandoned. It keeps repeated connect or disconnect events from requesting or releasing focus
     * twice.
     */
    private boolean mAudioFocused; // 音频焦点标志位
    /**
     * Taken from the application context when the instance is built, so the audio methods work
     * before initManager; initManager then replaces it with the service from the context it is
     * given.
     */
    private AudioManager mAudioManager = (AudioManager) QApplication.getContext()
            .getSystemService(Context.AUDIO_SERVICE);

    /**
     * 单例构造器
     */
    private BeePhoneManager() {
        VPApp.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Double-checked lookup. The outer test skips locking once the instance exists, and the second
     * test inside the class lock stops two threads that both saw null from each creating one. The
     * same class lock also guards several SDK tasks below, so the first creation can wait for a
     * running task.
     */
    public static BeePhoneManager getInstance() {
        if (mSingleInstance == null) {
            synchronized (BeePhoneManager.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new BeePhoneManager();
                }
            }
        }
        return mSingleInstance;
    }

    /**
     * Sets up the state the other methods rely on: prepareThread runs first, then the context, the
     * audio service and a main-looper handler are stored, and a new tick-listener list is created
     * with that handler as its first entry. Calling it again replaces that list, which drops tick
     * listeners added earlier, and adds the given event listener again.
     */
    public void initManager(Context context, IBeeAgentEventListener eventListener) {
        prepareThread();
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mUIUpdateHandler = new BeeAbstractPhoneManager.MainThreadHandler(Looper.getMainLooper());
        mTickListeners = new ArrayList<>();
        addTickListener(mUIUpdateHandler);
        eventListeners.add(eventListener);
    }

    /**
     * Appends with no duplicate check. The listener receives events from the next handleEvent call
     * onward.
     */
    public void addEventListener(IBeeAgentEventListener eventListener) {
        eventListeners.add(eventListener);
    }

    /**
     * Removes one occurrence, so a listener that was added twice needs two removals.
     */
    public synchronized void removeEventListener(IBeeAgentEventListener eventListener) {
        eventListeners.remove(eventListener);
    }


    /**
     * Entry point of the setup path. It asks the server for agent info and forwards a copy of its
     * connection fields to init only when the reply parses, has data, has a status of 0 or below,
     * and names a call-system type that init supports. Failures go to callback.onFailed with
     * GET_AGENT_INFO_FAILED or GET_AGENT_INFO_CTRIP_OFF and return before init. The error message
     * saved for the UI is cleared first, so an old message does not outlive a new attempt.
     */
    public void requestConfigAndInit(final IPluginCallback callback) {

        // 登录失败原因，清空
        HyUtils.saveToLocalStorage("ccLoginErrorMessage", "");

        // The outcome is delivered to the callback object below rather than returned: onMsgResult
        // handles a reply and onMsgError handles a failed request.
        NetworkManager.startRequest(
                BeePhoneManager.getInstance().getContext(),
                NBServiceMap.NB_CC_GET_AGENT_INFO,
                new NBBaseParam(), new NBBaseTaskCallback() {
                    @Override
                    public void onMsgResult(AbsConductor conductor, boolean isCache) {
                        super.onMsgResult(conductor, isCache);
                        String resultStr = "";
                        NBCcGetAgentInfoResult resultObj = null;
                        try {
                            // The raw result is cast to a byte array. Any other type makes the
                            // cast throw, and that lands in the catch below just like a JSON parse
                            // error.
                            resultStr = new String((byte[]) conductor.getResult());
                            QLog.d("CCPhone_ReLogin", resultStr);
                            resultObj = JSON.parseObject(resultStr, NBCcGetAgentInfoResult.class);
                            // A null parse result is treated as a failed request and counted as a
                            // lost account configuration.
                            if (resultObj == null) {
                                if (callback != null) {
                                    callback.onFailed(GET_AGENT_INFO_FAILED,
                                            "agent info 请求失败！");
                                    ToastUtils.showDebugToast("坐席信息请求失败");
                                    QLog.d("CCPhone_ReLogin", "agent info 请求失败！");
                                }
                                BeePhoneManager.getInstance().doCountMark("账户异常",
                                        resultStr,
                                        "adr_%s_phone_account_config_lost_count");
                                return;
                            }

                        }  catch (Throwable e) {
                            // Any Throwable from decoding or parsing is logged, counted and
                            // reported with the raw reply text appended, so the text that failed
                            // to parse shows in the message.
                            QLog.e(e);
                            if (callback != null) {
                                callback.onFailed(GET_AGENT_INFO_FAILED,
                                        "agent info 解析失败！ " + resultStr);
                            }
                            ToastUtils.showDebugToast("坐席信息请求失败");
                            BeePhoneManager.getInstance().doCountMark("账户异常",
                                    resultStr,
                                    "adr_%s_phone_account_config_lost_count");
                            QLog.d("CCPhone_ReLogin", "agent info 解析失败！");
                            return;
                        }

                        // A reply that parses but has no data block is a refusal. Its message goes
                        // to the caller, and status and message are joined for the counter, so
                        // status 3 with message m gives the detail "3m".
                        if (resultObj.data == null) {
                            if (callback != null) {
                                ToastUtils.showDebugToast(resultObj.message);
                                callback.onFailed(GET_AGENT_INFO_FAILED,
                                        resultObj.message);
                            }
                            BeePhoneManager.getInstance().doCountMark("账户异常",
                                    resultObj.status + resultObj.message,
                                    "adr_%s_phone_account_config_lost_count");
                            return;
                        }

                        // Identity values and the push tag are stored before the status check
                        // below, so they are updated even when the status later stops the setup.
                        HyUtils.setUserNo(resultObj.data.mallUserId);
                        HyUtils.setAgentNo(resultObj.data.agentNo);

                        // 设置推送 tag
                        EnvUtils.setPushTag(resultObj.data.mallUserId);

                        // 处理参数
                        String loopPeriod = resultObj.data.getExtParamValue("adrLoopPeriod");//循环周期
                        // These extension values are read as strings. Empty ones are skipped in
                        // the parse block below, which leaves the current period unchanged.
                        String checkStatePeriod = resultObj.data.getExtParamValue(
                                "adrCtripCheckStatePeriod");// 监测坐席状态的周期
                        String sdkLogLevel = resultObj.data.getExtParamValue("adrCtripLogLevel");//sdkLog 输出等级
                        String pingPeroid = resultObj.data.getExtParamValue("pingPeriodNew");

                        // The four periods are parsed in order inside one try. A value that is not
                        // an integer, such as "30s" for adrLoopPeriod, throws
                        // NumberFormatException at its parse, so that field and every later field
                        // in the block keep their old values. An empty value skips only its own
                        // field, and "30" sets mLoopPeriod to 30.
                        try {
                            if (!TextUtils.isEmpty(loopPeriod)) {
                                mLoopPeriod = Integer.valueOf(loopPeriod);
                            }
                            if (!TextUtils.isEmpty(checkStatePeriod)) {
                                mCheckStatePeriod = Integer.valueOf(checkStatePeriod);
                            }
                            if (!TextUtils.isEmpty(sdkLogLevel)) {
                                mSdkLogLevel = Integer.valueOf(sdkLogLevel);
                            }
                            if (!TextUtils.isEmpty(pingPeroid)) {
                                mPingPeriod = Integer.valueOf(pingPeroid);
                            }
                        } catch (Exception e) {
                            // The error is only logged. Setup continues with whatever periods were
                            // already in place.
                            Log.e("CC_CHECK_IN_MSG", e.getMessage());
                        }

                        String needDiagnoAdr = resultObj.data.getExtParamValue("needNetDiagnoAdr");//是否需要网络诊断
                        String needWriteLogToFile = resultObj.data.getExtParamValue(
                                "adrNeedWriteLogToFile");//是否输出sdklog到文件中

                        String deviceModel = resultObj.data.getExtParamValue("adrIgnoreNetDiagnoDeviceModel");

                        // Both flags compare with exactly "1", so any other value, including an
                        // absent one, turns the feature off.
                        NetStateChecker.setNeedDiagno("1".equals(needDiagnoAdr));
                        NetStateChecker.setIgnoreDevices(deviceModel);// 忽略的机型
                        mAdrNeedWriteLogToFile = "1".equals(needWriteLogToFile);

                        // Mode and call-system type are applied before the status check, so a
                        // reply whose status stops the setup here still changes them.
                        mIsInCtripMode = resultObj.data.isCtripCall;
                        // 设置当前的系统渠道
                        BeePhoneManager.this.setCurrentCallSystemType(resultObj.data.callSystemType);
                        // The status picks the next step. Above 1, for example 2, the message is
                        // saved as the login error and reported as a failure. Exactly 1 returns
                        // without calling the callback, so the caller hears nothing. Zero or below
                        // continue to the channel check.
                        if (resultObj.status > 1) {
                            HyUtils.saveToLocalStorage("ccLoginErrorMessage", resultObj.message);

                            if (callback != null) {
                                ToastUtils.showDebugToast(resultObj.message);
                                callback.onFailed(GET_AGENT_INFO_FAILED,
                                        resultObj.message);
                            }
                            BeePhoneManager.getInstance().doCountMark("账户异常",
                                    resultObj.status + resultObj.message,
                                    "adr_%s_phone_account_config_lost_count");
                            return;
                        } else if (resultObj.status == 1) {
                            return;
                        }

                        // Only the two call-system type strings that init also recognizes pass
                        // here. Any other value, including null, is reported as
                        // GET_AGENT_INFO_CTRIP_OFF, counted on its own channel counter, and init
                        // is not reached.
                        if (!"smokey".equals(mCallSystemType) && !"ctrip".equals(mCallSystemType)) {
                            QLog.d("CCPhone_ReLogin", "账户非native话务系统渠道");
                            ToastUtils.showDebugToast("账户非native话务系统渠道");
                            if (callback != null) {
                                callback.onFailed(GET_AGENT_INFO_CTRIP_OFF,
                                        "账户非native话务系统渠道");
                            }
                            BeePhoneManager.getInstance().doCountMark("外呼渠道",
                                    "账户非native话务系统渠道",
                                    "adr_%s_phone_ctrip_account_not_in_ctrip_agent_count");
                            return;
                        }

                        // ping 参数
                        String pingTarget1 = resultObj.data.getExtParamValue("pingTarget1");
                        String pingTarget2 = resultObj.data.getExtParamValue("pingTarget2");
                        String pingTarget3 = resultObj.data.getExtParamValue("pingTarget3");
                        resultObj.data.getExtParamValue("tcpTargetHost");
                        String tcpTargetPort = resultObj.data.getExtParamValue("tcpTargetPort");
                        String pingTimes = resultObj.data.getExtParamValue("pingCountNew");
                        String pingInterval = resultObj.data.getExtParamValue("pingIntervalNew");
                        String pingTimeout = resultObj.data.getExtParamValue("pingTimeoutNew");

                        // Ping targets, count, interval and timeout go to NetStateChecker as the
                        // raw strings read above.
                        NetStateChecker.addPingTarget(
                                pingTarget1, pingTarget2, pingTarget3);
                        NetStateChecker.setPingCount(pingTimes);
                        NetStateChecker.setPingInterval(pingInterval);
                        NetStateChecker.setPingTimeout(pingTimeout);

                        // The TCP check targets the SIP server address from this same reply,
                        // paired with the configured port string.
                        NetStateChecker.setTcpTarget(resultObj.data.getSipServerIp(), tcpTargetPort);

                        // init receives a new AgentInfoData that holds only the fields copied
                        // below, not the parsed reply. Any other field of the reply does not reach
                        // the phone implementation unless it is copied here.
                        NBCcGetAgentInfoResult.AgentInfoData result3AgentInfo = new NBCcGetAgentInfoResult.AgentInfoData();
                        result3AgentInfo.setCcServerIp(resultObj.data.getCcServerIp());
                        result3AgentInfo.setCcServerPort(resultObj.data.getCcServerPort());
                        result3AgentInfo.setSipServerIp(resultObj.data.getSipServerIp());
                        result3AgentInfo.setSipServerPort(resultObj.data.getSipServerPort());
                        result3AgentInfo.setSipDomain(resultObj.data.getSipDomain());
                        result3AgentInfo.setAudioCodecs(resultObj.data.getAudioCodecs());
                        result3AgentInfo.setAgentId(resultObj.data.getAgentId());
                        result3AgentInfo.setAgentPassword(resultObj.data.getAgentPassword());
                        result3AgentInfo.setDnsServer(resultObj.data.getDnsServer());
                        result3AgentInfo.setCallSystemType(resultObj.data.getCallSystemType());
                        result3AgentInfo.setDnsServer(resultObj.data.getDnsServer());
                        result3AgentInfo.setAgentNo(resultObj.data.getAgentNo());
                        result3AgentInfo.setDeviceId(resultObj.data.getDeviceId());
                        result3AgentInfo.setDevicePassword(resultObj.data.getDevicePassword());

                        result3AgentInfo.setAgentId(resultObj.data.getAgentId());
                        result3AgentInfo.setAgentPassword(resultObj.data.getAgentPassword());
                        result3AgentInfo.setMallUserId(resultObj.data.getMallUserId());
                        // Hands off to init, which runs the SDK setup as its own task and reports
                        // the final outcome through the same callback.
                        BeePhoneManager.this.init(result3AgentInfo, callback);
                    }

                    @Override
                    public void onMsgError(AbsConductor conductor, boolean isCache) {
                        // A failed request is logged and reported to the caller but, unlike the
                        // parse paths, is not counted with doCountMark.
                        super.onMsgError(conductor, isCache);
                        if (callback != null) {
                            ToastUtils.showDebugToast("坐席信息请求失败");
                            callback.onFailed(
                                    GET_AGENT_INFO_FAILED, "请求失败");
                        }
                        QLog.d("CCPhone_ReLogin", "agent info 请求失败！");
                    }
                }, null);
    }

    /**
     * Builds the phone implementation and initializes it once; while mIsSdkInited is true a second
     * call only logs and shows a debug toast. The body runs under the class lock, so it cannot
     * interleave with login, hold, retrieve or the eavesdrop tasks, which take the same lock.
     */
    public void init(final NBCcGetAgentInfoResult.AgentInfoData agentInfo, final IPluginCallback callBack) {
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_INIT) {
            @Override
            public void run() {
                synchronized (BeePhoneManager.class) {
                    if (!mIsSdkInited.get()) {
                        String initLog = "init()_" + agentInfo.toString();
                        try {
                            // The type carried in agentInfo selects the implementation. For any
                            // other type, mPhoneImpl keeps whatever value it had before.
                            mCallSystemType = agentInfo.callSystemType;
                            if ("ctrip".equals(mCallSystemType)) {
                                mPhoneImpl = new BeeCTripPhone();
                            } else if ("smokey".equals(mCallSystemType)) {
                                mPhoneImpl = new BeeSmokeyPhone();
                            }
                            // Registering this manager with the implementation is what routes SDK
                            // events into handleEvent and from there to every listener in
                            // eventListeners.
                            mPhoneImpl.addEventListener(BeePhoneManager.this);
                            // 开始init
                            long beg = System.currentTimeMillis();
                            QLog.d("CCPhone_SDK_Api", initLog);
                            BeeErrorCodeType apiResultCode = mPhoneImpl.init(mContext, agentInfo);
                            // Elapsed time in seconds as a float; 1530 ms gives 1.53.
                            float delay = (System.currentTimeMillis() - beg) / 1000.0f;
                            QLog.d("CCPhone_SDK_Api", "init() delay" + String.valueOf(delay));
                            // The debug toast and the log show the result description for every
                            // init outcome before the success check.
                            ToastUtils.showDebugToast("init " + apiResultCode.getDesc());
                            QLog.d("CCPhone_SDK_Api", "init " + apiResultCode.getDesc());
                            // On success mIsSdkInited is set and the agent info is kept in
                            // mAgentInfo for later marks. On failure mIsNeedForceDestroy is raised
                            // so that destroy still runs even though mIsSdkInited stayed false.
                            if (BeeErrorCodeType.SUCCESS.equals(apiResultCode)) {
                                // 成功
                                mIsSdkInited.set(true);

                                mAgentInfo = agentInfo;
                                // 回调
                                if (callBack != null) {
                                    callBack.onSuccess();
                                }
                                BeePhoneManager.getInstance().doCountMark("init()成功",
                                        initLog + " elapsed=" + String.valueOf(delay),
                                        "adr_%s_phone_init_success_count");
                            } else {
                                // 失败
                                BeePhoneManager.getInstance().doCountMark("init()失败",
                                        apiResultCode.getDesc() + " " + initLog,
                                        "adr_%s_phone_init_failed_count");
                                mIsNeedForceDestroy.set(true);
                                if (callBack != null) {
                                    callBack.onFailed(SDK_API_INVOKE_EVENT_INIT,
                                            apiResultCode.getDesc());
                                }
                                handleFailedInvokeResult(apiResultCode.getDesc(),
                                        SDK_API_INVOKE_EVENT_INIT);
                            }
                        } catch (Throwable e) {
                            // A throw from construction or init is reported like a failed result.
                            // mIsNeedForceDestroy is not raised on this path.
                            handleFailedInvokeResult(e.getMessage(),
                                    SDK_API_INVOKE_EVENT_INIT);
                            BeePhoneManager.getInstance().doCountMark("init()失败",
                                    initLog + e.getMessage(),
                                    "adr_%s_phone_init_failed_count");
                            if (callBack != null) {
                                callBack.onFailed(SDK_API_INVOKE_EVENT_INIT,
                                        e.getMessage());
                            }
                        }
                    } else {
                        QLog.d("CCPhone_SDK_Api", "init 请勿重复init");
                        ToastUtils.showDebugToast("init 请勿重复init");
                    }
                }
            }
        });
    }

    /**
     * Brings the agent online in two steps, monitor and then login, under the class lock. It
     * returns at once, with no callback, when isSdkLogined already reports true. A monitor failure
     * reports SDK_API_INVOKE_EVENT_MONITOR and stops before login is tried.
     */
    public void login(final IPluginCallback callBack) {
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_LOGIN) {
            @Override
            public void run() {
                synchronized (BeePhoneManager.class) {
                    if (isSdkLogined()) {
                        return; // 已经登录 直接返回
                    }

                    try {
                        // 开始monitor
                        BeeErrorCodeType monitor = mPhoneImpl.monitor();
                        if (BeeErrorCodeType.SUCCESS.equals(monitor)) {
                            ToastUtils.showDebugToast("monitor()成功");
                            BeePhoneManager.getInstance().doCountMark("monitor()成功",
                                    monitor.getDesc(),
                                    "adr_%s_phone_monitor_success_count");
                        } else {
                            ToastUtils.showDebugToast("monitor()失败");
                            BeePhoneManager.getInstance().doCountMark("monitor()失败",
                                    monitor.getDesc(),
                                    "adr_%s_phone_monitor_failed_count");
                            if (callBack != null) {
                                callBack.onFailed(SDK_API_INVOKE_EVENT_MONITOR, "monitor()失败");
                            }
                            handleFailedInvokeResult(monitor.getDesc(),
                                    SDK_API_INVOKE_EVENT_MONITOR);
                            return;
                        }
                        // 坐席登录
                        BeeErrorCodeType loginResult = mPhoneImpl.login();
                        ToastUtils.showDebugToast("login " + loginResult.getDesc());
                        QLog.d("CCPhone_SDK_Api", "login " + loginResult.getDesc());
                        // Success marks the SDK logged in, clears smokeyInit and stores callState
                        // "1". PhonePlugins.doCall is set only when a callback was given, because
                        // it sits inside the null check.
                        if (BeeErrorCodeType.SUCCESS.equals(loginResult)) {
                            if (callBack != null) {
                                PhonePlugins.doCall = true;
                                callBack.onSuccess();
                            }

                            BeePhoneManager.getInstance().setSdkLoginState(true); // 设置已经登录
                            BeePhoneManager.getInstance().doCountMark("login()成功",
                                    getInstance().getAgentInfo().toString(),
                                    "adr_%s_phone_login_success_count");

                            smokeyInit = false;

                            HyUtils.saveToLocalStorage("callState", "1");//可以打电话
                        } else if (BeeErrorCodeType.RSN_EXIST_STATION_LOGIN.equals(loginResult)) {
                            // 坐席已经登录
                            BeePhoneManager.getInstance().doMark("login()已登陆，重新登陆",
                                    loginResult.getDesc());
                            // If the station is already logged in, logout is handed to routeToWork
                            // with a callback whose success starts login again with the original
                            // callback. The caller then gets one final outcome from the retried
                            // login, and a failed logout forwards its code instead. This repeats
                            // if the retried login meets the same result.
                            BeePhoneManager.this.logout(new IPluginCallback() {
                                @Override
                                public void onSuccess() {
                                    BeePhoneManager.this.login(callBack);// 递归运行登录
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    if (callBack != null) {
                                        callBack.onFailed(code, msg);
                                    }
                                }
                            });
                            // Pauses this task for one second after handing off the logout, while
                            // it still holds the class lock. An interruption is only logged.
                            try {
                                Thread.sleep(1000);
                            } catch (Throwable e) {
                                QLog.e(e);
                            }
                        } else {
                            BeePhoneManager.getInstance().doCountMark("login()失败",
                                    loginResult.getDesc() + getInstance().getAgentInfo().toString(),
                                    "adr_%s_phone_login_failed_count");
                            handleFailedInvokeResult(loginResult.getDesc(),
                                    SDK_API_INVOKE_EVENT_LOGIN);
                            if (callBack != null) {
                                callBack.onFailed(SDK_API_INVOKE_EVENT_LOGIN,
                                        loginResult.getDesc());
                            }
                        }
                    } catch (Throwable e) {
                        // Any throw from monitor, login or the marks is counted, passed to
                        // handleFailedInvokeResult and reported as a login failure.
                        BeePhoneManager.getInstance().doCountMark("login()失败",
                                e.getMessage() + getInstance().getAgentInfo().toString(),
                                "adr_%s_phone_login_failed_count");

                        handleFailedInvokeResult(e.getMessage(),
                                SDK_API_INVOKE_EVENT_LOGIN);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_LOGIN,
                                    e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Logs the agent out. Unlike login it does not take the class lock and does not check whether
     * the SDK is logged in before calling the implementation.
     */
    public void logout(final IPluginCallback callBack) {
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_LOGOUT) {
            @Override
            public void run() {
                try {
                    // 坐席登出
                    BeeErrorCodeType logoutRet = mPhoneImpl.logout();
                    QLog.d("CCPhone_SDK_Api", "logout " + logoutRet.getDesc());
                    ToastUtils.showDebugToast("logout " + logoutRet.getDesc());
                    // On success monitoring stops and the callback runs before the login flag is
                    // cleared, so a callback that reads isSdkLogined in the same thread still sees
                    // true.
                    if (BeeErrorCodeType.SUCCESS.equals(logoutRet)) {
                        BeePhoneManager.getInstance().doCountMark("logout()成功",
                                logoutRet.getDesc(), "adr_%s_phone_logout_success_count");
                        mPhoneImpl.stopMonitor();
                        // 注销成功
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                        BeePhoneManager.getInstance().setSdkLoginState(false); // 设置未登录
                    } else {
                        // 失败
                        BeePhoneManager.getInstance().doCountMark("logout()失败",
                                logoutRet.getDesc(), "adr_%s_phone_logout_failed_count");
                        // A failed logout hands a full destroy with no callback to routeToWork, so
                        // the SDK is torn down and destroy resets the init and login flags.
                        BeePhoneManager.getInstance().destroy(null);//logout失败，强制destroy
                        handleFailedInvokeResult(logoutRet.getDesc(),
                                SDK_API_INVOKE_EVENT_LOGOUT);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_LOGOUT,
                                    logoutRet.getDesc());
                        }
                    }
                } catch (Throwable e) {
                    BeePhoneManager.getInstance().doCountMark("logout()失败", e.getMessage(),
                            "adr_%s_phone_logout_failed_count");

                    handleFailedInvokeResult(e.getMessage(),
                            SDK_API_INVOKE_EVENT_LOGOUT);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_LOGOUT,
                                e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * Places an outbound call. It records a CallTask, registers it with CallTaskManager and
     * NetStateChecker, marks the call as originated and sets callState "0", and only then asks the
     * implementation to dial. The outcome reaches the caller through callBack.
     */
    public void call(final String dnis, final String uui, final String callTaskNo, final NBCcGetCidResult.CidInfo cidInfo, final String smartTipsUrl, final String productIntroUrl, final String qaUrl, final IPluginCallback callBack) {
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_CALL) {
            @Override
            public void run() {
                // ext is the current time in milliseconds as a string. It is sent with the call
                // and stored in the task, so both carry the same tag. For dnis d1, uui u1 and time
                // 123456, callParams is "call() d1-u1-123456".
                final String ext = String.valueOf(System.currentTimeMillis());
                String callParams = "call() " + dnis + "-" + uui + "-" + ext;
                try {
                    QLog.d("CCPhone_SDK_Api", callParams);

                    CallTask task = new CallTask.Builder()
                            .setDnis(dnis)
                            .setCallTaskNo(callTaskNo)
                            .setCidInfo(cidInfo)
                            .setTipsUrl(smartTipsUrl, productIntroUrl, qaUrl)
                            .setExt(ext)
                            .build();
                    // The task is registered and the originated state is set before dialing, so
                    // they stay in place when dialing fails; only setLastFailureTask records the
                    // failure.
                    CallTaskManager.getInstance().addTask(task);
                    NetStateChecker.addTaskInfo(dnis, task);
                    NetStateChecker.setCallTaskNo(callTaskNo);

                    BeePhoneManager.getInstance().setPhoneEventState(PHONE_EVENT_ORIGINATED);
                    HyUtils.saveToLocalStorage("callState", "0");//拨打电话中

                    BeeErrorCodeType callResultCode = mPhoneImpl.call(dnis, uui, ext);
                    // Non-SUCCESS results go to separate counters for timeout, link not up and all
                    // other codes. Each detail joins errMsg, desc and the task as JSON with
                    // commas.
                    if (!BeeErrorCodeType.SUCCESS.equals(callResultCode)) {
                        setLastFailureTask(task);
                        if (BeeErrorCodeType.RSN_FUNCTION_TIMEOUT.equals(callResultCode)) {
                            BeePhoneManager.getInstance().doCountMark("call()失败",
                                    callResultCode.getErrMsg()
                                            + ","
                                            + callResultCode.getDesc()
                                            + ","
                                            + JSON.toJSONString(task),
                                    "adr_%s_phone_call_failed_timeout_count");


                        } else if (BeeErrorCodeType.RSN_LINK_NOT_UP.equals(callResultCode)){
                            BeePhoneManager.getInstance().doCountMark("call()失败",
                                    callResultCode.getErrMsg()
                                            + ","
                                            + callResultCode.getDesc()
                                            + ","
                                            + JSON.toJSONString(task),
                                    "adr_%s_phone_call_failed_link_not_up_count");
                        }else {

                            BeePhoneManager.getInstance().doCountMark("call()失败",
                                    callResultCode.getErrMsg()
                                            + ","
                                            + callResultCode.getDesc()
                                            + ","
                                            + JSON.toJSONString(task),
                                    "adr_%s_phone_call_failed_other_count");
                        }

                        handleFailedInvokeResult(callResultCode.getDesc(),
                                SDK_API_INVOKE_EVENT_CALL);
                        // The caller's message embeds the SDK description as the bracketed reason.
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_CALL, "呼叫失败，请尝试呼叫其他客户[原因："
                                    + callResultCode.getDesc() + "]");
                        }
                    } else {
                        BeePhoneManager.getInstance().doCountMark("call()成功",
                                callResultCode.getDesc()
                                        + " "
                                        + JSON.toJSONString(task),
                                "adr_%s_phone_call_success_count");
                        if (callBack != null) {
                            callBack.onSuccess();
                        }

                    }
                    QLog.d("CCPhone_SDK_Api", "call()" + callResultCode.getDesc());
                    // The log and the debug toast run for both results but are skipped when
                    // dialing throws.
                    ToastUtils.showDebugToast("call " + callResultCode.getDesc());
                } catch (Throwable e) {
                    String s = e.getMessage();
                    // A throw whose message contains "8194" gets its own counter. A null message
                    // goes to the general exception counter. This path does not save the task as
                    // the last failure.
                    if (s != null && s.contains("8194")) {
                        BeePhoneManager.getInstance().doCountMark("call()失败",
                                s + callParams,
                                "adr_%s_phone_call_failed_8194_count");
                    } else {

                        BeePhoneManager.getInstance().doCountMark("call()失败",
                                s + callParams,
                                "adr_%s_phone_call_failed_exception_count");

                    }

                    handleFailedInvokeResult(e.getMessage(),
                            SDK_API_INVOKE_EVENT_CALL);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_CALL, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * These state reads go straight to mPhoneImpl on the calling thread, not through routeToWork,
     * so they depend on init having created an implementation.
     */
    public boolean isMuted() {
        return mPhoneImpl.isMuted();
    }

    public boolean isHolded() {
        return mPhoneImpl.isHolded();
    }

    public boolean isEavesdropped() {
        return mPhoneImpl.isEavesdropped();
    }

    public BeeEventIdType getInsertEavesdropState() {
        return mPhoneImpl.getEavesdropInsertState();
    }

    /**
     * Ends the current call. The call id and task JSON are looked up first only for the marks; a
     * failure there is logged and the hangup still runs with null details. The finally block
     * always sets the disconnected state, stores callState "1" and clears the current-call
     * storage, even when the SDK hangup fails or throws.
     */
    public void hangup(boolean isFailedAutoHangUp) {
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_HANGUP) {
            @Override
            public void run() {
                // The flag only changes the suffix added to marks and failure text, which
                // separates automatic hangups after a failed call from manual ones.
                String hangUpFlag = hangUpFlag(isFailedAutoHangUp);
                String currentCallId = null;
                String currentCallInfo = null;
                try {
                    currentCallId = getCurrentCallInfo().getCallID();
                    currentCallInfo = JSON.toJSONString(CallTaskManager.getInstance().getTaskByCallID(currentCallId));
                } catch (Throwable e) {
                    QLog.e(e);
                }
                String currentInfo = currentCallInfo;
                try {
                    // 执行hangup
                    BeeErrorCodeType hangupRet = mPhoneImpl.hangup();
                    if (!BeeErrorCodeType.SUCCESS.equals(hangupRet)) {
                        handleFailedInvokeResult(hangupRet.getDesc() + hangUpFlag,
                                SDK_API_INVOKE_EVENT_HANGUP);
                        BeePhoneManager.getInstance().doCountMark("hangUp()失败",
                                hangupRet.getDesc() + ",callId=" + currentCallId + ",taskInfo=" + currentInfo,
                                "adr_%s_phone_hangup_failed_count");
                    } else {
                        BeePhoneManager.getInstance().doCountMark("hangUp()成功" + hangUpFlag,
                                hangupRet.getDesc() + ",callId=" + currentCallId + ",taskInfo=" + currentInfo,
                                "adr_%s_phone_hangup_success_count");
                    }
                    ToastUtils.showDebugToast("hangUp " + hangupRet.getDesc());
                    QLog.d("CCPhone_SDK_Api", "hangUp " + hangupRet.getDesc());
                } catch (Throwable e) {
                    BeePhoneManager.getInstance().doCountMark("hangUp()失败" + hangUpFlag,
                            e.getMessage() + ",callId=" + currentCallId + ",taskInfo=" + currentInfo,
                            "adr_%s_phone_hangup_failed_count");
                    handleFailedInvokeResult(e.getMessage(),
                            SDK_API_INVOKE_EVENT_HANGUP);
                } finally {
                    setPhoneEventState(PHONE_EVENT_DISCONNECT);
                    HyUtils.saveToLocalStorage("callState", "1");
                    HyUtils.resetCurrentCallLocalStroage();
                }
            }
        });
    }

    /**
     * The hold state is read when toggleHold runs, not when the chosen task runs later, and then
     * retrieve or hold is handed to routeToWork.
     */
    public void toggleHold() {
        if (isHolded()) {
            retrieve(); //如果保持了，现在把它撤出来
        } else {
            hold();
        }
    }

    /**
     * Resumes a held call under the class lock. The call id and task JSON are gathered first for
     * the marks; a failed lookup is only logged, so the retrieve still proceeds with null details.
     */
    public void retrieve() {
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_RETRIEVE) {
            @Override
            public void run() {
                synchronized (BeePhoneManager.class) {
                    String currentCallId = null;
                    String currentCallInfo = null;
                    try {
                        currentCallId = getCurrentCallInfo().getCallID();
                        currentCallInfo = JSON.toJSONString(CallTaskManager.getInstance().getTaskByCallID(currentCallId));
                    } catch (Throwable e) {
                        QLog.e(e);
                    }
                    String currentInfo = currentCallInfo;
                    try {
                        BeeErrorCodeType retrieveResultCode = mPhoneImpl.retrieve();
                        if (BeeErrorCodeType.SUCCESS.equals(retrieveResultCode)) {
                            BeePhoneManager.getInstance().doCountMark("retrieve()成功",
                                    retrieveResultCode.getDesc() + ",callId=" + currentCallId + ",taskInfo=" + currentInfo,
                                    "adr_%s_phone_retrieve_success_count");
                        } else {
                            BeePhoneManager.getInstance().doCountMark("retrieve()失败",
                                    retrieveResultCode.getDesc() + ",callId=" + currentCallId + ",taskInfo=" + currentInfo,
                                    "adr_%s_phone_retrieve_failed_count");
                            handleFailedInvokeResult(retrieveResultCode.getDesc(),
                                    SDK_API_INVOKE_EVENT_RETRIEVE);
                        }
                        QLog.d("CCPhone_SDK_Api", "retrieve " + retrieveResultCode.getDesc());
                        ToastUtils.showDebugToast("retrieve " + retrieveResultCode.getDesc());
                    } catch (Throwable e) {
                        BeePhoneManager.getInstance().doCountMark("retrieve()失败",
                                e.getMessage() + ",callId=" + currentCallId + ",taskInfo=" + currentInfo,
                                "adr_%s_phone_retrieve_failed_count");
                        handleFailedInvokeResult(e.getMessage(),
                                SDK_API_INVOKE_EVENT_RETRIEVE);
                    }
                }
            }
        });
    }

    /**
     * Puts the current call on hold. It mirrors retrieve in locking, detail gathering and the
     * split between success and failure counters.
     */
    public void hold() {
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_HOLD) {
            @Override
            public void run() {
                synchronized (BeePhoneManager.class) {
                    String currentCallId = null;
                    String currentCallInfo = null;
                    try {
                        currentCallId = getInstance().getCurrentCallInfo().getCallID();
                        currentCallInfo = JSON.toJSONString(CallTaskManager.getInstance().getTaskByCallID(currentCallId));
                    } catch (Throwable e) {
                        QLog.e(e);
                    }
                    String currentInfo = currentCallInfo;
                    try {
                        BeeErrorCodeType holdResultCode = mPhoneImpl.hold();
                        if (BeeErrorCodeType.SUCCESS.equals(holdResultCode)) {
                            BeePhoneManager.getInstance().doCountMark("hold()成功",
                                    holdResultCode.getDesc() + ",callId=" + currentCallId + ",taskInfo=" + currentInfo,
                                    "adr_%s_phone_hold_success_count");
                        } else {
                            BeePhoneManager.getInstance().doCountMark("hold()失败",
                                    holdResultCode.getDesc() + ",callId=" + currentCallId + ",taskInfo=" + currentInfo,
                                    "adr_%s_phone_hold_failed_count");
                            handleFailedInvokeResult(holdResultCode.getDesc(),
                                    SDK_API_INVOKE_EVENT_HOLD);
                        }
                        QLog.d("CCPhone_SDK_Api", "hold " + holdResultCode.getDesc());
                        ToastUtils.showDebugToast("hold " + holdResultCode.getDesc());
                    } catch (Throwable e) {
                        BeePhoneManager.getInstance().doCountMark("hold()失败",
                                e.getMessage() + ",callId=" + currentCallId + ",taskInfo=" + currentInfo,
                                "adr_%s_phone_hold_failed_count");
                        handleFailedInvokeResult(e.getMessage(),
                                SDK_API_INVOKE_EVENT_HOLD);
                    }
                }
            }
        });
    }

    /**
     * Answers an incoming call without the class lock. Only on SUCCESS is the state set to
     * connected, and that happens before the callback runs.
     */
    public void answer(final IPluginCallback callBack) {
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_ANSWER) {
            @Override
            public void run() {
                try {
                    BeeErrorCodeType answerResult = mPhoneImpl.answer();
                    if (!BeeErrorCodeType.SUCCESS.equals(answerResult)) {
                        // 接听失败
                        BeePhoneManager.getInstance().doCountMark("answer()失败",
                                answerResult.getDesc(), "adr_%s_phone_answer_failed_count");
                        handleFailedInvokeResult(answerResult.getDesc(),
                                SDK_API_INVOKE_EVENT_ANSWER);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_ANSWER, answerResult.getDesc());
                        }
                    } else {
                        BeePhoneManager.getInstance().doCountMark("answer()成功",
                                answerResult.getDesc(), "adr_%s_phone_answer_success_count");
                        setPhoneEventState(PHONE_EVENT_CONNECT);
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }
                    QLog.d("CCPhone_SDK_Api", "answer " + answerResult.getDesc());
                    ToastUtils.showDebugToast("answer " + answerResult.getDesc());
                } catch (Throwable e) {
                    BeePhoneManager.getInstance().doCountMark("answer()失败", e.getMessage(),
                            "adr_%s_phone_answer_failed_count");
                    handleFailedInvokeResult(e.getMessage(),
                            SDK_API_INVOKE_EVENT_ANSWER);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_ANSWER, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Flips mute based on the implementation's current state. It goes through doInCurrentThread
     * instead of routeToWork, unlike the other operations here. Results are recorded with doMark,
     * not doCountMark, and success sets PHONE_TOGGLE_MUTE for both mute and unmute.
     */
    public void toggleMute() {
        doInCurrentThread(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_TOGGLE_MUTE) {
            @Override
            public void run() {
                String currentCallId = null;
                String currentCallInfo = null;
                try {
                    currentCallId = getInstance().getCurrentCallInfo().getCallID();
                    currentCallInfo = JSON.toJSONString(CallTaskManager.getInstance().getTaskByCallID(currentCallId));
                } catch (Throwable e) {
                    QLog.e(e);
                }
                String currentInfo = currentCallInfo;
                try {
                    BeeErrorCodeType muteResultCode;
                    if (mPhoneImpl.isMuted()) {
                        // 执行unmute
                        muteResultCode = mPhoneImpl.unmute();
                    } else {
                        // 执行mute
                        muteResultCode = mPhoneImpl.mute();
                    }
                    if (BeeErrorCodeType.SUCCESS.equals(muteResultCode)) {
                        BeePhoneManager.getInstance().doMark("mute()成功",
                                muteResultCode.getDesc() + ",callId=" + currentCallId + ",taskInfo=" + currentInfo);
                        setPhoneEventState(PHONE_TOGGLE_MUTE);
                    } else {
                        BeePhoneManager.getInstance().doMark("mute()失败",
                                muteResultCode.getDesc() + ",callId=" + currentCallId + ",taskInfo=" + currentInfo);
                        handleFailedInvokeResult(muteResultCode.getDesc(),
                                SDK_API_INVOKE_EVENT_SET_MUTE);
                    }
                    QLog.d("CCPhone_SDK_Api", "mute " + muteResultCode.getDesc());
                } catch (Throwable e) {
                    BeePhoneManager.getInstance().doMark("mute()失败",
                            e.getMessage() + ",callId=" + currentCallId + ",taskInfo=" + currentInfo);
                    handleFailedInvokeResult(e.getMessage(),
                            SDK_API_INVOKE_EVENT_SET_MUTE);
                }
            }
        });
    }

    /**
     * ivr语音支付
     */
    public void ivrPay(final String dnis, final String uui, final String ext, final IPluginCallback callBack) {
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_IVR) {
            @Override
            public void run() {
                try {
                    String currentCallId = getInstance().getCurrentCallInfo().getCallID();
                    JSON.toJSONString(CallTaskManager.getInstance().getTaskByCallID(currentCallId));
                } catch (Throwable e) {
                    QLog.e(e);
                }
                try {
                    // dnis, uui and ext go to the implementation unchanged. Unlike call, no
                    // CallTask is recorded and the call state is not set to originated.
                    BeeErrorCodeType code = mPhoneImpl.ivrPay(dnis, uui, ext);
                    QLog.d("CCPhone_SDK_Api", "ivrPay " + code.getDesc());
                    // Success sets the PHONE_TOGGLE_MUTE event state before the callback runs.
                    if (BeeErrorCodeType.SUCCESS.equals(code)) {
                        BeePhoneManager.getInstance().doCountMark("ivrPay() 成功", code.getDesc(),
                                "adr_%s_phone_ivr_pay_success_count");
                        setPhoneEventState(PHONE_TOGGLE_MUTE);
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    } else {
                        BeePhoneManager.getInstance().doCountMark("ivrPay() 成功", code.getDesc(),
                                "adr_%s_phone_ivr_pay_failed_count");
                        handleFailedInvokeResult(code.getDesc(),
                                SDK_API_INVOKE_EVENT_IVR);
                        if (callBack != null) {
                            callBack.onFailed(SDK_API_INVOKE_EVENT_IVR,
                                    code.getDesc());
                        }
                    }
                } catch (Throwable e) {
                    handleFailedInvokeResult(e.getMessage(),
                            SDK_API_INVOKE_EVENT_IVR);
                    if (callBack != null) {
                        callBack.onFailed(SDK_API_INVOKE_EVENT_IVR,
                                e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Tears down the SDK through the implementation. It does nothing unless init succeeded or a
     * failed init raised mIsNeedForceDestroy. It is also used by logout on failure, with a null
     * callback.
     */
    public void destroy(final IPluginCallback callback) {
        // 丢入线程队列
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_DESTROY) {
            @Override
            public void run() {
                try {
                    if (!mIsSdkInited.get() && !mIsNeedForceDestroy.get()) {
                        QLog.d("CCPhone_SDK_Api", "destroy() AgentClient未init，不能destroy");
                        return;
                    }
                    QLog.d("CCPhone_SDK_Api", "destroy 开始");

                    // callState is written before the SDK call, "4" when kicked off and "2"
                    // otherwise, so it changes even when destroy then fails.
                    if (BeePhoneManager.getInstance().getIsKickedOffFlag()) {
                        // 被踢中
                        HyUtils.saveToLocalStorage("callState", "4");
                    } else {
                        HyUtils.saveToLocalStorage("callState", "2");
                    }

                    // 销毁
                    BeeErrorCodeType result = mPhoneImpl.destroy();
                    // On success the login error message is cleared, and then set again after the
                    // callback and the disconnect state when the agent was kicked off, which
                    // leaves the other-device message for the UI.
                    if (BeeErrorCodeType.SUCCESS.equals(result)) {
                        HyUtils.saveToLocalStorage("ccLoginErrorMessage", "");

                        BeePhoneManager.getInstance().doCountMark("destroy()成功", "",
                                "adr_%s_phone_destroy_success_count");
                        ToastUtils.showDebugToast("destroy 成功");
                        QLog.d("CCPhone_SDK_Api", "destroy 成功");

                        if (callback != null) {
                            callback.onSuccess();
                        }

                        setPhoneEventState(PHONE_EVENT_DISCONNECT);

                        if (BeePhoneManager.getInstance().getIsKickedOffFlag()) {
                            // 被踢中
                            HyUtils.saveToLocalStorage("ccLoginErrorMessage", "您的账号已在其他设备登录");
                        } else {
                            HyUtils.saveToLocalStorage("ccLoginErrorMessage", "");
                        }
                    } else {
                        BeePhoneManager.getInstance().doCountMark("destroy()失败", "",
                                "adr_%s_phone_destroy_failed_count");
                        QLog.d("CCPhone_SDK_Api", "destroy 失败");
                        ToastUtils.showDebugToast("destroy 失败");
                        if (callback != null) {
                            callback.onFailed(SDK_API_INVOKE_EVENT_DESTROY, "destroy 失败");
                        }
                        handleFailedInvokeResult("destroy 失败",
                                SDK_API_INVOKE_EVENT_DESTROY);

                    }
                    // 恢复默认状态
                    mIsNeedForceDestroy.set(false);
                    // The flags are reset after both outcomes, so a failed destroy still lets init
                    // run again. A throw skips these resets and leaves all three flags as they
                    // were.
                    mIsSdkInited.set(false);
                    BeePhoneManager.getInstance().setSdkLoginState(false);
                } catch (Throwable e) {
                    handleFailedInvokeResult(e.getMessage(),
                            SDK_API_INVOKE_EVENT_DESTROY);
                }
            }
        });
    }

    public void setReloginFlag(boolean reloginFlag) {
        mIsNeedRelogin = reloginFlag;
    }

    public boolean getReloginFlag() {
        return mIsNeedRelogin;
    }

    /**
     * When a relogin is pending, sends one notification to the current hybrid project's bridge as
     * insur.onNotification with notificationType callCenter, action ccRelogin and the given status
     * and message. It then clears the flag, so later calls send nothing until setReloginFlag(true)
     * is called again, and records the switch with doMark.
     */
    public void checkReloginFlagAndDoSomething(int code, String msg) {
        if (BeePhoneManager.getInstance().getReloginFlag()) { //需要重新登录时通知前端
            JSONObject jsObj = new JSONObject();
            jsObj.put("notificationType", "callCenter");
            jsObj.put("action", "ccRelogin");
            jsObj.put("status", code);
            jsObj.put("msg", msg);
            Project currentProject = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
            currentProject.getBridge().sendAll(currentProject, "insur.onNotification", jsObj);
            BeePhoneManager.getInstance().setReloginFlag(false);//设置为切换已经完毕
            BeePhoneManager.getInstance().doMark("话务系统热切", String.format("status=%s,msg=%s",code,msg));
        }

    }

    public void setKickedOffFlag(boolean flag) {
        mIsKickedOff = flag;
    }

    public boolean getIsKickedOffFlag() {
        return mIsKickedOff;
    }

    /**
     * Stops the worker, detaches this manager from its own listener list and then calls destroy on
     * the implementation directly rather than through a task, which leaves the init and login
     * flags untouched. Any failure is only logged.
     */
    public void destroyManager() {
        try {
            destroyThread();
            removeEventListener(this);
            mPhoneImpl.destroy();
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    public BeeAgentCallInfo getCurrentCallInfo() {
        return mPhoneImpl.getCurrentCallInfo();
    }

    public JSONObject getCurrentMonitorInfo() {
        return mPhoneImpl.getCurrentMonitorInfo();
    }

    /**
     * Written by the login, logout and destroy tasks; isSdkLogined reads it to skip a second
     * login.
     */
    public void setSdkLoginState(boolean sdkLoginState) {
        mIsSdkLogined.set(sdkLoginState);
    }


    /**
     * 设置最新的失败的任务
     */
    private void setLastFailureTask(CallTask task){
        mLastFailureTask = task;
    }

    /**
     * 得到最近一条失败的任务
     */
    @Override
    public CallTask getLastFailureTask(){
        return mLastFailureTask;
    }

    /**
     * Implements the listener interface so the phone implementation can report to this manager,
     * which fans events out to its own listeners.
     */
    @TargetApi(8)
    @Override
    public void handleEvent(IBeeAgentEvent agentEvent) {
        // Listeners run first, in the order they were added, on the thread that delivered the
        // event, and the audio switch runs after them. A listener that throws stops the remaining
        // listeners and the audio change.
        for (IBeeAgentEventListener listener : eventListeners) {
            // 开始处理事件逻辑
            listener.handleEvent(agentEvent);
        }

        // Dialing only switches to communication mode. Connecting also takes transient voice-call
        // focus. A call or connection ending restores normal mode and gives focus back. Other
        // events leave audio untouched.
        switch (agentEvent.getEventId()) { // 不同的事件对音频管理器进行处理
            case EVT_ORIGINATED_CALL: // 呼出
                setAudioManagerInCallMode();
                break;
            case EVT_CONNECT_CALL: // 接通
                setAudioManagerInCallMode();
                requestAudioFocus(AudioManager.STREAM_VOICE_CALL); // 请求语音音频焦点
                break;
            case EVT_DISCONNECT_CALL: // 挂断电话
            case EVT_CONNECTION_DISCONNECT:// 链接断开
                setAudioManagerMode(AudioManager.MODE_NORMAL);
                abandonAudioFocus(); // 释放音频焦点
                break;
            default:
                break;
        }
    }

    /**
     * Always turns the speakerphone off, even when the mode is unchanged. The mode itself is set
     * only when it differs, so asking for MODE_NORMAL while already in normal mode changes nothing
     * else.
     */
    public void setAudioManagerMode(int mode) {
        mAudioManager.setSpeakerphoneOn(false);
        if (mAudioManager.getMode() == mode) {
            return;
        }
        mAudioManager.setMode(mode); // 设置模式
    }

    private void setAudioManagerInCallMode() {
        setAudioManagerMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * Releases focus only if this manager holds it, passing the same null listener that was used
     * when requesting it.
     */
    @TargetApi(8)
    public void abandonAudioFocus() {
        if (mAudioFocused) {
            mAudioManager.abandonAudioFocus(null);
            mAudioFocused = false;
        }
    }

    @TargetApi(8)
    public void requestAudioFocus(int stream) {
        // Requests transient focus with no change listener, so a later loss of focus is not
        // reported back. mAudioFocused is set only when the request is granted, so a denied
        // request is tried again on the next connect event.
        if (!mAudioFocused) {
            int res = mAudioManager.requestAudioFocus(null, stream,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            QLog.d("Audio focus requested: "
                    + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) mAudioFocused = true;
        }
    }

    /**
     * Starts listening in on a monitored call under the class lock. SUCCESS sets the
     * eavesdrop-originated state and calls onSuccess. The unsupported-function code gives -1, any
     * other code gives -2 with its error message, and a throw gives -3. The callback is called
     * without a null check, so callers must pass one.
     */
    public void startEavesdrop(final String monitorTargetUuid, final JSONObject currentMonitorInfo, @NonNull final IPluginCallback callBack) {
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_START_EAVESDROP) {
            @Override
            public void run() {
                synchronized (BeePhoneManager.class) {
                    try {
                        BeeErrorCodeType code = mPhoneImpl.startEavesdrop(monitorTargetUuid, currentMonitorInfo);
                        if (BeeErrorCodeType.SUCCESS.equals(code)) {
                            BeePhoneManager.getInstance().setPhoneEventState(PHONE_EVENT_EAVESDROP_ORIGINATED);
                            BeePhoneManager.getInstance().doCountMark("startEavesdrop()成功", JSON.toJSONString(currentMonitorInfo),
                                    "adr_%s_phone_start_eavesdrop_success_count");
                            callBack.onSuccess();
                        } else if (BeeErrorCodeType.RSN_ERROR_FUNCTION_CODE.equals(code)) {
                            BeePhoneManager.getInstance().doCountMark("startEavesdrop()失败", JSON.toJSONString(currentMonitorInfo),
                                    "adr_%s_phone_start_eavesdrop_failed_count");
                            BeePhoneManager.getInstance().setPhoneEventState(PHONE_EVENT_EAVESDROP_CALL_FAILURE);
                            callBack.onFailed(-1, "当前外呼系统不支持监听功能");
                        } else {
                            BeePhoneManager.getInstance().setPhoneEventState(PHONE_EVENT_EAVESDROP_CALL_FAILURE);
                            BeePhoneManager.getInstance().doCountMark("startEavesdrop()失败", JSON.toJSONString(currentMonitorInfo),
                                    "adr_%s_phone_start_eavesdrop_failed_count");
                            callBack.onFailed(-2, code.getErrMsg());
                        }
                        QLog.d("CCPhone_SDK_Api", "startEavesdrop " + code.getDesc());
                        ToastUtils.showDebugToast("startEavesdrop " + code.getDesc());
                    } catch (Throwable e) {
                        BeePhoneManager.getInstance().doCountMark("startEavesdrop()失败", e.getMessage() + "\r\n" + JSON.toJSONString(currentMonitorInfo),
                                "adr_%s_phone_start_eavesdrop_failed_count");
                        callBack.onFailed(-3, e.getMessage());
                    }
                }
            }
        });
    }

    public void stopEavesdrop(final String monitorTargetUuid) {
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_STOP_EAVESDROP) {
            @Override
            public void run() {
                synchronized (BeePhoneManager.class) {
                    try {
                        BeeErrorCodeType code = mPhoneImpl.stopEavesdrop(monitorTargetUuid);
                        if (BeeErrorCodeType.SUCCESS.equals(code)) {
                            // The special target string only changes the counter's label; both
                            // branches count a success.
                            if (monitorTargetUuid.equals("uuid or obj is null"))
                                BeePhoneManager.getInstance().doCountMark("stopEavesdrop()成功,uuid or obj is null", JSON.toJSONString(getInstance().getCurrentMonitorInfo()),
                                        "adr_%s_phone_stop_eavesdrop_success_count");
                            else
                                BeePhoneManager.getInstance().doCountMark("stopEavesdrop()成功", JSON.toJSONString(getInstance().getCurrentMonitorInfo()),
                                        "adr_%s_phone_stop_eavesdrop_success_count");
                            // On success callState returns to "1", the stored monitor is cleared,
                            // and a broadcast with eventId 2 announces the end of listening before
                            // the state becomes eavesdrop-disconnected.
                            HyUtils.saveToLocalStorage("callState", "1");
                            HyUtils.saveToLocalStorage("currentMonitor", "");
                            HyUtils.BroadcastSender.newBroadcast().put("notificationType", "callCenter").put("action", "ccEavesdrop").put("eventId", 2).put("eventDesc", "监听结束").send();

                            BeePhoneManager.getInstance().setPhoneEventState(PHONE_EVENT_EAVESDROP_DISCONNECT);
                        } else {
                            BeePhoneManager.getInstance().doCountMark("stopEavesdrop()失败", JSON.toJSONString(getInstance().getCurrentMonitorInfo()),
                                    "adr_%s_phone_stop_eavesdrop_failed_count");
                        }
                        QLog.d("CCPhone_SDK_Api", "stopEavesdrop " + code.getDesc());
                        ToastUtils.showDebugToast("stopEavesdrop " + code.getDesc());
                    } catch (Throwable e) {
                        BeePhoneManager.getInstance().doCountMark("stopEavesdrop()失败", e.getMessage() + "\r\n" + JSON.toJSONString(getInstance().getCurrentMonitorInfo()),
                                "adr_%s_phone_stop_eavesdrop_failed_count");
                    }
                }
            }
        });
    }

    /**
     * Joins a call that is already being monitored, under the class lock. A failure shows a normal
     * toast with the SDK error message, not only a debug toast. No callback is taken and no event
     * state is set, so results show only through toasts, logs and counters.
     */
    public void startEavesdropInsert(final String monitorTargetUuid) {
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_START_EAVESDROP_INSERT) {
            @Override
            public void run() {
                synchronized (BeePhoneManager.class) {
                    try {
                        BeeErrorCodeType code = mPhoneImpl.startEavesdropInsert(monitorTargetUuid);
                        if (BeeErrorCodeType.SUCCESS.equals(code)) {
                            BeePhoneManager.getInstance().doCountMark("startEavesdropInsert()成功", JSON.toJSONString(getInstance().getCurrentMonitorInfo()),
                                    "adr_%s_phone_start_eavesdrop_insert_success_count");
                        } else {
                            ToastUtils.showToast(String.format("介入通话失败[%s]", code.getErrMsg()));
                            BeePhoneManager.getInstance().doCountMark("startEavesdropInsert()失败", JSON.toJSONString(getInstance().getCurrentMonitorInfo()),
                                    "adr_%s_phone_start_eavesdrop_insert_failed_count");
                        }
                        QLog.d("CCPhone_SDK_Api", "startEavesdropInsert " + code.getDesc());
                        ToastUtils.showDebugToast("startEavesdropInsert " + code.getDesc());
                    } catch (Throwable e) {
                        BeePhoneManager.getInstance().doCountMark("startEavesdropInsert()失败", e.getMessage() + "\r\n" + JSON.toJSONString(getInstance().getCurrentMonitorInfo()),
                                "adr_%s_phone_start_eavesdrop_insert_failed_count");
                    }
                }
            }
        });
    }

    /**
     * Leaves an inserted call. It mirrors startEavesdropInsert in locking, toasts and counters.
     */
    public void stopEavesdropInsert(final String monitorTargetUuid) {
        routeToWork(new CCPhoneApiTask(CCPhoneApiTask.API_TASK_CODE_STOP_EAVESDROP_INSERT) {
            @Override
            public void run() {
                synchronized (BeePhoneManager.class) {
                    try {
                        BeeErrorCodeType code = mPhoneImpl.stopEavesdropInsert(monitorTargetUuid);
                        if (BeeErrorCodeType.SUCCESS.equals(code)) {
                            BeePhoneManager.getInstance().doCountMark("stopEavesdropInsert()成功", JSON.toJSONString(getInstance().getCurrentMonitorInfo()),
                                    "adr_%s_phone_stop_eavesdrop_insert_success_count");
                        } else {
                            ToastUtils.showToast(String.format("取消介入失败[%s]", code.getErrMsg()));
                            BeePhoneManager.getInstance().doCountMark("stopEavesdropInsert()失败", JSON.toJSONString(getInstance().getCurrentMonitorInfo()),
                                    "adr_%s_phone_stop_eavesdrop_insert_failed_count");
                        }
                        QLog.d("CCPhone_SDK_Api", "stopEavesdropInsert " + code.getDesc());
                        ToastUtils.showDebugToast("stopEavesdropInsert " + code.getDesc());
                    } catch (Throwable e) {
                        BeePhoneManager.getInstance().doCountMark("stopEavesdropInsert()失败", e.getMessage() + "\r\n" + JSON.toJSONString(getInstance().getCurrentMonitorInfo()),
                                "adr_%s_phone_stop_eavesdrop_insert_failed_count");
                    }
                }
            }
        });
    }

    /**
     * @param isHangUpAuto 是否外呼失败自动挂断
     */
    private String hangUpFlag(boolean isHangUpAuto) {
        // Returns the suffix appended to hangup marks and failure text: one value for automatic
        // hangups after a failed call, another for hangups the agent starts.
        return isHangUpAuto ? "_外呼失败自动挂断" : "_TSR主动挂断";
    }
}
