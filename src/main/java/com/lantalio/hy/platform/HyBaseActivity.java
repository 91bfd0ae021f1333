package com.lantalio.hy.platform;

import android.app.Activity;

/**
 * Base of the container's activities.
 */
public class HyBaseActivity extends Activity {
}
