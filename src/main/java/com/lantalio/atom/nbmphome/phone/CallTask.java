/*
 * Holds the identifiers and page links of one call as mutable fields, plus a lookup result and a
 * consultation flag. CallTaskManager stores these objects and finds them by ext or callId. An
 * instance can be filled through its setters or through the nested Builder, which writes the
 * fields of one instance directly.
 */
package com.lantalio.atom.nbmphome.phone;

import com.lantalio.atom.nbmphome.net.model.result.NBCcGetCidResult;

public class CallTask {
    private String caller;
    private String callee;
    private String ext;
    private String dnis;
    private String callId;
    private String callTaskNo;
    private String ivrCallId;
    private String ivrTaskNo;
    /**
     * Starts as an empty string, unlike the other strings, which start as null. Builder has no
     * setter for it, so a built task keeps it empty until setClientUuid is called.
     */
    private String clientUuid = "";

    /**
     * Stays null unless it is set through setCidInfo or Builder.setCidInfo.
     */
    private NBCcGetCidResult.CidInfo cidInfo;
    /**
     * Defaults to false, so a task built without setIsConsultation is treated as a normal call by
     * callers of isConsultation().
     */
    private boolean isConsultation = false;

    /**
     * These three links are set together by Builder.setTipsUrl, or one at a time through the
     * setters below.
     */
    private String smartTipsUrl;
    private String productIntroUrl;
    private String qaUrl;

    public String getCaller() {
        return caller;
    }

    /**
     * caller and callee can only be set through these setters, because Builder offers no method
     * for them.
     */
    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public String getDnis() {
        return dnis;
    }

    public String getCallId() {
        return callId;
    }

    public String getCallTaskNo() {
        return callTaskNo;
    }

    public String getIvrCallId() {
        return ivrCallId;
    }

    public String getIvrTaskNo() {
        return ivrTaskNo;
    }

    public NBCcGetCidResult.CidInfo getCidInfo() {return cidInfo;}

    public boolean isConsultation() {
        return isConsultation;
    }

    public String getSmartTipsUrl() {
        return smartTipsUrl;
    }

    public String getProductIntroUrl() {
        return productIntroUrl;
    }

    public String getQaUrl() {
        return qaUrl;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public String getExt() {
        return ext;
    }

    public void setDnis(String dnis) {
        this.dnis = dnis;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setCallTaskNo(String callTaskNo) {
        this.callTaskNo = callTaskNo;
    }

    public void setIvrCallId(String ivrCallId) {
        this.ivrCallId = ivrCallId;
    }

    public void setIvrTaskNo(String ivrTaskNo) {
        this.ivrTaskNo = ivrTaskNo;
    }

    public void setCidInfo(NBCcGetCidResult.CidInfo cidInfo) {
        this.cidInfo = cidInfo;
    }

    public void setConsultation(boolean consultation) {
        isConsultation = consultation;
    }

    public void setSmartTipsUrl(String smartTipsUrl) {
        this.smartTipsUrl = smartTipsUrl;
    }

    public void setProductIntroUrl(String productIntroUrl) {
        this.productIntroUrl = productIntroUrl;
    }

    public void setQaUrl(String qaUrl) {
        this.qaUrl = qaUrl;
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Builder creates its CallTask as soon as it is constructed, and every setter mutates that
     * same object. Calling build() twice therefore returns the same instance, and Builder calls
     * made after build() still change a task that was already handed out.
     */
    public static class Builder {
        CallTask task = new CallTask();

        /**
         * Each Builder setter returns this so that calls can be chained in any order before
         * build().
         */
        public Builder setCallId(String callId) {
            task.callId = callId;
            return this;
        }

        /**
         * Overwrites all three links at once. Passing null for one of them clears that link even
         * if it was set earlier.
         */
        public Builder setTipsUrl(String smartTipsUrl, String productIntroUrl, String qaUrl) {
            task.smartTipsUrl = smartTipsUrl;
            task.productIntroUrl = productIntroUrl;
            task.qaUrl = qaUrl;
            return this;
        }

        public Builder setCallTaskNo(String callTaskNo) {
            task.callTaskNo = callTaskNo;
            return this;
        }

        public Builder setIvrCallId(String ivrCallId) {
            task.ivrCallId = ivrCallId;
            return this;
        }

        public Builder setIvrTaskNo(String ivrTaskNo) {
            task.ivrTaskNo = ivrTaskNo;
            return this;
        }

        public Builder setDnis(String dnis) {
            task.dnis = dnis;
            return this;
        }

        public Builder setCidInfo(NBCcGetCidResult.CidInfo cidInfo) {
            task.cidInfo = cidInfo;
            return this;
        }

        public Builder setExt(String ext) {
            task.ext = ext;
            return this;
        }

        /**
         * Returns the shared instance without copying or checking it. Fields that were never set
         * stay null, except clientUuid, which stays empty.
         */
        public CallTask build() {
            return task;
        }

        /**
         * Declared after build() but chains like the other setters, so its position in a call
         * chain does not matter as long as it comes before build().
         */
        public Builder setIsConsultation(boolean isConsultation) {
            task.isConsultation = isConsultation;
            return this;
        }
    }
}
