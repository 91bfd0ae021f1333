/*
 * A call event with its id fixed to EVT_ORIGINATED_CALL; all its call data is inherited from
 * AgentCallEvent.
 */
package com.ctrip.cti.agent.sdk.event;

import com.ctrip.cti.agent.sdk.eunm.EventIdType;

public class OriginatedCallEvent extends AgentCallEvent {
    @Override
    public EventIdType getEventId() {
        return EventIdType.EVT_ORIGINATED_CALL;
    }
}
