/*
 * Tags a message as a command, a response or an event by one byte. fromByte returns null for any
 * byte other than 0x30, 0x31 and 0x32.
 */
package com.ctrip.cti.agent.sdk.eunm;

public enum  MsgType {
    MSG_COMMAND((byte)0x30),/**<发送指令类型码*/
    MSG_RESPOND((byte)0x31),/**<发送指令响应码*/
    MSG_EVENT((byte) 0x32),/**<发送事件消息*/
    ;

    private byte msgType;
    MsgType(byte msgType){
        this.msgType = msgType;
    }

    public static MsgType fromByte(byte b){
        for(MsgType cmd:MsgType.values() ){
            if(cmd.toByte() == b){
                return cmd;
            }
        }
        return null;
    }
    public byte toByte(){
        return msgType;
    }
}
