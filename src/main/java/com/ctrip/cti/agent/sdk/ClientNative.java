/*
 * A JNI bridge whose methods are all native, implemented in the ctripctiagentsdk library that the
 * static block loads when the class is first initialized. CtripAgentClient creates one instance
 * and forwards its calls here. Arguments pass through, and native results come back as
 * ErrorCodeType values, call-info objects or plain numbers.
 */
package com.ctrip.cti.agent.sdk;

import com.ctrip.cti.agent.sdk.eunm.ErrorCodeType;
import com.ctrip.cti.agent.sdk.eunm.MediaRoute;
import com.ctrip.cti.agent.sdk.eunm.MediaType;
import com.ctrip.cti.agent.sdk.eunm.MuteType;
import com.ctrip.cti.agent.sdk.eunm.RingbackOccurType;

import java.util.List;

public class ClientNative {
    static {
         // Runs once, when the class is initialized. If the library cannot be found,
         // System.loadLibrary throws UnsatisfiedLinkError and class initialization fails.
         System.loadLibrary("ctripctiagentsdk");
    }
    //region event
    native public void addEventHandler(IAgentEventListener handler);

    native public void removeEventHandler(IAgentEventListener listener);
    //endregion

    //region respond
    native public void addRespondHandler(IAgentRespondListener handler);

    native public void removeRespondHandler(IAgentRespondListener listener);
    //endregion

    native public ErrorCodeType init(AgentInfo info, IAgentEventListener handler) throws AgentClientException;

    native public void updateAccount(AgentInfo agentInfo);

    native public ErrorCodeType login();

    native public ErrorCodeType ready();

    native public ErrorCodeType notReady();

    native public ErrorCodeType logout();

    native public ErrorCodeType monitor();

    native public ErrorCodeType stopMonitor();

    native public ErrorCodeType call(String callednumber, String intiatorDeviceid, String attachJson);

    native public ErrorCodeType retrieve();

    native public ErrorCodeType hold();

    native public ErrorCodeType answer();

    native public ErrorCodeType hangup();

    native public ErrorCodeType hangupClient(String reason);

    /**
     * CtripAgentClient.hangup(String callId) passes its call id as this argument.
     */
    native public ErrorCodeType hangup1(String reason);

    native public ErrorCodeType transfer();

    native public ErrorCodeType conference();

    native public ErrorCodeType consultation(String consultationDeviceID, String callednumber, String intiatorDeviceid);

    native public ErrorCodeType transfer1(String callednumber, String intiatorDeviceid, String attachJson);

    native public ErrorCodeType sendDTMF(char c);

    native public ErrorCodeType setMute(MuteType muteType);

    native public ErrorCodeType invite(String callednumber, String intiatorDeviceid, String attachJson);

    native public ErrorCodeType complexTransfer(String callId, String transferType, String transferToNumber);

    native public long getECConfigOptions();

    native public long getECConfigTailLen();

    /**
     * Sets the two values that getECConfigOptions and getECConfigTailLen read back separately.
     */
    native public void setECConfig(long options, long tailLen);

    /**
     * Returns a boolean, where most other actions here return ErrorCodeType.
     */
    native public boolean destroy();

    native public void registerThread();

    native public AgentCallInfo getCurrentCallInfo();

    native public void setRingback(RingbackOccurType ringbackOccurType, boolean enabled);

    native public ErrorCodeType setMediaRoute(MediaRoute mediaRoute);

    /**
     * Returns a raw int, while setMediaRoute takes the MediaRoute enum.
     */
    native public int getMediaRoute();

    native public ErrorCodeType setVolume(MediaType mediaType, int percent);

    native public int getVolume(MediaType mediaType);

    native public List<AgentCallInfo> getAllCallInfo();

    native public String getCallDump(String callId);

    native public String getCallDumpByClient(String clientStr);

    native public AgentCallInfo getAgentCallInfo(String callId);

    native public void setHeartbeatTime(int heartbeattime);

    native public void setReconnectTime(int reconnectTime);

    native public void setDefaultTimeout(int timeout);

    /**
     * Receives the calling CtripAgentClient as well as the path. CtripAgentClient passes itself
     * and its app-private "dex" directory.
     */
    native public void setDataPath(CtripAgentClient client, String path);
}
