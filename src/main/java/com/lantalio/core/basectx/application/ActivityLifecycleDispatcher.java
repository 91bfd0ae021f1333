package com.lantalio.core.basectx.application;

import android.app.Activity;
import android.app.Application;

public class ActivityLifecycleDispatcher {

    /** The activity lifecycle callbacks, with one more: the activity has called finish(). */
    public interface QActivityLifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
        void onActivityFinished(Activity activity);
    }
}
