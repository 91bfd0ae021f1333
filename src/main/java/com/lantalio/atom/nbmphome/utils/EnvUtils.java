package com.lantalio.atom.nbmphome.utils;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.lantalio.core.basectx.application.QApplication;

import java.util.HashSet;
import java.util.Set;

public class EnvUtils {

    public static final String HOST = "https://b.partner.example/index?from=partner";

    public static boolean isDebugMode() {
        return false;
    }

    /**
     * 作用：获取后台请求地址
     */
    public static String getServerUrl() {
        return HOST;
    }

    public static String getHost() {
        // Splitting HOST on "//" gives "https:" and "b.partner.example/index?from=partner"; taking
        // the text before the next "/" yields "b.partner.example".
        String hosts[] = getServerUrl().split("//");
        if (hosts.length > 1) {
            return hosts[1].split("/")[0];
        }
        // Used only when the URL has no "//"; it matches the host in HOST.
        return "b.partner.example";
    }

    /**
     * 作用：获取hybridId
     */
    public static String getHybridId() {
        return "nb_imall";
    }

    /**
     * 根据debug模式确定接口请求协议
     */
    public static String getSchemeHead() {
        String schemeHead;
        if (isDebugMode()) {
            schemeHead = "http://";
        } else {
            schemeHead = "https://";
        }
        return schemeHead;
    }

    /**
     * 设置推送tag
     */
    public static void setPushTag(String pushTag) {
        // Null or empty tags are ignored; otherwise a one-tag set is sent with sequence number 0.
        if (!TextUtils.isEmpty(pushTag)) {
            Set<String> tagSet = new HashSet<String>();
            tagSet.add(pushTag);
            JPushInterface.setTags(QApplication.getContext(), 0, tagSet);
        }
    }

    /**
     * 取消推送tag
     */
    public static void removePushTag(String pushTag) {
        if (!TextUtils.isEmpty(pushTag)) {
            Set<String> tagSet = new HashSet<String>();
            tagSet.add(pushTag);
            JPushInterface.deleteTags(QApplication.getContext(), 0, tagSet);
        }
    }

    public static void clearPushTags() {
        // Removes every tag set on this device, not just the ones added through setPushTag.
        JPushInterface.cleanTags(QApplication.getContext(), 0);
    }


}
