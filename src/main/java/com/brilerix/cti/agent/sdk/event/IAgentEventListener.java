package com.brilerix.cti.agent.sdk.event;

import com.brilerix.cti.agent.sdk.bean.CallStatsReport;

/**
 * 事件接口
 *
 */
public interface IAgentEventListener {

    /**
     * 日志回调接口
     *
     * @param tag       tag
     * @param level     记录级别
     * @param className 类名
     * @param msg       日志信息
     * @param e         异常
     */
    public void handleLog(String tag, int level, String className, String msg, Throwable e);

    /**
     * 事件回调函数
     *
     * @param event {@link IAgentEvent}
     */
    public void handleEvent(IAgentEvent event);

    /**
     * 通话质量统计回调
     *
     * @param callId 通话id
     */
    void handleCallQualityStatistic(String callId);

    /**
     * 通话质量回调
     *
     * @param callStatsReport 通话质量上报信息
     */
    void handleCallStatsReport(CallStatsReport callStatsReport);


}
