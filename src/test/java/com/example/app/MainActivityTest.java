/*
 * Checks that MainActivity, started with a plain intent, finishes after asking for exactly one
 * activity. That request is then followed through HyMainActivity to a web page, which must load
 * the shop URL with loadview=hold and hybridid=nb_imall appended. Once crashTest has run, a click
 * on the crash button must throw a RuntimeException with the expected message.
 */
package com.example.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lantalio.atom.nbmphome.AppTestSupport;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.browser.HyMainActivity;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.nb.zyt.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The second entry: it opens the shop's page in the hybrid container through the app's scheme.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        // stop handles a backend that was never started, because it closes the servers only when
        // backend is non-null.
        AppTestSupport.stop();
    }

    @Test
    public void opensTheShopPageOnceAndItsCrashButtonCrashes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // By the time setup() returns, the activity has already handed off and closed itself.
        assertTrue(main.isFinishing());
        Intent open = shadowOf(main).getNextStartedActivity();
        // The queue must now be empty, because a second queued intent would mean the shop page was
        // asked for twice.
        assertNull(shadowOf(main).peekNextStartedActivity());
        HyMainActivity router = Robolectric.buildActivity(HyMainActivity.class, open).setup().get();
        // The router forwards to the page activity, which openNext resolves from the router's last
        // started intent and then builds.
        HyWebBaseActivity page = (HyWebBaseActivity) AppTestSupport.openNext(router);
        assertEquals("http://shop.example?&loadview=hold&hybridid=nb_imall",
                shadowOf(HyTestSupport.webView(page)).getLastLoadedUrl());

        main.crashTest();
        try {
            // The click must throw out of performClick; reaching the next line fails the test.
            main.findViewById(R.id.crash).performClick();
            throw new AssertionError("no crash");
        } catch (RuntimeException crash) {
            // Matching the message makes sure it is the deliberate crash, so any other
            // RuntimeException fails here.
            assertEquals("This Crash create for Test!", crash.getMessage());
        }
    }
}
