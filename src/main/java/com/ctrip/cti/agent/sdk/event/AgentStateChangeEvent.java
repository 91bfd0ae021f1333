package com.ctrip.cti.agent.sdk.event;

import com.ctrip.cti.agent.sdk.IAgentEvent;
import com.ctrip.cti.agent.sdk.eunm.EventIdType;

/**
 * Raised on login, logout, ready and not-ready. It carries no call, so the call id is empty.
 */
public class AgentStateChangeEvent implements IAgentEvent {
    @Override
    public EventIdType getEventId() {
        return EventIdType.EVT_AGENT_STATE_CHANGE;
    }

    @Override
    public String getCallID() {
        return "";
    }
}
