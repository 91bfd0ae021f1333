/*
 * Common view of an SDK event: event id, call id, extension.
 */
package com.brilerix.cti.agent.sdk.event;

import com.brilerix.cti.agent.sdk.eunm.EventIdType;

public interface IAgentEvent {

    public EventIdType getEventId();

    public String getCallID();

    public String getExt();
}
