/*
 * Runs the module upgrade checker against an UpgradeServer on port 80, which serves files from a
 * temporary releases folder holding versions 1 and 2 of one module. The local module is at version
 * 1, so a check normally reports version 2. startDownload then writes the new zip to the target
 * folder, and two local broadcasts follow: a module-download one with the file path, then
 * ACTION_ATOM_DOWNLOADED with the MInfo. check and checkAndDownload wait by driving the main
 * looper until a callback or both broadcasts arrive.
 */
package com.lantalio.upgrader.atom;

import static com.lantalio.upgrader.Releases.idleUntil;
import static com.lantalio.upgrader.Releases.release;
import static com.lantalio.upgrader.Releases.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lantalio.json.JsonUtils;
import com.lantalio.upgrader.model.MInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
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

/** The module (atom) upgrade against the stand-in server on port 80 (run in a network namespace). */
@RunWith(RobolectricTestRunner.class)
public class AtomCheckerTest {
    private static final String HOME = "com.lantalio.atom.nbmphome";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Callback outcomes as short strings. check clears the list first, so events.get(0) belongs to
     * the latest check.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Local broadcasts in arrival order, from the one receiver registered in setUp for both
     * actions.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private File releases;
    private File target;
    private UpgradeServer server;
    private AtomChecker checker;
    private MInfo local;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        releases = tmp.newFolder("releases");
        write(new File(releases, HOME + "-1.zip"), release(1));
        write(new File(releases, HOME + "-2.zip"), release(2));
        target = tmp.newFolder("atoms");
        local = new MInfo();
        local.packageName = HOME;
        local.version = "1";
        // The local copy holds release 1's bytes, matching the version "1" recorded above.
        local.fileName = write(tmp.newFile("home.zip"), release(1)).getPath();
        server = new UpgradeServer(releases, 80);
        checker = new AtomChecker(false, app, new UpdateAtomCallBack() {
            public void onCheckNoUpdate() {
                events.add("no update");
            }

            public void onCheckResult(AtomChecker c) {
                events.add("result " + c.getmInfos().get(0).version);
            }

            public void onCheckFail(String msg) {
                events.add("fail");
            }
        }, target.getPath());
        IntentFilter filter = new IntentFilter(AtomChecker.ACTION_ATOM_DOWNLOADED);
        filter.addAction("com.lantalio.spider.module.download");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void check() throws Exception {
        events.clear();
        checker.checkAtomUpdate(null, "C1000", null, Collections.singletonList(local));
        // Returns once any callback has been logged, or fails after idleUntil's 20 seconds.
        idleUntil(() -> !events.isEmpty());
    }

    /** Checks, downloads, and returns the module that ACTION_ATOM_DOWNLOADED announces. */
    private MInfo checkAndDownload() throws Exception {
        check();
        assertEquals("result 2", events.get(0));
        checker.startDownload();
        // Two broadcasts are awaited: index 0 is the module-download one with filePath, and index
        // 1 carries the MInfo as a serializable extra.
        idleUntil(() -> broadcasts.size() == 2);
        assertEquals("com.lantalio.spider.module.download", broadcasts.get(0).getAction());
        assertEquals(new File(target, HOME + "-2.zip").getPath(), broadcasts.get(0).getStringExtra("filePath"));
        // Whatever route the download takes, the written zip must equal release 2 byte for byte.
        assertArrayEquals(release(2), Files.readAllBytes(new File(target, HOME + "-2.zip").toPath()));
        return (MInfo) broadcasts.get(1).getSerializableExtra("minfo");
    }

    @Test
    public void checkOffersNewerModulesOnlyOrFails() throws Exception {
        // With the local version at 2 nothing is newer, so the check reports no update. Stopping
        // the server then makes the next check fail.
        local.version = "2";
        check();
        assertEquals("no update", events.get(0));
        server.stop();
        check();
        assertEquals("fail", events.get(0));
    }

    @Test
    public void patchIsAppliedAndTheModuleAnnounced() throws Exception {
        MInfo downloaded = checkAndDownload();
        assertEquals(HOME, downloaded.packageName);
        assertEquals("2", downloaded.version);
    }

    @Test
    public void schemeIsHandedOnOnceThePatchedModuleIsIn() throws Exception {
        check();
        // The command extra holds the checked module list as JSON. The scheme extra must come back
        // on the module-download broadcast.
        checker.startDownload(new Intent().putExtra("command", JsonUtils.toJsonString(checker.getmInfos()))
                .putExtra("scheme", "beeinsuraphone://hy?url=home"));
        idleUntil(() -> broadcasts.size() == 2);
        assertEquals(new File(target, HOME + "-2.zip").getPath(), broadcasts.get(0).getStringExtra("filePath"));
        assertEquals("beeinsuraphone://hy?url=home", broadcasts.get(0).getStringExtra("scheme"));
    }

    @Test
    public void brokenPatchFallsBackToTheFullModule() throws Exception {
        // Adds a 100-byte patch from 1 to 2 that is not a real diff. checkAndDownload still
        // expects the full release 2 zip in the target folder.
        write(new File(releases, HOME + "-1-2.patch"), new byte[100]);
        assertEquals(HOME, checkAndDownload().packageName);
    }
}
