/*
 * Connection states numbered 0 to 4. fromInt scans the constants for a matching number and returns
 * null for anything else, such as 5 or -1.
 */
package com.ctrip.cti.agent.sdk.eunm;

public enum ComunicationState {
    DISCONNECTTED(0),
    REINIT(1),
    CONNECTTED(2),
    RECONNECT(3),
    FAILED(4);

    private int state;
    private ComunicationState(int status) {
        this.state = status;
    }


    public static ComunicationState fromInt(int status) {
        for (ComunicationState enumStatus : ComunicationState.values()) {
            if (enumStatus.toInt() == status) {
                return enumStatus;
            }
        }
        return null;
    }

    public int toInt() {
        return state;
    }
}
