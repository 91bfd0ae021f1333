/*
 * Adapts the CtripAgentClient softphone SDK to the BeeAbstractPhone contract. Each phone operation
 * forwards to the client and converts the SDK's ErrorCodeType into a BeeErrorCodeType by constant
 * name. init must run first: it creates the client that the call-control methods use, and it
 * registers this object as the SDK's event handler. SDK events arrive in handleEvent. It clears
 * the locally tracked mute and hold flags on disconnects, drops some events, and turns the rest
 * into BeeAgentEvent objects through reflective getters before passing them to each registered
 * listener. Eavesdrop requests return RSN_ERROR_FUNCTION_CODE without reaching the SDK.
 */
package com.lantalio.atom.nbmphome.phone;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.AgentCallInfo;
import com.ctrip.cti.agent.sdk.AgentInfo;
import com.ctrip.cti.agent.sdk.CtripAgentClient;
import com.ctrip.cti.agent.sdk.IAgentEvent;
import com.ctrip.cti.agent.sdk.IAgentEventListener;
import com.ctrip.cti.agent.sdk.eunm.ComunicationState;
import com.ctrip.cti.agent.sdk.eunm.ErrorCodeType;
import com.ctrip.cti.agent.sdk.eunm.EventIdType;
import com.ctrip.cti.agent.sdk.eunm.MediaType;
import com.ctrip.cti.agent.sdk.eunm.MuteType;
import com.ctrip.cti.agent.sdk.eunm.PjsipLogLevel;
import com.ctrip.cti.agent.sdk.eunm.ProtocolVersion;
import com.ctrip.cti.agent.sdk.eunm.RingbackOccurType;
import com.ctrip.cti.agent.sdk.event.AgentStateChangeEvent;
import com.ctrip.cti.agent.sdk.event.AlertingEvent;
import com.ctrip.cti.agent.sdk.event.ComunicationEvent;
import com.ctrip.cti.agent.sdk.event.ConnectCallEvent;
import com.ctrip.cti.agent.sdk.event.ConnectDisconnectEvent;
import com.ctrip.cti.agent.sdk.event.DisconnectEvent;
import com.ctrip.cti.agent.sdk.event.HoldCallEvent;
import com.ctrip.cti.agent.sdk.event.IncomingCallEvent;
import com.ctrip.cti.agent.sdk.event.MonitorEvent;
import com.ctrip.cti.agent.sdk.event.OriginatedCallEvent;
import com.ctrip.cti.agent.sdk.event.RetrieveCallEvent;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetAgentInfoResult;
import com.lantalio.atom.nbmphome.phone.model.BeeAgentCallInfo;
import com.lantalio.atom.nbmphome.phone.model.BeeAgentEvent;
import com.lantalio.atom.nbmphome.phone.model.BeeErrorCodeType;
import com.lantalio.atom.nbmphome.phone.model.BeeEventIdType;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;
import java.util.List;

public class BeeCTripPhone extends BeeAbstractPhone<ErrorCodeType, EventIdType> implements
        IAgentEventListener {
    /**
     * Created in init, and every call-control method dereferences it, so calling them before init
     * throws NullPointerException.
     */
    private CtripAgentClient mCtripPhoneClient = null;
    /**
     * Listeners notified by handleEvent in registration order; because this is a plain ArrayList,
     * duplicates are allowed and remove drops only the first matching entry.
     */
    private List<IBeeAgentEventListener> eventListeners = new ArrayList<IBeeAgentEventListener>();
    /**
     * This flag and isHolded are a local view of state that is never read back from the SDK: set
     * only after a successful SDK call and cleared by handleEvent on any call or connection
     * disconnect.
     */
    private boolean isMuted;
    private boolean isHolded;


    /**
     * Registers the SDK event classes that getAgentEventClazz can resolve for reflective reads;
     * eventClazzList is declared further down, but its initializer runs before this constructor
     * body, so the list already exists here.
     */
    public BeeCTripPhone() {
        eventClazzList.add(AgentStateChangeEvent.class);
        eventClazzList.add(AlertingEvent.class);
        eventClazzList.add(ComunicationEvent.class);
        eventClazzList.add(ConnectCallEvent.class);
        eventClazzList.add(ConnectDisconnectEvent.class);
        eventClazzList.add(DisconnectEvent.class);
        eventClazzList.add(HoldCallEvent.class);
        eventClazzList.add(IncomingCallEvent.class);
        eventClazzList.add(MonitorEvent.class);
        eventClazzList.add(OriginatedCallEvent.class);
        eventClazzList.add(RetrieveCallEvent.class);
    }


    @Override
    public BeeErrorCodeType init(Context context, NBCcGetAgentInfoResult.AgentInfoData agentInfo) {
        // A new client is created on every init, and this object is added as event handler below
        // even when init does not return SUCCESS.
        mCtripPhoneClient = new CtripAgentClient(context);

        AgentInfo info = new AgentInfo();
        info.setAgentID(agentInfo.getAgentId()); // Req 工号
        info.setAgentPassword(agentInfo.getAgentPassword()); // Req 工号密码
        info.setDeviceID(agentInfo.getDeviceId()); // Req 分机号
        info.setSipPassword(agentInfo.getDevicePassword()); // Req 分机密码
        info.setIp(agentInfo.getCcServerIp()); // Req Cti服务ip
        info.setPort(agentInfo.getCcServerPort()); // Req Cti服务端口
        info.setProtocolVersion(ProtocolVersion.BASE_SECURITY); // Op 协议版本
        info.setRegistrar(agentInfo.getSipServerIp() + ":" + agentInfo.getSipServerPort());// Op
                                                                                           // 格式为：ip:port
        String extParamValue = agentInfo.getExtParamValue("adrNeedWriteLogToFile");
        // SDK native logs get the external storage directory only when the extra parameter
        // adrNeedWriteLogToFile is exactly "1"; any other or missing value passes null.
        info.setAgentLogWriter(new PhoneNativeLogWriter(PjsipLogLevel.INFO,
                "1".equals(extParamValue) ? Environment.getExternalStorageDirectory()
                        .getAbsolutePath() : null));
        ErrorCodeType initResult = mCtripPhoneClient.init(info, this);
        // Full input and output volume and disabled ringback for alerting and outgoing calls are
        // applied only after a successful init.
        if (ErrorCodeType.SUCCESS.equals(initResult)) {
            mCtripPhoneClient.setVolume(MediaType.INPUT, 100);
            mCtripPhoneClient.setVolume(MediaType.OUTPUT, 100);
            mCtripPhoneClient.setRingback(RingbackOccurType.RINGBACK_ALERTING, false);
            mCtripPhoneClient.setRingback(RingbackOccurType.RINGBACK_OUTCALL, false);
        }
        mCtripPhoneClient.addEventHandler(this);
        return normalizeErrorCode(initResult);
    }

    @Override
    public BeeErrorCodeType destroy() {
        // The SDK reports destroy as a boolean, so true maps to the SUCCESS code and false to
        // RSN_OTHER_ERR, both looked up by name.
        return BeeErrorCodeType.getErrorCodeTypeByName(mCtripPhoneClient.destroy() ? "SUCCESS"
                : "RSN_OTHER_ERR");
    }

    @Override
    public BeeErrorCodeType login() {
        return normalizeErrorCode(mCtripPhoneClient.login());
    }

    @Override
    public BeeErrorCodeType logout() {
        return normalizeErrorCode(mCtripPhoneClient.logout());
    }

    @Override
    public BeeErrorCodeType monitor() {
        return normalizeErrorCode(mCtripPhoneClient.monitor());
    }

    @Override
    public BeeErrorCodeType stopMonitor() {
        return normalizeErrorCode(mCtripPhoneClient.stopMonitor());
    }

    @Override
    public BeeErrorCodeType startEavesdrop(String phone, JSONObject jsonObject) {
        // None of the four eavesdrop operations call the SDK; each reports
        // RSN_ERROR_FUNCTION_CODE.
        return normalizeErrorCode(ErrorCodeType.RSN_ERROR_FUNCTION_CODE);
    }

    @Override
    public BeeErrorCodeType stopEavesdrop(String phone) {
        return normalizeErrorCode(ErrorCodeType.RSN_ERROR_FUNCTION_CODE);
    }

    @Override
    public BeeErrorCodeType startEavesdropInsert(String phone) {
        return normalizeErrorCode(ErrorCodeType.RSN_ERROR_FUNCTION_CODE);
    }

    @Override
    public BeeErrorCodeType stopEavesdropInsert(String phone) {
        return normalizeErrorCode(ErrorCodeType.RSN_ERROR_FUNCTION_CODE);
    }

    @Override
    public BeeErrorCodeType call(String calling, String called, String uui) {
        return normalizeErrorCode(mCtripPhoneClient.call(calling, called, uui));
    }

    @Override
    public BeeErrorCodeType answer() {
        return normalizeErrorCode(mCtripPhoneClient.answer());
    }

    @Override
    public BeeErrorCodeType hangup() {
        // Prefers hanging up the current client leg by its UUID; if there is no current call,
        // reading it throws, or the UUID is empty, it falls back to the SDK's generic hangup.
        String clientUuid = null;
        try {
            AgentCallInfo currentCallInfo = mCtripPhoneClient.getCurrentCallInfo();
            clientUuid = currentCallInfo.getClientUUID();
        } catch (Throwable e) {
        }
        ErrorCodeType errorCodeType =
                TextUtils.isEmpty(clientUuid) ? mCtripPhoneClient.hangup() : mCtripPhoneClient
                        .hangupClient(clientUuid);
        return normalizeErrorCode(errorCodeType);
    }

    @Override
    public BeeErrorCodeType hold() {
        // isHolded changes only on SUCCESS, so a failed hold keeps the previous state; retrieve
        // follows the same rule.
        ErrorCodeType hold = mCtripPhoneClient.hold();
        if (ErrorCodeType.SUCCESS.equals(hold)) {
            isHolded = true;
        }
        return normalizeErrorCode(hold);
    }

    @Override
    public BeeErrorCodeType retrieve() {
        ErrorCodeType retrieve = mCtripPhoneClient.retrieve();
        if (ErrorCodeType.SUCCESS.equals(retrieve)) {
            isHolded = false;
        }
        return normalizeErrorCode(retrieve);
    }

    // 静音接口
    @Override
    public BeeErrorCodeType mute() {
        ErrorCodeType setMute = mCtripPhoneClient.setMute(MuteType.MUTE);
        // The flag changes only when setMute returns SUCCESS, here and in unmute.
        if (ErrorCodeType.SUCCESS.equals(setMute)) {
            isMuted = true;
        }
        return normalizeErrorCode(setMute);
    }

    @Override
    public BeeErrorCodeType unmute() {
        ErrorCodeType setMute = mCtripPhoneClient.setMute(MuteType.NOT_MUTE);
        if (ErrorCodeType.SUCCESS.equals(setMute)) {
            isMuted = false;
        }
        return normalizeErrorCode(setMute);
    }

    @Override
    public BeeErrorCodeType ivrPay(String caller, String ivrVoiceNum, String uui) {
        // Starts a consultation call to the IVR number and, if that succeeds, joins it into a
        // conference after a 150 ms pause; the result is the conference code in that case,
        // otherwise the consultation code.
        setCurrentIvrInfo(caller, ivrVoiceNum);
        ErrorCodeType errorCodeType = mCtripPhoneClient.consultation(caller, ivrVoiceNum, uui);
        // The consultation task carrying uui is queued whether or not the consultation succeeded.
        CallTask task = new CallTask.Builder().setExt(uui).setIsConsultation(true).build();
        CallTaskManager.getInstance().addTask(task);
        BeeErrorCodeType ctiErrorCode = normalizeErrorCode(errorCodeType);
        ToastUtils.showDebugToast(ctiErrorCode.getDesc());
        if (BeeErrorCodeType.SUCCESS.equals(ctiErrorCode)) {
            try {
                // An interrupt during the pause is only printed, and conference still runs.
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ctiErrorCode = normalizeErrorCode(mCtripPhoneClient.conference());
            ToastUtils.showDebugToast(ctiErrorCode.getDesc());
        }
        return ctiErrorCode;
    }

    @Override
    public BeeErrorCodeType registerThread() {
        // Always reports SUCCESS, whatever the SDK's registerThread does.
        mCtripPhoneClient.registerThread();
        return BeeErrorCodeType.SUCCESS;
    }

    @Override
    public boolean isMuted() {
        return isMuted;
    }

    @Override
    public boolean isHolded() {
        return isHolded;
    }

    @Override
    public boolean isEavesdropped() {
        return false;
    }

    @Override
    public BeeEventIdType getEavesdropInsertState() {
        return null;
    }

    @Override
    public BeeAgentCallInfo getCurrentCallInfo() {
        // Returns null when the SDK has no current call; otherwise copies calling, called, call
        // ID, uui, ext, client UUID and UAC flag into a BeeAgentCallInfo.
        AgentCallInfo currentCallInfo = mCtripPhoneClient.getCurrentCallInfo();
        if (currentCallInfo == null) {
            return null;
        }
        return new BeeAgentCallInfo(currentCallInfo.getCalling(), currentCallInfo.getCalled(),
                currentCallInfo.getCallID(), currentCallInfo.getUui(), currentCallInfo.getExt(),
                currentCallInfo.getClientUUID(), currentCallInfo.isUAC());
    }

    @Override
    public JSONObject getCurrentMonitorInfo() {
        return null;
    }

    @Override
    public void addEventListener(IBeeAgentEventListener eventListener) {
        eventListeners.add(eventListener);
    }

    @Override
    public void removeEventListener(IBeeAgentEventListener eventListener) {
        eventListeners.remove(eventListener);
    }

    @Override
    protected BeeEventIdType normalizeEventIdType(EventIdType eventIdType) {
        // Both normalizers map by enum constant name, so they rely on the Bee types having
        // constants named like the SDK's.
        return BeeEventIdType.getEventIdTypeByName(eventIdType.name());
    }

    @Override
    protected BeeErrorCodeType normalizeErrorCode(ErrorCodeType errorCodeType) {
        return BeeErrorCodeType.getErrorCodeTypeByName(errorCodeType.name());
    }

    @Override
    public void handleEvent(IAgentEvent iAgentEvent) {
        // Disconnects reset the mute and hold flags before any filtering, so the flags are cleared
        // even for events that are not forwarded.
        switch (iAgentEvent.getEventId()) {
            case EVT_CONNECTION_DISCONNECT:
            case EVT_DISCONNECT_CALL:
                isMuted = false;
                isHolded = false;
                break;
            default:
                break;
        }
        if (iAgentEvent.getEventId().equals(EventIdType.EVT_DISCONNECT_CALL)
                && TextUtils.isEmpty(iAgentEvent.getCallID())) {
            return;
        }
        BeeAgentEvent event = normalizeAgentEvent(iAgentEvent);
        // Events whose callee equals the current IVR number kept by the base class are also
        // withheld from listeners.
        if (!TextUtils.isEmpty(getCurrentIvrDnis())
                && getCurrentIvrDnis().equals(event.getCallee())) {
            return;
        }
        for (IBeeAgentEventListener listener : eventListeners) {
            listener.handleEvent(event);
        }

    }

    /**
     * Candidate SDK event classes, filled by the constructor, searched to find whose getters to
     * call reflectively.
     */
    private List<Class> eventClazzList = new ArrayList<Class>();


    private BeeAgentEvent normalizeAgentEvent(IAgentEvent inEvent) {

        // agentEventClazz is null when no registered class matches; the reflective reads below
        // then throw, are logged, and leave those fields unset.
        Class agentEventClazz = getAgentEventClazz(inEvent);
        BeeAgentEvent event = new BeeAgentEvent();
        try {
            // Connection-state events map to CTI connection ids; REINIT and RECONNECT both become
            // EVT_CTI_RECONNECT_START, and a state not listed leaves the event id unset.
            if (inEvent instanceof ComunicationEvent) {
                ComunicationState state = ((ComunicationEvent) inEvent).getState();
                switch (state) {
                    case DISCONNECTTED:
                        event.setEventIdType(BeeEventIdType.EVT_CTI_DISCONNECT);
                        break;
                    case FAILED:
                        event.setEventIdType(BeeEventIdType.EVT_CTI_RECONNECT_FAIL);
                        break;
                    case CONNECTTED:
                        event.setEventIdType(BeeEventIdType.EVT_CTI_RECONNECT_SUCCESS);
                        break;
                    case REINIT:
                        event.setEventIdType(BeeEventIdType.EVT_CTI_RECONNECT_START);
                        break;
                    case RECONNECT:
                        event.setEventIdType(BeeEventIdType.EVT_CTI_RECONNECT_START);
                        break;
                    default:
                        break;
                }

            } else {
                EventIdType invoke =
                        (EventIdType) agentEventClazz.getMethod("getEventId").invoke(inEvent);
                event.setEventIdType(normalizeEventIdType(invoke));
            }
        } catch (Throwable e) {
            QLog.e(e);
        }
        // Each getter is read in its own try, so one missing method or wrong return type does not
        // stop the others; that field simply stays unset.
        try {
            event.setCaller((String) agentEventClazz.getMethod("getCalling").invoke(inEvent));
        } catch (Throwable e) {
            QLog.e(e);
        }
        try {
            event.setCallee((String) agentEventClazz.getMethod("getCalled").invoke(inEvent));
        } catch (Throwable e) {
            QLog.e(e);
        }
        try {
            event.setCallID((String) agentEventClazz.getMethod("getCallID").invoke(inEvent));
        } catch (Throwable e) {
            QLog.e(e);
        }
        try {
            event.setUui((String) agentEventClazz.getMethod("getUUI").invoke(inEvent));
        } catch (Throwable e) {
            QLog.e(e);
        }
        // ext is not read from the event but looked up in the SDK's call list by the call ID just
        // read, and stays null if the ID is empty or unmatched.
        AgentCallInfo agentCallInfo = getAgentCallInfo(event.getCallID());
        event.setExt(agentCallInfo == null ? null : agentCallInfo.getExt());
        return event;

    }


    /**
     * Returns the first registered class for which isAssignableFrom holds, meaning the registered
     * class is the event's runtime class or a subtype of it; null if none.
     */
    private Class getAgentEventClazz(IAgentEvent inEvent) {
        for (Class clazz : eventClazzList) {
            if (inEvent.getClass().isAssignableFrom(clazz)) {
                return clazz;
            }
        }
        return null;
    }

    /**
     * Linear search of the SDK's call list by call ID, skipping entries without one; an empty ID
     * returns null at once, and an exception while iterating, such as a null list, is logged and
     * also yields null.
     */
    public AgentCallInfo getAgentCallInfo(String callId) {
        if (TextUtils.isEmpty(callId)) {
            return null;
        }
        List<AgentCallInfo> allCallInfo = mCtripPhoneClient.getAllCallInfo();
        try {
            for (AgentCallInfo callInfo : allCallInfo) {
                if (TextUtils.isEmpty(callInfo.getCallID())) {
                    continue;
                }
                if (callInfo.getCallID().equals(callId)) {
                    return callInfo;
                }
            }

        } catch (Throwable e) {
            QLog.e(e);
        }
        return null;
    }

}
