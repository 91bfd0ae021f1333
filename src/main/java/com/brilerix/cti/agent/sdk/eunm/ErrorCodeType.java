/*
 * SDK result codes, each pairing a wire-style name with a Chinese description. The description
 * also seeds a per-constant error message that callers may overwrite. The name field, not the enum
 * constant's own identifier, is what getName and toString give back.
 */
package com.brilerix.cti.agent.sdk.eunm;

/**
 * SDK错误代码定义
 *
 */
public enum ErrorCodeType {
    /**
     * 正常
     */
    SUCCESS("SUCCESS", "成功"),

    /**
     * sip注册超时
     */
    RSN_SIP_REGISTER_TIMEOUT("SIP_REGISTER_TIMEOUT", "SIP注册超时"),

    /**
     * sip注册失败
     */
    RSN_SIP_REGISTER_FAIL("SIP_REGISTER_FAIL", "SIP注册失败"),

    /**
     * dns记录解析失败
     */
    RSN_SIP_REGISTER_DNS_FAIL("SIP_REGISTER_DNS_FAIL", "SIP注册DNS记录解析失败"),

    /**
     * sip未知异常
     */
    RSN_SIP_REGISTER_UNKNOWN_ERR("SIP_REGISTER_UNKNOWN_ERR", "SIP注册未知异常"),

    /**
     * CTI初始化异常
     */
    RSN_CTI_INIT_FAIL("RSN_CTI_INIT_FAIL", "CTI初始化异常"),

    /**
     * 其它错误
     */
    RSN_OTHER_ERR("RSN_OTHER_ERR", "其它错误"),

    /**
     * cti连接失败
     */
    RSN_LINK_NOT_UP("RSN_LINK_NOT_UP", "连接失败"),


    /**
     * 调用超时
     */
    RSN_FUNCTION_TIMEOUT("RSN_FUNCTION_TIMEOUT", "CTI功能超时"),

    /**
     * 调用失败
     */
    RSN_FUNCTION_FAIL("RSN_FUNCTION_FAIL", "CTI功能返回失败"),

    /**
     * 通话不存在或用户已挂断
     */
    RSN_CALL_NOT_EXISTS("RSN_CALL_NOT_EXISTS", "通话不存在或用户已挂断"),

    /**
     * 呼叫状态错误
     */
    RSN_CALL_STATE_ERROR("RSN_CALL_STATE_ERROR", "呼叫状态错误"),

    /**
     * SDK初始化失败
     */
    RSN_SDK_INIT_FAIL("RSN_SDK_INIT_FAIL", "SDK初始化失败"),

    /**
     * SDK销毁失败
     */
    RSN_SDK_DESTROY_FAIL("RSN_SDK_DESTROY_FAIL", "SDK销毁失败"),

    /**
     * AGENT未就绪
     */
    RSN_AGENT_NO_READY("RSN_AGENT_NO_READY", "AGENT未就绪"),

    /**
     * AGENT已经登陆
     */
    RSN_EXIST_AGENT_LOGIN("RSN_EXIST_AGENT_LOGIN", "AGENT已经登陆");


    private String name;
    private String description;
    /**
     * Starts equal to description. Because each enum constant is one shared instance, any change
     * made here is seen by every holder of that constant.
     */
    private String errMsg;

    ErrorCodeType(String name, String description) {
        this.name = name;
        this.description = description;
        this.errMsg = description;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    /**
     * The new text stays in place until set again; nothing resets it to the description.
     */
    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * For example, RSN_SIP_REGISTER_TIMEOUT prints as "SIP_REGISTER_TIMEOUT", and SUCCESS prints
     * as "SUCCESS".
     */
    @Override
    public String toString() {
        return name;
    }
}
