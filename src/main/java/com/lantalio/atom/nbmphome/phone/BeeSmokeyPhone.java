/*
 * Adapts the SmokeyManager singleton SDK to the BeeAbstractPhone contract. Each call-control
 * request is forwarded to SmokeyManager.getInstance(), and the SDK's ErrorCodeType is converted
 * into a BeeErrorCodeType by name along with its error message. init must run first, because it
 * calls the static SmokeyManager.init and registers this object for SDK callbacks. Mute, hold and
 * eavesdrop state are read from the SDK; only the monitor info given to startEavesdrop is kept
 * here. Call-state and CTI-state events become BeeAgentEvent objects for every registered
 * listener, while log and call-quality callbacks go to the app's log and diagnostics helpers.
 */
package com.lantalio.atom.nbmphome.phone;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetAgentInfoResult;
import com.lantalio.atom.nbmphome.phone.model.BeeAgentCallInfo;
import com.lantalio.atom.nbmphome.phone.model.BeeAgentEvent;
import com.lantalio.atom.nbmphome.phone.model.BeeErrorCodeType;
import com.lantalio.atom.nbmphome.phone.model.BeeEventIdType;
import com.lantalio.tools.log.QLog;
import com.nb.zyt.R;
import com.brilerix.cti.agent.sdk.SmokeyManager;
import com.brilerix.cti.agent.sdk.bean.AgentCallInfo;
import com.brilerix.cti.agent.sdk.bean.AgentInfo;
import com.brilerix.cti.agent.sdk.bean.CallStatsReport;
import com.brilerix.cti.agent.sdk.eunm.ErrorCodeType;
import com.brilerix.cti.agent.sdk.eunm.EventIdType;
import com.brilerix.cti.agent.sdk.event.AgentCallStateEvent;
import com.brilerix.cti.agent.sdk.event.AgentCtiStateEvent;
import com.brilerix.cti.agent.sdk.event.IAgentEvent;
import com.brilerix.cti.agent.sdk.event.IAgentEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeeSmokeyPhone extends BeeAbstractPhone<ErrorCodeType, EventIdType> implements
        IAgentEventListener {
    private JSONObject mCurrentMonitorInfo;
    /**
     * Copy-on-write list, so handleEvent iterates a snapshot while listeners are added or removed
     * during delivery.
     */
    private List<IBeeAgentEventListener> eventListeners = new CopyOnWriteArrayList<IBeeAgentEventListener>();

    @Override
    public BeeErrorCodeType init(Context context, NBCcGetAgentInfoResult.AgentInfoData agentInfo) {
        com.brilerix.cti.agent.sdk.eunm.ErrorCodeType errorCode = null;
        AgentInfo info = new AgentInfo();
        info.setCtiIp(agentInfo.getCcServerIp());
        info.setCtiPort(agentInfo.getCcServerPort());
        info.setSipIp(agentInfo.getSipServerIp());
        info.setSipPort(agentInfo.getSipServerPort());
        info.setSipDomain(agentInfo.getSipDomain());
        info.setDnsServer(agentInfo.getDnsServer());
        info.setAudioCodecs(agentInfo.getAudioCodecs());
        info.setAgentID(agentInfo.getAgentId()); // Req 工号
        info.setAgentPassword(agentInfo.getAgentPassword()); // Req 工号密码
        info.setLogLevel(SmokeyManager.LogHandler.LEVEL_INFO);
        info.setOnlySipLog(false);
        // The static init receives two raw configuration resources, and addEventHandler is called
        // on the instance whatever init returned.
        errorCode =
                SmokeyManager.init(context, info, R.raw.atom_nbmphome_linphonerc_default,
                        R.raw.atom_nbmphome_linphonerc_factory);
        SmokeyManager.getInstance().addEventHandler(this);
        return normalizeErrorCode(errorCode);
    }

    @Override
    public BeeErrorCodeType destroy() {
        // iterate over a copy, the loop body removes from eventListeners
        for (IBeeAgentEventListener listener : new ArrayList<IBeeAgentEventListener>(eventListeners)) {
            // All listeners are dropped before the SDK is destroyed, so handleEvent has no one
            // left to notify afterwards.
            removeEventListener(listener);
        }
        return normalizeErrorCode(SmokeyManager.getInstance().destroy());
    }

    @Override
    public BeeErrorCodeType login() {
        return normalizeErrorCode(SmokeyManager.getInstance().login(BeePhoneManager.smokeyInit));
    }

    @Override
    public BeeErrorCodeType logout() {
        return normalizeErrorCode(SmokeyManager.getInstance().logout());
    }

    @Override
    public BeeErrorCodeType monitor() {
        // monitor, stopMonitor and registerThread make no SDK call and always report SUCCESS.
        return normalizeErrorCode(com.brilerix.cti.agent.sdk.eunm.ErrorCodeType.SUCCESS);
    }

    @Override
    public BeeErrorCodeType stopMonitor() {
        return normalizeErrorCode(com.brilerix.cti.agent.sdk.eunm.ErrorCodeType.SUCCESS);
    }

    @Override
    public BeeErrorCodeType startEavesdrop(String cticallID, JSONObject monitorInfo) {
        // The monitor info is stored before the SDK call, even if startEavesdrop then fails.
        mCurrentMonitorInfo = monitorInfo;
        return normalizeErrorCode(SmokeyManager.getInstance().startEavesdrop(cticallID));
    }

    @Override
    public BeeErrorCodeType stopEavesdrop(String cticallID) {
        // Stopping resets the monitor info to an empty object, so getCurrentMonitorInfo is null
        // only before any start or after a start with null.
        mCurrentMonitorInfo = new JSONObject();
        return normalizeErrorCode(SmokeyManager.getInstance().stopEavesdrop());
    }

    @Override
    public BeeErrorCodeType startEavesdropInsert(String calleeNumber) {
        return normalizeErrorCode(SmokeyManager.getInstance().startInsertCoversation(calleeNumber));
    }

    @Override
    public BeeErrorCodeType stopEavesdropInsert(String calleeNumber) {
        return normalizeErrorCode(SmokeyManager.getInstance().stopInsertConversation(calleeNumber));
    }

    @Override
    public BeeErrorCodeType call(String calling, String called, String uui) {
        return normalizeErrorCode(SmokeyManager.getInstance().makeCall(calling, called, uui));
    }

    @Override
    public BeeErrorCodeType answer() {
        return normalizeErrorCode(SmokeyManager.getInstance().answer());
    }

    @Override
    public BeeErrorCodeType hangup() {
        return normalizeErrorCode(SmokeyManager.getInstance().hangup());
    }

    @Override
    public BeeErrorCodeType hold() {
        return normalizeErrorCode(SmokeyManager.getInstance().hold());
    }

    @Override
    public BeeErrorCodeType retrieve() {
        return normalizeErrorCode(SmokeyManager.getInstance().resume());
    }

    @Override
    public BeeErrorCodeType mute() {
        return normalizeErrorCode(SmokeyManager.getInstance().setMute(true));
    }

    @Override
    public BeeErrorCodeType unmute() {
        return normalizeErrorCode(SmokeyManager.getInstance().setMute(false));
    }

    @Override
    public BeeErrorCodeType ivrPay(String cticallID, String ivrDial, String ivrUui) {
        // The IVR info goes to the base class, and the transfer itself is left entirely to the
        // SDK's ivrPay.
        setCurrentIvrInfo(cticallID, ivrDial);
        return normalizeErrorCode(SmokeyManager.getInstance().ivrPay(cticallID, ivrDial));
    }

    @Override
    public BeeErrorCodeType registerThread() {
        return normalizeErrorCode(com.brilerix.cti.agent.sdk.eunm.ErrorCodeType.SUCCESS);
    }

    @Override
    public boolean isMuted() {
        return SmokeyManager.getInstance().isMuted();
    }

    @Override
    public boolean isHolded() {
        return SmokeyManager.getInstance().isHold();
    }

    @Override
    public boolean isEavesdropped() {
        return SmokeyManager.getInstance().isInEavesdrop();
    }

    @Override
    public BeeEventIdType getEavesdropInsertState() {
        return normalizeEventIdType(SmokeyManager.getInstance().getEavesdropInsertState());
    }

    @Override
    public BeeAgentCallInfo getCurrentCallInfo() {
        AgentCallInfo currentCallInfo = SmokeyManager.getInstance().getCurrentCallInfo();
        if (currentCallInfo == null) {
            return null;
        }
        // The SDK's call UUID fills both the call ID and the client UUID positions.
        return new BeeAgentCallInfo(currentCallInfo.getCalling(), currentCallInfo.getCalled(),
                currentCallInfo.getUuid(), currentCallInfo.getUui(), currentCallInfo.getExt(),
                currentCallInfo.getUuid(), currentCallInfo.isUAC());
    }

    @Override
    public JSONObject getCurrentMonitorInfo() {
        return mCurrentMonitorInfo;
    }

    @Override
    protected BeeErrorCodeType normalizeErrorCode(
            com.brilerix.cti.agent.sdk.eunm.ErrorCodeType errorCodeType) {
        // Looks up the code by the SDK constant's getName, then copies the SDK's error message
        // onto the returned code.
        BeeErrorCodeType errorCodeTypeByName =
                BeeErrorCodeType.getErrorCodeTypeByName(errorCodeType.getName());
        errorCodeTypeByName.setErrMsg(errorCodeType.getErrMsg());
        return errorCodeTypeByName;
    }

    @Override
    protected BeeEventIdType normalizeEventIdType(EventIdType eventIdType) {
        return BeeEventIdType.getEventIdTypeByName(eventIdType.name());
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
    public void handleEvent(IAgentEvent event) {
        // A fresh BeeAgentEvent is built for each listener; call-state events carry caller,
        // callee, UUID, ext and uui, CTI-state events carry only the call ID with empty strings
        // elsewhere, and for any other event type listeners receive null.
        BeeAgentEvent beeEvent = null;
        for (IBeeAgentEventListener listener : eventListeners) {
            if (event instanceof AgentCallStateEvent) {
                AgentCallStateEvent agentEvent = (AgentCallStateEvent) event;
                beeEvent =
                        new BeeAgentEvent(normalizeEventIdType(agentEvent.getEventId()),
                                agentEvent.getCaller(), agentEvent.getCallee(),
                                agentEvent.getUuid(), agentEvent.getExt(), agentEvent.getUui(),
                                agentEvent.getUuid());
            } else if (event instanceof AgentCtiStateEvent) {
                AgentCtiStateEvent agentCtiStateEvent = (AgentCtiStateEvent) event;
                beeEvent =
                        new BeeAgentEvent(normalizeEventIdType(agentCtiStateEvent.getEventId()),
                                "", "", agentCtiStateEvent.getCallID(), "", "", "");
            }
            listener.handleEvent(beeEvent);
        }
    }

    @Override
    public void handleCallStatsReport(CallStatsReport report) {

    }

    @Override
    public void handleLog(String cliName, int level, String levelName, String message,
            Throwable trace) {
        // Each SDK log message is passed with a trailing CRLF to CtripSDKLogManager and echoed to
        // QLog as cliName:levelName:message.
        String log = message + "\r\n";
        CtripSDKLogManager.getInstance().writeLog(log);
        QLog.v("SmokeyPhoneLog", String.format("%s:%s:%s", cliName, levelName, message));
    }

    @Override
    public void handleCallQualityStatistic(String prettyStats) {
        // The quality statistics text is dumped through NetStateChecker and recorded as an
        // AudioQuality mark.
        NetStateChecker.writeDumpInfo(prettyStats);
        BeePhoneManager.getInstance().doMark("AudioQuality", prettyStats);
    }
}
