/*
 * Holds the result of a call-center action request; its string fields start as empty strings,
 * while data starts as null and the ints start at 0.
 */
package com.lantalio.atom.nbmphome.hyplugins.model;

public class CCActionModel {

    /**
     * 0 接口请求是否成功
     */
    int status = 0;
    /**
     * 1 请求成功时的callid
     */
    String callId = "";
    /**
     * 1 请求成功时的calltasKno
     */
    String callTaskNo = "";

    int callEvent;
    /**
     * 3 接口请求数据
     */
    Object data = null;
    
    /**
     * 1 请求成功时的IVR calliD
     */
    String ivrCallId = "";
    
    /**
     * 1 请求成功时的IVR CallTaskNo
     */
    String ivrCallTaskNo = "";
    
    String message = "";
    

}
