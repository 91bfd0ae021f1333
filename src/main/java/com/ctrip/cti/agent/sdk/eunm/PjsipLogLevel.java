package com.ctrip.cti.agent.sdk.eunm;

/**
 * Levels rise with verbosity, from NONE at 0 to VERBOSE at 6.
 */
public enum PjsipLogLevel {
    NONE(0), // no log
    FATAL(1), // critical error
    ERROR(2),// error
    WARN(3), // warning
    INFO(4), // information
    DEBUG(5), // detailed debug log
    VERBOSE(6), // verbose debug log
    ;

    private int logLevel;

    private PjsipLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Any int outside 0–6 yields null, not NONE.
     */
    public static PjsipLogLevel fromInt(int i) {
        for (PjsipLogLevel v : PjsipLogLevel.values()) {
            if (v.toInt() == i) {
                return v;
            }
        }
        return null;
    }

    public int toInt() {
        return logLevel;
    }
}
