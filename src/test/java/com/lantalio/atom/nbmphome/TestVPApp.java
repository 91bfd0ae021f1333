package com.lantalio.atom.nbmphome;

import android.support.v4.content.FileProvider;

import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.lantalio.atom.nbmphome.phone.CallTaskManager;
import com.lantalio.atom.nbmphome.phone.CtripSDKLogManager;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.utils.ActivityUtils;
import com.lantalio.atom.nbmphome.utils.UpgradeUtils;
import com.lantalio.atom.share.weixin.WeChatUtil;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.filter.FilterControler;
import com.lantalio.hy.plugin.PluginManager;
import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.imagecache.ImageLoader;

import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Map;

/**
 * The manifest's VPApp as Robolectric starts it for every test (it takes a test application named
 * Test + the manifest's class). Each test gets a new VPApp, but the app's singletons live as long as
 * the test JVM: a new process would start without them, so they go first, with the timers that the
 * earlier test's app left, and then VPApp starts as on a device.
 */
public class TestVPApp extends VPApp {

    private static final String RES_SERVER = HyResInitializer.getServerUrl();

    @Override
    public void onCreate() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread")) { // as Timer.cancel() does
                Object queue = ReflectionHelpers.getField(thread, "queue");
                synchronized (queue) {
                    ReflectionHelpers.setField(thread, "newTasksMayBeScheduled", false);
                    ReflectionHelpers.callInstanceMethod(queue, "clear");
                    queue.notify();
                }
            }
        }
        new PluginManager().globalPluginDestroy(); // those made by earlier tests hold their Application
        ReflectionHelpers.<Collection<?>>getStaticField(PluginManager.class, "globalPluginCls").clear();
        FilterControler.getInstance().getFilters().clear();
        ReflectionHelpers.<Map<?, ?>>getField(ProjectManager.getInstanceNoCheck(), "projects").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(ActivityUtils.class, "activityMap").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.setField(ProjectManager.getInstanceNoCheck(), "userAgent", "");
        ReflectionHelpers.setStaticField(HyResInitializer.class, "serverUrl", RES_SERVER);
        ReflectionHelpers.setStaticField(ImageLoader.class, "sInstance", null);
        ReflectionHelpers.setStaticField(UpgradeUtils.class, "singleInstance", null);
        ReflectionHelpers.setStaticField(WeChatUtil.class, "api", null);
        for (Class<?> singleton : new Class<?>[]{BeePhoneManager.class, FloatWindowManager.class, CallTaskManager.class, CtripSDKLogManager.class}) {
            ReflectionHelpers.setStaticField(singleton, "mSingleInstance", null);
        }
        super.onCreate();
    }
}
