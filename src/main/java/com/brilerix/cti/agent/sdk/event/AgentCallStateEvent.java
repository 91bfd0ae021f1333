package com.brilerix.cti.agent.sdk.event;

import com.brilerix.cti.agent.sdk.bean.AgentCallInfo;
import com.brilerix.cti.agent.sdk.eunm.EventIdType;

/**
 * 坐席呼叫状态事件
 */
public class AgentCallStateEvent implements IAgentEvent {
    /**
     * 事件类型
     */
    private EventIdType eventIdType;

    /**
     * 主叫号码
     */
    private String caller;

    /**
     * 被叫号码
     */
    private String callee;

    /**
     * 通话标识
     */
    private String callID;

    /**
     * 是否为主呼
     */
    private boolean isUAC;

    /**
     * 分机
     */
    private String ext;

    /**
     * UUI
     */
    private String uui;

    /**
     * uuid
     */
    private String uuid;

    /**
     * 构造方法
     *
     * @param eventIdType 事件类型
     * @param caller      主叫号码
     * @param callee      被叫号码
     * @param callID      通话标识
     * @param isUAC       是否为主呼
     * @param ext         分机
     * @param uui         uui
     * @param uuid        uuid
     */
    public AgentCallStateEvent(EventIdType eventIdType, String caller, String callee, String callID, boolean isUAC, String ext, String uui, String uuid) {
        this.eventIdType = eventIdType;
        this.caller = caller;
        this.callee = callee;
        this.callID = callID;
        this.isUAC = isUAC;
        this.ext = ext;
        this.uui = uui;
        this.uuid = uuid;
    }

    /**
     * 构造方法
     *
     * @param eventIdType  事件类型
     * @param agentCallInfo 话机呼叫信息
     */
    public AgentCallStateEvent(EventIdType eventIdType, AgentCallInfo agentCallInfo) {
        // agentCallInfo must not be null. Field values are taken once here, so reassigning fields
        // on agentCallInfo afterwards does not change this event.
        this.eventIdType = eventIdType;
        this.caller = agentCallInfo.getCalling();
        this.callee = agentCallInfo.getCalled();
        this.callID = agentCallInfo.getCallID();
        this.isUAC = agentCallInfo.isUAC();
        this.ext = agentCallInfo.getExt();
        this.uui = agentCallInfo.getUui();
        this.uuid = agentCallInfo.getUuid();
    }

    @Override
    public EventIdType getEventId() {
        return eventIdType;
    }

    /**
     * 获取主叫号码
     *
     * @return String 返回主叫号码
     */
    public String getCaller() {
        return caller;
    }


    /**
     * 设置主叫号码
     *
     * @param caller 主叫号码
     */
    public void setCaller(String caller) {
        this.caller = caller;
    }

    /**
     * 获取被叫号码
     *
     * @return String 返回被叫号码
     */
    public String getCallee() {
        return callee;
    }

    /**
     * 设置被叫号码
     *
     * @param callee 被叫号码
     */
    public void setCallee(String callee) {
        this.callee = callee;
    }

    /**
     * Returns the id stored at construction, unlike AgentCtiStateEvent, which reads the manager's
     * current call on each call.
     */
    @Override
    public String getCallID() {
        return callID;
    }

    /**
     * uui and ext have no setters, so they keep their constructor values for the life of the
     * event.
     */
    public String getUui() {
        return uui;
    }

    @Override
    public String getExt() {
        return ext;
    }

    /**
     * 设置通话标识
     *
     * @param callID 通话标识
     */
    public void setCallID(String callID) {
        // Callers can change caller, callee, callID, isUAC and uuid after construction, so a held
        // event may no longer match the call it came from.
        this.callID = callID;
    }

    /**
     * 获取是否为主叫
     *
     * @return boolean true表示主叫
     */
    public boolean isUAC() {
        return isUAC;
    }

    /**
     * 设置是否为主叫
     *
     * @param isUAC true表示主叫
     */
    public void setUAC(boolean isUAC) {
        this.isUAC = isUAC;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
