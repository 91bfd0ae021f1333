/*
 * Runs a runtime permission request for the static list PermissionUtil.permissions and reports the
 * outcome through the static PermissionUtil.callback, both of which the launcher must set before
 * starting the activity. When every permission is already granted, or the platform is below API
 * 23, allow fires at once and the activity finishes. Otherwise the system dialog's result decides
 * between allow and deny. The activity then finishes, and onDestroy clears the callback, so it
 * must be set again for each launch.
 */
package com.lantalio.hy.browser.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类在没有权限情况下被调起，完成权限申请后退出
 */
public class PermissionActivity extends Activity {

    /**
     * Results carrying any other code are ignored, and the activity is then not finished.
     */
    public static final int MY_PERMISSION_REQUEST_CODE = 999;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permissions start at API 23; below it, grants come with installation, so allow
        // is called straight away.
        if (Build.VERSION.SDK_INT >= 23) {

            if (checkPermissionAllGranted(PermissionUtil.permissions)) {
                permissionAllow();
                finish();
                return;
            }
            // requestPermissions takes an array, so the list is copied in order.
            int size = PermissionUtil.permissions.size();
            String[] permisssionArray = new String[size];
            for (int i=0; i<size; i++){
                permisssionArray[i] = PermissionUtil.permissions.get(i);
            }

            //进行权限请求
            ActivityCompat.requestPermissions(PermissionActivity.this,
                    permisssionArray,
                    MY_PERMISSION_REQUEST_CODE);

        }else{
            permissionAllow();
            finish();
        }
    }

    /**
     * Does nothing when no callback is set.
     */
    private void permissionAllow(){
        if (PermissionUtil.callback != null) {
            PermissionUtil.callback.allow();
        }
    }

    // 判断是否拥有全部权限
    private boolean checkPermissionAllGranted(List<String> permissions) {
        // An empty list returns true, which leads to allow without a request.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            // An empty result array counts as not granted and goes to the deny path.
            boolean allGranted = grantResults.length > 0;
            //验证权限申请结果
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            if (allGranted) {
                permissionAllow();
            } else {
                // Example: CAMERA denied once (rationale true) and LOCATION denied permanently
                // (rationale false) pass only LOCATION to deny. The list may be empty, yet deny is
                // still called.
                List<String> denyPermissions = new ArrayList<>();
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    //shouldShowRequestPermissionRationale为true，说明是未禁止的
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        // 只收集仍未被授予的权限
                        if (ContextCompat.checkSelfPermission(this, permission) !=
                                PackageManager.PERMISSION_GRANTED) {
                            denyPermissions.add(permission);
                        }
                    }
                }

                if (PermissionUtil.callback != null) {
                    PermissionUtil.callback.deny(denyPermissions);
                }
            }
            // Finishes after either outcome, which triggers onDestroy and clears the callback.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared here so a callback cannot outlive this request.
        PermissionUtil.callback = null;
        super.onDestroy();
    }
}
