/*
 * Models the response to an agent-info request: the NBBaseResult envelope plus one AgentInfoData
 * payload. AgentInfoData holds agent and device ids and passwords, cc and SIP server addresses and
 * ports, the SIP domain, audio codecs, DNS server and mall user id. It also has an open string
 * map, extParam, for extra keys. Every field is public and also has a getter and setter that read
 * and write that same field, so both paths see the same values.
 */
package com.lantalio.atom.nbmphome.net.model.result;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NBCcGetAgentInfoResult extends NBBaseResult {
    public static final String TAG = "NBCcGetAgentInfoResult";
    private static final long serialVersionUID = 1l;

    /**
     * Serializable, so it can travel with the enclosing result; declared static, so it needs no
     * outer instance.
     */
    public static class AgentInfoData implements Serializable {
        private static final long serialVersionUID = 1l;
        public String agentId;

        public String agentPassword;

        public String deviceId;

        public String devicePassword;

        public String ccServerIp;

        /**
         * Ints default to 0 when never set, so a missing port reads as 0 rather than null.
         */
        public int ccServerPort;

        public String sipServerIp;

        public int sipServerPort;

        /**
         * The accessors are named isCtripCall() and setCtripCall, so bean-style tools see a
         * property ctripCall while field-based ones see isCtripCall; renaming either side changes
         * which key each kind of tool uses.
         */
        public boolean isCtripCall;

        public String mallUserId;

        public String agentNo;

        public String sipDomain;

        public String callSystemType;

        public String audioCodecs;

        public String dnsServer;

        /**
         * Starts as an empty map, but setExtParam can replace it with any map, including null.
         */
        public Map<String, String> extParam = new HashMap<>();


        /**
         * Returns null both when extParam is null and when the key is absent or mapped to null, so
         * callers cannot tell these cases apart.
         */
        public String getExtParamValue(final String key) {
            if (null != extParam) {
                return extParam.get(key);
            }
            return null;
        }

        public String getAgentId() {
            return agentId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public String getAgentPassword() {
            return agentPassword;
        }

        public void setAgentPassword(String agentPassword) {
            this.agentPassword = agentPassword;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDevicePassword() {
            return devicePassword;
        }

        public void setDevicePassword(String devicePassword) {
            this.devicePassword = devicePassword;
        }

        public String getCcServerIp() {
            return ccServerIp;
        }

        public void setCcServerIp(String ccServerIp) {
            this.ccServerIp = ccServerIp;
        }

        public int getCcServerPort() {
            return ccServerPort;
        }

        public void setCcServerPort(int ccServerPort) {
            this.ccServerPort = ccServerPort;
        }

        public String getSipServerIp() {
            return sipServerIp;
        }

        public void setSipServerIp(String sipServerIp) {
            this.sipServerIp = sipServerIp;
        }

        public int getSipServerPort() {
            return sipServerPort;
        }

        public void setSipServerPort(int sipServerPort) {
            this.sipServerPort = sipServerPort;
        }

        public boolean isCtripCall() {
            return isCtripCall;
        }

        public void setCtripCall(boolean ctripCall) {
            this.isCtripCall = ctripCall;
        }

        public String getMallUserId() {
            return mallUserId;
        }

        public void setMallUserId(String mallUserId) {
            this.mallUserId = mallUserId;
        }

        public String getAgentNo() {
            return agentNo;
        }

        public void setAgentNo(String agentNo) {
            this.agentNo = agentNo;
        }

        public String getSipDomain() {
            return sipDomain;
        }

        public void setSipDomain(String sipDomain) {
            this.sipDomain = sipDomain;
        }

        public String getCallSystemType() {
            return callSystemType;
        }

        public void setCallSystemType(String callSystemType) {
            this.callSystemType = callSystemType;
        }

        public String getAudioCodecs() {
            return audioCodecs;
        }

        public void setAudioCodecs(String audioCodecs) {
            this.audioCodecs = audioCodecs;
        }

        public String getDnsServer() {
            return dnsServer;
        }

        public void setDnsServer(String dnsServer) {
            this.dnsServer = dnsServer;
        }

        public Map<String, String> getExtParam() {
            return extParam;
        }

        /**
         * Stores the caller's map reference itself, so later changes to that map show through
         * getExtParam and getExtParamValue.
         */
        public void setExtParam(Map<String, String> extParam) {
            this.extParam = extParam;
        }

        /**
         * Lists every field in declaration order. Strings are wrapped in single quotes, so a null
         * prints as 'null', while the ints, the boolean and the map print bare.
         */
        @Override
        public String toString() {
            return "AgentInfoData{" +
                    "agentId='" + agentId + '\'' +
                    ", agentPassword='" + agentPassword + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", devicePassword='" + devicePassword + '\'' +
                    ", ccServerIp='" + ccServerIp + '\'' +
                    ", ccServerPort=" + ccServerPort +
                    ", sipServerIp='" + sipServerIp + '\'' +
                    ", sipServerPort=" + sipServerPort +
                    ", isCtripCall=" + isCtripCall +
                    ", mallUserId='" + mallUserId + '\'' +
                    ", agentNo='" + agentNo + '\'' +
                    ", sipDomain='" + sipDomain + '\'' +
                    ", callSystemType='" + callSystemType + '\'' +
                    ", audioCodecs='" + audioCodecs + '\'' +
                    ", dnsServer='" + dnsServer + '\'' +
                    ", extParam=" + extParam +
                    '}';
        }

        /**
         * Static accessor for this class's serialVersionUID constant, which is 1.
         */
        public static long getSerialVersionUID() {
            return serialVersionUID;
        }
    } // end-class:: AgentInfoData
    /**
     * Stays null unless assigned, so callers should check it before reading agent details.
     */
    public AgentInfoData data;
}
