/*
 * Checks under Robolectric that the application context reports the package name com.nb.zyt and
 * resolves the app_name string resource to the expected title.
 */
package com.nb.zyt;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void appResourceResolvesThroughContext() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.nb.zyt", app.getPackageName());
        assertEquals("保二当家", app.getString(R.string.app_name));
    }
}
