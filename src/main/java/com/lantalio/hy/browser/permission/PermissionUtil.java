/*
 * Launches PermissionActivity to ask for runtime permissions, handing the request over through two
 * static fields the activity reads. Builder collects a context and permission names; request
 * copies them into the statics and starts the activity, adding FLAG_ACTIVITY_NEW_TASK when the
 * context is not an Activity. The statics hold one request at a time: a later request replaces the
 * permissions and callback of an earlier one.
 */
package com.lantalio.hy.browser.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions through PermissionActivity:
 * builder().context(c).permission(p).build().request(callback).
 */
public class PermissionUtil {

    /**
     * The permissions and callback of the request PermissionActivity is working on.
     */
    public static List<String> permissions = new ArrayList<>();

    public static PermissionCallback callback;

    private final Context context;

    private final List<String> requested;

    private PermissionUtil(Builder builder) {
        context = builder.context;
        // The builder's list is shared, not copied, so permission calls made on the same builder
        // afterwards change this request too.
        requested = builder.permissions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void request(PermissionCallback permissionCallback) {
        // Set before the activity starts, so it finds this request's permissions and callback.
        permissions = requested;
        callback = permissionCallback;
        Intent intent = new Intent(context, PermissionActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean hasPermission(Context context, String permission) {
        // True only when the permission is granted at the time of the check.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the app's page of the system settings, where the user grants permissions.
     */
    public static void gotoPermission(Context context) {
        // The package URI opens the details page of this app in particular.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class Builder {

        private Context context;

        private final List<String> permissions = new ArrayList<>();

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder permission(String permission) {
            permissions.add(permission);
            return this;
        }

        public PermissionUtil build() {
            return new PermissionUtil(this);
        }
    }
}
