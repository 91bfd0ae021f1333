/*
 * A mutable holder for one call's seven strings and one flag. Each field has a plain getter and
 * setter with no checks, so every string stays null and the flag stays false until its setter
 * runs.
 */
package com.brilerix.cti.agent.sdk.bean;

/**
 * One call as SmokeyManager tracks it, filled from the SIP headers of the call's INVITE.
 */
public class AgentCallInfo {
    private String calling;
    private String called;
    private String callID;
    private String uui;
    private String ext;
    private String uuid;
    private String hostname;
    /**
     * The accessors isUAC() and setUAC() expose this flag. A JavaBeans introspector therefore
     * lists it as the property "UAC", not "isUAC".
     */
    private boolean isUAC;

    public String getCalling() {
        return calling;
    }

    public void setCalling(String calling) {
        this.calling = calling;
    }

    public String getCalled() {
        return called;
    }

    public void setCalled(String called) {
        this.called = called;
    }

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public String getUui() {
        return uui;
    }

    public void setUui(String uui) {
        this.uui = uui;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public boolean isUAC() {
        return isUAC;
    }

    public void setUAC(boolean isUAC) {
        this.isUAC = isUAC;
    }
}
