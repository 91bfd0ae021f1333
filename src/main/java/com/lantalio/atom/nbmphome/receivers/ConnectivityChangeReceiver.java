/*
 * Ignores the intent's extras and reads the network type and Wi-Fi name at delivery time. The mark
 * therefore shows the state current when the broadcast arrives.
 */
package com.lantalio.atom.nbmphome.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.InfoUtils;

/**
 * 网络变化监听：每次网络切换打一次点（网络类型、Wi-Fi名称）
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BehaviorLog.doMark(new BehaviorLog.LogBuilder().add("action", "netChange")
                .add("target", InfoUtils.getNetType())
                .add("value", InfoUtils.getWifiSSID()));
    }
}
