/*
 * Each test gets a fresh CallCenter, builds AgentInfo from the Agents data with that center's
 * ports (or a closed port), inits and logs in the SmokeyManager singleton, then drives calls,
 * hold, eavesdrop, reconnects and refusals. It checks three things: returned ErrorCodeTypes,
 * events the registered listener puts on a shared queue, and protobuf commands the center
 * recorded. The events queue outlives each test's SDK instance. tearDown destroys the singleton
 * before closing the center.
 */
package com.brilerix.cti.agent.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.brilerix.cti.agent.sdk.bean.AgentInfo;
import com.brilerix.cti.agent.sdk.bean.CallStatsReport;
import com.brilerix.cti.agent.sdk.common.AgentClientException;
import com.brilerix.cti.agent.sdk.eunm.ErrorCodeType;
import com.brilerix.cti.agent.sdk.eunm.EventIdType;
import com.brilerix.cti.agent.sdk.event.AgentCallStateEvent;
import com.brilerix.cti.agent.sdk.event.IAgentEvent;
import com.brilerix.cti.agent.sdk.event.IAgentEventListener;
import com.brilerix.cti.agent.sdk.netty.CtiClient;
import com.brilerix.cti.agent.sdk.netty.protobuf.Cti;
import com.nb.zyt.R;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Agents;
import stubserver.CallCenter;

/**
 * The Netty/protobuf CTI SDK with its SIP core against the stand-in call centre. SmokeyManager
 * blocks while the linphone core iterates on the main looper, so SDK calls run on a worker thread
 * while the test thread drives the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class SmokeyManagerTest {
    /**
     * Tests read its real ports through ctiPort() and sipPort(), not from the constructor's
     * arguments.
     */
    private CallCenter center;
    /**
     * The listener added in init fills this queue from SDK threads; next() drains it on the test
     * thread, and a blocking queue allows both at once.
     */
    private final BlockingQueue<IAgentEvent> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        center = new CallCenter(0, 0);
    }

    @After
    public void tearDown() throws Exception {
        // getInstance throws a RuntimeException once the SDK is destroyed, so tests that already
        // destroyed it land in the catch.
        try {
            final SmokeyManager sm = SmokeyManager.getInstance();
            onWorker(() -> sm.destroy());
        } catch (RuntimeException e) {
            // already destroyed
        }
        center.close();
    }

    @Test
    public void outboundCallRaisesItsEventsThenIvrPayAndHangUp() throws Exception {
        SmokeyManager sm = login("1001", "pw1001");
        // login(false) appears as init=false in the register arguments, together with the password
        // and READY status.
        assertEquals("password=pw1001;status=READY;init=false", command("CMD_REGISTER").getCommandArgs());

        // The third argument comes back as the originated event's ext.
        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> sm.makeCall("13800000000", "uui-1", "1700000000000")));
        AgentCallStateEvent originated = (AgentCallStateEvent) await(EventIdType.EVT_ORIGINATED_CALL);
        assertEquals("13800000000", originated.getCallee());
        assertEquals("1700000000000", originated.getExt());
        await(EventIdType.EVT_ALERTING);
        // await skips earlier events, so this checks that the connect event carries the originated
        // call's uuid.
        assertEquals(originated.getUuid(), ((AgentCallStateEvent) await(EventIdType.EVT_CONNECT_CALL)).getUuid());
        // An outbound call is marked as the user-agent client side.
        assertTrue(sm.getCurrentCallInfo().isUAC());

        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> sm.ivrPay("848010", "pay-uui")));
        // The IVR pay arguments combine the live call's uuid with caller agent 1001 and the out
        // direction.
        assertEquals("targetIvrNum=848010;uui=pay-uui;uuid=" + originated.getUuid() + ";hostname=localhost;caller=1001;callDirection=out",
                command("CMD_IVR_PAY").getCommandArgs());

        onWorker(() -> sm.hangup());
        // next(), not await, so the disconnect must be the very first event after hangup.
        assertEquals(EventIdType.EVT_DISCONNECT_CALL, next().getEventId());
        // The current call may clear after the event is raised, so this polls while the looper
        // turns.
        await(() -> sm.getCurrentCallInfo() == null);
    }

    @Test
    public void incomingCallIsAnsweredHeldResumedMutedAndEndedByTheFarEnd() throws Exception {
        SmokeyManager sm = login("1001", "pw1001");
        // With no call ringing, answer returns an error code instead of throwing.
        assertEquals(ErrorCodeType.RSN_CALL_NOT_EXISTS, onWorker(() -> sm.answer()));

        // ringAgent returns the call's uuid, which the far-end hangup below needs.
        String uuid = center.ringAgent("1001", "13900000000");
        assertEquals("13900000000", ((AgentCallStateEvent) await(EventIdType.EVT_INCOMING_CALL)).getCaller());
        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> sm.answer()));
        await(EventIdType.EVT_CONNECT_CALL);

        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> sm.hold()));
        await(EventIdType.EVT_HOLD_CALL);
        assertTrue(sm.isHold());
        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> sm.resume()));
        await(EventIdType.EVT_RESUME_CALL);
        assertFalse(sm.isHold());

        // setMute runs straight on the test thread with no event awaited, and the flag is read
        // back at once.
        sm.setMute(true);
        assertTrue(sm.isMuted());

        center.hangupRemote(uuid);
        // Two awaits in a row mean the connection disconnect must come first and the call
        // disconnect after it.
        await(EventIdType.EVT_CONNECTION_DISCONNECT);
        await(EventIdType.EVT_DISCONNECT_CALL);
    }

    @Test
    public void eavesdropWithBargeInOnAndOff() throws Exception {
        SmokeyManager sm = login("1001", "pw1001");
        // A call to agent 1002, which agent 1001 then listens in on by its uuid.
        String watched = center.ringAgent("1002", "13700000000");

        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> sm.startEavesdrop(watched)));
        await(EventIdType.EVT_EAVESDROP_ORIGINATED_CALL);
        await(EventIdType.EVT_EAVESDROP_CONNECT_CALL);
        assertTrue(sm.isInEavesdrop());

        // Starting a barge-in is answered by the event named reverted-as-monitor, and stopping it
        // by inserted-as-monitor; the test pins that pairing.
        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> sm.startInsertCoversation(watched)));
        await(EventIdType.EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR);
        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> sm.stopInsertConversation(watched)));
        await(EventIdType.EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR);

        onWorker(() -> sm.stopEavesdrop());
        await(EventIdType.EVT_EAVESDROP_DISCONNECT_CALL);
        assertFalse(sm.isInEavesdrop());
        // An unknown call id gives RSN_FUNCTION_FAIL instead of an exception.
        assertEquals(ErrorCodeType.RSN_FUNCTION_FAIL, onWorker(() -> sm.startEavesdrop("no-such-call")));
    }

    @Test
    public void logoutReloginAndDestroy() throws Exception {
        SmokeyManager sm = login("1001", "pw1001");
        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> sm.logout()));
        // The unregister can reach the center after logout returns, so the test polls for it.
        await(() -> command("CMD_UNREGISTER") != null);
        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> sm.login(false)));
        // isReady is true as soon as login returns, without waiting for an event.
        assertTrue(sm.isReady());
        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> sm.destroy()));
        // After destroy, getInstance throws, so reaching fail() means the singleton survived.
        try {
            SmokeyManager.getInstance();
            fail();
        } catch (RuntimeException expected) {
            // destroyed
        }
    }

    @Test
    public void heartbeatKeepsTheLinkAndAReconnectFollowsADrop() throws Exception {
        login("1001", "pw1001");
        // HEARTBEAT matches by message type, because command() compares both the command name and
        // the type.
        await(() -> command("HEARTBEAT") != null);
        assertTrue(CtiClient.getInstance().isActive());

        // Dropping the CTI link must raise reconnect start, then reconnect success, and leave the
        // client active again.
        center.dropCti("1001");
        await(EventIdType.EVT_CTI_RECONNECT_START);
        await(EventIdType.EVT_CTI_RECONNECT_SUCCESS);
        assertTrue(CtiClient.getInstance().isActive());
    }

    @Test
    public void aSecondLoginElsewhereKicksTheAgentOff() throws Exception {
        SmokeyManager sm = login("1001", "pw1001");
        // A second raw socket registers the same agent with length-delimited protobuf frames, the
        // same framing the SDK's link uses.
        try (Socket other = new Socket("127.0.0.1", center.ctiPort())) {
            Cti.CtiMessage.newBuilder().setSeqNo(1).setType(Cti.CtiMessage.Type.AUTH_REQ).setAgentId("1001")
                    .setCommandName("CMD_REGISTER").setCommandArgs("password=pw1001;status=READY;init=false").build()
                    .writeDelimitedTo(other.getOutputStream());
            // The newcomer is accepted with STATUS_OK, and the first session is the one that gets
            // EVT_KICKED_OFF.
            assertEquals(Cti.CtiMessage.StatusCode.STATUS_OK, Cti.CtiMessage.parseDelimitedFrom(other.getInputStream()).getStatusCode());
            await(EventIdType.EVT_KICKED_OFF);
        }
        // Being kicked off leaves the first session not ready.
        assertFalse(sm.isReady());
    }

    @Test
    public void loginRefusedByTheServer() throws Exception {
        // With the wrong password, login fails at SIP registration and returns
        // RSN_SIP_REGISTER_FAIL.
        init("1001", "wrong", center.ctiPort(), center.sipPort());
        assertEquals(ErrorCodeType.RSN_SIP_REGISTER_FAIL, onWorker(() -> SmokeyManager.getInstance().login(false)));
        // Destroyed so that login below can init the singleton again.
        onWorker(() -> SmokeyManager.getInstance().destroy());

        SmokeyManager sm = login("1001", "pw1001");
        // Changing the password on the live AgentInfo and registering again over CTI returns
        // RSN_FUNCTION_FAIL, carrying the server's message.
        sm.getAgentInfo().setAgentPassword("wrong");
        ErrorCodeType refused = onWorker(() -> CtiClient.getInstance().register(false, true));
        assertEquals(ErrorCodeType.RSN_FUNCTION_FAIL, refused);
        assertEquals("wrong agent id or password", refused.getErrMsg());
    }

    @Test
    public void aCallWhenNotReadyIsRefused() throws Exception {
        SmokeyManager sm = login("1001", "pw1001");
        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> sm.notReady()));
        try {
            // Here the refusal comes as an AgentClientException, which onWorker rethrows
            // unwrapped.
            onWorker(() -> sm.makeCall("13800000000", null, null));
            fail();
        } catch (AgentClientException expected) {
            assertEquals("CCDESK_RSNAGENT_NO_READY", expected.getSerializeExceptionType().name());
        }
    }

    @Test
    public void serverGone() throws Exception {
        int closed;
        // Port 0 gets a free port, and closing it straight away leaves a port with nothing
        // listening.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Good CTI port with a dead SIP port: SIP registration fails.
        init("1001", "pw1001", center.ctiPort(), closed);
        assertEquals(ErrorCodeType.RSN_SIP_REGISTER_FAIL, onWorker(() -> SmokeyManager.getInstance().login(false)));
        onWorker(() -> SmokeyManager.getInstance().destroy());

        // Dead CTI port: CTI init fails, yet destroy still returns SUCCESS.
        init("1001", "pw1001", closed, center.sipPort());
        assertEquals(ErrorCodeType.RSN_CTI_INIT_FAIL, onWorker(() -> SmokeyManager.getInstance().login(false)));
        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> SmokeyManager.getInstance().destroy()));
    }

    // ---------------------------------------------------------------- helpers

    /** Inits the SDK as BeeSmokeyPhone does, from the agent's entry in the data file. */
    private SmokeyManager init(String agentId, String password, int ctiPort, int sipPort) {
        // Server addresses, domain and codecs come from the agent's entry, but the ports come from
        // the arguments, so a test can aim at a closed port.
        JSONObject agent = Agents.get(agentId);
        AgentInfo info = new AgentInfo();
        info.setCtiIp(agent.getString("ccServerIp"));
        info.setCtiPort(ctiPort);
        info.setSipIp(agent.getString("sipServerIp"));
        info.setSipPort(sipPort);
        info.setSipDomain(agent.getString("sipDomain"));
        info.setAudioCodecs(agent.getString("audioCodecs"));
        info.setAgentID(agentId);
        info.setAgentPassword(password);
        // init takes the app, the agent info and two raw linphone config resources, default and
        // factory, and must return SUCCESS before getInstance is used.
        assertEquals(ErrorCodeType.SUCCESS, SmokeyManager.init(RuntimeEnvironment.getApplication(), info,
                R.raw.atom_nbmphome_linphonerc_default, R.raw.atom_nbmphome_linphonerc_factory));
        SmokeyManager sm = SmokeyManager.getInstance();
        // Only handleEvent does anything; each event is queued for next() and await.
        sm.addEventHandler(new IAgentEventListener() {
            @Override
            public void handleLog(String tag, int level, String className, String msg, Throwable e) {
            }

            @Override
            public void handleEvent(IAgentEvent event) {
                events.add(event);
            }

            @Override
            public void handleCallQualityStatistic(String callId) {
            }

            @Override
            public void handleCallStatsReport(CallStatsReport callStatsReport) {
            }
        });
        return sm;
    }

    private SmokeyManager login(String agentId, String password) throws Exception {
        SmokeyManager sm = init(agentId, password, center.ctiPort(), center.sipPort());
        assertEquals(ErrorCodeType.SUCCESS, onWorker(() -> sm.login(false)));
        return sm;
    }

    private Cti.CtiMessage command(String name) {
        // The list is iterated while holding its own monitor, so whatever adds to it must hold the
        // same lock.
        synchronized (center.received) {
            for (Cti.CtiMessage m : center.received) {
                // The first match wins, so if a command name was recorded twice, the earlier
                // message is returned.
                if (name.equals(m.getCommandName()) || name.equals(m.getType().name())) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Runs an SDK call on a worker thread while the main looper turns. */
    private <T> T onWorker(Callable<T> call) throws Exception {
        // Polling isDone through await keeps the main looper idling on this thread; a blocking get
        // would stall it while the SDK waits on it.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        await(task::isDone);
        try {
            return task.get();
        } catch (ExecutionException e) {
            // Unwraps the callable's checked or runtime exception so tests can catch it directly;
            // an Error cause stays wrapped in the ExecutionException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // 20-second deadline, checked every 10 ms; each pass idles the main looper so queued SDK
        // work can run.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private IAgentEvent next() throws Exception {
        IAgentEvent[] event = new IAgentEvent[1];
        // The one-slot array lets the lambda hand the polled event back out.
        await(() -> (event[0] = events.poll()) != null);
        return event[0];
    }

    /** The next event with this id; events before it are skipped. */
    private IAgentEvent await(EventIdType id) throws Exception {
        IAgentEvent event;
        // Skipped events are removed from the queue for good, and a call failure among them fails
        // the test at once.
        while ((event = next()).getEventId() != id) {
            assertTrue("call failed", event.getEventId() != EventIdType.EVT_CALL_FAILURE);
        }
        return event;
    }
}
