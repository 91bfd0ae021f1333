package com.ctrip.cti.agent.sdk.event;

import com.ctrip.cti.agent.sdk.IAgentEvent;

/**
 * Fields shared by the call events. The native side fills them; each subclass fixes its event id.
 */
public abstract class AgentCallEvent implements IAgentEvent {
    private String calling;
    private String called;
    private String callID;
    private String uui;

    public String getCalling() {
        return calling;
    }

    public String getCalled() {
        return called;
    }

    @Override
    public String getCallID() {
        return callID;
    }

    public String getUUI() {
        return uui;
    }

    @Override
    public String toString() {
        return String.format("[SDK事件%s,calling:%s,called:%s,callID:%s]", getEventId(), calling, called, callID);
    }
}
