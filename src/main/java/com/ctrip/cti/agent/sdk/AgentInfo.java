/*
 * A bean of login, device and server settings. agentPassword, sipPassword and protocolVersion have
 * setters only, so Java code can set them but cannot read them back. The remaining settings have
 * both getter and setter.
 */
package com.ctrip.cti.agent.sdk;

import com.ctrip.cti.agent.sdk.eunm.ProtocolVersion;

import java.io.Writer;

/**
 * Account and server settings handed to ClientNative.init. The native side reads the fields
 * directly; registrar is "ip:port" of the SIP server.
 */
public class AgentInfo {
    private String agentID;
    private String agentPassword;
    private String deviceID;
    private String sipPassword;
    private String ip;
    /**
     * Primitive int, so it reads as 0 until setPort is called.
     */
    private int port;
    private ProtocolVersion protocolVersion;
    private String registrar;
    private Writer agentLogWriter;

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public void setAgentPassword(String agentPassword) {
        this.agentPassword = agentPassword;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocolVersion(ProtocolVersion protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getRegistrar() {
        return registrar;
    }

    public void setRegistrar(String registrar) {
        this.registrar = registrar;
    }

    /**
     * The native side writes its log lines to this writer.
     */
    public void setAgentLogWriter(Writer agentLogWriter) {
        // The writer is kept as given. Nothing here wraps, flushes or closes it, so the caller
        // keeps it open for as long as native logging runs.
        this.agentLogWriter = agentLogWriter;
    }
}
