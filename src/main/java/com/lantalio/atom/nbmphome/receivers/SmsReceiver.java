package com.lantalio.atom.nbmphome.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.alibaba.fastjson.JSON;
import com.lantalio.atom.nbmphome.hyplugins.CommonPlugins;

import java.util.List;

/**
 * 短信监听：an SMS from one of the given senders is handed to the page (insur.autoFillMsg)
 */
public class SmsReceiver extends BroadcastReceiver {

    private final List<String> addresses;

    /**
     * @param addressJson JSON array of the sender addresses to wait for
     */
    public SmsReceiver(String addressJson) {
        addresses = JSON.parseArray(addressJson, String.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder content = new StringBuilder();
        // a long SMS arrives in several parts
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            if (isWanted(sms.getOriginatingAddress())) {
                content.append(sms.getMessageBody());
            }
        }
        if (content.length() == 0) {
            return;
        }
        Message msg = Message.obtain(CommonPlugins.getSmsAndPhoneHandler(), CommonPlugins.SMS_RECEIVED);
        Bundle data = new Bundle();
        data.putString("sms_content", content.toString());
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * The sender may carry a country prefix ("+86") before the given address.
     */
    private boolean isWanted(String sender) {
        if (sender != null) {
            for (String address : addresses) {
                if (sender.endsWith(address)) {
                    return true;
                }
            }
        }
        return false;
    }
}
