/*
 * Holds an agent's settings: login credentials, CTI and SIP server addresses and ports, agent
 * mode, log level, a SIP-only logging switch, a DNS server and the audio codec list. Setting the
 * codec list parses it into a name-to-frequency map at once. getAudioCodecs returns that map
 * rather than the string that was set, so no getter returns the raw string.
 */
package com.brilerix.cti.agent.sdk.bean;

import com.brilerix.cti.agent.sdk.eunm.AgentModeType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgentInfo {
    private String agentID;
    private String agentPassword;
    //cti服务器ip地址
    private String ctiIp;
    private int ctiPort;
    //sip服务器域名
    private String sipDomain;
    //sip服务器ip
    private String sipIp;
    private int sipPort;
    private AgentModeType agentModeType;
    /**
     * Default 16 is the same value as Constants.Error.
     */
    private int logLevel = 16;
    //only print sip log,default true
    private boolean onlySipLog = true;
    private String audioCodecs = "";
    private Map<String, String> codecs = new HashMap<>();
    private String dnsServer;

    public String getAgentID() {
        return agentID;
    }

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public String getAgentPassword() {
        return agentPassword;
    }

    public void setAgentPassword(String agentPassword) {
        this.agentPassword = agentPassword;
    }

    public String getCtiIp() {
        return ctiIp;
    }

    public void setCtiIp(String ctiIp) {
        this.ctiIp = ctiIp;
    }

    public int getCtiPort() {
        return ctiPort;
    }

    public void setCtiPort(int ctiPort) {
        this.ctiPort = ctiPort;
    }

    public String getSipDomain() {
        return sipDomain;
    }

    public void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    public String getSipIp() {
        return sipIp;
    }

    public void setSipIp(String sipIp) {
        this.sipIp = sipIp;
    }

    public int getSipPort() {
        return sipPort;
    }

    public void setSipPort(int sipPort) {
        this.sipPort = sipPort;
    }

    public AgentModeType getAgentModeType() {
        return agentModeType;
    }

    public void setAgentModeType(AgentModeType agentModeType) {
        this.agentModeType = agentModeType;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isOnlySipLog() {
        return onlySipLog;
    }

    public void setOnlySipLog(boolean onlySipLog) {
        this.onlySipLog = onlySipLog;
    }

    /**
     * Parses the new list into codecs right away. The map is not cleared first, so names from
     * earlier calls stay, and a repeated name takes its newest value.
     */
    public void setAudioCodecs(String audioCodecs) {
        this.audioCodecs = audioCodecs;
        transformCodecs();
    }

    private void transformCodecs() {
        if (audioCodecs != null) {
            // Each comma-separated item is split on underscore. "PCMU_8000,G729" gives PCMU→8000
            // and G729→no_freq, and for "A_B_C" only A→B is kept. A null string leaves the map
            // unchanged.
            String[] cs = audioCodecs.split(",");
            List<String> list = Arrays.asList(cs);
            for (String c : list) {
                String[] nv = c.split("_");
                if (nv.length > 1) {
                    codecs.put(nv[0], nv[1]);
                } else {
                    codecs.put(nv[0], "no_freq");
                }
            }
        }
    }

    /**
     * Returns the parsed map itself, so changes a caller makes to it show up in this object.
     */
    public Map<String, String> getAudioCodecs() {
        return codecs;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }
}
