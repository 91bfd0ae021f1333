/*
 * An immutable value: the constructor sets all seven fields and there are no setters, so one
 * instance always describes the same call.
 */
package com.lantalio.atom.nbmphome.phone.model;

/**
 * The current call as either phone reports it. The getters also give its JSON form (fastjson).
 */
public class BeeAgentCallInfo {
    private String calling;
    private String called;
    private String callID;
    private String uui;
    private String ext;
    private String clientUUID;
    private boolean isUAC;

    /**
     * Arguments are stored as given with no null checks, so a value that is not passed stays null.
     */
    public BeeAgentCallInfo(String calling, String called, String callID, String uui, String ext,
            String clientUUID, boolean isUAC) {
        this.calling = calling;
        this.called = called;
        this.callID = callID;
        this.uui = uui;
        this.ext = ext;
        this.clientUUID = clientUUID;
        this.isUAC = isUAC;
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

    public String getClientUUID() {
        return clientUUID;
    }

    public boolean isUAC() {
        return isUAC;
    }
}
