/*
 * Maps one-byte error and status codes to readable Chinese descriptions. Each constant keeps its
 * byte and its text. fromByte turns a received byte back into a constant, toByte gives the byte to
 * send or compare, and toString renders both for logs. Every byte value listed is distinct, so a
 * lookup matches at most one constant.
 */
package com.ctrip.cti.agent.sdk.eunm;

public enum  ErrorCodeType{


    /*****************************公共错误码***************************************/
    RSN_EXIST_STATION_LOGIN((byte)0x80,"已在其他站点登陆"),/**<已在其他站点登陆*/
    RSN_EXIST_AGENT_LOGIN((byte)0x81, "AGENT已经登陆"),/**<AGENT已经登陆*/
    RSN_INVALID_STATION_NO((byte)0x82,"站点号错误"),/**<站点号错误*/
    RSN_INVALID_AGENT_NO((byte)0x83,"AGENT号错误"),/**<AGENT号错误*/
    RSN_WRONG_AGENT_PASSWORD((byte)0x84, "密码错误"),/**<密码错误*/
    RSN_INVALID_STATION_STATE((byte)0x85, "站点状态错误"),/**<站点状态错误*/
    RSN_UNKNOWED_LOGIN_ERR((byte)0x86, "登陆错误"),/**<登陆错误*/
    RSN_MONITOR_DEVICE_ERROR((byte)0x87, "监听设备错误"),/**<设备监听错误*/
    RSN_INVALID_CALL_ID((byte)0x88,"错误的callID"),/**<错误的callID*/
    RSN_INVALID_CONNECTION((byte)0x89,"连接错误"),/**<连接错误*/
    RSN_DEVICE_NO_READY((byte)0x8A,"设备未就绪"),/**<设备未就绪*/
    RSN_FUNCTION_TIMEOUT((byte)0x8B,"功能超时"),/**<功能超时*/
    RSN_CALL_STATE_ERROR((byte)0x8C,"呼叫状态错误"),/**<呼叫状态错误*/
    RSN_SEND_EVENT_ERROR((byte)0x8D,"发送事件错误"),
    RSN_MAX_DEVICEID_LENGTH((byte)0x8E,"最大设备号长度"),/**<最大设备号长度*/
    RSN_ERROR_FUNCTION_CODE((byte)0x8F,"错误的功能码"),/**<错误的功能码*/
    RSN_FUNCTION_RESPOND_TIMEOUT((byte)0x90,"功能返回超时"),/**<功能返回超时*/
    RSN_NO_DEFINE_FUNCTIONSTEP((byte)0x91,"未知预置功能步骤"),/**<未知预置功能步骤*/
    RSN_AGENT_NO_READY((byte)0x92,"AGENT未就绪"),/**<AGENT未就绪*/
    RSN_DBSERVER_ERROR((byte)0x93,"服务端数据库错误"),
    RSN_LINK_NOT_UP((byte)0x94, "连接失败"),
    RSN_EXCEPTION_EXIT((byte)0x95, "异常退出"),
    /*********************************************************************************/
    RSN_INVOKE_SECRETAPI_ERROR((byte)0x96, "解密失败"),
    RSN_IS_SENDING((byte)0xA1, "发送中"),
    RSN_ISNOT_RESPOND((byte)0xA2, "未收到回复"),
    RSN_INVALID_AGENT_ERROR((byte)0xA5, "未识别的AGENT"),

    /***************************PJSIP相关**********************************************/
    NULL_PARAM((byte)0x03,"输入参数为空"),
    CALL_EXISTS((byte)0x01,"通话已存在"),
    SUCCESS((byte)0x00,"成功"),
    ;
    private byte errorCode;
    private String description;

    private ErrorCodeType(byte errorCode, String description){
        this.errorCode = errorCode;
        this.description = description;
    }

    /**
     * Scans values() in order and returns null rather than throwing when no constant carries the
     * byte, so callers must check for null. Bytes from 0x80 up are negative as Java bytes. Both
     * sides of the comparison are byte, though, so 0x80 still matches RSN_EXIST_STATION_LOGIN.
     */
    public static ErrorCodeType fromByte(byte code){
        for(ErrorCodeType c : ErrorCodeType.values()){
            if (c.toByte()==code)
                return c;
        }
        return null;
    }

    public byte toByte(){
        return errorCode;
    }

    public String getDescription(){
        return description;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // A byte formatted with %02X prints as its unsigned two-digit hex value. So
        // RSN_EXIST_STATION_LOGIN renders as "[80]:" followed by its description, and SUCCESS as
        // "[00]:" followed by its own.
        sb.append(String.format("[%02X]:",this.toByte()));
        sb.append(this.getDescription());
        return sb.toString();
    }
}
