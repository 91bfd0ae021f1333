/*
 * Returns the external storage root only when the app's context holds the write-external-storage
 * permission. Otherwise it returns null, so every caller must handle null.
 */
package com.lantalio.hy.debug;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.lantalio.hy.ProjectManager;

import java.io.File;

public class PermissionStorageTool {
    public static File getExternalStorageDirectory() {
        int p = ContextCompat.checkSelfPermission(ProjectManager.getInstance().getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (p == PackageManager.PERMISSION_GRANTED) {
            return Environment.getExternalStorageDirectory();
        } else
            return null;
    }

}
