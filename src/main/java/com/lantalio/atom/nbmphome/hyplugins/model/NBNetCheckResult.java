/*
 * Collects network diagnostic results in fastjson containers: the add methods put key/value
 * entries into the JSON objects, and ping results are appended to an array. Being Serializable,
 * the whole result can be passed on as one object.
 */
package com.lantalio.atom.nbmphome.hyplugins.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 网络检测返回实体类
 */
public class NBNetCheckResult implements Serializable {

	public static final long serialVersionUID = 1L;
	
	public JSONObject baseInfo = new JSONObject();
	
	public JSONObject netInfo = new JSONObject();
	
	/**
	 * An array, so each addPingResult call adds a new entry in call order, while the object fields
	 * overwrite the value on a repeated key.
	 */
	public JSONArray ping = new JSONArray();
	
	public JSONObject tcpResult = new JSONObject();

	public JSONObject TSRInfo = new JSONObject();
	
	public JSONObject CallInfo = new JSONObject();
	/**
	 * 添加失败的call信息
	 */	
	public void addFailCallInfo(String key,String val) {
		CallInfo.put(key, val);
	}
	
	/**
	 * 添加TSR信息
	 */	
	public void addTsrInfo(String key,String val) {
		TSRInfo.put(key, val);
	}
	
	/**
	 * 添加手机基本信息（key为空时忽略）
	 */
	public void addBaseInfo(String key, String val) {
		if (!TextUtils.isEmpty(key)) {
			baseInfo.put(key, val);
		}
	}
	
	/**
	 * 添加网络基本信息（val为空时忽略）
	 * */
	public void addNetInfo(String key, String val) {
		if (!TextUtils.isEmpty(val)) {
			netInfo.put(key, val);
		}		
	}
	
	/**
	 *  添加ping的信息
	 *  {"ip":"203.0.113.4","out":"xxxxxx","cost":"xxx"}
	 */
	public void addPingResult(JSONObject pRResult) {
		ping.add(pRResult);
	}

	
	/**
	 *  添加tcp检查的信息
	 */
	public void addTcpResult(String key, String val) {
		tcpResult.put(key, val);	
	}


}
