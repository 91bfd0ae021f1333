/*
 * A two-value choice naming the input side or the output side of media.
 */
package com.ctrip.cti.agent.sdk.eunm;

public enum MediaType {
    INPUT, OUTPUT
}
