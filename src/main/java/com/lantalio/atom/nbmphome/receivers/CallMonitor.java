/*
 * One instance follows one call placed with the system dialer. The outgoing-call broadcast records
 * the dialed number, and the first off-hook state records the start time. The idle state that
 * follows builds the summary and posts it as CALL_OUT_END to the shared SMS and phone handler.
 */
package com.lantalio.atom.nbmphome.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.hyplugins.CommonPlugins;

/**
 * 个人坐席外呼监听：follows the call the agent places with the system dialer (insur.personalAgentCall)
 * and, when it ends, hands the page the task, the numbers, the call's times and the page's own
 * transData.
 */
public class CallMonitor extends BroadcastReceiver {

    private final String taskNo;
    private final String targetPhoneNo;
    private final JSONObject transData;

    /**
     * Set only by the outgoing-call broadcast; it stays null in the summary if that broadcast
     * never arrives.
     */
    private String dialedNo;
    /**
     * 0 means no off-hook has been seen yet. It is not reset after the summary is sent.
     */
    private long startTime;

    public CallMonitor(String taskNo, String targetPhoneNo, JSONObject transData) {
        this.taskNo = taskNo;
        this.targetPhoneNo = targetPhoneNo;
        this.transData = transData;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            dialedNo = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Only the first off-hook counts; a repeated off-hook broadcast keeps the original start
        // time.
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && startTime == 0) {
            startTime = System.currentTimeMillis();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && startTime != 0) {
            JSONObject callInfo = new JSONObject();
            callInfo.put("taskNo", taskNo);
            callInfo.put("targetPhoneNo", targetPhoneNo);
            callInfo.put("dialedNo", dialedNo);
            callInfo.put("startTime", startTime);
            // Both times are milliseconds since the epoch, so the call lasted endTime minus
            // startTime ms.
            callInfo.put("endTime", System.currentTimeMillis());
            callInfo.put("transData", transData);
            // Message.obtain binds the message to the handler, which is why sendToTarget delivers
            // it there.
            Message msg = Message.obtain(CommonPlugins.getSmsAndPhoneHandler(), CommonPlugins.CALL_OUT_END);
            Bundle data = new Bundle();
            data.putString("call_info", callInfo.toJSONString());
            msg.setData(data);
            msg.sendToTarget();
        }
    }
}
