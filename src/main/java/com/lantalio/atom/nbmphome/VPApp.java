/*
 * Application class that initializes the process. On startup it sets up the hybrid web framework,
 * crash reporting with Bugly, JPush, global plugins, link schemes, broadcast receivers and a
 * notification channel. It also registers activity lifecycle callbacks that route into shared
 * private helpers. Two flags carry state between those callbacks: isFirstStart lets the first
 * business-page resume log a single timing mark per process, and mIsVisibleWhenBackground lets the
 * floating window hidden on going to background reappear on return. Both flags are updated through
 * runnables posted to mHandler.
 */
package com.lantalio.atom.nbmphome;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.meituan.android.walle.WalleChannelReader;
import com.lantalio.atom.nbmphome.hyplugins.CheckPermissionPlugin;
import com.lantalio.atom.nbmphome.hyplugins.CommonPlugins;
import com.lantalio.atom.nbmphome.hyplugins.ContactsHyPlugin;
import com.lantalio.atom.nbmphome.hyplugins.NtStatusPlugin;
import com.lantalio.atom.nbmphome.hyplugins.OpenSettingPlugin;
import com.lantalio.atom.nbmphome.hyplugins.OpenWXAppPlugin;
import com.lantalio.atom.nbmphome.hyplugins.PhonePlugins;
import com.lantalio.atom.nbmphome.phone.BeeAbstractPhoneManager;
import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.receivers.AtomDowloadedReceiver;
import com.lantalio.atom.nbmphome.receivers.ConnectivityChangeReceiver;
import com.lantalio.atom.nbmphome.utils.ActivityUtils;
import com.lantalio.atom.nbmphome.utils.BehaviorLog;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.NotificationUtils;
import com.lantalio.atom.nbmphome.utils.SystemUtils;
import com.lantalio.atomenv.AndroidUtils;
import com.lantalio.core.basectx.application.ActivityLifecycleDispatcher;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.plugin.location.Position;
import com.lantalio.hy.browserfree.BrowserFreeInit;
import com.lantalio.hy.browserfree.util.QShare;
import com.lantalio.hy.browserfree.view.QCamelLoadingView;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.hy.util.scheme.IHyStandaloneScheme;
import com.lantalio.hy.util.scheme.SchemeDispatcherControler;
import com.lantalio.imagecache.ImageLoader;
import com.lantalio.network.NetRequestManager;
import com.lantalio.tools.log.QLog;
import com.nb.zyt.R;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VPApp extends QApplication {
    /**
     * Set true near the end of onCreate and cleared by the first resume of an activity whose class
     * name contains HyMainActivity or HyWebActivity, so that timing mark is written at most once
     * per process.
     */
    private boolean isFirstStart;

    public static final String CHANNEL_DEFAULT = "channel_default";
    /**
     * Id of the high-importance channel created at the end of onCreate; notifications posted with
     * it use that channel's settings.
     */
    public static final String CHANNEL_IMPORT = "channel_import";

    /**
     * Runs before onCreate. The super call comes first so the base context exists. MultiDex must
     * be installed before any class from a secondary dex is loaded, and Tinker is hooked in here
     * so patches apply before application code runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
        Beta.installTinker();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance(VPApp.this);
        BrowserFreeInit.Build build = new BrowserFreeInit.Build();
        build.setShare(new QShare());
        // The environment reports fixed values: a release build with version code "0" and name
        // "0.0.0", and a null atom version. Only the scheme varies, read from a string resource.
        build.setContext(getApplicationContext()).setHyEnv(new IHyEnv() {
            @Override
            public String getScheme() {
				return getString(R.string.atom_nbmphome_hy_scheme);
            }

            @Override
            public String getAtomVersion() {
                return null;
            }

            @Override
            public String getVersionCode() {
                return "0";
            }

            @Override
            public String getVersionName() {
                return "0.0.0";
            }

            @Override
            public boolean isBeta() {
                return false;
            }

            @Override
            public boolean isDev() {
                return false;
            }

            @Override
            public boolean isRelease() {
                return true;
            }
        });

        build.setLoadingView(new QCamelLoadingView());
        // The setters above only fill the builder, so they must all come before build(); the
        // framework is then ready for HyResInitializer below.
        build.build();

        HyResInitializer.getInstance(this);

        initBugly();

        initJPush();

        // Records the current time in milliseconds under a storage key once the SDKs are up. The
        // mark logged on the first business-page resume uses another key, so the two values
        // bracket startup to first page.
        BehaviorLog.doMark(new BehaviorLog.LogBuilder()
                .add("action", "adrTimePoint")
                .add("target", "业务组件启动")
                .add("currentPage", VPApp.class.getName())
                .add("value", String.valueOf(System.currentTimeMillis()))
                .add("storageKey", "adrTimePoint_AtomStarted"));
            /*组件初始化*/
        initPlugins();
        initScheme();
        initActivityCallbacks();
        // The push tag is derived from the user number that HyUtils holds at startup.
        EnvUtils.setPushTag(HyUtils.getUserNo());
        FloatWindowManager.getInstance().initManager();
        // Each of the three timeouts is 30 * 1000 = 30000 ms.
        NetRequestManager.getInstance().setTimeout(30 * 1000, 30 * 1000, 30 * 1000);

        // Both local-storage keys are reset to empty on every process start, so values written in
        // a previous run are not read as current.
        HyUtils.saveToLocalStorage("ccLoginErrorMessage", "");
        HyUtils.saveToLocalStorage("callSystemType", "");
        // 注册网络监听广播
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered at runtime on the application itself, so this receiver stays active for the
        // life of the process.
        registerReceiver(new ConnectivityChangeReceiver(), intentFilter);
        // 注册组件下载成功广播监听
        IntentFilter atomFilter = new IntentFilter("com.lantalio.spider.ACTION_ATOM_DOWNLOADED");
        // A LocalBroadcastManager receiver only gets broadcasts sent through LocalBroadcastManager
        // inside this process, never system or other-app broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(new AtomDowloadedReceiver(), atomFilter);

        isFirstStart = true;

        NotificationUtils.getInstance().createChannel(this, CHANNEL_IMPORT, "重要",
                "保二当家重要通知", NotificationManager.IMPORTANCE_HIGH);

    }

    /**
     * Debug mode is set before init so that the SDK's own startup logging already follows
     * EnvUtils.isDebugMode().
     */
    private void initJPush() {
        JPushInterface.setDebugMode(EnvUtils.isDebugMode());   // 调试模式下开启日志
        JPushInterface.init(this);
    }

    /**
     * Gives SchemeDispatcherControler a fixed list of three schemes: weixin, cmblife and alipays.
     * The list comes from Arrays.asList, so it is fixed-size and cannot be added to.
     */
    private void initScheme() {
        SchemeDispatcherControler.getInstance()
                .setHyStandaloneScheme(new IHyStandaloneScheme() {
                    List<String> schemes = Arrays.asList("weixin", "cmblife", "alipays");


                    @Override
                    public List<String> getSchemeList() {
                        return schemes;
                    }

                });
    }

    /**
     * Both callback objects are passed to registerActivityLifecycleCallbacks; each forwards
     * create, resume, stop and destroy to the private helpers at the end of the class.
     */
    private void initActivityCallbacks() {
        registerActivityLifecycleCallbacks(atomLifeCallBacks);
        registerActivityLifecycleCallbacks(qlifeCallbacks);
    }

    /**
     * Reads the channel name that Walle stores in the installed APK; used to tag crash reports in
     * initBugly.
     */
    public static String getChannel(Context context) {
        return WalleChannelReader.getChannel(context);

    }


    /**
     * Builds a crash strategy tagged with the channel and a callback that attaches userNo and imei
     * to each crash. The same two values are then set as user data right after init, so they are
     * present before any crash happens.
     */
    private void initBugly() {
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(getContext());
        userStrategy.setAppChannel(getChannel(this));
        Log.d("渠道号：", "渠道号：" + getChannel(this));
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                Map<String, String> map = new LinkedHashMap<>();
                // If getUserNo throws, imei is never added. The error is logged and the partial,
                // possibly empty, map is still returned, so a failure here cannot stop the crash
                // report.
                try {
                    map.put("userNo", HyUtils.getUserNo());
                    map.put("imei", AndroidUtils.getIMEI());
                } catch (Throwable tr) {
                    QLog.e(tr);
                }
                return map;
            }

        });
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, userStrategy);
        CrashReport.putUserData(getContext(), "userNo", HyUtils.getUserNo());
        CrashReport.putUserData(getContext(), "imei", AndroidUtils.getIMEI());
    }

    /**
     * Registers the plugins by class name, not by instance. The user-agent suffix is appended
     * before the plugins are added.
     */
    private void initPlugins() {
        List<String> list = new ArrayList<>();
        list.add(CommonPlugins.class.getName());
        list.add(ContactsHyPlugin.class.getName());
        list.add(PhonePlugins.class.getName());
        list.add(NtStatusPlugin.class.getName());
        list.add(CheckPermissionPlugin.class.getName());
        list.add(OpenSettingPlugin.class.getName());
        list.add(OpenWXAppPlugin.class.getName());
        list.add(Position.class.getName());
        ProjectManager.getInstance().appendUserAgent(" qunarins qunaraphone");
        ProjectManager.getInstance().addGlobalPlugins(list);
        ProjectManager.getInstance().addGlobalPlugins(list);
    }

    private String mTopActivityClassName = "";

    /**
     * Set true only when the delayed stop check finds the app in the background with the float
     * ball showing and dismisses it. It is read after a resume to decide whether to show the
     * window again.
     */
    private boolean mIsVisibleWhenBackground = false;

    /**
     * The Application is created on the main thread, so this Handler is bound to the main looper
     * and the posted runnables run there.
     */
    Handler mHandler = new Handler();
    /**
     * Besides forwarding to the shared helpers, these callbacks hide the floating window when the
     * app truly leaves the foreground, restore it on return, and log the first HyMainActivity
     * resume.
     */
    ActivityLifecycleDispatcher.QActivityLifecycleCallbacks qlifeCallbacks = new ActivityLifecycleDispatcher.QActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            onActivityCreate(activity);

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(final Activity activity) {
            String activityName = activity.getClass().getName();
            QLog.d("LifeCycle_resumed", activityName);
            QLog.d("LifeCycle_resumed", activity.getClass().getName());
            // After 10 ms the app is checked again. The window is shown only if the app is in the
            // foreground, the window was hidden by the background check, the phone-event test
            // passes, and the resumed activity is not CallActivity. Any error from show() is
            // logged and not rethrown.
            mHandler.postDelayed(new Runnable() {//回到前台后，若悬浮窗曾因切到后台被隐藏则重新显示
                @Override
                public void run() {
                    if (SystemUtils.isAppForeground() && mIsVisibleWhenBackground) {
                        if ((BeePhoneManager.getInstance().getPhoneEventState() != BeeAbstractPhoneManager.PHONE_EVENT_DISCONNECT || BeePhoneManager.getInstance().getPhoneEventState() != BeeAbstractPhoneManager.PHONE_EVENT_DISCONNECT)
                                && !activity.getClass().getName().equalsIgnoreCase("com.lantalio.atom.nbmphome.act.CallActivity")) {//未通话状态
                            try {
                                FloatWindowManager.getInstance().show();
                            } catch (Throwable throwable) {
                                QLog.e(throwable);
                            }
                        }
                    }
                }
            }, 10L);
            // isFirstStart is shared with onActivityResume's HyWebActivity check. Whichever page
            // name matches first writes the mark and clears the flag, so the other never writes
            // it.
            if (!TextUtils.isEmpty(activityName) && activityName.contains("HyMainActivity")) {
                if (isFirstStart) {
                    isFirstStart = false;

                    BehaviorLog.doMark(new BehaviorLog.LogBuilder()
                            .add("action", "adrTimePoint")
                            .add("target", "业务首页开启")
                            .add("currentPage", activityName)
                            .add("value", String.valueOf(System.currentTimeMillis()))
                            .add("storageKey", "adrTimePoint_BusinessIndexStarted"));
                }
            }
            onActivityResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            QLog.d("LifeCycle_stopped", activity.getClass().getName());

            // The 300 ms delay lets the next activity resume first. Example: A stops while B
            // opens, so isAppForeground() is true and the flag is set false with the window left
            // alone. Pressing Home leaves it false, so a visible ball is dismissed and remembered.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!SystemUtils.isAppForeground()) {
                            if (FloatWindowManager.getInstance().isFloatBallShowing()) {
                                FloatWindowManager.getInstance().dismiss();
                                mIsVisibleWhenBackground = true;
                            } else {
                                mIsVisibleWhenBackground = false;
                            }
                        } else {
                            mIsVisibleWhenBackground = false;
                        }
                    } catch (Throwable throwable) {
                        QLog.e(throwable);
                    }
                }
            }, 300L);//判断是否真的切换到后台了
            onActivityStop(activity);

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            onActivityDestroy(activity);
        }

        @Override
        public void onActivityFinished(Activity activity) {
        }
    };

    /**
     * It keeps ActivityUtils' running-activity list in step with create and destroy, and runs the
     * shared resume and stop handling.
     */
    Application.ActivityLifecycleCallbacks atomLifeCallBacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            onActivityCreate(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            onActivityResume(activity);

        }

        @Override
        public void onActivityStopped(Activity activity) {
            onActivityStop(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            onActivityDestroy(activity);
        }

    };

    /**
     * Same one-time mark as the HyMainActivity check, but matches class names containing
     * HyWebActivity.
     */
    private void onActivityResume(Activity activity) {
        String activityName = activity.getClass().getName();
        QLog.d("LifeCycle_resumed", activityName);
        if (!TextUtils.isEmpty(activityName) && activityName.contains("HyWebActivity")) {
            if (isFirstStart) {
                isFirstStart = false;

                BehaviorLog.doMark(new BehaviorLog.LogBuilder()
                        .add("action", "adrTimePoint")
                        .add("target", "业务首页开启")
                        .add("currentPage", activityName)
                        .add("value", String.valueOf(System.currentTimeMillis()))
                        .add("storageKey", "adrTimePoint_BusinessIndexStarted"));
            }
        }
    }

    private void onActivityStop(Activity activity) {
        QLog.d("LifeCycle_stopped", activity.getClass().getName());
        if (mTopActivityClassName.equals(activity.getClass().getName())) {

        }
    }

    /**
     * Every created activity is added to ActivityUtils' running list; onActivityDestroy below
     * removes it again, so the list holds only activities not yet destroyed.
     */
    private void onActivityCreate(Activity activity) {
        ActivityUtils.addToRunningActivity(activity);
    }

    private void onActivityDestroy(Activity activity) {
        ActivityUtils.removeFromRunningActivity(activity);
    }

}
