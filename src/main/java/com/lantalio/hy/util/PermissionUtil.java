/*
 * Checks a runtime permission against the ProjectManager context and answers true only when it is
 * granted.
 */
package com.lantalio.hy.util;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.lantalio.hy.ProjectManager;

public class PermissionUtil {

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(ProjectManager.getInstance().getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
