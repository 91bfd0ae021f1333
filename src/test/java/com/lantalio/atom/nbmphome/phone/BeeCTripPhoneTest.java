/*
 * Runs agent 2001, whose config picks the "ctrip" call system, through call-out, hold, mute, IVR,
 * answer, logout and a refused login. Each test checks the manager's events and state and the
 * ccAction reports the backend receives. setUp starts the app and hooks a listener that records
 * every event id into events, which tests then poll. callOut is the shared start of a connected
 * outbound call. tearDown logs out whenever the SDK is still logged in, before stopping the app.
 */
package com.lantalio.atom.nbmphome.phone;

import static com.lantalio.atom.nbmphome.AppTestSupport.awaitPhoneState;
import static com.lantalio.atom.nbmphome.AppTestSupport.call;
import static com.lantalio.atom.nbmphome.AppTestSupport.localStorage;
import static com.lantalio.atom.nbmphome.AppTestSupport.login;
import static com.lantalio.atom.nbmphome.AppTestSupport.request;
import static com.lantalio.atom.nbmphome.AppTestSupport.signIn;
import static com.lantalio.atom.nbmphome.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.AppTestSupport;
import com.lantalio.atom.nbmphome.phone.model.BeeEventIdType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Agents;
import stubserver.Backend;
import stubserver.CtripCti;

/**
 * "ctrip" mode: agent 2001, whose config selects the JNI CTI SDK (BeeCTripPhone), from the started
 * app against the stand-in backend and native CTI library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Page.class)
public class BeeCTripPhoneTest {
    /**
     * Filled by the event listener while waitFor reads it; the copy-on-write list takes adds
     * during reads.
     */
    private final List<BeeEventIdType> events = new CopyOnWriteArrayList<>();
    private BeePhoneManager phone;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        phone = BeePhoneManager.getInstance();
        // Registered right after start(), so events from login onward are recorded in order.
        phone.addEventListener(event -> events.add(event.getEventId()));
    }

    @After
    public void tearDown() throws Exception {
        if (phone.isSdkLogined()) {
            call("insur.callCenterLogout", "{}"); // the CTI server keeps a session until its logout
        }
        AppTestSupport.stop();
    }

    private void awaitEvent(BeeEventIdType id) throws Exception {
        // Passes once the event has been seen at any time since setUp, not only after this call.
        waitFor(id.name(), () -> events.contains(id));
    }

    /** Agent 2001 calls out from the page; returns the call's id. */
    private String callOut() throws Exception {
        login("2001");
        // Confirms that the login chose the ctrip phone before the call-out runs on it.
        assertEquals("ctrip", phone.getCurrentCallSystemType());
        assertTrue(call("insur.callCenterCallOut", "{\"callTaskNo\":\"CT2\",\"dnis\":\"13800000000\",\"uui\":\"u-2\"}").getBooleanValue("ret"));
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_CONNECT);
        // The phone's id for the connected call, used to match the task and the backend reports.
        return phone.getCurrentCallInfo().getCallID();
    }

    @Test
    public void callOutRaisesItsEventsAndCcActionReportsThenHangUp() throws Exception {
        String callId = callOut();
        // EVT_ORIGINATED_CALL must come just before the first EVT_ALERTING; with no EVT_ALERTING,
        // indexOf gives -1 and get(-2) throws.
        assertEquals(BeeEventIdType.EVT_ORIGINATED_CALL, events.get(events.indexOf(BeeEventIdType.EVT_ALERTING) - 1));
        assertEquals("0", localStorage("callState"));
        // The call's task, looked up by call id, keeps the page's callTaskNo CT2.
        assertEquals("CT2", CallTaskManager.getInstance().getTaskByCallID(callId).getCallTaskNo());
        // Expects a ccAction report with callEvent 2 for this call and the ctrip system type.
        request("/callcenter/api/ccAction", "{\"callEvent\":2,\"callId\":\"" + callId + "\",\"callSystemType\":\"ctrip\"");

        phone.hangup(false);
        awaitEvent(BeeEventIdType.EVT_DISCONNECT_CALL);
        // After the disconnect comes callEvent 3; then the task is dropped and the current call is
        // cleared.
        request("/callcenter/api/ccAction", "{\"callEvent\":3,\"callId\":\"" + callId + "\"");
        waitFor("the task removed", () -> CallTaskManager.getInstance().getTaskByCallID(callId) == null);
        assertNull(phone.getCurrentCallInfo());
        assertEquals("1", localStorage("callState"));
    }

    @Test
    public void holdRetrieveMuteAndIvrPay() throws Exception {
        String callId = callOut();
        // Each toggleHold flips between hold and retrieve; the phone state comes before isHolded
        // changes, so both are awaited.
        phone.toggleHold();
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_HOLD);
        waitFor("held", () -> phone.isHolded()); // set when the SDK's hold returns, after its event
        phone.toggleHold();
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_RETRIEVE);
        waitFor("retrieved", () -> !phone.isHolded());
        phone.toggleMute();
        assertTrue(phone.isMuted());

        assertTrue(call("insur.callCenterIVR", "{\"dnis\":\"848010\",\"uui\":\"pay-2\"}").getBooleanValue("ret"));
        // The IVR pay transfer leaves the same call current.
        assertEquals(callId, phone.getCurrentCallInfo().getCallID());
    }

    @Test
    public void answerAnIncomingCall() throws Exception {
        login("2001");
        // Rings agent 2001 from the CTI side and returns the incoming call's id.
        String callId = CtripCti.ring("13900000000", "u-in");
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_INCOMING);
        // The ringing is reported to the backend as callEvent 7 before the answer is made.
        request("/callcenter/api/ccAction", "{\"callEvent\":7,\"callId\":\"" + callId + "\"");
        assertTrue(call("insur.callCenterAnswer", "{}").getBooleanValue("ret"));
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_CONNECT);
        assertEquals(callId, phone.getCurrentCallInfo().getCallID());
    }

    @Test
    public void logoutThenDestroy() throws Exception {
        login("2001");
        assertTrue(call("insur.callCenterLogout", "{}").getBooleanValue("ret"));
        // Logout destroys the SDK asynchronously; afterwards callState is 2 and a new login still
        // succeeds.
        waitFor("the phone destroyed", () -> !phone.isSdkInited());
        assertEquals("2", localStorage("callState"));
        login("2001");
    }

    @Test
    public void loginRefused() throws Exception {
        // fastjson's clone() gives a separate map, so the wrong password is not written into the
        // shared agent record.
        JSONObject agent = Agents.get("2001").clone();
        agent.put("agentPassword", "wrong");
        // Only this test's check-in answer carries the wrong password.
        AppTestSupport.backend.route("/callcenter/api/ccCheckin", request -> Backend.result(0, "ok", agent));
        signIn("2001");
        JSONObject refused = call("insur.callCenterLogin", "{}");
        // The CTI refuses the password: the login answers errcode 108 and the SDK stays logged
        // out.
        assertEquals(108, refused.getIntValue("errcode"));
        assertFalse(phone.isSdkLogined());
    }
}
