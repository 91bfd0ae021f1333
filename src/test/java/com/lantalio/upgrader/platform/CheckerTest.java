/*
 * Runs the app upgrade checker against an UpgradeServer on port 80 that serves version 1 and 2
 * packages from a temporary folder, with the application's sourceDir pointed at a file holding
 * release 1. check waits for one of the check callbacks. checkAndDownload then starts the
 * download, waits for completion or error, and requires completion. The tests cover the check
 * outcomes, resuming a partial full download, rejecting a finished download whose bytes were
 * changed, patching the installed package, and a broken patch.
 */
package com.lantalio.upgrader.platform;

import static com.lantalio.upgrader.Releases.idleUntil;
import static com.lantalio.upgrader.Releases.release;
import static com.lantalio.upgrader.Releases.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lantalio.upgrader.downloader.ResumeController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.UpgradeServer;

/** The app upgrade against the stand-in server on port 80 (run in a network namespace). */
@RunWith(RobolectricTestRunner.class)
public class CheckerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> events = new ArrayList<String>();
    private Application app;
    private File releases;
    private File installed;
    private UpgradeServer server;
    private Checker checker;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        releases = tmp.newFolder("releases");
        write(new File(releases, "com.nb.zyt-1.apk"), release(1));
        write(new File(releases, "com.nb.zyt-2.apk"), release(2));
        installed = write(tmp.newFile("installed.apk"), release(1));
        // Points the application's sourceDir at the release 1 copy, which the patch test expects
        // to be patched into release 2.
        app.getApplicationInfo().sourceDir = installed.getPath();
        server = new UpgradeServer(releases, 80);
        checker = new Checker(false, app, new UpdateCallback() {
            public void onCheckResult(Checker c, boolean force, String newVersion, String note) {
                events.add("result " + newVersion);
            }

            public void onCheckNoUpdate() {
                events.add("no update");
            }

            public void onCheckFail(String msg) {
                events.add("fail");
            }

            public void onDownloadComplete(Checker c) {
                events.add("complete");
            }

            public void onDownloadProgressUpdate(long size, int progress) {
            }

            public void onDownloadError() {
                events.add("error");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void check() throws Exception {
        events.clear();
        checker.checkUpdate(null, "C1000", null);
        idleUntil(() -> !events.isEmpty());
    }

    private void checkAndDownload() throws Exception {
        check();
        checker.startDownload(app);
        // Waiting for either outcome lets an error end the wait early; completion is then
        // required.
        idleUntil(() -> events.contains("complete") || events.contains("error"));
        assertTrue(events.contains("complete"));
    }

    @Test
    public void checkFindsTheNewVersionOrNoneOrFails() throws Exception {
        check();
        assertEquals(Arrays.asList("result 2"), events);
        // With the installed file equal to release 1, the check is expected to offer a patch URL.
        assertNotNull(checker.getUpgradeInfo().patchUrl);

        // Deleting release 2 leaves nothing newer. Stopping the server afterwards makes the check
        // fail.
        new File(releases, "com.nb.zyt-2.apk").delete();
        check();
        assertEquals(Arrays.asList("no update"), events);

        server.stop();
        check();
        assertEquals(Arrays.asList("fail"), events);
    }

    @Test
    public void fullApkResumesWithRangeAndInstallsThroughFileProvider() throws Exception {
        // Ten zero bytes no longer match release 1, and the test then expects no patch URL, so the
        // full package is fetched.
        write(installed, new byte[10]);
        // A partial file holding release 2's first 5000 bytes, with the full length saved under
        // its name through ResumeController, is where the download picks up. The end result must
        // be all of release 2.
        File apk = new File(app.getFilesDir(), "caches/com.nb.zyt-2{2}.apk");
        write(apk, Arrays.copyOf(release(2), 5000));
        ResumeController.saveTotalSize(app, apk.getName(), release(2).length);
        checkAndDownload();
        assertNull(checker.getUpgradeInfo().patchUrl);
        assertArrayEquals(release(2), Files.readAllBytes(apk.toPath()));

        checker.startInstall();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI goes through the file provider authority, with the braces in the file
        // name percent-encoded as %7B and %7D.
        assertEquals("content://com.nb.zyt.install.authority/caches/com.nb.zyt-2%7B2%7D.apk", install.getDataString());
        // The receiving activity needs read permission on the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void badMd5DeletesTheDownloadAndInstallsNothing() throws Exception {
        write(installed, new byte[10]);
        checkAndDownload();
        File apk = new File(app.getFilesDir(), "caches/com.nb.zyt-2{2}.apk");
        // Overwrites the finished download with release 3, which differs from release 2 only in
        // the 400 bytes at offset 10000 (filled with 3 instead of 2). startInstall should then
        // delete the file and start no activity.
        write(apk, release(3));
        checker.startInstall();
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void patchIsAppliedToTheInstalledApkAndInstalledOnce() throws Exception {
        checkAndDownload();
        // With release 1 installed, the download is the patch from 1 to 2 rather than the full
        // package.
        assertTrue(new File(app.getFilesDir(), "caches/com.nb.zyt-1-2{2}.patch").exists());
        checker.startInstall();
        // Waits for the first install intent, then idles once more after 200 ms so that a
        // duplicate intent would show up and fail the null check below.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("content://com.nb.zyt.install.authority/caches/com.nb.zyt-2.apk",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The patched output must equal release 2 exactly.
        assertArrayEquals(release(2), Files.readAllBytes(new File(app.getFilesDir(), "caches/com.nb.zyt-2.apk").toPath()));
    }

    @Test
    public void brokenPatchIsReportedAndNothingInstalled() throws Exception {
        write(new File(releases, "com.nb.zyt-1-2.patch"), new byte[100]);
        checkAndDownload();
        // The bad patch should be reported through onPatchError, and no install activity should
        // start.
        checker.startInstall(new PatchCallBack() {
            public void onPatchStart() {
            }

            public void onPatchEnd() {
            }

            public void onPatchError() {
                events.add("patch error");
            }

            public void onMD5DisMatch(String url, String serverMd5, String md5) {
            }
        });
        idleUntil(() -> events.contains("patch error"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
