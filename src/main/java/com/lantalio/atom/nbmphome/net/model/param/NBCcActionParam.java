package com.lantalio.atom.nbmphome.net.model.param;

public class NBCcActionParam extends NBBaseParam {
    public static final String TAG = "NBCcActionParam";
    private static final long serialVersionUID = 1l;
    /**
     * These are the values for callType. The field starts at -1, which matches neither, so an
     * unset type can be told apart from outgoing (0).
     */
    public static final int CALL_TPYE_INCOMING = 1;
    public static final int CALL_TPYE_OUTGOING = 0;
    /**
     * int非必填：呼叫类型，1-呼入，0-呼出 ( 可从 getcallid 接口获取，也可自行补充)
     */
    public int callType = -1;

    /**
     * String 必填：服务商1-APP订单系统,2-携程CTI呼叫系统,3-携程IVR呼叫系统
     */
    public String callSystemType;

    /**
     * int 必填：呼叫事件
     */
    public int callEvent;

    /**
     * String 必填：callId事件相关的callId，如果拿不到可以传空
     */
    public String callId;

    /**
     * 必填()：IVR的call_id
     */
    public String ivrCallId;

    /**
     * String 必填：呼叫唯一表识, 从getCallId接口获取到的callTaskNo
     */
    public String callTaskNo;

    /**
     * String 必填：IVR-call_task_no
     */
    public String ivrTaskNo;

    /**
     * 非必填：事件描述 ( 说明该事件通知目的)
     */
    public String eventDesc;
    /**
     * @field_description 非必填：错误描述信息
     */
    public String errDesc;
}
