package com.ctrip.cti.agent.sdk;

/**
 * One call as the native side reports it. The native side creates it and fills the fields.
 */
public class AgentCallInfo {
    private String clientUUID;
    private String calling;
    private String called;
    private String callID;
    private String uui;
    private String ext;
    private boolean isUAC;

    public String getClientUUID() {
        return clientUUID;
    }

    public String getCalling() {
        return calling;
    }

    public String getCalled() {
        return called;
    }

    public String getCallID() {
        return callID;
    }

    public String getUui() {
        return uui;
    }

    public String getExt() {
        return ext;
    }

    public boolean isUAC() {
        return isUAC;
    }
}
