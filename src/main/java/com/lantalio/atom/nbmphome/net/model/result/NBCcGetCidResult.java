/*
 * Response of the incoming-call customer lookup. data carries the task number, the customer
 * details and the detail page address. The nested types are Serializable so a result can be passed
 * on whole.
 */
package com.lantalio.atom.nbmphome.net.model.result;

import java.io.Serializable;

/**
 * 来电客户信息（callin）的返回
 */
public class NBCcGetCidResult extends NBBaseResult {
    private static final long serialVersionUID = 1l;

    public CidData data;

    public static class CidData implements Serializable {
        private static final long serialVersionUID = 1l;
        public String callTaskNo;
        public CidInfo CID;
        /**
         * 来电详情页
         */
        public String url;
    }

    /**
     * 客户信息
     */
    public static class CidInfo implements Serializable {
        private static final long serialVersionUID = 1l;
        public String customerName;
        public String gender;
        /**
         * Primitive int, so an absent age reads as 0.
         */
        public int age;
        public String logoUrl;
        public String productName;
        public String recentRemark;
        public String taskNo;
    }
}
