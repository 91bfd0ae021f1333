/*
 * Opens each of two phone test consoles from the launcher's debug buttons and walks it through a
 * full call cycle. Progress is checked by the lines a console prints to its text view, or by the
 * phone manager's state. Servers on port 7659 are started and the app launched before each test,
 * and both are stopped after it. The first console goes through register, login, an outbound call,
 * hold and resume, mute, an IVR transfer, hang-up, an incoming call, logout and destroy. The
 * second console does the same through the ctrip SDK, then switches the call system in its spinner
 * and checks that agent 1001 registers.
 */
package com.lantalio.atom.nbmphome.act;

import static com.lantalio.atom.nbmphome.AppTestSupport.waitFor;
import static com.lantalio.atom.nbmphome.AppTestSupport.command;
import static com.lantalio.atom.nbmphome.AppTestSupport.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilerix.cti.agent.sdk.SmokeyManager;
import com.lantalio.atom.nbmphome.AppTestSupport;
import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.nb.zyt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.CtripCti;

/**
 * The phone test consoles, opened from the launcher's debug buttons, against the stand-in call
 * centre (SIP on the consoles' port 7659) and the ctrip SDK's native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TestPhoneActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.servers(7659);
        AppTestSupport.launch();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop();
    }

    /**
     * Clicks the view with the given id; an id that is not in the console's layout makes
     * findViewById return null, and the click then throws.
     */
    private static void click(Activity console, int id) {
        console.findViewById(id).performClick();
    }

    /**
     * Waits until the view's text contains the given text anywhere, so a line left over from an
     * earlier step also matches; this is why each console is cleared before its second call.
     */
    private static void awaitConsole(Activity console, int id, String text) throws Exception {
        waitFor("the console to show " + text, () -> ((TextView) console.findViewById(id)).getText().toString().contains(text));
    }

    @Test
    public void smokeyConsoleDrivesTheCallCentre() throws Exception {
        click(AppTestSupport.splash, R.id.atom_nbmphome_btn_ctrip_phone_test);
        TestPhoneActivity console = openStarted(TestPhoneActivity.class);
        ((EditText) console.findViewById(R.id.etAgentId)).setText("1001");
        ((EditText) console.findViewById(R.id.etPassword)).setText("pw1001");
        ((EditText) console.findViewById(R.id.etTargetNum)).setText("13800000000");
        click(console, R.id.btnInit);
        // Each step waits for its result line before the next click, so login runs only after
        // registration has been reported.
        awaitConsole(console, R.id.tvConsole, "注册 成功");
        click(console, R.id.btnLogin);
        awaitConsole(console, R.id.tvConsole, "登录 成功");
        click(console, R.id.btnCall);
        awaitConsole(console, R.id.tvConsole, "事件 EVT_CONNECT_CALL");
        click(console, R.id.btnHold);
        awaitConsole(console, R.id.tvConsole, "事件 EVT_HOLD_CALL");
        click(console, R.id.btnHold);
        awaitConsole(console, R.id.tvConsole, "事件 EVT_RESUME_CALL");
        click(console, R.id.btnMute);
        // Mute is checked at once on the SDK's own state, not through a console line.
        assertTrue(SmokeyManager.getInstance().isMuted());
        click(console, R.id.btnIVR);
        awaitConsole(console, R.id.tvConsole, "IVR 成功");
        // The IVR transfer reaches the call centre as CMD_IVR_PAY; only the start of its arguments
        // is checked (targetIvrNum 848010, uui RT0901), so later fields may differ.
        assertTrue(command("CMD_IVR_PAY").getCommandArgs().startsWith("targetIvrNum=848010;uui=RT0901"));
        click(console, R.id.btnHanup);
        awaitConsole(console, R.id.tvConsole, "挂断 成功");

        click(console, R.id.btnClear);
        // Rings agent 1001 with a call from 13900000000, so the console sees an incoming call.
        AppTestSupport.center.ringAgent("1001", "13900000000");
        awaitConsole(console, R.id.tvConsole, "事件 EVT_INCOMING_CALL");
        click(console, R.id.btnAnswer);
        awaitConsole(console, R.id.tvConsole, "接听 成功");
        click(console, R.id.btnLogout);
        awaitConsole(console, R.id.tvConsole, "logout 成功");
        click(console, R.id.btnDestroy);
        awaitConsole(console, R.id.tvConsole, "destroy 成功");
    }

    @Test
    public void beePhoneConsoleDrivesTheCtripSdkThenLogsInToSmokey() throws Exception {
        click(AppTestSupport.splash, R.id.atom_nbmphome_btn_smokey_phone_test);
        TestPhoneActivityV2 console = openStarted(TestPhoneActivityV2.class);
        // The console starts filled in with agent 2002; only the target number is typed.
        assertEquals("2002", ((EditText) console.findViewById(R.id.atom_nbmphome_etAgentId)).getText().toString());
        ((EditText) console.findViewById(R.id.atom_nbmphome_etTargetNum)).setText("13800000000");
        click(console, R.id.atom_nbmphome_btnInit);
        // Init and login are awaited on BeePhoneManager's flags rather than on console lines.
        waitFor("init", () -> BeePhoneManager.getInstance().isSdkInited());
        click(console, R.id.atom_nbmphome_btnLogin);
        waitFor("login", () -> BeePhoneManager.getInstance().isSdkLogined());
        click(console, R.id.atom_nbmphome_btnCall);
        awaitConsole(console, R.id.atom_nbmphome_tvConsole, "EVT_CONNECT_CALL");
        click(console, R.id.atom_nbmphome_btnHold);
        awaitConsole(console, R.id.atom_nbmphome_tvConsole, "EVT_HOLD_CALL");
        click(console, R.id.atom_nbmphome_btnHold);
        // Here the second hold click is reported as EVT_RETRIEVE_CALL, where the first console
        // printed EVT_RESUME_CALL.
        awaitConsole(console, R.id.atom_nbmphome_tvConsole, "EVT_RETRIEVE_CALL");
        click(console, R.id.atom_nbmphome_btnMute);
        assertTrue(BeePhoneManager.getInstance().isMuted());
        click(console, R.id.atom_nbmphome_btnIVR);
        // The IVR leg is seen only in the log under the tag CtripNativeLog; String.valueOf turns
        // the list of log items into one string, so contains searches all of them at once.
        waitFor("the IVR leg", () -> String.valueOf(ShadowLog.getLogsForTag("CtripNativeLog")).contains(" to 848010"));
        click(console, R.id.atom_nbmphome_btnHanup);
        awaitConsole(console, R.id.atom_nbmphome_tvConsole, "EVT_DISCONNECT_CALL");

        // Without this clear, the EVT_CONNECT_CALL awaited after answering would match the line
        // already printed for the first call and pass at once.
        click(console, R.id.atom_nbmphome_btnClear);
        // An incoming call from 13900000000, carrying uui u-9, arrives through CtripCti.
        CtripCti.ring("13900000000", "u-9");
        awaitConsole(console, R.id.atom_nbmphome_tvConsole, "EVT_INCOMING_CALL");
        // the phone service reports a ctrip call's arrival to the backend
        AppTestSupport.request("/callcenter/api/ccAction", "\"callEvent\":7");
        click(console, R.id.atom_nbmphome_btnAnswer);
        awaitConsole(console, R.id.atom_nbmphome_tvConsole, "EVT_CONNECT_CALL");
        // Hang-up is not awaited; logout follows at once, and only its effect on isSdkLogined is
        // waited for.
        click(console, R.id.atom_nbmphome_btnHanup);
        click(console, R.id.atom_nbmphome_btnLogout);
        waitFor("logout", () -> !BeePhoneManager.getInstance().isSdkLogined());
        click(console, R.id.atom_nbmphome_btnDestroy);
        waitFor("destroy", () -> !BeePhoneManager.getInstance().isSdkInited());

        Spinner systems = console.findViewById(R.id.atom_nbmphome_spCallSystemType);
        // Calls the listener directly with position 1 and id 1, passing the adapter's view for
        // that entry, which are the arguments a pick of the second entry delivers.
        systems.getOnItemSelectedListener().onItemSelected(systems, systems.getAdapter().getView(1, null, systems), 1, 1);
        // The agent id changes to 1001 after the switch; it is polled rather than asserted at
        // once.
        waitFor("the smokey account", () -> "1001".equals(((EditText) console.findViewById(R.id.atom_nbmphome_etAgentId)).getText().toString()));
        click(console, R.id.atom_nbmphome_btnInit);
        click(console, R.id.atom_nbmphome_btnLogin);
        waitFor("login", () -> BeePhoneManager.getInstance().isSdkLogined());
        // Logging in under the switched system registers agent 1001 with the call centre through
        // CMD_REGISTER.
        assertEquals("1001", command("CMD_REGISTER").getAgentId());
    }
}
