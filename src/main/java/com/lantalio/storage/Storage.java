package com.lantalio.storage;

import android.content.Context;

import java.io.File;

public class Storage {

    /** The app's own data folder, which holds files/, databases/, shared_prefs/. */
    public static File getAppDir(Context context) {
        return context.getFilesDir().getParentFile();
    }

    public static File getAppFileDir(Context context) {
        return context.getFilesDir();
    }
}
