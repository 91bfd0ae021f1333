/*
 * Checks the two upgrade paths run after start-up. In the first, a new app version is offered in a
 * dialog and downloaded for install, including forced releases and failed downloads. In the
 * second, a newer module is fetched, then a restart follows. Each test writes release files into a
 * temporary folder served by UpgradeServer before starting the app, so that the start-up check
 * finds them. Posted records every notification, so progress ones stay readable after the app
 * cancels them.
 */
package com.lantalio.atom.nbmphome.utils;

import static com.lantalio.upgrader.Releases.idleUntil;
import static com.lantalio.upgrader.Releases.release;
import static com.lantalio.upgrader.Releases.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.lantalio.atom.nbmphome.AppTestSupport;
import com.lantalio.atom.nbmphome.NbmpMainActivity;
import com.lantalio.atom.nbmphome.VPApp;
import com.nb.zyt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.UpgradeServer;

/**
 * The upgrades that the launcher checks for after start-up: the app's, through its dialog, and its
 * module's, against the stand-in upgrade server on port 80 (run in a network namespace).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpgradeUtilsTest.Posted.class)
public class UpgradeUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File releases;
    private UpgradeServer server;

    @Before
    public void setUp() throws Exception {
        // Release files go in a new folder for each test, which the server serves.
        releases = tmp.newFolder("releases");
        server = new UpgradeServer(releases, 80);
        // The list is static, so it is emptied before each test.
        Posted.all.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server before the app.
        server.stop();
        AppTestSupport.stop();
    }

    @Test
    public void launcherOffersTheNewVersionAndInstallsItFromTheDialog() throws Exception {
        // A file named package-version.apk offers version 2 of the app.
        write(new File(releases, "com.nb.zyt-2.apk"), release(2));
        // The app starts only after the release exists, so its start-up check sees it.
        AppTestSupport.start();
        Dialog dialog = awaitDialog("升级");
        assertEquals("com.nb.zyt 2", ((TextView) dialog.findViewById(R.id.atom_nbmphome_dialog_content)).getText().toString());
        dialog.findViewById(R.id.atom_nbmphome_dialog_btn_right).performClick();
        // The right button downloads version 2 and starts the installer on a content URI under the
        // app's install authority.
        assertEquals("content://com.nb.zyt.install.authority/caches/com.nb.zyt-2%7B2%7D.apk", awaitInstall().getDataString());
        // The last notification posted is the progress at 100, in the import channel.
        Notification progress = Posted.all.get(Posted.all.size() - 1);
        assertEquals("保二当家更新", progress.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(VPApp.CHANNEL_IMPORT, progress.getChannelId());
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 941114 is no longer shown, though Posted still holds what was
        // posted.
        assertNull(shadowOf(nm).getNotification(941114));
    }

    @Test
    public void forcedReleaseCannotBeCancelledAndLaterQuitsTheApp() throws Exception {
        write(new File(releases, "com.nb.zyt-2.apk"), release(2));
        // An empty .force file beside the apk marks version 2 as forced.
        write(new File(releases, "com.nb.zyt-2.apk.force"), new byte[0]);
        AppTestSupport.start();
        Dialog dialog = awaitDialog("升级");
        // Back must not dismiss a forced offer.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Refusing a forced release with the left button kills the app's process.
        dialog.findViewById(R.id.atom_nbmphome_dialog_btn_left).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void failedDownloadIsToldAndTheNextOfferDownloadsAgain() throws Exception {
        write(new File(releases, "com.nb.zyt-2.apk"), release(2));
        AppTestSupport.start();
        Dialog dialog = awaitDialog("升级");
        // The server stops after the offer but before the download, so the download fails and a
        // toast is shown.
        server.stop();
        dialog.findViewById(R.id.atom_nbmphome_dialog_btn_right).performClick();
        idleUntil(() -> ShadowToast.showedToast("更新下载失败！"));

        // A new server on the same folder; a fresh check offers again, and this time the download
        // reaches the installer.
        server = new UpgradeServer(releases, 80);
        UpgradeUtils.getInstance().checkUpgrade(null);
        awaitDialog("升级").findViewById(R.id.atom_nbmphome_dialog_btn_right).performClick();
        awaitInstall();
    }

    @Test
    public void launcherFetchesTheNewerModuleAndOffersARestart() throws Exception {
        String home = "com.lantalio.atom.nbmphome";
        // Module zips for versions 1 and 2, named after the module's package.
        write(new File(releases, home + "-1.zip"), release(1));
        write(new File(releases, home + "-2.zip"), release(2));
        // the module is built into the app, so a patch applies to the app's APK
        app.getApplicationInfo().sourceDir = write(tmp.newFile("installed.apk"), release(1)).getPath();
        AppTestSupport.start();
        Dialog dialog = awaitDialog("更新");
        // Version 2 of the module is saved under files/atoms with exactly the release's bytes.
        assertArrayEquals(release(2), Files.readAllBytes(new File(app.getFilesDir(), "atoms/" + home + "-2.zip").toPath()));
        // Accepting schedules an alarm that opens NbmpMainActivity, then kills the process.
        dialog.findViewById(R.id.atom_nbmphome_dialog_btn_right).performClick();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(NbmpMainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Waits for the dialog with this title on the app's top screen. */
    private static Dialog awaitDialog(final String title) throws Exception {
        final Dialog[] shown = new Dialog[1];
        idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may be another one or already closed, so only a showing dialog
            // with this title counts.
            if (dialog != null && dialog.isShowing() && title.equals(((TextView) dialog
                    .findViewById(R.id.atom_nbmphome_dialog_title)).getText().toString())) {
                shown[0] = dialog;
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** Waits for the package installer's intent. */
    private Intent awaitInstall() throws Exception {
        final Intent[] install = new Intent[1];
        idleUntil(() -> {
            // getNextStartedActivity consumes each started intent, so intents of other types
            // passed over here are dropped.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && "application/vnd.android.package-archive".equals(next.getType())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        return install[0];
    }

    /** Keeps every notification the app posts, also those it cancels later. */
    @Implements(NotificationManager.class)
    public static class Posted extends ShadowNotificationManager {
        /**
         * Static, so the tests can read what the shadow recorded; setUp clears it.
         */
        static final List<Notification> all = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // Recorded before the normal shadow handling, so a later cancel does not remove it
            // from the list.
            all.add(notification);
            super.notify(tag, id, notification);
        }
    }
}
