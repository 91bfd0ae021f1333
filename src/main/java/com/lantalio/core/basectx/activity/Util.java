package com.lantalio.core.basectx.activity;

import android.app.Activity;
import android.view.Window;

class Util {

    /** The window of every base activity: no title bar. Runs before the layout is set. */
    static void initWindowSetting(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
