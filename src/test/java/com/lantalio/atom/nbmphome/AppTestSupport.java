package com.lantalio.atom.nbmphome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.lantalio.hy.browser.HyMainActivity;
import com.lantalio.hy.browser.HyWebBaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

    public static final List<Service> services = new ArrayList<>();

    public static void servers() throws Exception {
        if (backend == null) {
            backend = new Backend(443, 0);
            center = new CallCenter(9090, 5060);
            backend.route("/iagent/behavior", new Backend.Route() {
                @Override
                public String answer(Backend.Request request) {
                    return Backend.result(0, "ok", null);
                }
            });
        }
    }

    public static void stopServers() throws Exception {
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
        launch();
        return openHome();
    }

    /**
     * Starts the launcher activity, which shows its logo and starts the phone service.
     */
    public static NbmpMainActivity launch() throws Exception {
        servers();
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splash = (NbmpMainActivity) Robolectric.buildActivity(activityOf(launch), launch).setup().get();
        startServices();
        return splash;
    }

    /**
     * A second after launch the splash opens the home page in the hybrid container.
     */
    public static HyWebBaseActivity openHome() throws Exception {
        idleFor(1000);
        router = (HyMainActivity) openNext(splash);
        home = (HyWebBaseActivity) openNext(router);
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
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityOf(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
