/*
 * Lists the one-byte identifiers of SDK events. Each constant keeps its byte so fromByte and
 * toByte can convert in both directions.
 */
package com.ctrip.cti.agent.sdk.eunm;

public enum  EventIdType {
    EVT_INCOMING_CALL((byte)0x20),  /**来电事件**/
    EVT_CONNECT_CALL((byte)0x21) ,/**<连接呼叫事件*/
    EVT_DISCONNECT_CALL((byte) 0x22),/**<断开呼叫事件*/
    EVT_SERVICE_INITIATED((byte)0x23),/**<服务初始化事件*/
    EVT_ALERTING((byte)0x24),/**<呼入振铃事件*/
    EVT_CALL_FAILURE((byte)0x25),/**<呼叫失败事件*/
    EVT_AGENT_STATE_CHANGE((byte)0x26),/**<AGENT状态改变事件*/
    EVT_ORIGINATED_CALL((byte)0x27),/**<呼叫振铃事件*/
    EVT_HOLD_CALL((byte)0x28),/**<保持呼叫事件*/
    EVT_RETRIEVE_CALL((byte)0x29),/**<激活呼叫事件*/
    EVT_CONFERENCE_CALL((byte)0x2A),/**<会议呼叫事件*/
    EVT_CONNECTION_DISCONNECT((byte)0x2B),/**< 断开连接事件*/
    EVT_PICKUP_CALL((byte)0x2C),/**<代接事件*/
    EVT_TRANSFER_CALL((byte)0x2D),/**<转移事件*/
    @Deprecated
    EVT_REV_USER_STRING((byte)0x2E),//废弃
    @Deprecated
    EVT_HEART_BEAT((byte)0x2F),//废弃
    EVT_MONITOR_STATE((byte)0x7E),//监听状态通知
    EVT_SYS_COMUNICATION((byte)0x7F),/**<系统通讯*/
    ;


    private byte msgid;
    EventIdType(byte msgid){
        this.msgid = msgid;
    }

    /**
     * Returns the constant whose byte equals b, or null when none does. The deprecated constants
     * still match, so 0x2E resolves to EVT_REV_USER_STRING.
     */
    public static EventIdType fromByte(byte b){
        for(EventIdType t : EventIdType.values()){
            if (t.toByte() == b)
                return t;
        }

        return null;
    }
    public byte toByte(){
        return msgid;
    }
}
