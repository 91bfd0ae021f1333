/*
 * Checks how a hybrid page sends links and scheme calls out of its WebView. The app's own scheme
 * and tel links are intercepted into intents, and business.openScheme starts outside apps. Two
 * plugins get results back through the page: an activity result under request code 16 and a
 * permission result under 30. The last two tests cover PermissionActivity, which the page starts
 * when it opens. A denial or an empty result finishes it and shows a dialog asking to enable
 * folder access.
 */
package com.lantalio.hy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.browser.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HybridSchemeTest {

    private HyWebBaseActivity page;

    private WebView webView;

    @Before
    public void setUp() throws Exception {
        page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-normal"));
        webView = HyTestSupport.webView(page);
        shadowOf(page).getNextStartedActivity(); // the storage permission request
    }

    /**
     * Every call uses the fixed id "cb". Tests read the answer from the page's last JavaScript
     * instead of polling by id.
     */
    private void call(String handlerName, String data) throws Exception {
        HyTestSupport.js2android(webView, "{\"handlerName\":\"" + handlerName + "\",\"data\":" + data + ",\"id\":\"cb\"}");
    }

    @Test
    public void linksGoToTheDispatcherThePhoneAndOutsideApps() throws Exception {
        String appScheme = "beeinsuraphone://hy?url=x";
        // Returning true keeps the WebView from loading the link. The page starts an ACTION_VIEW
        // intent for the same string instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, appScheme));
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(appScheme, sent.getDataString());

        // tel links become ACTION_DIAL, which opens the dialer with the number filled in rather
        // than placing the call.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, sent.getAction());
        assertEquals("tel:10086", sent.getDataString());

        // The plugin answers ret true and starts an intent for the outside scheme unchanged.
        call("business.openScheme", "{\"scheme\":\"weixin://dl/business\"}");
        assertTrue(HyTestSupport.answer(webView).getBooleanValue("ret"));
        sent = shadowOf(page).getNextStartedActivity();
        assertEquals("weixin://dl/business", sent.getDataString());
    }

    @Test
    public void pluginPageStatusGetsTheActivityResult() throws Exception {
        // schemeForResult starts the scheme with request code 16. The extras of the result come
        // back to the page as answer data, so orderNo "42" is expected.
        call("schemeForResult", "{\"scheme\":\"beeinsuraphone://hy?url=x\"}");
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(16, started.requestCode);
        // receiveResult routes the result to the page's onActivityResult, and the plugin answers
        // after the looper idles.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("orderNo", "42"));
        HyTestSupport.idle();
        JSONObject answer = HyTestSupport.answer(webView);
        assertTrue(answer.getBooleanValue("ret"));
        assertEquals("42", answer.getJSONObject("data").getString("orderNo"));
    }

    @Test
    public void pluginPageStatusGetsThePermissionResult() throws Exception {
        // registerScreenshot asks for a permission under request code 30.
        call("registerScreenshot", "{}");
        assertEquals(30, shadowOf(page).getLastRequestedPermission().requestCode);
        // The grant is delivered by calling the page directly, so the waiting plugin can answer
        // ret true.
        page.onRequestPermissionsResult(30, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        HyTestSupport.idle();
        assertTrue(HyTestSupport.answer(webView).getBooleanValue("ret"));
    }

    @Test
    public void deniedStoragePermissionAsksToOpenIt() throws Exception {
        // A new page is opened so this test gets its own permission request intent, because setUp
        // consumed the first one.
        page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-normal"));
        Intent request = shadowOf(page).getNextStartedActivity();
        // PermissionActivity is built from the exact intent the page started.
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        String[] asked = shadowOf(permissionActivity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        // Denying the permission both finishes the activity and leaves a dialog showing.
        permissionActivity.onRequestPermissionsResult(PermissionActivity.MY_PERMISSION_REQUEST_CODE, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(permissionActivity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请开启文件夹权限", ((TextView) dialog.findViewById(R.id.tv_common_content)).getText().toString());
    }

    @Test
    public void anInterruptedPermissionRequestIsNoGrant() {
        // An activity started without the page's request intent still handles a result.
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class,
                new Intent(page, PermissionActivity.class)).setup().get();
        // Empty arrays are what the platform delivers when a permission request is interrupted.
        // They are treated as no grant and show the same dialog as a denial.
        permissionActivity.onRequestPermissionsResult(PermissionActivity.MY_PERMISSION_REQUEST_CODE, new String[0], new int[0]);
        assertEquals("请开启文件夹权限", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_common_content)).getText().toString());
    }
}
