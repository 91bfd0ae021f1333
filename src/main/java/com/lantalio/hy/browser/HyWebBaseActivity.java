/*
 * Web container activity that hands nearly all its work to an IHyWebBaseProcessor chosen by a key.
 * onCreate takes the key from _processorKey in saved state, or derives it from the params Uri in
 * the launch extras. It then asks HyWebBaseProcessorController for the processor and forwards
 * onCreate to it, and later lifecycle, result, permission and navigation calls are forwarded the
 * same way. onSaveInstanceState writes the key back so a recreated activity finds the same
 * processor. The activity also requests permission to write external storage, installing a
 * delegate environment when it is granted and showing a dialog when it is denied.
 */
package com.lantalio.hy.browser;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.atomenv.env.DelegateEnvironment;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.dialog.DialogUtil;
import com.lantalio.hy.browser.dialog.IDialog;
import com.lantalio.hy.browser.dialog.OnDialogClickListener;
import com.lantalio.hy.browser.permission.PermissionCallback;
import com.lantalio.hy.browser.permission.PermissionUtil;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.platform.HyBaseActivity;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.tools.ImmersiveStatusBarUtils;

import java.util.Iterator;
import java.util.List;

public class HyWebBaseActivity extends HyBaseActivity {

    /**
     * Built once at class load from ProjectManager's scheme, so a page url appended to it forms a
     * hy link of the form HyMainActivity dispatches.
     */
    public static final String HY_SCHEME = ProjectManager.getInstance().getScheme() + "://hy?url=";

    public static final String BUNDLE_HY_DATA_KEY = "hydata";

    public static final String OPEN_TYPE = "open_type";

    public static final int OPEN_TYPE_DEFAULT = 0;

    public static final int OPEN_TYPE_BACK = 1;

    public static final int OPEN_TYPE_PUSH = 2;

    private IHyWebBaseProcessor hyWebBaseProcessor;

    private String processorKey;

    public static final int REQUEST_CODE = 520;

    public static final int DEFAULT_REQUEST_CODE = 121;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key must be resolved before the processor is fetched, and the processor must receive
        // onCreate before any forwarded call touches it.
        processorKey = getProcessorKey(savedInstanceState);
        hyWebBaseProcessor = HyWebBaseProcessorController.getInstance().getHyWebBaseProcessor(processorKey);
        hyWebBaseProcessor.onCreate(savedInstanceState, HyWebBaseActivity.this);

        ImmersiveStatusBarUtils.adaptShowKeyboard(HyWebBaseActivity.this);
        mContext = this;
        // The permission request is made on every creation, recreation included.
        requestExternalStorage();
    }

    /**
     *  请求“读写外部存储”权限
     */
    private void requestExternalStorage() {
        // Granted installs the delegate environment; denied shows a dialog that leads to the
        // permission settings.
        PermissionUtil.builder().context(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).build().request(new PermissionCallback() {

            @Override
            public void allow() {

                initWxAppId();

            }

            @Override
            public void deny(List<String> deniedPermissions) {
                showDenyDialog();
            }
        });
    }

    private void initWxAppId(){
        // Replaces the global delegate so that getWXAppId answers with the fixed string below.
        GlobalEnv.getInstance().setDelegate(new DelegateEnvironment() {
            @Override
            public String getWXAppId() {
                return "YOUR_WECHAT_APP_ID";// 填入自己的信息
            }
        });
    }

    private void showDenyDialog() {
        DialogUtil.show(HyWebBaseActivity.this, "", "请开启文件夹权限", "", "去开启", false, new OnDialogClickListener() {
            @Override
            public void onDialogClick(IDialog dialog, int statusCode) {
                // Checks again on each click: once the permission is granted the dialog is
                // dismissed, otherwise gotoPermission is called and the dialog is not dismissed.
                boolean hasPermission = PermissionUtil.hasPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasPermission) {
                    dialog.dismiss();
                } else {
                    PermissionUtil.gotoPermission(mContext);
                }
            }
        });
    }

    /**
     * Restored state takes priority and yields the key saved under _processorKey; otherwise the
     * params Uri in the launch extras is turned into a key. Returns null when there are no extras
     * or parsing throws, and that null is passed to the controller unchanged.
     */
    private String getProcessorKey(Bundle savedInstanceState) {
        Bundle bundle = null;
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
        } else {
            bundle = savedInstanceState;
        }

        if (savedInstanceState != null) {
            return bundle.getString("_processorKey");
        }

        if (getIntent().getExtras() != null) {
            try {
                Uri uri = Uri.parse(bundle.getString("params"));
                return HyWebBaseProcessorController.buildProcessorKey(uri);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Processor state is written before the key and before super, so both are in outState when
        // the base class saves it.
        hyWebBaseProcessor.onSaveInstanceState(outState);
        outState.putString("_processorKey", processorKey);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hyWebBaseProcessor.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        // super runs first and the processor is destroyed after it.
        super.onDestroy();
        hyWebBaseProcessor.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        hyWebBaseProcessor.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        hyWebBaseProcessor.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hyWebBaseProcessor.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        hyWebBaseProcessor.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        hyWebBaseProcessor.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hyWebBaseProcessor.onActivityResult(requestCode, resultCode, data);
    }

    private JSONObject getJsonFromIntent(Intent intent){
        Bundle bundle = intent.getExtras();
        return fromBundle(bundle);
    }

    /**
     * Converts a Bundle recursively: nested Bundles become nested JSONObjects and other values are
     * put unchanged. A null bundle throws inside the try and yields an empty object, and an
     * exception partway through keeps the keys added so far.
     */
    public static JSONObject fromBundle(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            Iterator<String> iterator = bundle.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();

                Object value = bundle.get(key);
                if (value instanceof Bundle) {
                    json.put(key, fromBundle((Bundle) value));
                } else {
                    json.put(key, value);
                }
            }
        } catch (Exception e) {
           LogUtil.e(e);
        }
        return json;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The processor sees the permission results before the base class does.
        hyWebBaseProcessor.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void hideSoftInput() {
        hyWebBaseProcessor.hideSoftInput();
    }

    public void goBack(JSONObject params,boolean show) {
        hyWebBaseProcessor.goBack(params,show);
    }

    public void openFromApi(String openInfo) {
        hyWebBaseProcessor.openFromApi(openInfo);
    }

    /**
     * No super call, so back handling, including whether to close, is left entirely to the
     * processor.
     */
    @Override
    public void onBackPressed() {
        hyWebBaseProcessor.onBackPressed();
    }

    public void onBackPressed(boolean isFromPlugin) {
        hyWebBaseProcessor.onBackPressed(isFromPlugin);
    }

    public HyActivityManager.ActivityItem getActivityItem() {
        return hyWebBaseProcessor.getActivityItem();
    }

    public void backTo(String callBackId, String backToUrl) {
        hyWebBaseProcessor.backTo(callBackId, backToUrl);
    }

    public void routerHandler(Object o) {
        hyWebBaseProcessor.routerHandler(o);
    }

    /**
     * Hands out the processor only when the environment is not a release build; in release it
     * returns null.
     */
    IHyWebBaseProcessor __test_GetHyWebBaseProcessor() {
        if (HyEnvManager.getInstance().getHyEnv().isRelease()) {
            return null;
        } else {
            return hyWebBaseProcessor;
        }
    }
}
