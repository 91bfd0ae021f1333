/*
 * The two values of a mute setting: muted or not muted.
 */
package com.ctrip.cti.agent.sdk.eunm;

public enum MuteType {
    MUTE, NOT_MUTE
}
