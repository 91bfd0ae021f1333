package com.lantalio.atom.nbmphome.net.model.param;

/**
 * 获取CID的参数
 */
public class NBCcGetCidParam extends NBBaseParam {
    /**
     * callId and callTaskNo are left empty for now. deviceInfo is filled in by NBBaseParam.
     */
    public static final String TAG = "NBCcGetCidParam";
    private static final long serialVersionUID = 1l;
    /**
     * 非必填 ：呼入的电话号码
     */
    public String callInPhone;
    /**
     * 必填：服务商 1-APP订单系统,2-携程CTI呼叫系统,3-携程IVR呼叫系统
     */
    public String callSystemType;
    /**
     * 必填 ：空 ， 单未来扩展
     */
    public String callId;
    /**
     * 必填 ：空 ， 单未来扩展
     */
    public String callTaskNo;
}
