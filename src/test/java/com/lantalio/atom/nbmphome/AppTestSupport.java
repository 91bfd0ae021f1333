package com.lantalio.atom.nbmphome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brilerix.cti.agent.sdk.common.ThreadPoolManager;
import com.brilerix.cti.agent.sdk.netty.protobuf.Cti;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.browser.HyMainActivity;
import com.lantalio.hy.browser.HyWebBaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.lantalio.atom.nbmphome.phone.IBeeAgentEventListener;
import com.lantalio.atom.nbmphome.storage.QunarStorage;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.libtask.ChiefGuard;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;
import stubserver.CallCenter;

/**
 * Starts the stand-in servers (backend on 443, call centre on 9090/5060), then the app as Android
 * does: the manifest's VPApp, the launcher activity from the launcher intent, the services it
 * starts, and the pages it opens.
 */
public class AppTestSupport {

    public static Backend backend;
    public static CallCenter center;

    public static NbmpMainActivity splash;
    public static HyMainActivity router;
    public static HyWebBaseActivity home;
    public static ActivityController<? extends Activity> homeScreen;

    public static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    public static void servers() throws Exception {
        servers(5060);
    }

    public static void servers(int sipPort) throws Exception {
        if (backend == null) {
            backend = new Backend(443, 0, 12345);
            center = new CallCenter(9090, sipPort);
        }
    }

    private static List<?> earlierRequests = new ArrayList<>();

    private static List<?> requests() throws Exception {
        Field running = ChiefGuard.class.getDeclaredField("tasks");
        running.setAccessible(true);
        return new ArrayList<>((List<?>) running.get(ChiefGuard.getInstance()));
    }

    /**
     * Ends the app as its process would end: its services stop (its singletons go when the next
     * test's app starts, see TestVPApp); then the servers stop.
     */
    public static void stop() throws Exception {
        BeePhoneManager phone = BeePhoneManager.getInstance();
        phone.stopTick();
        // the call screens stay the phone's listeners when they close (until the process ends):
        // they go with this app, so that the events its phone raises as it stops reach no screen
        // while a later test runs; then the events on their way are handed over
        for (IBeeAgentEventListener listener : ReflectionHelpers.<List<IBeeAgentEventListener>>getField(phone, "eventListeners")) {
            if (listener instanceof Activity) {
                phone.removeEventListener(listener);
            }
        }
        FutureTask<Void> delivered = new FutureTask<>(() -> null);
        ThreadPoolManager.getInstance().agentEventExecutor.execute(delivered);
        delivered.get(20, TimeUnit.SECONDS);
        idleFor(10);
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        services.clear();
        // the app's requests hand their results over on the main thread and wait for it: let them
        // finish (a request left over from an earlier test never will)
        List<?> requests = requests();
        long deadline = System.currentTimeMillis() + 20000;
        while (!earlierRequests.containsAll(requests) && System.currentTimeMillis() < deadline) {
            idleFor(10);
            Thread.sleep(5);
            requests = requests();
        }
        idleFor(100);
        if (backend != null) {
            backend.close();
            center.close();
            backend = null;
        }
    }

    /**
     * Launches the app and lets the splash open the home page.
     */
    public static HyWebBaseActivity start() throws Exception {
        Page.loaded.clear();
        earlierRequests = requests();
        launch();
        return openHome();
    }

    /**
     * Starts the launcher activity, which shows its logo and starts the phone service.
     */
    public static NbmpMainActivity launch() throws Exception {
        servers();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splash = (NbmpMainActivity) Robolectric.buildActivity(activityOf(launch), launch).setup().get();
        front(splash);
        startServices();
        return splash;
    }

    /**
     * A second after launch the splash opens the home page in the hybrid container.
     */
    public static HyWebBaseActivity openHome() throws Exception {
        idleFor(1000);
        router = (HyMainActivity) openNext(splash);
        Intent page = shadowOf(router).getNextStartedActivity();
        homeScreen = Robolectric.buildActivity(activityOf(page), page).setup();
        home = (HyWebBaseActivity) homeScreen.get();
        front(home);
        return home;
    }

    /**
     * Starts the activity that activity asked for last, as Android would.
     */
    public static Activity openNext(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(activityOf(intent), intent).setup().get();
    }

    /**
     * Creates and starts every service the app asked for since the last call.
     */
    @SuppressWarnings("unchecked")
    public static void startServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
        }
    }

    /**
     * Makes activity the one the system reports on top of the app's task.
     */
    public static void front(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityOf(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int lastId;

    /**
     * Calls a plugin from the home page as its JavaScript does and waits for the answer.
     */
    public static JSONObject call(String handlerName, String data) throws Exception {
        return await("id", send(handlerName, data));
    }

    /**
     * Calls a plugin from the home page; returns the call's id.
     */
    public static String send(String handlerName, String data) throws Exception {
        String id = "cb_" + (++lastId);
        HyTestSupport.js2android(HyTestSupport.webView(home),
                "{\"handlerName\":\"" + handlerName + "\",\"data\":" + data + ",\"id\":\"" + id + "\"}");
        return id;
    }

    /**
     * Makes the home page listen to a native event, as its JavaScript does.
     */
    public static void listen(String event) throws Exception {
        call("addEventListener", "{\"event\":\"" + event + "\"}");
    }

    /**
     * Waits for the message to the pages whose key holds value: an answer by id, an event by name.
     */
    public static JSONObject await(final String key, final String value) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        waitFor("a page message with " + key + "=" + value, () -> {
            for (JSONObject message : Page.messages()) {
                if (found[0] == null && value.equals(message.getString(key))) {
                    found[0] = message;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits until the backend got a request for path whose body holds part.
     */
    public static Backend.Request request(final String path, final String part) throws Exception {
        final Backend.Request[] found = new Backend.Request[1];
        waitFor("the backend to get " + path, () -> {
            synchronized (backend.requests) {
                for (Backend.Request request : backend.requests) {
                    if (found[0] == null && request.path.equals(path) && request.body.contains(part)) {
                        found[0] = request;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits for the app's notification to the pages (insur.onNotification) whose key is value;
     * returns its data. The page must listen to insur.onNotification.
     */
    public static JSONObject notification(final String key, final Object value) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        waitFor("a notification with " + key + "=" + value, () -> {
            for (JSONObject message : Page.messages()) {
                JSONObject data = message.getJSONObject("data");
                if (found[0] == null && "insur.onNotification".equals(message.getString("event")) && value.equals(data.get(key))) {
                    found[0] = data;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits until the app (an activity, a service or a view) asks for an activity of class cls,
     * then starts it; the activities it asked for before are dropped.
     */
    public static <T extends Activity> T openStarted(final Class<T> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor("the app to start " + cls.getSimpleName(), () -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                found[0] = activityOf(intent) == cls ? intent : null;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /**
     * Waits until condition holds, turning the main looper meanwhile.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idleFor(10);
            Thread.sleep(5);
        }
    }

    /**
     * The agent signs in on the web page, which leaves its session cookie.
     */
    public static void signIn(String agentId) {
        CookieManager.getInstance().setCookie(EnvUtils.getServerUrl(), "SC1=" + backend.signIn(agentId));
    }

    /**
     * The agent signs in, then the page logs the phone in.
     */
    public static void login(String agentId) throws Exception {
        signIn(agentId);
        JSONObject answer = call("insur.callCenterLogin", "{}");
        if (!answer.getBooleanValue("ret")) {
            throw new AssertionError("login refused: " + answer);
        }
    }

    /**
     * The text that the view of this id under root shows.
     */
    public static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String localStorage(String key) {
        return QunarStorage.newStorage(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    public static void awaitLocalStorage(final String key, final String value) throws Exception {
        waitFor(key + "=" + value, () -> value.equals(localStorage(key)));
    }

    /**
     * Waits until the app's phone state (the one the float ball and pads show) is state.
     */
    public static void awaitPhoneState(final int state) throws Exception {
        waitFor("phone state " + state, () -> BeePhoneManager.getInstance().getPhoneEventState() == state);
    }

    /**
     * Waits until the call centre got a command (or a message of a type) of this name.
     */
    public static Cti.CtiMessage command(String name) throws Exception {
        final Cti.CtiMessage[] found = new Cti.CtiMessage[1];
        waitFor("the call centre to get " + name, () -> {
            synchronized (center.received) {
                for (Cti.CtiMessage message : center.received) {
                    if (name.equals(message.getCommandName()) || name.equals(message.getType().name())) {
                        found[0] = message;
                        break;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Keeps what the app hands its web views: the bridge's answers and events.
     */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        private static final List<String> loaded = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }

        static List<JSONObject> messages() {
            List<JSONObject> messages = new ArrayList<>();
            String prefix = "_handleMessageFromNative(";
            for (String url : loaded) {
                if (url.contains(prefix)) {
                    messages.add(JSON.parseObject(url.substring(url.indexOf(prefix) + prefix.length(), url.length() - 1)));
                }
            }
            return messages;
        }
    }
}
