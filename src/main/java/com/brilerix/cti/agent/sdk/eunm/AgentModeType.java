/*
 * Four agent states: logged in, logged out, not ready, ready.
 */
package com.brilerix.cti.agent.sdk.eunm;

public enum AgentModeType {
    AS_LOG_IN, AS_LOG_OUT, AS_NOT_READY, AS_READY
}
