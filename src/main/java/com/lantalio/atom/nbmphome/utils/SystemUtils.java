/*
 * Collects system state for diagnostics and controls the app's process lifecycle. execCommand runs
 * a command and returns its standard output as text. FDMonitor passes the output of lsof and ps -t
 * to calculateCount, which counts the lines listing the app's pid, and does this only in debug
 * mode. isAppForeground checks the top task, and restartApp schedules a relaunch through
 * AlarmManager before quitting the app.
 */
package com.lantalio.atom.nbmphome.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;
import com.lantalio.upgrader.QunarUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

/**
 * 获取系统信息
 */

public class SystemUtils {

    /**
     * 当debug环境时，检查句柄和线程数
     */
    public static void FDMonitor(){
        // Runs two external commands, so this is kept out of release builds.
        if(EnvUtils.isDebugMode()){
            try {
                String lsof = SystemUtils.execCommand("lsof");
                // For both lsof and ps -t output, a line counts when the pid appears as a whole
                // whitespace-separated field in it.
                int lsofCount = SystemUtils.calculateCount(lsof, String.valueOf(android.os.Process.myPid()));
                String pst = SystemUtils.execCommand("ps -t");
                int pstCount = SystemUtils.calculateCount(pst, String.valueOf(android.os.Process.myPid()));

                // Produces a log line such as ["lsof":120],["ps -t":25].
                String resultLsof = String.format("[\"%s\":%d]", "lsof", lsofCount);
                String resultPst = String.format("[\"%s\":%d]", "ps -t", pstCount);
                QLog.d("CCPhone_Status", resultLsof + "," + resultPst);
            } catch (Throwable e) {
                QLog.e(e);
            }
        }
    }

    /**
     * 检查是否在前台
     *
     * @return
     */
    public static boolean isAppForeground() {
        ActivityManager mActivityManager = (ActivityManager) QApplication.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top-most task is requested. The app counts as foreground when that task's top
        // activity belongs to this package, compared case-insensitively.
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
        if (tasks.size() > 0 && QApplication.getContext().getPackageName().equalsIgnoreCase(tasks.get(0).topActivity.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * 执行并返回命令结果
     *
     * @param order
     * @return
     */
    public static String execCommand(String order) {
        StringBuilder output = new StringBuilder("");
        try {
            QLog.d("exec cmd:" + order);
            // Runtime.exec with a single string splits it on whitespace and runs it directly,
            // without a shell, so pipes or quoting in order are not interpreted.
            Process p = Runtime.getRuntime().exec(order);
            InputStream std = p.getInputStream();
            InputStream err = p.getErrorStream();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(std));
            String tmp;
            // Each stdout line is kept with a trailing newline; stderr is never read, only closed.
            while ((tmp = reader.readLine()) != null) {
                output.append(tmp).append('\n');
            }

            std.close();
            reader.close();
            err.close();

            // Waits for the process to exit once its output has been drained. Any failure is
            // logged, and the text gathered so far, possibly empty, is returned.
            p.waitFor();
            p.destroy();
        } catch (Throwable e) {
            QLog.e(e);
        }
        return output.toString();
    }

    public static int calculateCount(String output, String targetProcessName) {
        int count = 0;
        // Each line is trimmed and split on runs of whitespace, and a field equal to the target
        // counts that line once. With target 1234, a line whose fields include 12345 does not
        // match. Empty output gives a single empty line and a count of 0.
        String[] lines = output.split("\n");
        for (String line : lines) {
            if (Arrays.asList(line.trim().split("\\s+")).contains(targetProcessName)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 通过定时启动的方式重启APP
     */
    public static void restartApp(){
        Intent intent = QApplication.getContext()
                .getPackageManager()
                .getLaunchIntentForPackage(QApplication.getContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending restart instead of
        // reusing it.
        PendingIntent restartIntent = PendingIntent.getActivity(
                QApplication.getContext().getApplicationContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mgr = (AlarmManager) QApplication.getContext()
                .getSystemService(Context.ALARM_SERVICE);
        // RTC fires one second from now but does not wake a sleeping device. The app quits right
        // after, so the alarm launches it again.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                restartIntent);
        QunarUtils.quitApp(QApplication.getContext());
    }
}
