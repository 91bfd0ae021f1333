/*
 * Drives the call-centre plugin calls that a page makes (login, call-out, answer, eavesdrop, IVR,
 * relogin, logout, float permission) through the running app. Each test checks the JSON answer and
 * what reaches the call centre, local storage or the phone manager. setUp starts the app and
 * tearDown stops it, so no agent, call or stored state passes from one test to the next. Most
 * tests log agent 1001 in first, because call-out, answer and eavesdrop act on a registered agent.
 * Several checks poll, because phone state changes arrive after the call's answer.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import static com.lantalio.atom.nbmphome.AppTestSupport.awaitLocalStorage;
import static com.lantalio.atom.nbmphome.AppTestSupport.awaitPhoneState;
import static com.lantalio.atom.nbmphome.AppTestSupport.call;
import static com.lantalio.atom.nbmphome.AppTestSupport.command;
import static com.lantalio.atom.nbmphome.AppTestSupport.localStorage;
import static com.lantalio.atom.nbmphome.AppTestSupport.login;
import static com.lantalio.atom.nbmphome.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.AppTestSupport;
import com.lantalio.atom.nbmphome.phone.BeeAbstractPhoneManager;
import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.nb.zyt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The call-centre page calls, from the started app against the stand-in backend and call centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Page.class)
public class PhonePluginsTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a newly started app, and tearDown stops it again.
        AppTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop();
    }

    @Test
    public void loginRegistersTheAgent() throws Exception {
        // Signs in without the call-centre login, so the login call below is what registers the
        // agent.
        signIn("1001");
        JSONObject answer = call("insur.callCenterLogin", "{}");
        assertTrue(answer.toJSONString(), answer.getBooleanValue("ret"));
        // The register command's args begin with the agent's password (pw1001 for agent 1001) and
        // READY status; startsWith lets more args follow.
        assertTrue(command("CMD_REGISTER").getCommandArgs().startsWith("password=pw1001;status=READY"));
        // The stored callState becomes 1 after the login's answer has come back, so it is awaited.
        awaitLocalStorage("callState", "1");
        // After login, the user number for agent 1001 reads u1001.
        assertEquals("u1001", HyUtils.getUserNo());
    }

    @Test
    public void loginWithoutSignInOrBackendFails() throws Exception {
        // With no sign-in, the login is refused with errcode 99.
        JSONObject refused = call("insur.callCenterLogin", "{}");
        assertFalse(refused.getBooleanValue("ret"));
        assertEquals(99, refused.getIntValue("errcode"));
        // The second attempt runs with the backend closed, and it must still answer ret false and
        // errcode 99 instead of throwing.
        AppTestSupport.backend.close();
        JSONObject down = call("insur.callCenterLogin", "{}");
        assertFalse(down.getBooleanValue("ret"));
        assertEquals(99, down.getIntValue("errcode"));
    }

    @Test
    public void callOutDialsThroughTheCallCentreThenIvrPayTransfers() throws Exception {
        login("1001");
        // The call-out carries the task number, the number to dial (dnis), a uui and customer
        // fields under CID.
        JSONObject answer = call("insur.callCenterCallOut", "{\"callTaskNo\":\"CT1\",\"dnis\":\"13800000000\",\"uui\":\"u-1\","
                + "\"CID\":{\"age\":\"30\",\"customerName\":\"李华\",\"gender\":\"男\"}}");
        assertTrue(answer.toJSONString(), answer.getBooleanValue("ret"));
        // dnis and uui come back, in that order, as the callee and uui args of CMD_MAKE_CALL.
        assertTrue(command("CMD_MAKE_CALL").getCommandArgs().startsWith("callee=13800000000;uui=u-1"));
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_CONNECT);
        // While the call is connected, the stored callState is 0.
        assertEquals("0", localStorage("callState"));
        // An IVR transfer on the live call: dnis becomes targetIvrNum and uui passes through.
        assertTrue(call("insur.callCenterIVR", "{\"dnis\":\"848010\",\"uui\":\"pay-1\"}").getBooleanValue("ret"));
        assertTrue(command("CMD_IVR_PAY").getCommandArgs().startsWith("targetIvrNum=848010;uui=pay-1"));
    }

    @Test
    public void answerTakesTheIncomingCall() throws Exception {
        login("1001");
        // Rings agent 1001; the answer call is made only once the phone reports the incoming
        // state.
        AppTestSupport.center.ringAgent("1001", "13900000000");
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_INCOMING);
        assertTrue(call("insur.callCenterAnswer", "{}").getBooleanValue("ret"));
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_CONNECT);
    }

    @Test
    public void eavesdropStartsAndStops() throws Exception {
        login("1001");
        // Rings another agent, 1002, so that there is a call to listen in on; ringAgent returns
        // that call's uuid.
        String watched = AppTestSupport.center.ringAgent("1002", "13700000000");
        String callInfo = "{\"callInfo\":{\"uuid\":\"" + watched + "\"}}";
        assertTrue(call("insur.callCenterStartEavesdrop", callInfo).getBooleanValue("ret"));
        // The eavesdrop command's args are exactly the uuid from the page's callInfo.
        assertEquals("uuid=" + watched, command("CMD_EAVESDROP").getCommandArgs());
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_CONNECT);
        // While eavesdropping, callState is 3; stopping brings it back to 1.
        assertEquals("3", localStorage("callState"));
        assertTrue(call("insur.callCenterStopEavesdrop", callInfo).getBooleanValue("ret"));
        awaitLocalStorage("callState", "1");
        // A stop with no callInfo has no uuid to act on and is answered with errcode -3.
        assertEquals(-3, call("insur.callCenterStopEavesdrop", "{}").getIntValue("errcode"));
    }

    @Test
    public void reloginThenLogout() throws Exception {
        login("1001");
        // Relogin sets the manager's relogin flag; the agent is then logged in again before logout
        // is tried.
        assertTrue(call("insur.callCenterRelogin", "{}").getBooleanValue("ret"));
        assertTrue(BeePhoneManager.getInstance().getReloginFlag());
        login("1001");
        assertTrue(call("insur.callCenterLogout", "{}").getBooleanValue("ret"));
        // Waits for the unregister command to reach the call centre before the cleared user number
        // is checked.
        command("CMD_UNREGISTER");
        assertEquals("", HyUtils.getUserNo());
        // The SDK is torn down after the logout answers, so this polls; callState ends at 2.
        AppTestSupport.waitFor("the phone destroyed", () -> !BeePhoneManager.getInstance().isSdkInited());
        assertEquals("2", localStorage("callState"));
    }

    @Test
    public void reqFloatPermissionAnswersWhetherTheBallMayShow() throws Exception {
        // With overlay permission granted, the answer is true at once and no dialog appears.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(call("insur.reqFloatPermission", "{}").getBooleanValue("ret"));
        ShadowSettings.setCanDrawOverlays(false);
        // Without permission, the answer waits on the dialog, so send() returns the request id and
        // the answer is awaited by that id after the click.
        String id = AppTestSupport.send("insur.reqFloatPermission", "{}");
        // Lets the looper run so that the permission dialog is showing before its left button is
        // clicked.
        AppTestSupport.idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.atom_nbmphome_dialog_btn_left).performClick();
        assertFalse(AppTestSupport.await("id", id).getBooleanValue("ret"));
    }
}
