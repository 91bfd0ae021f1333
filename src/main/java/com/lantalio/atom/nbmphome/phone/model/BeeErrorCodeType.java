/*
 * Lists result codes for SIP registration and for CTI and SDK operations, each with a Chinese
 * description. getErrorCodeTypeByName maps a constant's name back to the constant and returns
 * EMPTY when nothing matches. Each constant also carries an errMsg that starts as null. Enum
 * constants are single shared instances, so setDesc and setErrMsg change the value every user of
 * that constant sees.
 */
package com.lantalio.atom.nbmphome.phone.model;

public enum BeeErrorCodeType {
	SUCCESS("成功"), // 成功
	SIP_REGISTER_TIMEOUT("SIP注册超时"),
	SIP_REGISTER_FAIL("SIP注册失败"),
	SIP_REGISTER_DNS_FAIL("SIP注册DNS记录解析失败"),
	SIP_REGISTER_UNKNOWN_ERR("SIP注册未知异常"), //注册未知异常
	RSN_CTI_INIT_FAIL("CTI初始化异常"),
	RSN_OTHER_ERR("其它错误"),
	RSN_LINK_NOT_UP("连接失败"),
	RSN_FUNCTION_TIMEOUT("CTI功能超时"),
	RSN_FUNCTION_FAIL("CTI功能返回失败"),
	RSN_CALL_NOT_EXISTS("通话不存在或用户已挂断"),
	RSN_CALL_STATE_ERROR("呼叫状态错误"),
	RSN_SDK_INIT_FAIL("SDK初始化失败"),
	RSN_SDK_DESTROY_FAIL("SDK销毁失败"),
	RSN_AGENT_NO_READY("AGENT未就绪"),
	RSN_EXIST_AGENT_LOGIN("AGENT已经登陆"),
	RSN_EXIST_STATION_LOGIN("已在其他站点登陆"),
	RSN_INVALID_STATION_NO("站点号错误"),
	RSN_INVALID_AGENT_NO("AGENT号错误"),
	RSN_WRONG_AGENT_PASSWORD("密码错误"),
	RSN_INVALID_STATION_STATE("站点状态错误"),
	RSN_UNKNOWED_LOGIN_ERR("登陆错误"),
	RSN_MONITOR_DEVICE_ERROR("监听设备错误"),
	RSN_INVALID_CALL_ID("错误的callID"),
	RSN_INVALID_CONNECTION("连接错误"),
	RSN_DEVICE_NO_READY("设备未就绪"),
	RSN_SEND_EVENT_ERROR("发送事件错误"),
	RSN_MAX_DEVICEID_LENGTH("最大设备号长度"),
	RSN_ERROR_FUNCTION_CODE("错误的功能码"),
	RSN_FUNCTION_RESPOND_TIMEOUT("功能返回超时"),
	RSN_NO_DEFINE_FUNCTIONSTEP("未知预置功能步骤"),
	RSN_DBSERVER_ERROR("服务端数据库错误"),
	RSN_EXCEPTION_EXIT("异常退出"),
	RSN_INVOKE_SECRETAPI_ERROR("解密失败"),
	RSN_IS_SENDING("发送中"),
	RSN_ISNOT_RESPOND("未收到回复"),
	RSN_INVALID_AGENT_ERROR("未识别的AGENT"),
	NULL_PARAM("输入参数为空"),
	CALL_EXISTS("通话已存在"),
	/**
	 * The fallback result of getErrorCodeTypeByName for a name that matches no other constant.
	 */
	EMPTY("ErrorCodeType不存在");

	private String desc;
	/**
	 * Never set by the constructor, so it stays null until setErrMsg is called on that shared
	 * constant.
	 */
	private String errMsg;

	private BeeErrorCodeType(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	/**
	 * Checks each value in declaration order with an exact, case-sensitive name match.
	 * "RSN_OTHER_ERR" gives RSN_OTHER_ERR, but "rsn_other_err" gives EMPTY. A null name matches
	 * nothing, because equals(null) is false, so it also gives EMPTY instead of throwing.
	 */
	public static BeeErrorCodeType getErrorCodeTypeByName(String name) {
		BeeErrorCodeType[] types = values();
		for (BeeErrorCodeType type : types) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return EMPTY;
	}
}
