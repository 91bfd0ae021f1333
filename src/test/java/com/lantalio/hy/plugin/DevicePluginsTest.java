/*
 * Exercises the device and app plugins by sending bridge messages into a page opened without a
 * navigation bar and reading each answer. Most checks use the call helper, passing a handler name,
 * a data object and an id. Requests that wait on a system screen or a permission use js2android
 * instead. The test then feeds the shadowed activity result or permission result back by hand
 * before reading the answer. The last test rebuilds the container with an environment that is not
 * release, to reach the debug plugins.
 */
package com.lantalio.hy.plugin;

import static com.lantalio.hy.HyTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.TestProvider;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.browserfree.BrowserFreeInit;
import com.lantalio.hy.debug.DebugSettingHelper;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.env.IHyEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/**
 * The plugins that tell a page about the device, the app and its packages, or hand it the
 * device's own screens (contacts, calendar, permissions).
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginsTest {

    private Application app;

    private HyWebBaseActivity page;

    private WebView webView;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-none"));
        webView = HyTestSupport.webView(page);
    }

    @Test
    public void appPackagesAndDevice() throws Exception {
        // This local app shadows the field, which is reached as this.app below.
        JSONObject app = call(webView, "native.getAppInfo", "{}", "a1").getJSONObject("data");
        assertEquals("com.nb.zyt", app.getString("packageName"));
        assertEquals("beeinsuraphone", app.getString("scheme"));

        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing a package in the shadow package manager is what the check sees. An unknown
        // package is answered with installed false, not with an error.
        shadowOf(this.app.getPackageManager()).installPackage(weixin);
        assertTrue(call(webView, "checkInstalledApp", "{\"packageName\":\"com.tencent.mm\"}", "i1").getJSONObject("data").getBooleanValue("installed"));
        assertFalse(call(webView, "checkInstalledApp", "{\"packageName\":\"com.sina.weibo\"}", "i2").getJSONObject("data").getBooleanValue("installed"));
        // Data without packageName is answered with errcode 10004, the same code qp.getInfo gives
        // when hybridId is missing.
        assertEquals(10004, call(webView, "checkInstalledApp", "{}", "i3").getIntValue("errcode"));

        assertEquals("nb_imall", call(webView, "hy.getInfo", "{}", "h1").getJSONObject("data").getString("hybridId"));
        JSONObject qp = call(webView, "qp.getInfo", "{\"hybridId\":\"nb_imall\"}", "q1").getJSONObject("data");
        // No nb_imall package was installed here, so it is reported as not installed with an empty
        // url list.
        assertFalse(qp.getBooleanValue("installed"));
        assertTrue(qp.getJSONArray("urls").isEmpty());
        assertEquals(10004, call(webView, "qp.getInfo", "{}", "q2").getIntValue("errcode"));

        // a call without data gets one answer, the error
        HyTestSupport.js2android(webView, "{\"handlerName\":\"native.getDeviceInfo\",\"id\":\"d1\"}");
        // Leaving out the data key entirely gives 10005, unlike the 10004 of an empty data object.
        assertEquals(10005, HyTestSupport.answer(webView, "d1").getIntValue("errcode"));
    }

    @Test
    public void networkTypeAndItsChangesReachListeningPages() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network. The type name is set by reflection to WIFI, and the plugin
        // answers its lower-case form.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals("wifi", call(webView, "getNetworkType", "{}", "t1").getJSONObject("data").getString("networkType"));
        // An addEventListener call with no event name is refused with 10004.
        assertEquals(10004, call(webView, "addEventListener", "{}", "e0").getIntValue("errcode"));
        call(webView, "addEventListener", "{\"event\":\"onNetworkChange\"}", "e1");

        // Dropping the active network and broadcasting the connectivity change makes the plugin
        // push an onNetworkChange event that reports none.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HyTestSupport.idle();
        JSONObject event = HyTestSupport.answer(webView);
        assertEquals("onNetworkChange", event.getString("event"));
        assertEquals("none", event.getJSONObject("data").getString("networkType"));

        // Once the listener is removed, the next broadcast writes nothing. The last script in the
        // web view is still the removal's own answer, e2.
        call(webView, "removeEventListener", "{\"event\":\"onNetworkChange\"}", "e2");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HyTestSupport.idle();
        assertEquals("e2", HyTestSupport.answer(webView).getString("id"));
    }

    @Test
    public void permissionContactAndCalendar() throws Exception {
        // CAMERA is granted, so its check answers ret true at once. READ_CONTACTS is not granted,
        // so the plugin requests it and waits.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(call(webView, "checkPermission", "{\"permission\":\"android.permission.CAMERA\"}", "p1").getBooleanValue("ret"));
        HyTestSupport.js2android(webView, "{\"handlerName\":\"checkPermission\",\"data\":{\"permission\":\"android.permission.READ_CONTACTS\"},\"id\":\"p2\"}");
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // The denial is fed back with the request code the activity recorded, and it answers p2
        // with 10006.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(10006, HyTestSupport.answer(webView, "p2").getIntValue("errcode"));

        HyTestSupport.js2android(webView, "{\"handlerName\":\"chooseContact\",\"data\":{},\"id\":\"c1\"}");
        // Choosing a contact starts the phone picker for a result.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
        // The contacts authority is served by the test provider before the result arrives. The
        // plugin's query of the returned uri therefore reads the single row set below.
        Robolectric.buildContentProvider(TestProvider.class).create(ContactsContract.AUTHORITY);
        TestProvider.columns = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        TestProvider.rows = new Object[][]{{"王芳", "13800138000"}};
        // The test provider ignores the uri, so any uri under the authority gives the same row.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        JSONObject contact = HyTestSupport.answer(webView, "c1").getJSONObject("data");
        assertEquals("王芳", contact.getString("name"));
        assertEquals("13800138000", contact.getString("phoneNumber"));

        // Times are in milliseconds, and the end is 3600000 ms, one hour, after the start.
        assertTrue(call(webView, "calendar.addEvent", "{\"title\":\"回访\",\"startTime\":1700000000000,\"endTime\":1700003600000}", "k1").getBooleanValue("ret"));
        // The event is handed over as an insert intent, and the call is answered ret true without
        // waiting for any result.
        Intent event = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("回访", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1700003600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // An event without a title is refused with 10004.
        assertEquals(10004, call(webView, "calendar.addEvent", "{\"startTime\":1}", "k2").getIntValue("errcode"));
    }

    @Test
    public void debugBuildsSetHostsAndDebugging() throws Exception {
        // the app's container set up again in a debug environment also registers the debug plugins
        final IHyEnv release = HyEnvManager.getInstance().getHyEnv();
        // The proxy forwards every IHyEnv method to the current environment except isRelease,
        // which answers false. The scheme and versions therefore stay the same.
        new BrowserFreeInit.Build().setContext(app).setHyEnv((IHyEnv) Proxy.newProxyInstance(IHyEnv.class.getClassLoader(), new Class[]{IHyEnv.class},
                (proxy, method, args) -> "isRelease".equals(method.getName()) ? false : method.invoke(release, args))).build();
        // setHost maps the host to the ip, answers with the whole host table, and stores the
        // mapping where DebugSettingHelper reads it.
        JSONObject hosts = call(webView, "debug.setHost", "{\"host\":\"b.partner.example\",\"ip\":\"127.0.0.1\"}", "g1").getJSONObject("data");
        assertEquals("127.0.0.1", hosts.getJSONObject("hosts").getString("b.partner.example"));
        assertEquals("127.0.0.1", DebugSettingHelper.getHostIP("b.partner.example"));
        // Sending a host without an ip removes its entry.
        call(webView, "debug.setHost", "{\"host\":\"b.partner.example\"}", "g2");
        assertFalse(DebugSettingHelper.containsHost("b.partner.example"));
        assertEquals(10004, call(webView, "debug.setHost", "{}", "g3").getIntValue("errcode"));

        // setDebugOpen writes the same hy_debug preference that the debug screens read.
        call(webView, "debug.setDebugOpen", "{\"open\":true}", "g4");
        assertTrue(app.getSharedPreferences("hy_debug", Context.MODE_PRIVATE).getBoolean("hy_debug_open", false));
        assertEquals(10004, call(webView, "debug.setDebugOpen", "{}", "g5").getIntValue("errcode"));
    }
}
