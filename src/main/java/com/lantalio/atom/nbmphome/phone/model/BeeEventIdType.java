/*
 * Lists the agent event IDs: call lifecycle, CTI reconnection, agent state change, and the
 * monitoring (eavesdrop) events, each with a Chinese description. getEventIdTypeByName turns an
 * event name into its constant and falls back to EVT_UNKNOWN. The descriptions are not unique,
 * because EVT_HOLD_CALL and EVT_RETRIEVE_CALL share one text. Only the constant name identifies an
 * event.
 */
package com.lantalio.atom.nbmphome.phone.model;

/**
 * 坐席事件ID
 */
public enum BeeEventIdType {
	EVT_ALERTING("振铃事件"), // 振铃事件（座席振铃）
	EVT_CALL_FAILURE("呼叫失败事件"), // 呼叫失败事件（呼叫失败）
	EVT_CONNECT_CALL("接通事件"), // 接通事件（电话接通）
	EVT_DISCONNECT_CALL("本地挂断事件"), // 挂机事件（本地挂机）
	EVT_CONNECTION_DISCONNECT("远端挂断事件"), // 远端连接挂接事件（远端挂机）
	EVT_HOLD_CALL("保持事件"), // 电话保持事件（电话保持）
	EVT_RETRIEVE_CALL("保持事件"), // 接保持事件（接保持）
	EVT_RESUME_CALL("恢复事件"), // 电话恢复事件
	EVT_INCOMING_CALL("回呼事件"), // 来话事件（来电）
	EVT_ORIGINATED_CALL("拨号事件"), // 拨号事件
	EVT_KICKED_OFF("踢出事件"), // 通知关电话
	EVT_CTI_RECONNECT_START("断线重连开始事件"), // 连接中断，开始重连
	EVT_CTI_RECONNECT_AGAIN("继续尝试断线重连"), // 连接中断，继续尝试重连
	EVT_CTI_RECONNECT_SUCCESS("断线重连成功事件"), // 重连成功
	EVT_CTI_RECONNECT_FAIL("断线重连失败事件"), // 重连不成功
	EVT_CTI_DISCONNECT("CTI断开事件"), // 网络状态断开事件
	EVT_CONFERENCE_CALL("会议事件"), // 通话建立会议事件（会议事件）
	/**
	 * Also the result of getEventIdTypeByName whenever the name matches no constant.
	 */
	EVT_UNKNOWN("未知事件"), // 未知类型事件 
	EVT_AGENT_STATE_CHANGE("坐席状态变更"), // 坐席状态变更

	// 座席监听事件
	EVT_MONITOR_STATE("监听状态变更"), // 状态变更
	/**
	 * The EVT_EAVESDROP_ constants describe a monitoring session's own call steps, then handovers
	 * of the right to speak between the monitor and the monitored agent.
	 */
	EVT_EAVESDROP_ORIGINATED_CALL("监听_拨号事件"), // 拨号事件
	EVT_EAVESDROP_CONNECT_CALL("监听_接通事件"), // 接通事件
	EVT_EAVESDROP_CONNECTION_DISCONNECT_CALL("监听_对方挂断事件"), // 远端挂断事件
	EVT_EAVESDROP_DISCONNECT_CALL("监听_挂断事件"), // 本地挂断事件
	EVT_EAVESDROP_CALL_FAILURE("监听_失败事件"), // 失败事件 
	EVT_EAVESDROP_LEAVE("监听_退出监听事件"), // 本地退出监听 
	
	// 监听者--释放通话权
	EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR("监听_监听者_释放通话权事件"), // 监听员释放通话权将成为普通话务员
	// 监听者--获取通话权	
	EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR("监听_监听者_获取通话权事件"), // 监听员恢复通话权将成为监听员

	// 被监听者--释放通话权
	EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_WORKER("监听_被监听者_释放通话权事件"), // 被监听话务员释放通话权将成为普通话务员
	// 被监听者--获取通话权	
	EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_WORKER("监听_被监听者_获取通话权事件"), // 被监听话务员恢复通话权将成为监听员

	/**
	 * These three leave events tell apart who ended the monitoring: the monitor, the monitored
	 * agent, or the agent entering IVR.
	 */
	EVT_EAVESDROP_LEAVE_TO_MONITOR("监听_监听者退出监听事件"), // 监听员主动退出监听
	EVT_EAVESDROP_LEAVE_TO_WORKER("监听_被监听者退出监听事件"), // 被监听话务员主动退出监听
	EVT_EAVESDROP_IVR_LEAVE("监听_被监听者进入IVR_退出监听事件"); // 话务员进入IVR时监听被取消

    /**
     * Set only by the constructor, with no setter, so unlike BeeErrorCodeType it cannot be changed
     * at run time.
     */
    private String desc;

    private BeeEventIdType(String desc) {
        this.desc = desc;
    }

    /**
     * 根据eventIdType的名字获取某个值，找不到时返回EVT_UNKNOWN
     */
    public static BeeEventIdType getEventIdTypeByName(String name) {

        BeeEventIdType[] types = BeeEventIdType.values();

        // The match is exact and case-sensitive, so "evt_alerting" resolves to EVT_UNKNOWN. A null
        // name never matches, because equals(null) is false.
        for (BeeEventIdType state : types) {
            if (state.name().equals(name)) {
                return state;
            }
        }
        return EVT_UNKNOWN;
    }

    public String getDesc() {
        return desc;
    }
}
