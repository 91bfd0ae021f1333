/*
 * Routes nine call-center messages from the page to BeePhoneManager, dispatching on the message
 * name s and turning each IPluginCallback outcome into a jsResponse success or error. Login
 * requests config and init first, then logs in; a failed init destroys the manager. Logout clears
 * local credentials, logs out, then destroys. Call-out builds a CidInfo from the CID object. If
 * the agent was kicked off, it starts a login and polls the static doCall flag on a new thread for
 * up to CALL_TIME_OUT before calling anyway. This class only ever sets that flag to false.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetCidResult;
import com.lantalio.atom.nbmphome.phone.BeeAbstractPhoneManager;
import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.util.HyWebSynCookieUtil;
import com.lantalio.patch.util.UCUtils;
import com.lantalio.tools.log.QLog;

public class PhonePlugins extends NBBasePlugin implements HyPlugin {
    /**
     * Milliseconds: 10000 is 10 s, polled every 500 ms, so there are about 20 sleeps at most.
     */
    public final long CALL_TIME_OUT = 10000;
    /**
     * Static so it can be read across threads and by other code; cleared before each re-login
     * wait.
     */
    public static boolean doCall = false;
    public PhonePlugins() {
        super();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }

    @PluginAnnotation(name = "insur.callCenterLogin|insur.callCenterLogout|insur.callCenterRelogin|insur.callCenterCallOut|insur.callCenterIVR|insur.callCenterAnswer|insur.reqFloatPermission|insur.callCenterStartEavesdrop|insur.callCenterStopEavesdrop")
    @Override
    public void receiveJsMsg(final JSResponse jsResponse, String s) {
        super.receiveJsMsg(jsResponse, s);
        // This guard applies to every branch and fails with -1 and an empty object.
        if (jsResponse.getContextParam().hyView.getContext() == null) {
            jsResponse.error(-1, "context is null", new JSONObject());
            return;
        }
        if ("insur.callCenterLogin".equals(s)) {
            // Login runs only after config and init succeed, and each step reports its own error
            // code to the page.
            BeePhoneManager.getInstance().requestConfigAndInit(new BeeAbstractPhoneManager.IPluginCallback() {
                @Override
                public void onSuccess() {
                    BeePhoneManager.getInstance().login(new BeeAbstractPhoneManager.IPluginCallback() {
                        @Override
                        public void onSuccess() {
                            jsResponse.success(null);
                        }

                        @Override
                        public void onFailed(int errorCode, String reason) {
                            jsResponse.error(errorCode, reason, null);
                        }
                    });
                }

                @Override
                public void onFailed(int errorCode, String reason) {
                    // Passing null means no callback; it tears down a partial init before the
                    // failure is reported.
                    BeePhoneManager.getInstance().destroy(null);
                    jsResponse.error(errorCode, reason, null);
                }
            });
        } else if ("insur.callCenterLogout".equals(s)) {
            // Push tags, cookies, user number and agent number are cleared before logout, whatever
            // its outcome.
            EnvUtils.clearPushTags();
            UCUtils.getInstance().removeCookie();
            HyWebSynCookieUtil.removeAllCookie();
            HyUtils.clearUserNo();
            HyUtils.clearAgentNo();
            BeePhoneManager.getInstance().logout(new BeeAbstractPhoneManager.IPluginCallback() {
                @Override
                public void onSuccess() {
                    // Destroy runs only after logout succeeds; if logout fails, the manager stays
                    // alive and the page gets the logout error.
                    BeePhoneManager.getInstance().destroy(new BeeAbstractPhoneManager.IPluginCallback() {
                        @Override
                        public void onSuccess() {
                            jsResponse.success(null);
                        }

                        @Override
                        public void onFailed(int errorCode, String reason) {
                            jsResponse.error(errorCode, reason, null);
                        }
                    });
                }

                @Override
                public void onFailed(int errorCode, String reason) {
                    jsResponse.error(errorCode, reason, null);
                }
            });

            // Shown as soon as logout is started, before either callback runs.
            ToastUtils.showDebugToast(s);
        } else if ("insur.callCenterCallOut".equals(s)) {
            final NBCcGetCidResult.CidInfo cidInfo = new NBCcGetCidResult.CidInfo();
            JSONObject jsonObject = jsResponse.getContextParam().data;
            // Read from the top level of data; missing keys give null, and a null uui becomes ""
            // in doCall.
            final String callTaskNo = jsonObject.getString("callTaskNo");
            final String dnis = jsonObject.getString("dnis");
            final String uui = jsonObject.getString("uui");
            final String productIntro = jsonObject.getString("productIntro");
            final String questions = jsonObject.getString("questions");
            final String smartSpeech = jsonObject.getString("smartSpeech");
            JSONObject cid = jsonObject.getJSONObject("CID");
            try {
                // age is parsed first, so a missing CID or a non-numeric age such as "abc" throws
                // here and leaves every cidInfo field at its default; the call still goes ahead.
                cidInfo.age = Integer.valueOf(cid.getString("age"));
                cidInfo.productName = cid.getString("productName");
                cidInfo.customerName = cid.getString("customerName");
                cidInfo.gender = cid.getString("gender");
                cidInfo.taskNo = cid.getString("taskNo");
                cidInfo.recentRemark = cid.getString("recentRemark");
                cidInfo.logoUrl = cid.getString("logoUrl");
            } catch (Throwable t) {
                QLog.e(t);
            }
            // Kicked-off path: both flags are reset and a login is fired with empty callbacks, so
            // its result never reaches the page directly.
            if (BeePhoneManager.getInstance().getIsKickedOffFlag()) {
                doCall = false;
                BeePhoneManager.getInstance().setKickedOffFlag(false);
                BeePhoneManager.getInstance().login(new BeeAbstractPhoneManager.IPluginCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed(int errorCode, String reason) {

                    }
                });
                // wait for re-login to set doCall, or time out, before calling
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long startTime = System.currentTimeMillis();
                        // The loop ends when doCall becomes true or 10 s pass; the call below is
                        // placed in both cases.
                        while (!doCall && System.currentTimeMillis() - startTime <CALL_TIME_OUT){
                            try {
                                Thread.sleep(500);
                            } catch (Throwable e) {
                                QLog.e(e);
                            }
                        }
                        doCall(dnis, uui, callTaskNo, cidInfo, smartSpeech, productIntro, questions, jsResponse);
                    }
                }).start();

            } else {
                // Normal path: the call is placed at once on the current thread.
                doCall(dnis, uui, callTaskNo, cidInfo, smartSpeech, productIntro, questions, jsResponse);
            }

            ToastUtils.showDebugToast("insur.callCenterCallout");
        } else if ("insur.callCenterIVR".equals(s)) {
            String callCode = jsResponse.getContextParam().data.getString("dnis");
            String payInfo = jsResponse.getContextParam().data.getString("uui");
            // Uses the current time in milliseconds as the call task number, so each IVR request
            // gets a fresh value.
            String callTaskNo = String.valueOf(System.currentTimeMillis());
            // A null or empty uui is sent as "".
            payInfo = TextUtils.isEmpty(payInfo) ? "" : payInfo;
            BeePhoneManager.getInstance().ivrPay(callCode, payInfo, callTaskNo, new BeeAbstractPhoneManager.IPluginCallback() {
                @Override
                public void onSuccess() {
                    jsResponse.success(new JSONObject());
                }

                @Override
                public void onFailed(int errorCode, String reason) {
                    jsResponse.error(errorCode, reason, null);
                }
            });
            ToastUtils.showDebugToast(s);
        } else if ("insur.callCenterAnswer".equals(s)) {
            BeePhoneManager.getInstance().answer(new BeeAbstractPhoneManager.IPluginCallback() {
                @Override
                public void onSuccess() {
                    jsResponse.success(null);
                }

                @Override
                public void onFailed(int errorCode, String reason) {
                    jsResponse.error(errorCode, reason, null);
                }
            });
            ToastUtils.showDebugToast(s);
        } else if ("insur.reqFloatPermission".equals(s)) {
            // Needs the view's context to be an Activity; the page gets success once permission is
            // held, or -1 if the user ignores the request.
            FloatWindowManager.getInstance().askForFloatPermission((Activity) jsResponse.getContextParam().hyView.getContext(), new FloatWindowManager.AfterPermissionAction() {
                @Override
                public void doAsHavePermission() {
                    jsResponse.success(null);
                }

                @Override
                public void doAfterIgnore() {
                    jsResponse.error(-1, "未开启悬浮窗权限", null);
                }
            });
        } else if ("insur.callCenterRelogin".equals(s)) {
            // Tears down and marks for re-login; the login-state check logs in again and tells the
            // page (ccRelogin).
            BeePhoneManager.getInstance().destroy(null);
            BeePhoneManager.getInstance().setReloginFlag(true);
            jsResponse.success(null);
        } else if ("insur.callCenterStartEavesdrop".equals(s)) {
            String uuid = null;
            JSONObject data = jsResponse.getContextParam().data;
            JSONObject info = data.getJSONObject("callInfo");
            // A missing callInfo fails with -3 before the manager is contacted.
            if (info == null) {
                jsResponse.error(-3, "呼叫信息异常[null]", new JSONObject());
                return;
            }
            uuid = info.getString("uuid");
            BeePhoneManager.getInstance().startEavesdrop(uuid, info, new BeeAbstractPhoneManager.IPluginCallback() {
                @Override
                public void onSuccess() {
                    jsResponse.success(new JSONObject());
                }

                @Override
                public void onFailed(int errorCode, String reason) {
                    jsResponse.error(errorCode, reason, new JSONObject());
                }
            });
        } else if ("insur.callCenterStopEavesdrop".equals(s)) {
            JSONObject info = jsResponse.getContextParam().data.getJSONObject("callInfo");
            if (info == null) {
                jsResponse.error(-3, "呼叫信息异常[null]", new JSONObject());
                return;
            }
            // the end of the eavesdrop reaches the page as the ccEavesdrop notification
            BeePhoneManager.getInstance().stopEavesdrop(info.getString("uuid"));
            // Success is reported as soon as the stop has been requested.
            jsResponse.success(new JSONObject());
        }
    }

    /**
     * The parameter doCall receives callTaskNo and shares only its name with the static flag;
     * arguments are passed in order as smartSpeech, productIntro, questions.
     */
    public static void doCall(String dnis, String uui, String doCall, NBCcGetCidResult.CidInfo cidInfo, String shuqi_Speech, String shuqi_Prices, String shuqi_TelQue, final JSResponse jsResponse) {
        uui = TextUtils.isEmpty(uui) ? "" : uui;
        BeePhoneManager.getInstance().call(dnis, uui, doCall, cidInfo, shuqi_Speech, shuqi_Prices, shuqi_TelQue, new BeeAbstractPhoneManager.IPluginCallback() {
            @Override
            public void onSuccess() {
                jsResponse.success(new JSONObject());
            }

            @Override
            public void onFailed(int errorCode, String reason) {
                // A failed call is hung up before the error is reported, so no half-open call
                // stays behind.
                BeePhoneManager.getInstance().hangup(true);
                jsResponse.error(errorCode, reason, new JSONObject());
            }
        });
    }
}
