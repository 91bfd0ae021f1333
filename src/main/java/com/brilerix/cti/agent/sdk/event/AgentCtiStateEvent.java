/*
 * CTI link event that carries only its event id. Call id and extension are not stored; each getter
 * reads the current call from SmokeyManager when it is called.
 */
package com.brilerix.cti.agent.sdk.event;

import com.brilerix.cti.agent.sdk.SmokeyManager;
import com.brilerix.cti.agent.sdk.bean.AgentCallInfo;
import com.brilerix.cti.agent.sdk.eunm.EventIdType;

public class AgentCtiStateEvent implements IAgentEvent {

    private EventIdType eventIdType;

    public AgentCtiStateEvent(EventIdType eventIdType) {
        this.eventIdType = eventIdType;
    }

    @Override
    public EventIdType getEventId() {
        return eventIdType;
    }

    @Override
    public String getCallID() {
        // Looked up on every call, so the value follows whichever call is current when the
        // listener asks, and is null if there is none.
        AgentCallInfo info = SmokeyManager.getInstance().getCurrentCallInfo();
        if (info != null) {
            return info.getCallID();
        }
        return null;
    }

    @Override
    public String getExt() {
        AgentCallInfo info = SmokeyManager.getInstance().getCurrentCallInfo();
        if (info != null) {
            return info.getExt();
        }
        return null;
    }
}
