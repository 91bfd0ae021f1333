/*
 * Exercises BeePhoneManager for agent 1001: hangup, hold and mute, barge-in while eavesdropping,
 * heartbeat and reconnect, kick-off by a second login, left-over SDK log upload, the ping
 * diagnosis loop, and behaviour with no call centre. setUp starts the app and records every event
 * id into events through a listener. Tests wait on that list, on phone states or on local storage,
 * because these changes arrive asynchronously. callOut logs in and places a connected call with
 * task CT1, returning its call id.
 */
package com.lantalio.atom.nbmphome.phone;

import static com.lantalio.atom.nbmphome.AppTestSupport.awaitLocalStorage;
import static com.lantalio.atom.nbmphome.AppTestSupport.awaitPhoneState;
import static com.lantalio.atom.nbmphome.AppTestSupport.call;
import static com.lantalio.atom.nbmphome.AppTestSupport.command;
import static com.lantalio.atom.nbmphome.AppTestSupport.localStorage;
import static com.lantalio.atom.nbmphome.AppTestSupport.login;
import static com.lantalio.atom.nbmphome.AppTestSupport.signIn;
import static com.lantalio.atom.nbmphome.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brilerix.cti.agent.sdk.netty.protobuf.Cti;
import com.lantalio.atom.nbmphome.AppTestSupport;
import com.lantalio.atom.nbmphome.phone.model.BeeEventIdType;
import com.lantalio.atom.nbmphome.service.CCPhoneService;
import com.nb.zyt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Backend;

/**
 * The phone jobs that the call screens, the call pad, the float ball and the phone service run
 * through BeePhoneManager, from the started app against the stand-in backend and call centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Page.class)
public class BeePhoneManagerTest {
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
        phone.addEventListener(event -> events.add(event.getEventId()));
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop();
    }

    private void awaitEvent(BeeEventIdType id) throws Exception {
        // Passes once the event has been seen at any time since setUp.
        waitFor(id.name(), () -> events.contains(id));
    }

    /** Agent 1001 calls out from the page; returns the call's id. */
    private String callOut() throws Exception {
        login("1001");
        // A call-out with only a task number and dnis, with no uui.
        assertTrue(call("insur.callCenterCallOut", "{\"callTaskNo\":\"CT1\",\"dnis\":\"13800000000\"}").getBooleanValue("ret"));
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_CONNECT);
        return phone.getCurrentCallInfo().getCallID();
    }

    @Test
    public void hangupEndsTheCallAndItsTask() throws Exception {
        String callId = callOut();
        // The task is registered under the call id with the page's task number.
        assertEquals("CT1", CallTaskManager.getInstance().getTaskByCallID(callId).getCallTaskNo());
        phone.hangup(false);
        awaitEvent(BeeEventIdType.EVT_DISCONNECT_CALL);
        // The task is removed after the disconnect event, so this polls; then no call is current
        // and callState is 1.
        waitFor("the task removed", () -> CallTaskManager.getInstance().getTaskByCallID(callId) == null);
        assertNull(phone.getCurrentCallInfo());
        assertEquals("1", localStorage("callState"));
    }

    @Test
    public void holdRetrieveAndMute() throws Exception {
        callOut();
        phone.toggleHold();
        // Hold and retrieve are each checked three ways: the SDK event, then the phone state, then
        // isHolded.
        awaitEvent(BeeEventIdType.EVT_HOLD_CALL);
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_HOLD);
        assertTrue(phone.isHolded());
        phone.toggleHold();
        awaitEvent(BeeEventIdType.EVT_RESUME_CALL);
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_RETRIEVE);
        assertFalse(phone.isHolded());
        phone.toggleMute();
        assertTrue(phone.isMuted());
        // After the mute, the phone event state reads -5.
        assertEquals(-5, phone.getPhoneEventState());
    }

    @Test
    public void bargeInOnAndOff() throws Exception {
        login("1001");
        // Rings agent 1002 to get a call to listen in on; its uuid drives both the eavesdrop and
        // the barge-in.
        String watched = AppTestSupport.center.ringAgent("1002", "13700000000");
        assertTrue(call("insur.callCenterStartEavesdrop", "{\"callInfo\":{\"uuid\":\"" + watched + "\"}}").getBooleanValue("ret"));
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_CONNECT);
        phone.startEavesdropInsert(watched);
        // Barge-in sends CMD_MUTE_ONE for the watched call with action=unmute.
        assertEquals("uuid=" + watched + ";action=unmute", command("CMD_MUTE_ONE").getCommandArgs());
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR);
        // The manager keeps the last barge-in result as its insert state: REVERTED after the
        // start, INSERTED after the stop.
        assertEquals(BeeEventIdType.EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR, phone.getInsertEavesdropState());
        phone.stopEavesdropInsert(watched);
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR);
        assertEquals(BeeEventIdType.EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR, phone.getInsertEavesdropState());
    }

    @Test
    public void heartbeatThenReconnectAfterTheServerDropsTheLink() throws Exception {
        login("1001");
        // A heartbeat must reach the call centre before the link is dropped.
        command("HEARTBEAT");
        // The server cuts agent 1001's CTI link; the phone must report a reconnect start and a
        // success and stay logged in.
        AppTestSupport.center.dropCti("1001");
        awaitEvent(BeeEventIdType.EVT_CTI_RECONNECT_START);
        awaitEvent(BeeEventIdType.EVT_CTI_RECONNECT_SUCCESS);
        assertTrue(phone.isSdkLogined());
    }

    @Test
    public void noReconnectTriesAfterTheAgentLogsOutWhileTheLinkIsDown() throws Exception {
        login("1001");
        // With the call centre closed, reconnecting fails and the phone raises
        // EVT_CTI_RECONNECT_AGAIN.
        AppTestSupport.center.close();
        awaitEvent(BeeEventIdType.EVT_CTI_RECONNECT_AGAIN);
        // Logging out while the link is down must stop further retries.
        phone.logout(null);
        waitFor("the logout", () -> !phone.isSdkLogined());
        // Emptying the list means any retry event from now on will show in the check below.
        events.clear();
        long end = System.currentTimeMillis() + 4000; // the next try was due 2 s after the first
        waitFor("4 s", () -> System.currentTimeMillis() > end);
        assertFalse(events.contains(BeeEventIdType.EVT_CTI_RECONNECT_AGAIN));
    }

    @Test
    public void aLoginElsewhereKicksTheAgentOff() throws Exception {
        login("1001");
        // A second connection on port 9090 registers as agent 1001 with the same password.
        try (Socket other = new Socket("127.0.0.1", 9090)) {
            // A single length-delimited protobuf AUTH_REQ carrying the register command and its
            // args.
            Cti.CtiMessage.newBuilder().setSeqNo(1).setType(Cti.CtiMessage.Type.AUTH_REQ).setAgentId("1001")
                    .setCommandName("CMD_REGISTER").setCommandArgs("password=pw1001;status=READY;init=false").build()
                    .writeDelimitedTo(other.getOutputStream());
            awaitEvent(BeeEventIdType.EVT_KICKED_OFF);
            // callState 4 is reached while the second connection is still open; try-with-resources
            // closes it afterwards.
            awaitLocalStorage("callState", "4");
        }
        // After the kick-off, the flag is set, the SDK is destroyed, and the same message is
        // stored under ccLoginErrorMessage and shown in an alert.
        assertTrue(phone.getIsKickedOffFlag());
        waitFor("the phone destroyed", () -> !phone.isSdkInited());
        assertEquals("您的账号已在其他设备登录", localStorage("ccLoginErrorMessage"));
        waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("您的账号已在其他设备登录", String.valueOf(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.atom_nbmphome_dialog_content)).getText()));
    }

    @Test
    public void sdkLogsLeftByTheLastRunAreUploaded() throws Exception {
        // Puts a log file in the app's CtripPhoneLogs folder before login, as an earlier run would
        // leave it.
        File logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "CtripPhoneLogs");
        logs.mkdirs();
        Files.write(new File(logs, "last.log").toPath(), "sip: 1001 registered".getBytes());
        login("1001");
        // The backend's native-log endpoint must receive the log's text after login.
        AppTestSupport.request("/callcenter/nativeLog", "1001 registered");
        // The folder ends up holding a single entry once the uploaded file is gone.
        waitFor("the uploaded log deleted", () -> logs.list().length == 1);
    }

    @Test
    public void pingLoopUploadsTheNetworkDiagnosis() throws Exception {
        // A second backend that receives the ping diagnosis upload; it is closed in finally.
        Backend monitor = new Backend(0, 80, 0);
        // the phone service's ping loop, as it runs once the agent's ping period (1 s) is set
        Thread pingLoop = new Thread(new CCPhoneService.PingTask());
        try {
            login("1001");
            // Login must have set the diagnosis flag before the ping loop starts.
            assertTrue(NetStateChecker.mNeedDiagno);
            pingLoop.start();
            // A one-slot array, so the polling lambda can keep the match it found.
            Backend.Request[] upload = new Backend.Request[1];
            waitFor("the heartbeat list", () -> {
                // Locks the request list, since the server adds to it while it is iterated.
                synchronized (monitor.requests) {
                    for (Backend.Request request : monitor.requests) {
                        // Keeps the last request to the heartbeat-list path seen so far.
                        upload[0] = request.path.equals("/cc/outer/monitor/heartbeatList") ? request : upload[0];
                    }
                }
                return upload[0] != null;
            });
            // The upload is a JSON array; its first item holds heartbeatNew.netStateResult, and
            // that list's first result is checked.
            JSONObject item = JSON.parseArray(upload[0].body).getJSONObject(0)
                    .getJSONObject("heartbeatNew").getJSONArray("netStateResult").getJSONObject(0);
            // Expects two ping entries, one for monitor.example, and no TCP packet loss.
            assertEquals(2, item.getJSONArray("ping").size());
            assertTrue(item.getJSONArray("ping").toJSONString().contains("\"domain\":\"monitor.example\""));
            assertEquals(0, item.getIntValue("tcpPktLoss"));
        } finally {
            // Interrupts the ping thread and closes the monitor server even when an assertion
            // fails.
            pingLoop.interrupt();
            monitor.close();
        }
    }

    @Test
    public void withTheCallCentreGoneLoginFailsThenACallAndAnIvrPayAreRefused() throws Exception {
        // The call centre is closed before sign-in, so the CTI login fails with errcode 108.
        AppTestSupport.center.close();
        signIn("1001");
        assertEquals(108, call("insur.callCenterLogin", "{}").getIntValue("errcode"));
        // A call-out with no logged-in phone is refused with errcode 102, and callState still
        // settles at 1.
        JSONObject refused = call("insur.callCenterCallOut", "{\"callTaskNo\":\"CT1\",\"dnis\":\"13800000000\"}");
        assertEquals(102, refused.getIntValue("errcode"));
        awaitLocalStorage("callState", "1");
        // An IVR transfer with no call is refused with errcode 120.
        assertEquals(120, call("insur.callCenterIVR", "{\"dnis\":\"848010\"}").getIntValue("errcode"));
    }
}
