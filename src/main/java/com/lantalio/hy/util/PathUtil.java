/*
 * Gives the container's directories, resolved from the ProjectManager context on every call.
 */
package com.lantalio.hy.util;

import android.content.Context;

import com.lantalio.hy.ProjectManager;

import java.io.File;

/**
 * Where the container keeps its files.
 */
public class PathUtil {

    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public File getHyPath() {
        File dir = new File(ProjectManager.getInstance().getContext().getFilesDir(), "hy");
        // Created on demand; the File is returned even if mkdirs fails.
        dir.mkdirs();
        return dir;
    }

    public String getExternalPath() {
        Context context = ProjectManager.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        // Falls back to internal storage when external storage is unavailable, so the result is
        // never null.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
