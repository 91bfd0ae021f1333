/*
 * Static helpers shared by the share tests, run on Robolectric's shadows. install registers fake
 * text-share apps with the shadow package manager, and launch and launchStarted build activities
 * from intents. nextStarted and broadcast read what the shadow application recorded, grid and tap
 * drive a share screen's channel grid, and idle runs the main looper's queued work. weChat swaps
 * WeChatUtil's static api field for a recording proxy.
 */
package com.lantalio.atom.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;

import com.lantalio.atom.share.weixin.WeChatUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the share screens as the app does and looks at what they start and broadcast.
 */
public class ShareTestSupport {

    /**
     * These components serve both as the apps registered by install and as the targets the tests
     * expect.
     */
    public static final ComponentName SMS = new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
    public static final ComponentName MAIL = new ComponentName("com.android.email", "com.android.email.activity.ComposeActivityEmail");
    public static final ComponentName WECHAT = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    public static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.NewNoteActivity");

    /**
     * The Robolectric application, whose shadow records every start and broadcast the tests
     * inspect.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Apps on the phone that take plain-text shares. */
    public static void install(ComponentName... apps) {
        for (ComponentName app : apps) {
            // Each app gets its own ResolveInfo, with the package set on both activityInfo and
            // applicationInfo.
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = app.getPackageName();
            ri.activityInfo.name = app.getClassName();
            ri.activityInfo.applicationInfo = new ApplicationInfo();
            ri.activityInfo.applicationInfo.packageName = app.getPackageName();
            // The label is a prefix plus the simple class name; for SMS that is
            // "分享到ComposeMessageActivity".
            ri.nonLocalizedLabel = "分享到" + app.getClassName().substring(app.getClassName().lastIndexOf('.') + 1);
            // Each entry answers only ACTION_SEND with type text/plain.
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND, null).setType("text/plain"), ri);
        }
    }

    /**
     * WeChat as the app's WeChatUtil sees it when installed (no WeChat app is here): the requests
     * the app sends it, in order. The next test's app starts without it.
     */
    public static List<BaseReq> weChat() {
        // Filled in the order the app calls sendReq; the caller reads it after the share.
        final List<BaseReq> sent = new ArrayList<>();
        // The private static field is replaced by reflection with a dynamic proxy for IWXAPI.
        ReflectionHelpers.setStaticField(WeChatUtil.class, "api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("sendReq")) {
                            sent.add((BaseReq) args[0]);
                        }
                        // Every int method returns Integer.MAX_VALUE and every boolean method
                        // returns true, so the app's checks pass; all other methods return null.
                        return method.getReturnType() == int.class ? Integer.MAX_VALUE : method.getReturnType() == boolean.class ? true : null;
                    }
                }));
        return sent;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Launches the activity that the last start asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchStarted(Class<T> cls) {
        // Takes the next queued start, so a later nextStarted call no longer sees it.
        Intent intent = nextStarted();
        // Fails with the expected class and the actual intent when nothing was started or another
        // screen was.
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + cls.getName() + ", got " + intent);
        }
        return launch(cls, intent);
    }

    public static Intent nextStarted() {
        // Pops one recorded start per call and returns null once the queue is empty.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The last broadcast that carries the extra. */
    public static Intent broadcast(String extra) {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Scans from the newest broadcast, so the latest one with the extra wins; null if none has
        // it.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).hasExtra(extra)) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** The channel grid of a share screen. */
    public static GridView grid(Activity activity) {
        // Runs posted work first, so the grid is looked up after it has run.
        idle();
        return (GridView) activity.findViewById(android.R.id.list);
    }

    public static void tap(GridView grid, int position) {
        // The cell view comes from the adapter, and the position doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    public static void idle() {
        // Runs every task due now on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
