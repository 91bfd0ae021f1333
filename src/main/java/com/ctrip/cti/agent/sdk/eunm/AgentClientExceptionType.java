/*
 * Error kinds, each pairing an int code with a Chinese message text. Server-side reason codes come
 * first (128–149, -106 and 0xA1–0xA5), then SDK-side codes from 0x1000 upward grouped by area, and
 * UNKNOWN_ERROR at 9999. AgentClientException formats these code and msg values into its messages.
 * Codes are not unique: INVALID_COSTTIME and CALL_RETRIEVE_FAIL both use 0x4001, so a code alone
 * does not identify one constant.
 */
package com.ctrip.cti.agent.sdk.eunm;

public enum AgentClientExceptionType {

    /**
     * 128 已在其他站点登陆
     */
    CCDESK_RSN_EXIST_STATION_LOGIN(128,"已在其他站点登陆"),

    /**
     * 129 坐席编号已经登陆
     */
    CCDESK_RSN_EXIST_AGENT_LOGIN(129,"坐席编号已经登陆"),

    /**
     * 130 站点号错误
     */
    CCDESK_RSN_INVALID_STATION_NO(130,"站点号错误"),

    /**
     * 131 坐席编号错误
     */
    CCDESK_RSN_INVALID_AGENT_NO(131,"坐席编号错误"),

    /**
     * 132 坐席登陆密码错误
     */
    CCDESK_RSN_WRONG_AGENT_PASSWORD(132,"坐席登陆密码错误"),

    /**
     * 133 站点状态错误
     */
    CCDESK_RSNINVALID_STATION_STATE(133,"站点状态错误"),

    /**
     * 134 其他登陆错误
     */
    CCDESK_RSNUNKNOWED_LOGIN_ERR(134,"其他登陆错误"),

    /**
     * 135 设备错误
     */
    CCDESK_RSNMONITOR_DEVICE_ERROR(135,"设备错误"),

    /**
     * 136 通话ID错误
     */
    CCDESK_RSNINVALID_CALL_ID(136,"通话ID错误"),

    /**
     * 137 接通错误
     */
    CCDESK_RSNINVALID_CONNECTION(137,"接通错误"),

    /**
     * 138 设备未就绪
     */
    CCDESK_RSNDEVICE_NO_READY(138,"设备未就绪"),

    /**
     * 139 功能超时
     */
    CCDESK_RSNFUNCTION_TIMEOUT(139,"功能超时"),

    /**
     * 140 呼叫状态错误
     */
    CCDESK_RSNCALL_STATE_ERROR(140,"呼叫状态错误"),

    /**
     * 141 发送事件错误
     */
    CCDESK_RSNSEND_EVENT_ERROR(141,"发送事件错误"),

    /**
     * 142 超出最大设备编号长度
     */
    CCDESK_RSNMAX_DEVICEID_LENGTH(142,"超出最大设备编号长度"),

    /**
     * 143 功能码错误
     */
    CCDESK_RSNERROR_FUNCTION_CODE(143,"功能码错误"),

    /**
     * 144 功能返回超时
     */
    CCDESK_RSNFUNCTION_RESPOND_TIMEOUT(144,"功能返回超时"),

    /**
     * 145 未知预置功能步骤
     */
    CCDESK_RSNNO_DEFINE_FUNCTIONSTEP(145,"未知预置功能步骤"),

    /**
     * 146 坐席未就绪
     */
    CCDESK_RSNAGENT_NO_READY(146,"坐席未就绪"),

    /**
     * 147 服务端数据库服务器错误
     */
    CCDESK_RSNDBSERVER_ERROR(147,"服务端数据库服务器错误"),

    /**
     * 148 连接失败
     */
    CCDESK_RSNLINK_NOT_UP(148,"连接失败"),

    /**
     * 149 异常退出
     */
    CCDESK_RSNEXCEPTION_EXIT(149,"异常退出"),

    /**
     * -106 解密失败
     */
    CCDESK_RSNINVOKE_SECRETAPI_ERROR(-106,"解密失败"),

    /**
     * 已在发送中
     */
    CCDESK_RSNIS_SENDING(0xA1,"已在发送中"),

    /**
     * 未收到回复
     */
    CCDESK_RSNISNOT_RESPOND(0xA2,"未收到回复"),

    /**
     * 未知坐席
     */
    CCDESK_RSNINVALID_AGENT_ERROR(0xA5,"未知坐席"),


    DATA_NOT_ENOUGH(0x1000, "数据长度不足"),
    DATA_TOO_ENOUGH(0x1001, "数据过长"),
    NOT_VALID_DATA(0x1002, "数据包不正确"),     //有不正确的地方
    NOT_THIS_PACKET(0x1003, "数据包格式不正确"),
    DATA_IS_NULL(0x1004, "数据对象为null"),


    CONN_NOT_CONNECT(0x2000, "通讯未连接"),
    CONN_CANNOT_WRITE(0x2001, "端口不可写"),
    CONN_NO_RESPOND(0x2002, "没有收到返回，可能通讯已经断线"),


    MIN_GREATETHAN_MAX(0x3001, "范围超限"),
    OVER_INDEX(0x3002, "索引超出最大值"),
    INVALID_COSTTIME(0x4001, "耗时错误"),


    STRINGBYTES_MUSTBE_MULTIPLE(0x8000, "字节串必须是两位十六进制，以点、空格、冒号分割"),


    CALL_HOLD_FAIL(0x4000, "保持通话失败。"),
    CALL_RETRIEVE_FAIL(0x4001, "恢复通话失败。"),
    CALL_MAKECALL_FAIL(0x4002, "呼叫电话不成功。"),
    CALL_EXISTS(0x4003, "通话中，无法发起新通话"),
    CALL_NOT_EXISTS(0x4004, "通话不存在"),
    CALL_CANNOT_TRANSFER(0x4005, "无法转接"),
    CALL_CANNOT_CONFERENCE(0x4006, "无法建立会议"),


    OPERATION_TIMEOUT(0x5001, "操作超时"),


    SIPREG_FAIL(0x5002, "sip注册失败"),


    ILLEGAL_CALLS(0x6001, "非法调用"),

    METHOD_NOTFOUND(0x6002, "函数不存在"),

    /**
     * AgentClientException's Throwable constructor assigns this constant, and its message methods
     * treat it specially when a throwable is wrapped.
     */
    UNKNOWN_ERROR(9999, "未知错误."),;


    private int code;
    private String msg;

    /**
     * Code and message are fixed per constant and have no setters.
     */
    AgentClientExceptionType(int i, String s) {
        code = i;
        msg = s;
    }


    public int getCode() {
        return code;
    }

    /**
     * Codes at or above 0x1000 map to 0, so UNKNOWN_ERROR (9999) and every SDK-side code give 0.
     * Lower codes keep only their low byte as a signed byte. For example, 129 becomes (byte)0x81 =
     * -127, 0xA5 (165) becomes -91, and -106 masks to 150, which casts back to -106.
     */
    public byte getCcdeskErrorCode(){
        if (getCode()>=0x1000) return 0;
        else return (byte) (getCode()&0xFF);
    }

    public String getMsg() {
        return msg;
    }
}
