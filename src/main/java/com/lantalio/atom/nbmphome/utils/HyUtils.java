package com.lantalio.atom.nbmphome.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.net.model.param.NBCcActionParam;
import com.lantalio.atom.nbmphome.phone.model.BeeAgentCallInfo;
import com.lantalio.atom.nbmphome.storage.QunarStorage;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.nb.zyt.R;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

/**
 * Native side of the hybrid pages: the values they read from local storage (the same store as
 * insur.localStorage), the user and agent numbers, cookies, the current call, and notifications
 * sent to them through the bridge.
 */
public class HyUtils {

    private static final String KEY_USER_NO = "userNo";
    private static final String KEY_AGENT_NO = "agentNo";
    private static final String KEY_CURRENT_CALL = "currentCall";

    private static QunarStorage storage() {
        return QunarStorage.newStorage(QApplication.getContext());
    }

    /**
     * 写入hybrid页面的localStorage
     */
    public static void saveToLocalStorage(String key, String value) {
        storage().putString(key, value);
    }

    public static String getUserNo() {
        return storage().getString(KEY_USER_NO, "");
    }

    public static void setUserNo(String userNo) {
        saveToLocalStorage(KEY_USER_NO, userNo);
    }

    public static void clearUserNo() {
        storage().remove(KEY_USER_NO);
    }

    public static String getAgentNo() {
        return storage().getString(KEY_AGENT_NO, "");
    }

    public static void setAgentNo(String agentNo) {
        saveToLocalStorage(KEY_AGENT_NO, agentNo);
    }

    public static void clearAgentNo() {
        storage().remove(KEY_AGENT_NO);
    }

    /**
     * The user number is set from the agent check-in after the page logs in, and cleared on
     * logout.
     */
    public static boolean isHyLogined() {
        return !TextUtils.isEmpty(getUserNo());
    }

    /**
     * The value of one cookie of the app's server, "" when it is not set.
     */
    public static String getCookieByKey(String key) {
        String cookie = HyWebSynCookieUtil.getCookie(EnvUtils.getServerUrl());
        if (!TextUtils.isEmpty(cookie)) {
            for (String pair : cookie.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(key)) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    /**
     * Stored as JSON with the call ID under "callId"; no call clears it.
     */
    public static void updateCurrentCallToLocalStorage(BeeAgentCallInfo callInfo) {
        if (callInfo == null) {
            resetCurrentCallLocalStroage();
            return;
        }
        JSONObject call = (JSONObject) JSON.toJSON(callInfo);
        call.put("callId", callInfo.getCallID());
        saveToLocalStorage(KEY_CURRENT_CALL, call.toJSONString());
    }

    public static void resetCurrentCallLocalStroage() {
        saveToLocalStorage(KEY_CURRENT_CALL, "");
    }

    public static JSONObject getCurrentCallInfoFromLocalStorage() {
        String call = storage().getString(KEY_CURRENT_CALL, "");
        return TextUtils.isEmpty(call) ? null : JSON.parseObject(call);
    }

    /**
     * The scheme that opens url in the hybrid container, with the app's title bar.
     */
    public static String generateHyScheme(String url) {
        String scheme = "";
        try {
            URI uri = URI.create(url);
            String fragmentString = "";
            // the fragment goes after the added query parameter
            if (!TextUtils.isEmpty(uri.getRawFragment())) {
                fragmentString = String.format("#%s", uri.getRawFragment());
                url = url.replace(fragmentString, "");
            }

            JSONObject jsonLeft = new JSONObject();
            jsonLeft.put("style", "text");
            jsonLeft.put("text", "");
            JSONObject jsonColor = new JSONObject();
            jsonColor.put("backgroundColor", "#F0F3F5");
            JSONObject navigation = new JSONObject();
            navigation.put("left", jsonLeft);
            navigation.put("color", jsonColor);

            if (!url.contains("?")) {
                url = url + "?";
            }
            // the app's pages belong to its hybrid project, which native notifications go to
            url = url + "&loadview=hold&hybridid=" + EnvUtils.getHybridId() + fragmentString;

            scheme = QApplication.getContext().getString(R.string.atom_nbmphome_hy_scheme)
                    + "://hy/url?url=" + URLEncoder.encode(url, "utf-8")
                    + "&type=navibar-normal&navigation=" + URLEncoder.encode(navigation.toString(), "utf-8")
                    + "&name=nb_imall_index";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return scheme;
    }

    /**
     * 通知页面通话事件
     */
    public static void sendCCActionToHy(NBCcActionParam param) {
        JSONObject data = (JSONObject) JSON.toJSON(param);
        data.put("notificationType", "callCenter");
        data.put("action", "ccAction");
        sendToHy(data);
    }

    private static void sendToHy(JSONObject data) {
        Project project = ProjectManager.getInstance().getProject(EnvUtils.getHybridId());
        project.getBridge().sendAll(project, "insur.onNotification", data);
    }

    /**
     * 向页面发送通知
     */
    public static class BroadcastSender {

        private final JSONObject data = new JSONObject();

        public static BroadcastSender newBroadcast() {
            return new BroadcastSender();
        }

        public BroadcastSender put(String key, Object value) {
            data.put(key, value);
            return this;
        }

        public void send() {
            sendToHy(data);
        }
    }
}
