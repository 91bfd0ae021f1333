/*
 * Handles "checkPermission". With a non-empty "permission", it answers at once if PermissionUtil
 * reports the permission as held. Otherwise it registers a page-status listener on the web view
 * and asks the system for the permission, answering when the result comes back.
 */
package com.lantalio.hy.plugin.tool;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.lantalio.hy.context.AbstractHyPageStatus;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.util.GenerateRequestCode;
import com.lantalio.hy.util.PermissionUtil;

/**
 * Answers success when the app holds "permission" (an android.permission name), asking the user
 * for it first when it doesn't; a refusal answers error 10006.
 */
public class CheckPermissionPlugin implements HyPlugin {

    /**
     * Every call of this plugin shares one request code, which the listener uses to pick out its
     * own result.
     */
    private static final int REQUEST_CODE = GenerateRequestCode.getRequestCode();

    @Override
    @PluginAnnotation(name = "checkPermission")
    public void receiveJsMsg(final JSResponse response, String handlerName) {
        String permission = response.getContextParam().data.getString("permission");
        if (TextUtils.isEmpty(permission)) {
            response.error(10004, "参数错误", null);
            return;
        }
        if (PermissionUtil.hasPermission(permission)) {
            response.success(null);
            return;
        }
        final IHyWebView hyView = response.getContextParam().hyView;
        hyView.addHyPageStatus(new AbstractHyPageStatus() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                if (requestCode == REQUEST_CODE) {
                    // Only one permission is requested, so only the first result counts. An empty
                    // result, which the system gives when the request is interrupted, counts as
                    // refused.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        response.success(null);
                    } else {
                        response.error(10006, "没有权限", null);
                    }
                    // The listener removes itself after answering, so later results with the same
                    // code don't answer this response again.
                    hyView.removePageStatus(this);
                }
            }
        });
        ActivityCompat.requestPermissions((Activity) hyView.getContext(), new String[]{permission}, REQUEST_CODE);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }
}
