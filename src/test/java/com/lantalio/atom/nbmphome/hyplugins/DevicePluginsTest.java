/*
 * Checks the device-related page calls on the started app by calling each plugin and checking its
 * answer or the intent it starts, with Robolectric shadows set to the device state under test.
 * Network diagnosis is run against the loopback address and must report ping and TCP results. The
 * notification permission is checked both on and off. Contacts come from a test content provider
 * registered under the contacts authority and are refused until READ_CONTACTS is granted. WeChat
 * and the app's notification settings are opened by intents.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import static com.lantalio.atom.nbmphome.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.AppTestSupport;
import com.lantalio.hy.TestProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The page calls about the device: network diagnosis, permissions, WeChat, contacts, settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Page.class)
public class DevicePluginsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop();
    }

    @Test
    public void netDiagnoBeginReportsPingsAndTheTcpDelay() throws Exception {
        // the stand-in backend is the statistics server too
        JSONObject report = call("insur.netDiagnoBegin",
                "{\"data\":{\"pingArr\":[\"127.0.0.1\"],\"userInfo\":{\"name\":\"张三\"}}}").getJSONObject("data");
        // The user info passed in comes back under TSRInfo as TsrName.
        assertEquals("张三", report.getJSONObject("TSRInfo").getString("TsrName"));
        assertEquals("127.0.0.1", report.getJSONArray("ping").getJSONObject(0).getString("domain"));
        // The TCP delay must be some string other than -1.
        assertNotEquals("-1", report.getJSONObject("tcpResult").getString("tcpDelay"));
        // Without a data object, the call is refused.
        assertFalse(call("insur.netDiagnoBegin", "{}").getBooleanValue("ret"));
    }

    @Test
    public void checkPermissionTellsWhetherNotificationsAreAllowed() throws Exception {
        // Notifications start enabled, so the first check passes.
        assertTrue(call("insur.checkPermission", "{\"type\":\"notification\"}").getBooleanValue("ret"));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        JSONObject refused = call("insur.checkPermission", "{\"type\":\"notification\"}");
        // A refusal still answers errcode 0 and shows only in errmsg; a payload with no type
        // returns ret false.
        assertEquals(0, refused.getIntValue("errcode"));
        assertEquals("无权限", refused.getString("errmsg"));
        assertFalse(call("insur.checkPermission", "{}").getBooleanValue("ret"));
    }

    @Test
    public void openWXAppStartsWeChat() throws Exception {
        assertTrue(call("insur.openWXApp", "{}").getBooleanValue("ret"));
        // WeChat is started from the application context, so the intent is read from the
        // application's shadow, not the home activity's.
        Intent wechat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.LauncherUI", wechat.getComponent().getClassName());
    }

    @Test
    public void getContactsAnswersThePhoneBookOnlyWithThePermission() throws Exception {
        // the system's phone book: one contact with a mobile and a home number
        Robolectric.setupContentProvider(TestProvider.class, ContactsContract.AUTHORITY);
        // Both rows share contact id 1, so they must come back as a single contact holding two
        // numbers.
        TestProvider.columns = new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL};
        TestProvider.rows = new Object[][]{{1L, "李华", "13800000000", Phone.TYPE_MOBILE, null},
                {1L, "李华", "01088888888", Phone.TYPE_HOME, null}};
        // The first call is made before the permission is granted.
        assertEquals("无通讯录权限", call("insur.getContacts", "{}").getString("errmsg"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        JSONObject contact = call("insur.getContacts", "{}").getJSONObject("data").getJSONArray("contacts").getJSONObject(0);
        assertEquals("李华", contact.getString("name"));
        // Only the values of the phone object are checked, not the keys it uses for the two number
        // types.
        assertTrue(contact.getJSONObject("phone").containsValue("13800000000"));
        assertTrue(contact.getJSONObject("phone").containsValue("01088888888"));
    }

    @Test
    public void openSettingOpensTheNotificationSettings() throws Exception {
        assertTrue(call("insur.openSetting", "{\"type\":\"notification\"}").getBooleanValue("ret"));
        // The settings intent is started from the home activity and must carry the app's package,
        // com.nb.zyt.
        Intent settings = shadowOf(AppTestSupport.home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.nb.zyt", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
