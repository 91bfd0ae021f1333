/*
 * Contract for the softphone backend. It covers setup and teardown with the agent's info, login
 * and logout, thread registration, call control (dial, answer, hang up, mute, hold, retrieve, IVR
 * payment) and the eavesdrop, insert and monitor operations. Action methods report a
 * BeeErrorCodeType status, and query methods return the current state directly.
 */
package com.lantalio.atom.nbmphome.phone;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetAgentInfoResult;
import com.lantalio.atom.nbmphome.phone.model.BeeAgentCallInfo;
import com.lantalio.atom.nbmphome.phone.model.BeeErrorCodeType;
import com.lantalio.atom.nbmphome.phone.model.BeeEventIdType;

/*******
 * 该接口已和蜜蜂电话强绑定
 * 如果使用其他电话厂商则需要重新设计
 */
public interface IPhone {
    BeeErrorCodeType init(Context context, NBCcGetAgentInfoResult.AgentInfoData agentInfoData);

    BeeErrorCodeType destroy();

    BeeErrorCodeType call(String dest, String userData, String caller);

    BeeErrorCodeType hangup();

    BeeErrorCodeType mute();

    BeeErrorCodeType unmute();

    BeeErrorCodeType hold();

    BeeErrorCodeType retrieve();

    BeeErrorCodeType answer();

    BeeErrorCodeType login();

    BeeErrorCodeType logout();

    boolean isMuted();

    boolean isHolded();

    /**
     * Listeners added here receive agent events as IBeeAgentEvent objects, and removeEventListener
     * unregisters them.
     */
    void addEventListener(IBeeAgentEventListener listener);

    void removeEventListener(IBeeAgentEventListener listener);

    BeeAgentCallInfo getCurrentCallInfo();

    boolean isEavesdropped();

    BeeErrorCodeType registerThread();

    BeeErrorCodeType ivrPay(final String callId, final String ani, final String dtmf);

    /**
     * Eavesdrop calls are keyed by a monitor call id. getEavesdropInsertState reports the insert
     * state as a BeeEventIdType.
     */
    BeeErrorCodeType startEavesdrop(String groupId, JSONObject monitorInfo);

    JSONObject getCurrentMonitorInfo();

    BeeErrorCodeType stopEavesdrop(String monitorCallId);

    BeeErrorCodeType startEavesdropInsert(String monitorCallId);

    BeeEventIdType getEavesdropInsertState();

    BeeErrorCodeType stopEavesdropInsert(String monitorCallId);

    BeeErrorCodeType monitor();

    BeeErrorCodeType stopMonitor();
}
