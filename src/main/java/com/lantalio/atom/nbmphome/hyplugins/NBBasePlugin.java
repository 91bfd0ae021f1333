/*
 * Base plugin whose only behaviour is logging each JS call: receiveJsMsg records a BehaviorLog
 * entry with the message name and the call data as JSON text. Any failure there, such as null
 * data, is caught and logged, so the subclass handler still runs.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.tools.log.QLog;

/**
 * 基础插件
 */
public class NBBasePlugin implements HyPlugin {

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void receiveJsMsg(JSResponse response, String messageName) {
        try {
            // 所有插件调用时都上报一次日志
            BehaviorLog.doMark(new BehaviorLog.LogBuilder().add("action", "call plugin")
                                         .add("target", messageName)
                                         .add("value", response.getContextParam().data.toJSONString()));
        } catch (Throwable e) {
            QLog.e(e);
        }
    }
}
