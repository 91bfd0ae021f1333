/*
 * Drives the debug screens of a beta environment. The debug preference is turned on before the
 * container is rebuilt with that environment. setUp also packs an offline package into a temporary
 * folder. Each test starts a stub resource server on that folder, which tearDown closes. The first
 * test taps a page's Debug button and checks message printing, the run-script button and the tabs.
 * The second picks a resource server in the settings and opens the log, component and schema
 * screens.
 */
package com.lantalio.hy.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.base.R;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.lantalio.hy.browserfree.BrowserFreeInit;
import com.lantalio.hy.debug.fragment.DebugActivity;
import com.lantalio.hy.debug.fragment.DebugComponetActivity;
import com.lantalio.hy.debug.fragment.DebugInfoActivity;
import com.lantalio.hy.debug.fragment.DebugSchemaActivity;
import com.lantalio.hy.debug.fragment.adapter.DeHyNameAdapter;
import com.lantalio.hy.debug.fragment.adapter.DeOffLineUrlAdapter;
import com.lantalio.hy.debug.fragment.adapter.DePluginAdapter;
import com.lantalio.hy.debug.fragment.bean.HyBridNameInfo;
import com.lantalio.hy.debug.fragment.bean.OffLineUrlBean;
import com.lantalio.hy.debug.fragment.view.TopNavigation;
import com.lantalio.hy.env.IHyEnv;
import com.lantalio.hy.filter.FilterControler;
import com.lantalio.hy.res.HyResInitializer;
import com.lantalio.hy.res.OfflinePackageTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.ResServer;

/**
 * The debug tools of a build whose environment is not release, with debugging turned on.
 * Binds the resource server's ports 80 and 9664: run in a network namespace.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    /**
     * A fresh folder for each test, holding the packed offline package that the stub server
     * serves.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    private ResServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the preference is stored before the container is built
        // below.
        app.getSharedPreferences("hy_debug", 0).edit().putBoolean("hy_debug_open", true).commit();
        FilterControler.getInstance().getFilters().clear(); // a debug build's start sets up only the debug filter
        // Beta, not dev and not release. getAtomVersion lists one package, which the component
        // screen later shows as its name and version.
        new BrowserFreeInit.Build().setContext(app).setHyEnv(new IHyEnv() {
            public String getScheme() {
                return "beeinsuraphone";
            }

            public String getAtomVersion() {
                return "[{\"packageName\":\"com.nb.zyt\",\"version\":\"1.0\"}]";
            }

            public String getVersionCode() {
                return "1";
            }

            public String getVersionName() {
                return "1.0";
            }

            public boolean isBeta() {
                return true;
            }

            public boolean isDev() {
                return false;
            }

            public boolean isRelease() {
                return false;
            }
        }).build();
        if (!DebugSettingHelper.isDebugOpen()) { // the preference is read once a process, maybe before this test wrote it
            Field open = DebugSettingHelper.class.getDeclaredField("isDebugOpen");
            open.setAccessible(true);
            open.set(null, true);
        }
        // Packs nb_qp version 1 with a single script into the folder. Nothing serves it until a
        // test starts the server.
        OfflinePackageTest.pack(folder.getRoot(), "nb_qp", 1, "var offline = 1;");
    }

    @After
    public void tearDown() {
        // server is assigned inside each test, so any new test has to create one or tearDown
        // throws on null.
        server.close();
    }

    /**
     * Takes the next activity that from started, checks its class, and builds it through setup
     * with that same intent. If nothing was started, the intent is null and the call throws.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clicks tab index in the top navigation, lets the looper settle, and checks that the pager
     * moved to that index. It returns the adapter of the first pager child that is a list with an
     * adapter of the wanted type. The search goes by type because a ViewPager also keeps
     * neighbouring pages as children, so child order does not identify the current page.
     */
    private static Adapter tab(DebugActivity debug, int index, Class<?> adapterType) {
        ((TopNavigation) debug.findViewById(R.id.pub_hy_top_navigation)).getChildAt(index).performClick();
        HyTestSupport.idle();
        ViewPager pager = debug.findViewById(R.id.pub_hy_vp_fragment_check);
        assertEquals(index, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof ListView && adapterType.isInstance(((ListView) page).getAdapter())) {
                return ((ListView) page).getAdapter();
            }
        }
        throw new AssertionError("no page of " + adapterType);
    }

    /**
     * Copies the adapter's items in order. An empty adapter gives an empty list.
     */
    private static List<Object> items(Adapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /**
     * The record list is the second child of the first view under the content root, so a layout
     * change breaks this lookup.
     */
    private static List<Object> records(DebugInfoActivity screen) {
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return items(((ListView) root.getChildAt(1)).getAdapter());
    }

    @Test
    public void theDebugButtonOpensTheToolWhoseTabsShowTheOfflineUrlsPluginsAndPackagesOfThePage() throws Exception {
        server = new ResServer(folder.getRoot(), 80, 9664); // either address the settings name
        HyResInitializer.getInstance(app).sendUpdateRequest(); // the server is up after the app's start: ask again
        // The hy package tab later expects this package's file to be listed.
        OfflinePackageTest.await("nb_qp", 1);
        HyWebBaseActivity page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-normal"));
        shadowOf(page).getNextStartedActivity(); // the storage permission request
        WebView webView = HyTestSupport.webView(page);
        // Asking the client for the offline script lets the debug tool record it as an offline
        // url. The offline tab expects it as the last item.
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, OfflinePackageTest.JS);

        ViewGroup hyWebView = (ViewGroup) webView.getParent();
        // The Debug button is the last child of the layout that wraps the web view.
        TextView button = (TextView) hyWebView.getChildAt(hyWebView.getChildCount() - 1);
        assertEquals("Debug", button.getText().toString());
        // The button gets a raw down and up at the same point, 10 ms apart, rather than a
        // performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        DebugActivity debug = started(page, DebugActivity.class);

        debug.findViewById(R.id.pub_hy_tb_mess_hide).performClick(); // print the page's messages
        String message = "{\"handlerName\":\"native.getDeviceInfo\",\"data\":{},\"id\":\"cb\"}";
        // This message is sent after printing was turned on, so the message screen must list it
        // first.
        HyTestSupport.js2android(webView, message);
        debug.findViewById(R.id.pub_hy_bt_run_js).performClick();
        // The run button loads a script tag into the page that points at a debugging script on
        // local port 8085.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("st.src='http://127.0.0.1:8085/target/target-script-min.js#anonymous'"));
        debug.findViewById(R.id.pub_hy_setting_message).performClick();
        DebugInfoActivity messages = started(debug, DebugInfoActivity.class);
        assertEquals("前端消息", ((TextView) messages.findViewById(R.id.pub_hy_debug_title_name)).getText().toString());
        assertEquals(message, records(messages).get(0));

        TopNavigation tabs = debug.findViewById(R.id.pub_hy_top_navigation);
        // The fourth tab, at index 3, is the hy package tab that is checked last.
        assertEquals("hy资源包", ((TextView) tabs.getChildAt(3)).getText().toString());
        Adapter offline = tab(debug, 1, DeOffLineUrlAdapter.class);
        // The script requested earlier is the newest offline url, so it sits last in the adapter.
        assertEquals(OfflinePackageTest.JS, ((OffLineUrlBean) offline.getItem(offline.getCount() - 1)).url);
        // The plugin tab lists handler names, and native.getDeviceInfo must be among them.
        assertTrue(items(tab(debug, 2, DePluginAdapter.class)).contains("native.getDeviceInfo"));
        // The package entry points at the file nb_qp.qp under an hy directory.
        assertTrue(((HyBridNameInfo) tab(debug, 3, DeHyNameAdapter.class).getItem(0)).filePath.endsWith("/hy/nb_qp.qp"));
    }

    @Test
    public void settingsPickTheResourceServerAndOpenTheLogComponentAndSchemaScreens() throws Exception {
        // Only port 9664 is served here, which is the port of the server chosen by the second
        // settings item.
        server = new ResServer(folder.getRoot(), 9664);
        // The debug activity is opened directly, not from a page.
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, new Intent(app, DebugActivity.class)).setup().get();
        debug.findViewById(R.id.pub_hy_de_bt_select).performClick();
        // Item 1 selects the server named in the toast. The wait below then relies on the package
        // being fetched from that server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("资源包服务器地址：http://res-beta.example:9664/hybridUpgrade", ShadowToast.getTextOfLatestToast());
        OfflinePackageTest.await("nb_qp", 1);

        debug.findViewById(R.id.pub_hy_setting_log).performClick();
        DebugInfoActivity logs = started(debug, DebugInfoActivity.class);
        assertEquals("日志信息", ((TextView) logs.findViewById(R.id.pub_hy_debug_title_name)).getText().toString());
        // The log screen has to include the install line for the package fetched after the server
        // was picked.
        assertTrue(records(logs).contains("HyResInitializer: installed nb_qp version 1"));

        debug.findViewById(R.id.pub_hy_native).performClick();
        DebugComponetActivity components = started(debug, DebugComponetActivity.class);
        ListView list = components.findViewById(R.id.pub_hy_lv_activity_component);
        // The component row joins the package name and version from getAtomVersion with two
        // spaces.
        assertEquals("com.nb.zyt  1.0", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        debug.findViewById(R.id.pub_hy_schema).performClick();
        DebugSchemaActivity schema = started(debug, DebugSchemaActivity.class);
        assertEquals("Schema跳转", ((TextView) schema.findViewById(R.id.pub_hy_debug_title_name)).getText().toString());
        // The schema screen opens a documentation page in its own web view.
        assertEquals("http://schema-docs.example/mobile/schema/", shadowOf(HyTestSupport.webView(schema)).getLastLoadedUrl());
    }
}
