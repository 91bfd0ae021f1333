/*
 * The single callback through which a listener receives each SDK event.
 */
package com.ctrip.cti.agent.sdk;

public interface IAgentEventListener {
    void handleEvent(IAgentEvent event);
}
