/*
 * Agent states carried as the digit strings "0" to "5". toString returns that digit and fromString
 * matches it, so fromString("3") gives AS_READY, while "AS_READY" or an unknown value gives null.
 */
package com.ctrip.cti.agent.sdk.eunm;

public enum AgentModeType {
    AS_LOG_IN("0"),
    AS_LOG_OUT("1"),
    AS_NOT_READY("2"),
    AS_READY("3"),
    @Deprecated
    AS_WORK_NOT_READY("4"),
    @Deprecated
    AS_WORK_READY("5");

   private String agentMode;

    AgentModeType(String agentMode) {
        this.agentMode = agentMode;
    }


    public static AgentModeType fromString(String str) {
        for (AgentModeType enumType : AgentModeType.values()) {
            if (enumType.toString().equals(str)) {
                return enumType;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return agentMode;
    }
}
