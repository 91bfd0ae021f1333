package com.ctrip.cti.agent.sdk;

/**
 * Handed to the native side with addRespondHandler; no callback of it is used.
 */
public interface IAgentRespondListener {
}
