/*
 * Launches the app from its launcher intent, with the backend and call centre servers and a
 * resource server that holds a version 1 nb_imall package. It first checks that the splash shows
 * its logo. After a second it checks that the home page loads through HyMainActivity. It then
 * prints what start-up left behind: plugins, notification channels, receivers, the phone service's
 * foreground notification, push and crash-report settings, the offline package, image setup, local
 * storage and backend requests. Most assertions come after the printing, so the report is shown
 * even when a later check fails.
 */
package com.lantalio.atom.nbmphome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lantalio.atom.nbmphome.service.CCPhoneService;
import com.lantalio.atom.nbmphome.storage.QunarStorage;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.res.HybridManager;
import com.lantalio.hy.res.OfflinePackageTest;
import com.nb.zyt.R;
import com.tencent.bugly.Bugly;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;
import stubserver.Backend;
import stubserver.ResServer;

/**
 * The start command (README): launches the app from its launcher intent against the stand-in
 * servers and prints what the screens show and what start-up left behind.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    /**
     * This field is set by the test and closed in tearDown before AppTestSupport.stop shuts down
     * the app and the other servers.
     */
    private ResServer resources;

    @After
    public void tearDown() throws Exception {
        resources.close();
        AppTestSupport.stop();
    }

    @Test
    public void launcherShowsSplashThenOpensHomePage() throws Exception {
        // the stand-in servers first; the resource server serves the home page's package
        AppTestSupport.servers();
        File packages = Files.createTempDirectory("qp").toFile();
        // Writes a package with id nb_imall at version 1 into the temporary directory, and the
        // resource server then serves that directory.
        OfflinePackageTest.pack(packages, "nb_imall", 1, "home();");
        resources = new ResServer(packages, 80, 9664);
        Context app = RuntimeEnvironment.getApplication();
        // With lazy loading the application is created on first access; since TestVPApp extends
        // VPApp, this confirms that the manifest's application class was used.
        assertTrue(app instanceof VPApp);
        // launch calls servers() again, but that call does nothing while backend is non-null, so
        // the servers started above are reused.
        NbmpMainActivity splash = AppTestSupport.launch();
        print("== splash: " + splash.getClass().getSimpleName());
        print("logo shown: " + shown(splash, R.id.image_start_logo) + ", debug panel shown: " + shown(splash, R.id.atom_nbmphome_layout));
        assertTrue(shown(splash, R.id.image_start_logo));

        // openHome runs the main looper forward 1000 ms so the splash's delayed opening fires,
        // then follows the router to the page.
        HyWebBaseActivity home = AppTestSupport.openHome();
        String url = shadowOf(HyTestSupport.webView(home)).getLastLoadedUrl();
        print("== a second later, the home page: " + home.getClass().getSimpleName() + " (splash logo shown: "
                + shown(splash, R.id.image_start_logo) + ")");
        print("url: " + url);
        print("title bar: [" + AppTestSupport.text(home, R.id.browser_left_text) + "] " + AppTestSupport.text(home, R.id.browser_title_text));

        print("== start-up left:");
        print("plugins: " + ProjectManager.getInstance().getProject("nb_imall").getPluginManager().getHanderNameInfo());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (NotificationChannel channel : nm.getNotificationChannels()) {
            print("notification channel: " + channel.getId() + " " + channel.getName() + " importance " + channel.getImportance());
        }
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            print("receiver: " + receiver.getBroadcastReceiver().getClass().getSimpleName() + " " + receiver.getIntentFilter().getAction(0));
        }
        // The first service that launch's startServices built is cast to CCPhoneService.
        CCPhoneService phone = (CCPhoneService) AppTestSupport.services.get(0).get();
        print("service: " + phone.getClass().getSimpleName() + ", foreground: "
                + shadowOf(phone).getLastForegroundNotification().extras.getString("android.title"));
        print("push: inited " + JPushInterface.inited + ", tags " + JPushInterface.tags);
        print("crash report: app id " + Bugly.appId + ", channel " + Bugly.strategy.appChannel);
        // Waits for nb_imall to reach version 1 before HybridManager is read below.
        OfflinePackageTest.await("nb_imall", 1);
        print("offline package: nb_imall version " + HybridManager.getInstance().getHybridInfoById("nb_imall").version
                + ", serving " + HybridManager.getInstance().getUrlsByHyId("nb_imall"));
        print("images (Fresco): " + (Fresco.hasBeenInitialized() ? "initialised" : "not initialised"));
        QunarStorage storage = QunarStorage.newStorage(app);
        print("local storage: callState=" + storage.getString("callState", null) + " debug_main_url="
                + storage.getString("debug_main_url", null));
        for (Backend.Request request : AppTestSupport.backend.requests) {
            // Math.min keeps each printed body to at most 80 characters, while a shorter one, say
            // 30 characters, prints whole.
            print("backend got: " + request.path + " " + request.body.substring(0, Math.min(80, request.body.length())));
        }

        // It has the same shape as the shop URL in MainActivityTest, with loadview=hold and
        // hybridid=nb_imall appended after the page's own query.
        assertEquals("https://b.partner.example/index?from=partner&loadview=hold&hybridid=nb_imall", url);
        // Once the home page opens, the logo is GONE rather than merely INVISIBLE.
        assertEquals(View.GONE, splash.findViewById(R.id.image_start_logo).getVisibility());
        assertEquals("保二当家正在运行", shadowOf(phone).getLastForegroundNotification().extras.getString("android.title"));
        assertTrue(ProjectManager.getInstance().getProject("nb_imall").getPluginManager().getHanderNameInfo()
                .contains("insur.callCenterLogin"));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(VPApp.CHANNEL_IMPORT).getImportance());
        // Start-up leaves callState at "2" in the app's local storage.
        assertEquals("2", storage.getString("callState", null));
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(Bugly.strategy.crashHandleCallback != null);
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE views both report false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void print(String line) {
        // Writes to standard output, so the report appears in the test run's output.
        System.out.println(line);
    }
}
