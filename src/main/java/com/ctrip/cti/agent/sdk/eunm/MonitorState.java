package com.ctrip.cti.agent.sdk.eunm;

/**
 * Carried by MonitorEvent; no state of it is read.
 */
public enum MonitorState {
}
