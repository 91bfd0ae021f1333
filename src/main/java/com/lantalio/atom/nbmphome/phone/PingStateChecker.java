/*
 * Measures network quality by running the system ping command against each configured target, plus
 * the device's own IP, on parallel pool threads. Round-trip statistics and packet loss are parsed
 * from the command output. A synchronized counter waits until every ping has finished, and that
 * last thread adds one TCP delay check. It then uploads this round's item together with items
 * cached on disk from earlier failed uploads. Cache files are deleted once read, and if the upload
 * fails, up to three items are written back to a new cache file.
 */
package com.lantalio.atom.nbmphome.phone;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBNetCheckHeartBeatParam;
import com.lantalio.atom.nbmphome.utils.FileUtils;
import com.lantalio.atom.nbmphome.utils.InfoUtils;
import com.lantalio.atom.nbmphome.utils.SystemUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.tools.log.QLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingStateChecker {
    /**
     * ping 结果的缓存目录
     */
    private static String mPingInfoDir = QApplication.getContext().getFilesDir() + "/PingInfo";
    /**
     * The number of ping results to wait for, set in the constructor to the final target count.
     */
    private int MAX_THREAD = 0;
    /**
     * Upper bound on the items written back to disk after one failed upload.
     */
    private int MAX_CACHE_COUNT = 3;
    /**
     * Count of pings finished in the current round. It is only changed inside the synchronized
     * checkPingResult.
     */
    private int readyThread = 0;
    /**
     * A cached pool starts a new thread whenever none is idle, so all targets ping at the same
     * time.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private String pingCount = NetStateChecker.pingCount;//发送ping包的个数
    private String pingInterval = NetStateChecker.pingInterval;//发送ping包的时间间隔,单位秒
    private String pingTimeout = NetStateChecker.pingTimeout;//ping 最大超时间，单位秒

    private String tcpHost = NetStateChecker.mTcpHost;
    private String tcpPort = NetStateChecker.mTcpPort;
    /**
     * A copy of the shared target list, so appending the local IP leaves NetStateChecker's list
     * untouched.
     */
    private ArrayList<String> pingTargets = new ArrayList<>(NetStateChecker.pingTargets);
    private ArrayList<NBNetCheckHeartBeatParam.MyPingResult> myPingResults;

    public PingStateChecker() {
        // The device's own address becomes one more target. If it comes back null, ping returns
        // placeholder values for it.
        String ip = InfoUtils.getIPAddress(QApplication.getContext());
        pingTargets.add(ip);
        if (pingTargets != null) {
            MAX_THREAD = pingTargets.size();
        }
        myPingResults = new ArrayList<>();
    }

    /**
     * Submits one task per target and returns at once. The upload runs later, on whichever pool
     * thread finishes last.
     */
    public void startPingThread() {
        //使用线程池方式ping
        for (int i = 0; i < pingTargets.size(); i++) {
            executor.submit(pingOnceRunnable(pingTargets.get(i)));
        }
    }

    private Runnable pingOnceRunnable(final String host) {
        //相关配置进行ping，并上传ping结果
        return new Runnable() {
            @Override
            public void run() {
                //ping一次
                NBNetCheckHeartBeatParam.MyPingResult result = ping(host);
                //检查是否全部ping完，全部完成后上传ping结果
                checkPingResult(result);
            }
        };
    }

    /**
     * 检查是否全部ping完，全部完成后上传ping结果
     *
     * @param result 单个ping的结果
     */
    private synchronized void checkPingResult(NBNetCheckHeartBeatParam.MyPingResult result) {
        // Pool threads call this concurrently, hence synchronized. With 3 targets, the third
        // completion resets the counter and uploads while still holding the lock.
        myPingResults.add(result);
        readyThread++;
        if (readyThread >= MAX_THREAD) {
            readyThread = 0;
            //所有的ping都完成，上传
            uploadPingResult();
        }
    }

    /**
     * Runs ping synchronously and fills a result for one host. For a summary line such as "rtt
     * min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms", the pattern matches "10.1/12.3/15.0/1.2", which
     * sets min 10.1, avg 12.3, max 15.0 and dev 1.2.
     */
    NBNetCheckHeartBeatParam.MyPingResult ping(String domain) {
        NBNetCheckHeartBeatParam.MyPingResult myPingResult = new NBNetCheckHeartBeatParam.MyPingResult();
        // ping -i %s -c %s -w %s %s 各参数含义
        //  -i 间隔  -c 发送个数  -w ping超时时限
        if (domain == null) {
            myPingResult.max = "0.000";
            myPingResult.min = "0.000";
            myPingResult.avg = "0.000";
            myPingResult.dev = "0.000";
            myPingResult.loss = "100%";
            myPingResult.domain = "0.0.0.0";
            return myPingResult;
        }
        myPingResult.setDomain(domain);
        // Blocks this pool thread until the command returns, which ping's -w deadline bounds in
        // seconds.
        String execResult = SystemUtils.execCommand(String.format("ping -i %s -c %s -w %s %s", pingInterval, pingCount, pingTimeout, domain));
        //ping结果正则表达式，便于解析，一行全部拿下
        String regEx = "\\b[0-9]*\\.?[0-9]*/[0-9]*\\.?[0-9]*/[0-9]*\\.?[0-9]*/[0-9]*\\.?[0-9]*\\b";
        Pattern pattern = Pattern.compile(regEx);
        Matcher m = pattern.matcher(execResult);
        List<String> keys = null;
        // Only the first four-number slash group is used.
        if (m.find()) {
            keys = Arrays.asList(m.group().split("/"));
        }
        if (keys != null) {
            try {
                myPingResult.setMin(keys.get(0));//设置最小值
                myPingResult.setAvg(keys.get(1));//设置平均值
                myPingResult.setMax(keys.get(2));//设置最大值
                myPingResult.setDev(keys.get(3));//设置MDEV值
            } catch (Throwable e) {
                QLog.e(e);
            }
        } else {
            //未解析到ping统计结果
            myPingResult.max = "0.000";
            myPingResult.min = "0.000";
            myPingResult.avg = "0.000";
            myPingResult.dev = "0.000";
            myPingResult.loss = "100%";
            myPingResult.domain = domain;
        }
        //ping丢包率正则表达式
        String lossRegex = "\\d*\\.*\\d*%";
        Matcher lossMatcher = Pattern.compile(lossRegex).matcher(execResult);
        if (lossMatcher.find()) {
            myPingResult.setLoss(lossMatcher.group());
        }
        return myPingResult;
    }


    //上传Ping的结果
    private void uploadPingResult() {
        JSONArray requestArray = new JSONArray();
        List<NBNetCheckHeartBeatParam.NetStateItem> cachePingResults = new ArrayList<>();
        // One item holds this round. Each non-null ping result is handed to it in turn through
        // setPingResult.
        NBNetCheckHeartBeatParam.NetStateItem item = new NBNetCheckHeartBeatParam.NetStateItem();
        //首先本次的发送
        for (int i = 0; i < myPingResults.size(); i++) {
            if (myPingResults.get(i) != null) {
                item.setPingResult(myPingResults.get(i));
            }
        }
        try {
            // tcpCheck's string result is used as the delay in milliseconds, and "-1" marks 100%
            // loss. A null or non-numeric result, or a bad port, makes parseInt throw, and the
            // catch records loss 100 and delay -1.
            String result = NetStateChecker.tcpCheck(tcpHost, Integer.parseInt(tcpPort));
            item.setTcpTimeDelay(Integer.parseInt(result));
            if (result == null || result.equals("-1")) {
                item.setTcpPktLoss(100);
            } else {
                item.setTcpPktLoss(0);
            }
        } catch (Throwable e) {
            item.setTcpPktLoss(100);
            item.setTcpTimeDelay(-1);
            Log.e("uploadPingResult", e.getMessage());
        }
        NBNetCheckHeartBeatParam param = new NBNetCheckHeartBeatParam();
        cachePingResults.add(item);
        param.addNetStateItem(item);
        // Each array element is shaped {"heartbeatNew": param}. The round trip through a JSON
        // string turns the param into a fastjson object.
        JSONObject chN = new JSONObject();
        String jsonString = JSON.toJSONString(param);
        Object jsonObject = JSONObject.parse(jsonString);
        chN.put("heartbeatNew", jsonObject);
        requestArray.add(chN);
        //然后剩余的发送
        List<File> files = FileUtils.getFileListFromDir(mPingInfoDir, "");
        if (files != null)
            for (File file : files) {
                if (file.exists()) {
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new FileReader(file));
                        String tempStr = null;
                        while ((tempStr = reader.readLine()) != null) {
                            NBNetCheckHeartBeatParam.NetStateItem stateItem = JSON.parseObject(tempStr, NBNetCheckHeartBeatParam.NetStateItem.class);
                            if (stateItem != null) {
                                NBNetCheckHeartBeatParam heartBeatParam = new NBNetCheckHeartBeatParam();
                                heartBeatParam.addNetStateItem(stateItem);
                                cachePingResults.add(stateItem);
                                JSONObject obj = new JSONObject();
                                String s = JSON.toJSONString(heartBeatParam);
                                Object object = JSONObject.parse(s);
                                obj.put("heartbeatNew", object);
                                requestArray.add(obj);
                            }
                        }
                        // The file is deleted only after every line has been read without an
                        // exception. A file that fails stays on disk for the next round.
                        file.delete();
                    } catch (Throwable e) {
                        Log.e("uploadPingResult", e.getMessage());
                    } finally {
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (Throwable e) {
                            Log.e("uploadPingResult", e.getMessage());
                        }
                    }
                }
            }

        if (requestArray.isEmpty()) return;
        //开始请求
        NetworkManager.startRequest(QApplication.getContext(),
                "http://monitor.example/cc/outer/monitor/heartbeatList",
                requestArray.toJSONString(),
                "",
                new NBBaseTaskCallback() {
                    @Override
                    public void onMsgResult(AbsConductor conductor, boolean transfer) {
                        super.onMsgResult(conductor, transfer);
                        Log.d(NetStateChecker.class.getSimpleName(), "上传ping结果成功");
                    }

                    @Override
                    public void onMsgError(AbsConductor conductor, boolean transfer) {
                        super.onMsgError(conductor, transfer);
                        Log.d(NetStateChecker.class.getSimpleName(), "上传ping结果失败");
                        String content = "";
                        // On failure, the first three items (this round's item first, then cached
                        // ones in read order) are written as CRLF-separated lines to a file named
                        // by the current milliseconds. With 5 items, 2 are dropped, because their
                        // source files were already deleted.
                        for (int i = 0; i < Math.min(cachePingResults.size(), MAX_CACHE_COUNT); i++) {
                            content += JSONObject.toJSONString(cachePingResults.get(i)) + "\r\n";
                        }
                        FileUtils.writeToFile(mPingInfoDir, String.valueOf(System.currentTimeMillis()), content + "\r\n", true);
                    }
                }, null);
    }
}
