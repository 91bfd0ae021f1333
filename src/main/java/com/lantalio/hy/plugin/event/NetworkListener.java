/*
 * register attaches a receiver for connectivity broadcasts to the given context. On each broadcast
 * it works out the network type and has each project's bridge send it to that project's pages as
 * "onNetworkChange".
 */
package com.lantalio.hy.plugin.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.plugin.network.NetworkType;

/**
 * Tells the pages that listen to "onNetworkChange" the new network type when the network changes.
 */
public class NetworkListener {

    public void register(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                JSONObject data = new JSONObject();
                // The type is computed once per broadcast, and the same data object is sent to
                // every project.
                data.put("networkType", NetworkType.getNetworkType(context));
                for (Project project : ProjectManager.getInstance().getProjectCollection()) {
                    project.getBridge().sendAll(project, "onNetworkChange", data);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
