/*
 * The two cases in which ringback occurs: on alerting, or on an outgoing call.
 */
package com.ctrip.cti.agent.sdk.eunm;

public enum RingbackOccurType {
    RINGBACK_ALERTING, RINGBACK_OUTCALL
}
