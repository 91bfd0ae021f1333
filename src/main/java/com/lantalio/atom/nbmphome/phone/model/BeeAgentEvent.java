/*
 * A mutable holder for one agent call event: an event type plus caller, callee, call ID,
 * extension, uui and uuid strings. Code that receives it through IBeeAgentEvent can only read it,
 * while the setters here let it be filled in field by field. Nothing is checked, so any field may
 * be null.
 */
package com.lantalio.atom.nbmphome.phone.model;

public class BeeAgentEvent implements IBeeAgentEvent {

	private BeeEventIdType eventIdType;
	private String caller;
	private String callee;// 被叫号码
	private String callID;// 呼叫唯一标示
	private String ext;// 分机号码
	private String uui;// 附加数据
	private String uuid;

	/**
	 * Leaves every field null until the setters are called.
	 */
	public BeeAgentEvent() {

	}

	/**
	 * Every argument after the first is a String, so swapping caller and callee, or any two
	 * others, still compiles.
	 */
	public BeeAgentEvent(BeeEventIdType eventIdType, String caller,
			String callee, String callID, String ext, String uui, String uuid) {
		this.eventIdType = eventIdType;
		this.caller = caller;
		this.callee = callee;
		this.callID = callID;
		this.ext = ext;
		this.uui = uui;
		this.uuid = uuid;
	}

	public BeeEventIdType getEventIdType() {
		return eventIdType;
	}

	public void setEventIdType(BeeEventIdType eventIdType) {
		this.eventIdType = eventIdType;
	}

	@Override
	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	@Override
	public String getCallee() {
		return callee;
	}

	public void setCallee(String callee) {
		this.callee = callee;
	}

	public void setCallID(String callID) {
		this.callID = callID;
	}

	@Override
	public String getUui() {
		return uui;
	}

	public void setUui(String uui) {
		this.uui = uui;
	}

	/**
	 * Returns the same field as getEventIdType, so the interface view and the bean view always
	 * agree.
	 */
	@Override
	public BeeEventIdType getEventId() {
		return eventIdType;
	}

	@Override
	public String getCallID() {
		return callID;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	@Override
	public String getExt() {
		return ext;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
