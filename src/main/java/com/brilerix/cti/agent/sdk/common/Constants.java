/*
 * Shared constants for the agent SDK: log level values, idle, timeout and reconnect settings for
 * the CTI link, SIP timing values, variable and header names, and the names of agent commands and
 * events.
 */
package com.brilerix.cti.agent.sdk.common;

public class Constants {
    public static final long ITERATE_DELAY = 50L;
    /**
     * Log levels are distinct powers of two, from Debug 1 up to Fatal 32, so they can be combined
     * or tested as bit flags.
     */
    public static final int Trace = 2;
    public static final int Info = 4;
    public static final int Warn = 8;
    public static final int Error = 16;
    public static final int Fatal = 32;
    public static final int Debug = 1;

    public static final int CTI_WRITE_IDLE_TIME = 10;
    /**
     * Derived from the write idle time plus 5, which gives 15, so it always stays longer than the
     * write interval.
     */
    public static final int CTI_READ_IDLE_TIME = CTI_WRITE_IDLE_TIME + 5;

    //cti request timeout and reconnect time
    public static final int CTI_REQ_TIMEOUT = 10;
    public static final int CTI_RECONNECT_TIME = 5;
    /**
     * Keeps the low 16 bits, values 0 to 65535. SeqNoUtil applies the same mask as a literal.
     */
    public static final int SEQ_NO_MASK = 0xffff;
    /**
     * 60 * 60 evaluates to 3600.
     */
    public static final int SIP_EXPIRES = 60 * 60;
    public static final int SIP_REQ_TIMEOUT = 10;

    /**
     * Variable and header names. Those starting with X- are custom header names.
     */
    public static final String VAR_HOSTNAME = "hostname";
    public static final String VAR_UUI = "X-UUI";
    public static final String VAR_CALLER = "X-Caller";
    public static final String VAR_CALLEE = "X-Callee";
    public static final String VAR_CALL_DIRECTION = "X-CallDirection";
    public static final String OUT = "out";
    public static final String VAR_UUID = "uuid";
    public static final String VAR_CALL_ID = "Call-ID";
    public static final String VAR_EXT = "X-EXT";

    ////////////agent/////////////
    public static final String CMD_REGISTER = "CMD_REGISTER";
    public static final String CMD_UNREGISTER = "CMD_UNREGISTER";
    public static final String CMD_READY = "CMD_READY";
    public static final String CMD_UNREADY = "CMD_UNREADY";
    public static final String CMD_MUTE_ONE = "CMD_MUTE_ONE";
    public static final String CMD_MAKE_CALL = "CMD_MAKE_CALL";
    public static final String CMD_IVR_PAY = "CMD_IVR_PAY";
    public static final String CMD_EAVESDROP = "CMD_EAVESDROP";
    public static final String EAVESDROP = "eavesdrop";


    /**
     * Event strings likewise equal their constant names.
     */
    public static final String EVT_ALERTING = "EVT_ALERTING";
    public static final String EVT_KICKED_OFF = "EVT_KICKED_OFF";
    public static final String EVT_SIP_RECONNECT = "EVT_SIP_RECONNECT";
    public static final String EVT_CONFERENCE_MUTE_TO_MONITOR = "EVT_CONFERENCE_MUTE_TO_MONITOR";
    public static final String EVT_CONFERENCE_MUTE_TO_WORKER = "EVT_CONFERENCE_MUTE_TO_WORKER";
    public static final String EVT_CONFERENCE_UNMUTE_TO_MONITOR = "EVT_CONFERENCE_UNMUTE_TO_MONITOR";
    public static final String EVT_CONFERENCE_UNMUTE_TO_WORKER = "EVT_CONFERENCE_UNMUTE_TO_WORKER";
    public static final String EVT_CONFERENCE_LEAVE_TO_WORKER = "EVT_CONFERENCE_LEAVE_TO_WORKER";
    public static final String EVT_CONFERENCE_LEAVE_TO_MONITOR = "EVT_CONFERENCE_LEAVE_TO_MONITOR";
    public static final String EVT_CONNECT_CALL = "EVT_CONNECT_CALL";
    public static final String EVT_CONFERENCE_IVR_LEAVE = "EVT_CONFERENCE_IVR_LEAVE";
}
