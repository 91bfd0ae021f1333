/*
 * Reads device and network facts: Wi-Fi details from WifiManager, DNS and network type from
 * ConnectivityManager, the operator name from TelephonyManager, MAC and IPv4 addresses from
 * NetworkInterface, CPU load from /proc/stat, running processes and the receive rate from
 * TrafficStats. Most getters look up their system service through the shared application context
 * and wrap the whole read in a catch, so a missing service, permission or value gives a fallback
 * string rather than an exception. Only getNetSpeed keeps state between calls, in two static
 * fields guarded by its synchronized modifier. doVersionMark stands apart and sends two counter
 * marks through BehaviorLog.
 */
package com.lantalio.atom.nbmphome.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.atomenv.version.VersionUtils;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * 设备、网络信息。Every getter answers "" when the information can't be read.
 */
public class InfoUtils {

    /**
     * -1 means no sample has been taken yet, so the first getNetSpeed call only records a baseline
     * and answers "".
     */
    private static long lastRxBytes = -1;
    private static long lastRxTime;

    /**
     * Every system-service lookup below goes through the application context of QApplication's
     * context.
     */
    private static Context context() {
        return QApplication.getContext().getApplicationContext();
    }

    /**
     * 版本打点：客户端vid与组件版本各计数一次
     */
    public static void doVersionMark() {
        // The value is appended to the watcher key, so each distinct vid and each distinct atom
        // version gets its own counter; "12" and "13" count under two separate keys.
        String vid = GlobalEnv.getInstance().getVid();
        String atomVer = String.valueOf(VersionUtils.getAtomVersionCode("com.lantalio.atom.nbmphome"));
        BehaviorLog.doMark(new BehaviorLog.LogBuilder().add("action", "versionMark").add("target", "vid").add("value", vid),
                BehaviorLog.WATCHER_KEYS.MONITOR_KEY_VERSION_VID_MARK + vid, BehaviorLog.WATCHER_TYPE_COUNT);
        BehaviorLog.doMark(new BehaviorLog.LogBuilder().add("action", "versionMark").add("target", "atomVer").add("value", atomVer),
                BehaviorLog.WATCHER_KEYS.MONITOR_KEY_VERSION_ATOM_MARK + atomVer, BehaviorLog.WATCHER_TYPE_COUNT);
    }

    /**
     * A null service or connection info is not checked here; the resulting exception reaches the
     * caller's catch and becomes "".
     */
    private static WifiInfo wifiInfo() {
        return ((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }

    public static String getWifiSSID() {
        try {
            return wifiInfo().getSSID();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 信号强度 (RSSI, dBm)
     */
    public static String getWifiStrength() {
        try {
            return String.valueOf(wifiInfo().getRssi());
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * MAC地址, read from the Wi-Fi interface
     */
    public static String getMacV2() {
        try {
            // Only the interface named wlan0 is consulted; when it is absent or reports no
            // hardware address, the answer is "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // %02X on a byte prints its unsigned value in two upper-case digits, so -1 becomes
                // "FF". The colon is added only once the builder holds something, so the bytes
                // 0x02, 0x1A read "02:1A".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * DNS servers of the active network, comma separated
     */
    public static String getDNS() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            // If there is no active network or no link properties, the loop below throws, and the
            // catch turns that into "".
            LinkProperties lp = cm.getLinkProperties(cm.getActiveNetwork());
            StringBuilder sb = new StringBuilder();
            for (InetAddress dns : lp.getDnsServers()) {
                // The separator is written only before the second and later servers, so two
                // servers read "a,b" with no trailing comma.
                sb.append(sb.length() > 0 ? "," : "").append(dns.getHostAddress());
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 网络类型: WIFI, MOBILE, ... or "none" without a network
     */
    public static String getNetType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // "none" separates a device with no active network from a failed read, which answers
            // "".
            return ni == null ? "none" : ni.getTypeName();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 运营商
     */
    public static String getOperatorName() {
        try {
            return ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The first IPv4 address of the device that isn't loopback
     */
    public static String getIPAddress(Context context) {
        try {
            // The first IPv4 address that is not loopback wins, in the order the interfaces and
            // their addresses are enumerated. IPv6 addresses are skipped. Unlike the other
            // getters, a failure here is logged before "" is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            QLog.e(e);
        }
        return "";
    }

    public static String getCurrentTime() {
        // A new formatter is built on each call, so no formatter is shared between threads. The
        // default time zone is used, and its short name is appended.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss zzz").format(new Date());
    }

    /**
     * CPU使用率 over 100 ms, from /proc/stat
     */
    public static String collectCpuUsageRate() {
        try {
            // Usage is taken over two samples 100 ms apart, and the calling thread blocks for that
            // time. With Δtotal 200 and Δidle 150, the result is 100·50/200 = 25.0, so the answer
            // is "cpu:25.0%". A Δtotal of 0 gives 0 instead of a division by zero.
            long[] first = readCpu();
            Thread.sleep(100);
            long[] second = readCpu();
            long total = second[0] - first[0];
            long idle = second[1] - first[1];
            return String.format("cpu:%.1f%%", total == 0 ? 0f : 100f * (total - idle) / total);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * {total, idle} jiffies of the "cpu" line
     */
    private static long[] readCpu() throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
        try {
            // The first line of /proc/stat is the aggregate line. fields[0] is its label, so the
            // sum starts at index 1, and fields[4] is the fourth counter, the idle time.
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            return new long[]{total, Long.parseLong(fields[4])};
        } finally {
            // The reader is closed in finally, so a failed parse does not leak the file handle.
            reader.close();
        }
    }

    /**
     * 运行中的进程
     */
    public static String getRunningAppProcessInfo() {
        try {
            ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
            StringBuilder sb = new StringBuilder();
            // Process names are joined with commas in the order the ActivityManager lists them. A
            // null list ends in the catch and gives "".
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                sb.append(sb.length() > 0 ? "," : "").append(info.processName);
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 网速: bytes received per second since the last call
     */
    public static synchronized String getNetSpeed() {
        long rx = TrafficStats.getTotalRxBytes();
        long now = System.currentTimeMillis();
        String speed = "";
        // The `now > lastRxTime` test prevents a division by zero when two calls land in the same
        // millisecond or the clock goes back. In that case speed stays "".
        if (lastRxBytes >= 0 && now > lastRxTime) {
            // Integer arithmetic: 2,048,000 bytes over 1000 ms gives 2048000·1000/1000/1024 =
            // 2000, so the answer is "2000KB/s". Fractions are truncated.
            speed = (rx - lastRxBytes) * 1000 / (now - lastRxTime) / 1024 + "KB/s";
        }
        // The baseline moves on every call, including ones that produced no speed, so each result
        // covers only the span since the previous call.
        lastRxBytes = rx;
        lastRxTime = now;
        return speed;
    }
}
