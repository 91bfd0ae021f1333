/*
 * Handles the page's insur.netDiagnoBegin message by running a network diagnosis on a worker and
 * answering with the collected report as JSON. receiveJsMsg queues a runnable on ThreadManager,
 * and that runnable reads pingArr and userInfo from the request's nested data object. It then
 * submits a CheckTask to the same ThreadManager and blocks on its Future before answering success
 * or error. CheckTask gathers user, app, device, last-failed-call and network details into an
 * NBNetCheckResult, pings each target, adds one TCP check and serializes the result. The two
 * connectivity helpers take their own Context and are not used on that path.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.hyplugins.model.NBNetCheckResult;
import com.lantalio.atom.nbmphome.net.model.param.NBNetCheckHeartBeatParam;
import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.lantalio.atom.nbmphome.phone.CallTask;
import com.lantalio.atom.nbmphome.phone.NetStateChecker;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.InfoUtils;
import com.lantalio.atom.nbmphome.utils.ThreadManager;
import com.lantalio.atomenv.AndroidUtils;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.atomenv.version.VersionUtils;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.tools.log.QLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class NtStatusPlugin extends NBBasePlugin implements HyPlugin {
    /**
     * Codes returned by getNetworkType; 0 stands for no active network or any other type.
     */
    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_CMWAP = 0x02;
    public static final int NETTYPE_CMNET = 0x03;

    public NtStatusPlugin() {
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }

    @PluginAnnotation(name = "insur.netDiagnoBegin")
    @Override
    public void receiveJsMsg(final JSResponse jsResponse, String s) {
        super.receiveJsMsg(jsResponse, s);
        // The message handler returns at once, and the page gets its answer later from this
        // worker.
        ThreadManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects a payload shaped like
                    // {"data":{"pingArr":[...],"userInfo":{"name":...}}}; if either object is
                    // missing, the NullPointerException is caught below and reported as error -1.
                    JSONArray pingArr = jsResponse.getContextParam().data.getJSONObject("data").getJSONArray("pingArr");
                    JSONObject user = jsResponse.getContextParam().data.getJSONObject("data").getJSONObject("userInfo");

                    CheckTask task = new CheckTask(user.getString("name"), pingArr);
                    Future tt = ThreadManager.getInstance().addTask(task);
                    // get() blocks this worker until every ping and the TCP check have finished;
                    // an exception thrown in call() arrives here wrapped in an ExecutionException.
                    String res = (String) tt.get();

                    // res is the JSON text of NBNetCheckResult, parsed back into an object so the
                    // page receives structured data.
                    jsResponse.success(JSON.parseObject(res));
                } catch (Throwable ex) {
                    // a missing parameter, an interruption or a failure inside CheckTask
                    QLog.e(ex);
                    // String.valueOf turns a null exception message into the text "null".
                    jsResponse.error(-1, String.valueOf(ex.getMessage()), null);
                }
            }
        });
    }

    /**
     * 判断是否有网络连接，是否可以获取联网状态。
     */
    public boolean isNetworkConnected(Context context) {
        // A missing context counts as no connection rather than throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            cm.getAllNetworks();
        }
        // No active network means offline.
        if (ni == null) {
            return false;
        }
        return ni.isConnected();
    }

    /**
     * 获得网络类型
     *
     * @return 0.other 1.wifi 2.cmwap 3.cmnet
     */
    public int getNetworkType(Context context) {
        // Stays 0 when there is no active network and for any type other than mobile or wifi.
        int res = 0;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null)
            return res;
        switch (ni.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                // For mobile, the extra info decides the code: "CMNET" in any case gives 3, any
                // other non-empty text such as "3gwap" gives 2, and empty or null leaves 0.
                String extraInfo = ni.getExtraInfo();
                if (!TextUtils.isEmpty(extraInfo))
                    res = extraInfo.toLowerCase().equals("cmnet") ? NETTYPE_CMNET
                            : NETTYPE_CMWAP;
                break;
            case ConnectivityManager.TYPE_WIFI:
                res = NETTYPE_WIFI;
                break;
        }

        return res;
    }


    /**
     * Produces the diagnosis report as JSON text, using the user name and ping targets given at
     * construction.
     */
    private static class CheckTask implements Callable<String> {
        private String tsrName;
        private List<String> pingTargets;

        public CheckTask(String name, JSONArray jsonArray) {
            this.tsrName = name;
            pingTargets = new ArrayList<String>();
            // Round-trips the array through JSON text so that each element becomes a String.
            pingTargets = JSON.parseArray(jsonArray.toJSONString(), String.class);
        }


        @Override
        public String call() throws Exception {
            NBNetCheckResult checkResult = new NBNetCheckResult();
            // Fields go into separate report sections (tsr, base, failed call, net, ping, tcp)
            // according to which add method is used.
            checkResult.addTsrInfo("TsrName", tsrName);
            checkResult.addTsrInfo("AgentNo", HyUtils.getAgentNo());
            checkResult.addTsrInfo("UUID", HyUtils.getCookieByKey("SC1"));
            checkResult.addBaseInfo("GID", GlobalEnv.getInstance().getGid());
            checkResult.addBaseInfo("VID", GlobalEnv.getInstance().getVid());
            checkResult.addBaseInfo("CID", GlobalEnv.getInstance().getCid());
            checkResult.addBaseInfo("IMEI", AndroidUtils.getIMEI());
            checkResult.addBaseInfo("AtomVer", String.valueOf(VersionUtils.getAtomVersionCode("com.lantalio.atom.nbmphome")));
            checkResult.addBaseInfo("Device",Build.MANUFACTURER+","+ Build.MODEL);
            checkResult.addBaseInfo("SystemVer",String.valueOf(Build.VERSION.RELEASE));
            // Any error while reading the last failed call or its cid info leaves that section
            // empty instead of failing the whole diagnosis.
            try {
                CallTask lastCall = BeePhoneManager.getInstance().getLastFailureTask();
                if (lastCall != null) {
                    checkResult.addFailCallInfo("CustomerName", lastCall.getCidInfo().customerName);
                    checkResult.addFailCallInfo("TaskNo", lastCall.getCidInfo().taskNo);
                    checkResult.addFailCallInfo("CallTaskNo", lastCall.getCallTaskNo());
                }
            }catch (Throwable e){

            }
            checkResult.addNetInfo("WiFiID", InfoUtils.getWifiSSID());
            checkResult.addNetInfo("MacAddress", InfoUtils.getMacV2());
            checkResult.addNetInfo("DNS", InfoUtils.getDNS());
            // Targets are pinged one after another, so the total time grows with the list; each
            // target yields one object with domain, avg, dev, max and min.
            for (String url : pingTargets) {
                NBNetCheckHeartBeatParam.MyPingResult pingResult = NetStateChecker.ping(url);
                JSONObject result = new JSONObject();
                result.put("domain", pingResult.domain);
                result.put("avg", pingResult.avg);
                result.put("dev", pingResult.dev);
                result.put("max", pingResult.max);
                result.put("min", pingResult.min);
                checkResult.addPingResult(result);
            }
            // A single TCP check to a fixed host and port, stored under tcpDelay.
            checkResult.addTcpResult("tcpDelay",NetStateChecker.tcpCheck("stats.m.example",12345));

            return JSON.toJSONString(checkResult);
        }

    }


}
