/*
 * The common view of any SDK event: its type id and the call it concerns.
 */
package com.ctrip.cti.agent.sdk;

import com.ctrip.cti.agent.sdk.eunm.EventIdType;

public interface IAgentEvent {
    EventIdType getEventId();

    String getCallID();
}
