package com.ctrip.cti.agent.sdk.event;

import com.ctrip.cti.agent.sdk.IAgentEvent;
import com.ctrip.cti.agent.sdk.eunm.ComunicationState;
import com.ctrip.cti.agent.sdk.eunm.EventIdType;

/**
 * State of the link to the CTI server; the native side sets the state.
 */
public class ComunicationEvent implements IAgentEvent {
    private ComunicationState state;

    public ComunicationState getState() {
        return state;
    }

    @Override
    public EventIdType getEventId() {
        return EventIdType.EVT_SYS_COMUNICATION;
    }

    @Override
    public String getCallID() {
        return "";
    }
}
