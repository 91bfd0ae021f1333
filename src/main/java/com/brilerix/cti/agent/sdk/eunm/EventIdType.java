package com.brilerix.cti.agent.sdk.eunm;

/**
 * 事件定义
 *
 */
public enum EventIdType {
    /**
     * 振铃事件
     */
    EVT_ALERTING,

    /**
     * 呼叫失败事件
     */
    EVT_CALL_FAILURE,

    /**
     * 通话接通事件
     */
    EVT_CONNECT_CALL,

    /**
     * 外线主动拆线在前
     */
    EVT_DISCONNECT_CALL,

    /**
     * 外线主动拆线在后
     */
    EVT_CONNECTION_DISCONNECT,
    /**
     * 保持事件
     */
    EVT_HOLD_CALL,

    /**
     * 取回事件
     */
    EVT_RESUME_CALL,

    /**
     * 来电事件
     */
    EVT_INCOMING_CALL,

    /**
     * 呼出事件
     */
    EVT_ORIGINATED_CALL,


    /**
     * 监听呼出事件
     */
    EVT_EAVESDROP_ORIGINATED_CALL,
    /**
     * 监听接通事件
     */
    EVT_EAVESDROP_CONNECT_CALL,
    /**
     * 监听外线主动拆线在后
     */
    EVT_EAVESDROP_CONNECTION_DISCONNECT_CALL,

    /**
     * 监听外线主动拆线在前
     */
    EVT_EAVESDROP_DISCONNECT_CALL,

    /**
     * 监听失败
     */
    EVT_EAVESDROP_CALL_FAILURE,

    /**
     * 监听插入为监控
     */
    EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR,
    /**
     * 监听恢复为监控
     */
    EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR,
    /**
     * 监听插入为耳语
     */
    EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_WORKER,
    /**
     * 监听恢复为耳语
     */
    EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_WORKER,


    /**
     * 离开监听会话切换为监控
     */
    EVT_EAVESDROP_LEAVE_TO_MONITOR,
    /**
     * 离开监听会话切换为耳语
     */
    EVT_EAVESDROP_LEAVE_TO_WORKER,
    /**
     * IVR主动拆线
     */
    EVT_EAVESDROP_IVR_LEAVE,

    /**
     * ctilink链路断开
     */
    EVT_CTI_DISCONNECT,


    /**
     * sip账号在另一处登录
     */
    EVT_KICKED_OFF,

    /**
     * 开始重连
     */
    EVT_CTI_RECONNECT_START,

    /**
     * 再次尝试重连
     */
    EVT_CTI_RECONNECT_AGAIN,

    /**
     * 重连成功
     */
    EVT_CTI_RECONNECT_SUCCESS,

    /**
     * 重连失败
     */
    EVT_CTI_RECONNECT_FAIL;

}
