package com.lantalio.atom.nbmphome.phone;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.NettyClient;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBBaseParam;
import com.lantalio.atom.nbmphome.net.model.param.NBNetCheckHeartBeatParam;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 网络诊断配置与工具: the ping and TCP targets the agent check-in configures, whether this device
 * runs the diagnosis, one-off ping and TCP probes, and the call-quality dump upload.
 */
public class NetStateChecker {

    private static final int TCP_TIMEOUT_SECONDS = 10;

    public static boolean mNeedDiagno = false;
    public static String pingCount = "3";
    public static String pingInterval = "1";
    public static String pingTimeout = "5";
    public static String mTcpHost;
    public static String mTcpPort;
    public static Collection<String> pingTargets = new CopyOnWriteArrayList<>();

    private static final Map<String, CallTask> taskInfos = new HashMap<>();
    private static String callTaskNo;

    public static void setNeedDiagno(boolean needDiagno) {
        mNeedDiagno = needDiagno;
    }

    /**
     * 忽略的机型: comma-separated models that never run the diagnosis
     */
    public static void setIgnoreDevices(String models) {
        if (!TextUtils.isEmpty(models) && Arrays.asList(models.split(",")).contains(Build.MODEL)) {
            mNeedDiagno = false;
        }
    }

    /**
     * Replaces the targets; empty ones are left out.
     */
    public static void addPingTarget(String... targets) {
        pingTargets.clear();
        for (String target : targets) {
            if (!TextUtils.isEmpty(target)) {
                pingTargets.add(target);
            }
        }
    }

    public static void setPingCount(String count) {
        if (!TextUtils.isEmpty(count)) {
            pingCount = count;
        }
    }

    public static void setPingInterval(String interval) {
        if (!TextUtils.isEmpty(interval)) {
            pingInterval = interval;
        }
    }

    public static void setPingTimeout(String timeout) {
        if (!TextUtils.isEmpty(timeout)) {
            pingTimeout = timeout;
        }
    }

    public static void setTcpTarget(String host, String port) {
        mTcpHost = host;
        mTcpPort = port;
    }

    /**
     * Calls by dialled number, so a quality dump can name the call it belongs to.
     */
    public static synchronized void addTaskInfo(String dnis, CallTask task) {
        taskInfos.put(dnis, task);
    }

    public static synchronized void setCallTaskNo(String taskNo) {
        callTaskNo = taskNo;
    }

    /**
     * Uploads the SDK's call-quality dump of the current call.
     */
    public static synchronized void writeDumpInfo(String dumpInfo) {
        JSONObject body = new JSONObject();
        body.put("callTaskNo", callTaskNo);
        for (CallTask task : taskInfos.values()) {
            if (task != null && TextUtils.equals(callTaskNo, task.getCallTaskNo())) {
                body.put("callId", task.getCallId());
                body.put("dnis", task.getDnis());
            }
        }
        body.put("dumpInfo", dumpInfo);
        body.put("deviceInfo", new NBBaseParam.NBBaseParamData());
        NetworkManager.startRequest(QApplication.getContext(), NBServiceMap.NB_DUMP_INFO, body.toJSONString(), "", null, null);
    }

    /**
     * Pings domain with the configured count, interval and timeout.
     */
    public static NBNetCheckHeartBeatParam.MyPingResult ping(String domain) {
        return new PingStateChecker().ping(domain);
    }

    /**
     * Round-trip time in ms of one exchange with host:port, "-1" when it fails or times out.
     */
    public static String tcpCheck(String host, int port) {
        try {
            return new NettyClient().connect(host, port).get(TCP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Throwable e) {
            QLog.e(e);
            return "-1";
        }
    }
}
