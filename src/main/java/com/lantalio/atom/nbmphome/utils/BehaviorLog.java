/*
 * Builds JSON behavior and monitoring records and sends them through NetworkManager to the
 * NB_BEHAVIOR or NB_NATIVE_LOG service. The five-string doMark assembles its fields directly,
 * while LogBuilder lets callers collect key-value pairs that build() stamps with time fields and a
 * cParam object before serializing. The monitor doMark adds monitorKey and monitorType, then hands
 * off to the builder doMark, which first saves the record's value locally when a storageKey is
 * present. WATCHER_KEYS holds format templates for monitor keys, and a few helpers read cached
 * strings or whole files.
 */
package com.lantalio.atom.nbmphome.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBBaseParam;
import com.lantalio.atom.nbmphome.storage.QunarStorage;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class BehaviorLog {
    /**
     * 行为打点，附带cParam与时间信息
     */
    public static void doMark(String action, String target, String value, String result, String isEncrypt) {
        // Every field is written, with null or empty inputs turned into "", so the record always
        // carries all five keys.
        final JSONObject logParam = new JSONObject();
        logParam.put("action", TextUtils.isEmpty(action) ? "" : action);
        logParam.put("target", TextUtils.isEmpty(target) ? "" : target);
        logParam.put("value", TextUtils.isEmpty(value) ? "" : value);
        logParam.put("result", TextUtils.isEmpty(result) ? "" : result);
        logParam.put("isEncrypt", TextUtils.isEmpty(isEncrypt) ? "" : isEncrypt);
        logParam.put("cParam", generateCParam());
        long timeStamp = System.currentTimeMillis();
        // The pattern yields date, 24-hour time and a short time zone name; a new formatter is
        // made per call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss zzz");
        String formatTime;
        try {
            formatTime = formatter.format(new Date(timeStamp));
        } catch (Throwable e) {
            formatTime = formatter.format(new Date());
        }

        // Sent as the decimal string of epoch milliseconds, not as a number.
        logParam.put("timeStamp", String.valueOf(timeStamp));
        logParam.put("formatTime", formatTime);

        // The request runs asynchronously; both callbacks only log the inputs under a success or
        // fail tag, and nothing is retried.
        NetworkManager.startRequest(QApplication.getContext(), NBServiceMap.NB_BEHAVIOR, logParam.toJSONString(), null,
                                    new NBBaseTaskCallback() {
                                        @Override
                                        public void onMsgResult(AbsConductor conductor, boolean fromCache) {
                                            super.onMsgResult(conductor, fromCache);
                                            QLog.d("BehaviorLog_success", "action=" + action + " target=" + target +
                                                    " value=" + value + " result=" + result + " isEncrypt=" + isEncrypt);
                                        }

                                        @Override
                                        public void onMsgError(AbsConductor conductor, boolean fromCache) {
                                            super.onMsgError(conductor, fromCache);
                                            QLog.d("BehaviorLog_fail", "action=" + action + " target=" + target +
                                                    " value=" + value + " result=" + result + " isEncrypt=" +
                                                    isEncrypt);
                                        }
                                    }, null);
    }

    /**
     * A new storage handle is made per call; values share one namespace with the storageKey saves
     * done in doMark(LogBuilder).
     */
    public static void setCachedValue(String key, String value) {
        QunarStorage.newStorage(QApplication.getContext()).putString(key, value);
    }

    public static String getCachedValue(String key) {
        // Returns null when the key has never been set.
        return QunarStorage.newStorage(QApplication.getContext()).getString(key, null);
    }

    /**
     * Selectors for the monitorType string written by doMark(LogBuilder, String, int).
     */
    public static final int WATCHER_TYPE_COUNT = 0;
    public static final int WATCHER_TYPE_TIME = 1;

    public static void doMark(LogBuilder logBuilder, String monitorKey, int monitorType) {
        // logBuilder must be non-null here, because add is called on it before any null check.
        logBuilder.add(LogBuilder.MONITOR_KEY, monitorKey);
        // Any monitorType other than the two constants adds no monitorType entry, yet the record
        // is still sent with its monitorKey.
        switch (monitorType) {
            case WATCHER_TYPE_COUNT:
                logBuilder.add(LogBuilder.MONITOR_TYPE, "addCount");
                break;
            case WATCHER_TYPE_TIME:
                logBuilder.add(LogBuilder.MONITOR_TYPE, "addTime");
                break;
        }
        // Delegating means the storage step and the time and cParam stamping in build() also apply
        // to monitor records.
        doMark(logBuilder);
    }

    public static void doNativeLog(final LogBuilder logBuilder) {
        // build() runs when the request starts and writes timeStamp, formatTime and cParam into
        // the builder itself, so getLogParamStr in the callbacks shows those fields too.
        NetworkManager.startRequest(QApplication.getContext(), NBServiceMap.NB_NATIVE_LOG, logBuilder.build(), null,
                                    new NBBaseTaskCallback() {
                                        @Override
                                        public void onMsgResult(AbsConductor conductor, boolean fromCache) {
                                            super.onMsgResult(conductor, fromCache);
                                            try {
                                                // The result is cast to byte[] and decoded with the
                                                // default charset; any failure there, such as a null
                                                // or differently typed result, is caught and logged.
                                                QLog.d("NativeLog_success", "response=" + new String((byte[]) conductor
                                                        .getResult()) + "," + logBuilder.getLogParamStr());
                                            } catch (Throwable e) {
                                                QLog.e(e);
                                            }
                                        }

                                        @Override
                                        public void onMsgError(AbsConductor conductor, boolean fromCache) {
                                            super.onMsgError(conductor, fromCache);
                                            try {
                                                QLog.d("NativeLog_fail", "response=" + new String((byte[]) conductor
                                                        .getResult()) + "," + logBuilder.getLogParamStr());
                                            } catch (Throwable e) {
                                                QLog.e(e);
                                            }
                                        }
                                    }, null);
    }

    public static void doMark(LogBuilder logBuilder) {
        if (logBuilder != null) {
            // The local save happens before the request and does not depend on whether sending
            // succeeds.
            if (logBuilder.getLogParamObj().containsKey(LogBuilder.STORAGE_KEY)) {
                //保存到缓存
                QunarStorage.newStorage(QApplication.getContext()).putString((String) logBuilder.getLogParamObj().get
                        (LogBuilder.STORAGE_KEY), (String) logBuilder.getLogParamObj().get(LogBuilder.VALUE));
            }
        }
        // No callback is passed, so the outcome of this request is not observed.
        NetworkManager.startRequest(QApplication.getContext(), NBServiceMap.NB_BEHAVIOR, logBuilder.build(), null,
                                    null, null);
    }

    private static String storage_owner = "behavior_log_storage";

    /**
     * Returns null when the file is null, missing or a directory, or when an IOException occurs.
     */
    public static String readStringFromFile(File file) {
        String fcontent = null;
        if (file != null && file.exists() && !file.isDirectory()) {
            try {
                FileInputStream fs = new FileInputStream(file);
                // The buffer is sized from available(), and the bytes are decoded with the
                // platform default charset.
                byte[] buffer = new byte[fs.available()];
                fs.read(buffer);
                fs.close();
                fcontent = new String(buffer);
            } catch (IOException e) {
                QLog.e(e);
            }
        }
        return fcontent;
    }

    /**
     * A mutable key-value record; adding an existing key overwrites its value, and each build()
     * refreshes the stamped fields in place.
     */
    public static class LogBuilder {
        JSONObject logParam = new JSONObject();

        public static final String ACTION = "action";
        public static final String TARGET = "target";
        public static final String VALUE = "value";
        /**
         * Only the presence of this key matters for triggering the local save in
         * doMark(LogBuilder); its value becomes the storage key.
         */
        public static final String STORAGE_KEY = "storageKey";//用于标识本次打点是否需要保存到本地
        public static final String MONITOR_KEY = "monitorKey";//监控类打点monitorKey
        public static final String MONITOR_TYPE = "monitorType";//监控类打点monitorType
        public static final String TIME = "time";//当前时间
        public static final String CUR_PAGE = "currentPage";

        public LogBuilder add(String key, String value) {
            logParam.put(key, value);
            return this;
        }

        /**
         * Keeps the value as a JSON number rather than a string.
         */
        public LogBuilder add(String key, long value) {
            logParam.put(key, value);
            return this;
        }

        /**
         * Calling build twice gives two different stamps, since it reads the clock each time and
         * overwrites the earlier fields.
         */
        public String build() {
            long timeStamp = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss zzz");
            String formatTime;
            try {
                formatTime = formatter.format(new Date(timeStamp));
            } catch (Throwable e) {
                formatTime = formatter.format(new Date());
            }
            logParam.put("timeStamp", String.valueOf(timeStamp));
            logParam.put("formatTime", formatTime);
            logParam.put("cParam", generateCParam());
            return logParam.toJSONString();
        }

        public JSONObject getLogParamObj() {
            return logParam;
        }

        /**
         * Produces key=value pairs in the map's iteration order, each followed by a comma, e.g. a
         * single action "a" gives "action=a,".
         */
        public String getLogParamStr() {
            StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<String, Object> entry : logParam.entrySet()) {
                stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append(",");
            }
            return stringBuilder.toString();
        }
    }

    /**
     * A fresh object per call; its contents are decided by NBBaseParamData.
     */
    private static NBBaseParam.NBBaseParamData generateCParam() {
        return new NBBaseParam.NBBaseParamData();
    }


    /**
     * Templates whose %s is filled by String.format, e.g. formatting INIT_SUCCESS with "x" gives
     * "adr_x_phone_init_success_count".
     */
    public static class WATCHER_KEYS {

        /**
         * 监控打点用的Key，%s处填入格式化参数
         */
        public static final String INIT_SUCCESS = "adr_%s_phone_init_success_count";
        public static final String INIT_FAILED = "adr_%s_phone_init_failed_count";
        public static final String DESTROY_SUCCESS = "adr_%s_phone_destroy_success_count";
        public static final String DESTROY_FAILED = "adr_%s_phone_destroy_failed_count";

        public static final String LOGIN_SUCCESS = "adr_%s_phone_login_success_count";
        public static final String LOGIN_FAILED = "adr_%s_phone_login_failed_count";
        public static final String LOGOUT_SUCCESS = "adr_%s_phone_logout_success_count";
        public static final String LOGOUT_FAILED = "adr_%s_phone_logout_failed_count";

        public static final String HOLD_SUCCESS = "adr_%s_phone_hold_success_count";
        public static final String HOLD_FAILED = "adr_%s_phone_hold_failed_count";
        public static final String RETRIEVE_SUCCESS = "adr_%s_phone_retrieve_success_count";
        public static final String RETRIEVE_FAILED = "adr_%s_phone_retrieve_failed_count";
        public static final String CALL_SUCCESS = "adr_%s_phone_call_success_count";
        public static final String MONITOR_SUCCESS = "adr_%s_phone_monitor_success_count";
        public static final String MONITOR_FAILED = "adr_%s_phone_monitor_failed_count";
        //呼出失败
        public static final String CALL_FAILED_EXCEPTION = "adr_%s_phone_call_failed_exception_count";
        public static final String CALL_FAILED_LINK_NOT_UP = "adr_%s_phone_call_failed_link_not_up_count";
        public static final String CALL_FAILED_TIMEOUT = "adr_%s_phone_call_failed_timeout_count";
        public static final String CALL_FAILED_8194 = "adr_%s_phone_call_failed_8194_count";
        public static final String CALL_FAILED_OTHER = "adr_%s_phone_call_failed_other_count";

        public static final String IVR_PAY_SUCCESS = "adr_%s_phone_ivr_pay_success_count";
        public static final String IVR_PAY_FAILED = "adr_%s_phone_ivr_pay_failed_count";

        public static final String CONSULTATION_SUCCESS = "adr_%s_phone_consultation_success_count";
        public static final String CONSULTATION_FAILED = "adr_%s_phone_consultation_failed_count";

        public static final String CONFERENCE_SUCCESS = "adr_%s_phone_conference_success_count";
        public static final String CONFERENCE_FAILED = "adr_%s_phone_conference_failed_count";

        public static final String ANSWER_SUCCESS = "adr_%s_phone_answer_success_count";
        public static final String ANSWER_FAILED = "adr_%s_phone_answer_failed_count";
        public static final String HANGUP_SUCCESS = "adr_%s_phone_hangup_success_count";
        public static final String HANGUP_FAILED = "adr_%s_phone_hangup_failed_count";

        public static final String START_EAVESDROP_SUCCESS = "adr_%s_phone_start_eavesdrop_success_count";
        public static final String START_EAVESDROP_FAILED = "adr_%s_phone_start_eavesdrop_failed_count";
        public static final String STOP_EAVESDROP_SUCCESS = "adr_%s_phone_stop_eavesdrop_success_count";
        public static final String STOP_EAVESDROP_FAILED = "adr_%s_phone_stop_eavesdrop_failed_count";

        public static final String STOP_EAVESDROP_INSERT_SUCCESS = "adr_%s_phone_stop_eavesdrop_insert_success_count";
        public static final String STOP_EAVESDROP_INSERT_FAILED = "adr_%s_phone_stop_eavesdrop_insert_failed_count";
        public static final String START_EAVESDROP_INSERT_SUCCESS = "adr_%s_phone_start_eavesdrop_insert_success_count";
        public static final String START_EAVESDROP_INSERT_FAILED = "adr_%s_phone_start_eavesdrop_insert_failed_count";

        //CTI事件
        public static final String MONITOR_KEY_EVT_ALERTING = "adr_%s_phone_evt_alerting_count";
        public static final String MONITOR_KEY_EVT_CONNECT_CALL = "adr_%s_phone_evt_connect_count";
        public static final String MONITOR_KEY_EVT_CONNECTION_DISCONNECT = "adr_%s_phone_evt_connect_disconnect_count";
        public static final String MONITOR_KEY_EVT_DISCONNECT_CALL = "adr_%s_phone_evt_disconnect_count";
        public static final String MONITOR_KEY_EVT_HOLD_CALL = "adr_%s_phone_evt_hold_count";
        public static final String MONITOR_KEY_EVT_INCOMING_CALL = "adr_%s_phone_evt_incoming_count";
        public static final String MONITOR_KEY_EVT_ORIGINATED_CALL = "adr_%s_phone_evt_originate_count";
        public static final String MONITOR_KEY_EVT_RETRIEVE_CALL = "adr_%s_phone_evt_retrieve_count";

        //CTI连接状态
        public static final String MONITOR_KEY_EVT_CTI_DISCONNECT = "adr_%s_phone_evt_cti_disconnect";
        public static final String MONITOR_KEY_EVT_CTI_RECONNECT_START = "adr_%s_phone_evt_communication_reconnect_count";
        public static final String MONITOR_KEY_EVT_CTI_RECONNECT_FAIL = "adr_%s_phone_evt_communication_failed_count";
        public static final String MONITOR_KEY_EVT_SYS_COMUNICATION_CONNECTED = "adr_%s_phone_evt_communication_connected_count";
        public static final String MONITOR_KEY_EVT_CTI_RECONNECT_AGAIN = "adr_%s_phone_evt_communication_reinit_count";
        public static final String MONITOR_KEY_EVT_CTI_RECONNECT_SUCCESS = "adr_%s_phone_evt_cti_reonnect_success";
        public static final String MONITOR_KEY_EVT_KICKED_OFF = "adr_%s_phone_evt_cti_kicked_off";
        //账号配置相关
        public static final String MONITOR_KEY_ACCOUNT_ERROR = "adr_%s_phone_account_config_lost_count";
        public static final String MONITOR_KEY_ACCOUNT_NOT_IN_CTRIP_AGENT = "adr_%s_phone_ctrip_account_not_in_ctrip_agent_count";
        //CallActivity页面访问
        public static final String MONITOR_KEY_PAGE_VISIT_CALLACTIVITY = "adr_%s_phone_page_visit_callactivity";

        /**
         * These two keys contain no %s placeholder, unlike the templates above.
         */
        public static final String MONITOR_KEY_VERSION_VID_MARK = "adr_monitor_key_version_mark_vid_";
        public static final String MONITOR_KEY_VERSION_ATOM_MARK = "adr_monitor_key_version_mark_atom_ver_";
    }
}
