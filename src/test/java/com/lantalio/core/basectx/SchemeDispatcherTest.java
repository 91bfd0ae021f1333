/*
 * Checks that SchemeDispatcher turns a scheme string into a started activity. The scheme is
 * resolved through the manifest, extras are carried along, FLAG_ACTIVITY_NEW_TASK is set when the
 * caller is the application, nothing starts for a scheme no activity accepts, and the for-result
 * variant keeps its request code.
 */
package com.lantalio.core.basectx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchemeDispatcherTest {

    @Test
    public void schemeOpensTheActivityMappedToIt() {
        Application app = RuntimeEnvironment.getApplication();
        // the manifest maps the app's hy scheme to the hybrid container's entry
        ComponentName hy = new ComponentName(app, "com.lantalio.hy.browser.HyMainActivity");

        Bundle extras = new Bundle();
        extras.putString("from", "share");
        // The caller is an Application, not an Activity, so the started intent needs the new-task
        // flag. The flag check masks that one bit rather than comparing all flags.
        SchemeDispatcher.sendScheme(app, "beeinsuraphone://hy/url?url=x", extras);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started intent is resolved instead of reading its component, so the check holds
        // whether the dispatcher sends an explicit or an implicit intent.
        assertEquals(hy, app.getPackageManager().resolveActivity(started, 0).activityInfo.getComponentName());
        assertEquals("share", started.getStringExtra("from"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // A scheme that no screen of the app takes opens nothing.
        SchemeDispatcher.sendScheme(app, "http://elsewhere.example/page");
        // The null result also shows that the earlier getNextStartedActivity call consumed the
        // first intent.
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The for-result variant needs an Activity, so a bare one is built. Request code 7 must
        // arrive unchanged.
        SchemeDispatcher.sendSchemeForResult(activity, "beeinsuraphone://hy/url?url=y", 7);
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
