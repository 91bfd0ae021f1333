/*
 * A read-only view of an agent call event, giving its event type and the call's numbers,
 * identifiers and attached data strings.
 */
package com.lantalio.atom.nbmphome.phone.model;

/**
 * 坐席相关事件接口
 */
public interface IBeeAgentEvent {

	/**
	 * 获取事件ID
	 */
	public BeeEventIdType getEventId();

	/**
	 * 主叫号码
	 */
	public String getCaller();

	/**
	 * 被叫号码
	 */
	public String getCallee();

	/**
	 * 获取用户自定义数据
	 */
	public String getUui();

	/**
	 * 获取呼叫id
	 */
	public String getCallID();

	/**
	 * 获取分机号
	 */
	public String getExt();

	public String getUuid();

}
