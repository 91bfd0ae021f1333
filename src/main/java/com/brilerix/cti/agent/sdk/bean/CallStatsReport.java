/*
 * Holds quality data for a call: collected dump text lines, the latest LinphoneCallStats sample, a
 * date-keyed history of samples and a summary string, plus flags for printing and collecting the
 * dump. Nothing in this class reads the flags or fills the collections, so callers both write and
 * read them.
 */
package com.brilerix.cti.agent.sdk.bean;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.linphone.core.LinphoneCallStats;

/**
 * 记录通话品质报告封装类
 */
public class CallStatsReport {
    private List<String> dumpInfo;
    private boolean printDumpInfo;
    private boolean collectDumpInfo;
    /**
     * Created as a linked map, so its entries iterate in the order their dates were inserted.
     */
    private Map<Date, LinphoneCallStats> callStatsHistory;
    private LinphoneCallStats currentCallStats;
    private String dumpInfoStatistic;



    /**
     * Both collections start empty. currentCallStats and dumpInfoStatistic stay null and both
     * flags stay false until they are set.
     */
    public CallStatsReport() {
        dumpInfo = Lists.newArrayList();
        callStatsHistory = Maps.newLinkedHashMap();
    }

    public boolean isPrintDumpInfo() {
        return printDumpInfo;
    }

    public void setPrintDumpInfo(boolean printDumpInfo) {
        this.printDumpInfo = printDumpInfo;
    }

    public boolean isCollectDumpInfo() {
        return collectDumpInfo;
    }

    public void setCollectDumpInfo(boolean collectDumpInfo) {
        this.collectDumpInfo = collectDumpInfo;
    }

    /**
     * Returns the live list, so adding to it changes this report.
     */
    public List<String> getDumpInfo() {
        return dumpInfo;
    }

    public void setDumpInfo(List<String> dumpInfo) {
        this.dumpInfo = dumpInfo;
    }

    public LinphoneCallStats getCurrentCallStats() {
        return currentCallStats;
    }

    public void setCurrentCallStats(LinphoneCallStats currentCallStats) {
        this.currentCallStats = currentCallStats;
    }

    public Map<Date, LinphoneCallStats> getCallStatsHistory() {
        return callStatsHistory;
    }

    /**
     * Replaces the default linked map; a map passed here may not keep insertion order.
     */
    public void setCallStatsHistory(Map<Date, LinphoneCallStats> callStatsHistory) {
        this.callStatsHistory = callStatsHistory;
    }

    public String getDumpInfoStatistic() {
        return dumpInfoStatistic;
    }

    public void setDumpInfoStatistic(String dumpInfoStatistic) {
        this.dumpInfoStatistic = dumpInfoStatistic;
    }
}
