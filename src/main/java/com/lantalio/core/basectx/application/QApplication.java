package com.lantalio.core.basectx.application;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: it keeps itself as the context that code without one uses.
 */
public class QApplication extends Application {

    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
