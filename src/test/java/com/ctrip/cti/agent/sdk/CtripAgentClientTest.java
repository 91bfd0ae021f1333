/*
 * Each test creates a new CtripAgentClient and inits it with agent 2001's data, a chosen password
 * and a native log writer into a temporary folder. It then steers the client and CtripCti and
 * checks the returned ErrorCodeTypes and the events the listener queues. expect reads events
 * strictly in order and by exact class, so any unexpected event in between fails the test.
 * tearDown logs out and destroys after every test, whatever state the test left.
 */
package com.ctrip.cti.agent.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSONObject;
import com.ctrip.cti.agent.sdk.eunm.ErrorCodeType;
import com.ctrip.cti.agent.sdk.eunm.MuteType;
import com.ctrip.cti.agent.sdk.eunm.PjsipLogLevel;
import com.ctrip.cti.agent.sdk.eunm.ProtocolVersion;
import com.ctrip.cti.agent.sdk.event.AgentCallEvent;
import com.ctrip.cti.agent.sdk.event.AgentStateChangeEvent;
import com.ctrip.cti.agent.sdk.event.AlertingEvent;
import com.ctrip.cti.agent.sdk.event.ComunicationEvent;
import com.ctrip.cti.agent.sdk.event.ConnectCallEvent;
import com.ctrip.cti.agent.sdk.event.ConnectDisconnectEvent;
import com.ctrip.cti.agent.sdk.event.DisconnectEvent;
import com.ctrip.cti.agent.sdk.event.HoldCallEvent;
import com.ctrip.cti.agent.sdk.event.IncomingCallEvent;
import com.ctrip.cti.agent.sdk.event.OriginatedCallEvent;
import com.ctrip.cti.agent.sdk.event.RetrieveCallEvent;
import com.lantalio.atom.nbmphome.phone.PhoneNativeLogWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Agents;
import stubserver.CtripCti;

/**
 * The JNI CTI SDK (CtripAgentClient → ClientNative) against the stand-in native library.
 */
@RunWith(RobolectricTestRunner.class)
public class CtripAgentClientTest {
    /**
     * A new folder for each test; the native log ends up at CtripAgentClient/nativeLog.log inside
     * it.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final BlockingQueue<IAgentEvent> events = new LinkedBlockingQueue<>();
    /**
     * The same listener object is handed both to init and to addEventHandler.
     */
    private final IAgentEventListener listener = events::add;
    private CtripAgentClient client;

    @Before
    public void setUp() {
        // A new client per test, so no call or login state carries over within the client.
        client = new CtripAgentClient(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Results are ignored, so this also runs after a test has already logged out or destroyed.
        client.logout();
        client.destroy();
    }

    @Test
    public void initLoginLogoutAndDestroy() throws Exception {
        assertEquals(ErrorCodeType.SUCCESS, init("pw2001"));
        // monitor is started before login here and stopped after logout below.
        assertEquals(ErrorCodeType.SUCCESS, client.monitor());
        assertEquals(ErrorCodeType.SUCCESS, client.login());
        expect(AgentStateChangeEvent.class);
        // A second login while logged in is refused with RSN_EXIST_AGENT_LOGIN.
        assertEquals(ErrorCodeType.RSN_EXIST_AGENT_LOGIN, client.login());
        // The log writer records each login result in the file, e.g. "login 2001: SUCCESS".
        assertTrue(new String(Files.readAllBytes(new File(dir.getRoot(), "CtripAgentClient/nativeLog.log").toPath())).contains("login 2001: SUCCESS"));

        CtripCti.dropLink();
        // A dropped link is reported as a ComunicationEvent whose state name is DISCONNECTTED.
        assertEquals("DISCONNECTTED", ((ComunicationEvent) expect(ComunicationEvent.class)).getState().name());

        assertEquals(ErrorCodeType.SUCCESS, client.logout());
        assertEquals(ErrorCodeType.SUCCESS, client.stopMonitor());
        assertTrue(client.destroy());
        // After destroy, login reports the link as not up.
        assertEquals(ErrorCodeType.RSN_LINK_NOT_UP, client.login());
    }

    @Test
    public void refusedLoginAndTheSessionLeftOnTheServer() throws Exception {
        init("wrong");
        // A wrong password is reported as RSN_WRONG_AGENT_PASSWORD.
        assertEquals(ErrorCodeType.RSN_WRONG_AGENT_PASSWORD, client.login());

        init("pw2001");
        assertEquals(ErrorCodeType.SUCCESS, client.login());
        // destroy without logout leaves the session on the server, so the next fresh login gets
        // RSN_EXIST_STATION_LOGIN until logout clears it.
        client.destroy();
        init("pw2001");
        assertEquals(ErrorCodeType.RSN_EXIST_STATION_LOGIN, client.login());
        assertEquals(ErrorCodeType.SUCCESS, client.logout());
        assertEquals(ErrorCodeType.SUCCESS, client.login());
    }

    @Test
    public void outboundCallHeldRetrievedMutedAndHungUp() throws Exception {
        login();
        // The second argument comes back as the event's UUI and the third as the call info's ext.
        assertEquals(ErrorCodeType.SUCCESS, client.call("13800000000", "uui-1", "1700000000000"));
        AgentCallEvent originated = (AgentCallEvent) expect(OriginatedCallEvent.class);
        assertEquals("13800000000", originated.getCalled());
        assertEquals("uui-1", originated.getUUI());
        // Alerting, then connect, both with the originated call's id.
        assertEquals(originated.getCallID(), expect(AlertingEvent.class, ConnectCallEvent.class).getCallID());
        AgentCallInfo info = client.getCurrentCallInfo();
        assertEquals("1700000000000", info.getExt());
        assertTrue(info.isUAC());
        // A second call while one is active returns CALL_EXISTS.
        assertEquals(ErrorCodeType.CALL_EXISTS, client.call("13800000001", null, null));

        assertEquals(ErrorCodeType.SUCCESS, client.hold());
        expect(HoldCallEvent.class);
        // Holding a call that is already held is a state error.
        assertEquals(ErrorCodeType.RSN_CALL_STATE_ERROR, client.hold());
        assertEquals(ErrorCodeType.SUCCESS, client.retrieve());
        expect(RetrieveCallEvent.class);
        assertEquals(ErrorCodeType.SUCCESS, client.setMute(MuteType.MUTE));

        // This hangup is addressed by the call's client UUID rather than its call id.
        assertEquals(ErrorCodeType.SUCCESS, client.hangupClient(info.getClientUUID()));
        expect(DisconnectEvent.class);
        assertNull(client.getCurrentCallInfo());
        // With no call left, a plain hangup returns RSN_INVALID_CALL_ID.
        assertEquals(ErrorCodeType.RSN_INVALID_CALL_ID, client.hangup());
    }

    @Test
    public void aCallWhenNotReadyIsRefused() throws Exception {
        login();
        assertEquals(ErrorCodeType.SUCCESS, client.notReady());
        assertEquals(ErrorCodeType.RSN_AGENT_NO_READY, client.call("13800000000", null, null));
    }

    @Test
    public void incomingCallAnsweredAndEndedByTheFarEnd() throws Exception {
        login();
        String callId = CtripCti.ring("13900000000", "uui-in");
        assertEquals("13900000000", ((AgentCallEvent) expect(IncomingCallEvent.class)).getCalling());
        assertEquals(ErrorCodeType.SUCCESS, client.answer());
        assertEquals(callId, expect(ConnectCallEvent.class).getCallID());
        // Answering a call that is already connected is a state error.
        assertEquals(ErrorCodeType.RSN_CALL_STATE_ERROR, client.answer());

        CtripCti.hangupRemote();
        // The far end's hangup gives a connection disconnect followed by the call disconnect.
        expect(ConnectDisconnectEvent.class, DisconnectEvent.class);
    }

    @Test
    public void consultationThenConference() throws Exception {
        login();
        client.call("13800000000", "uui-1", "1700000000000");
        String first = expect(OriginatedCallEvent.class, AlertingEvent.class, ConnectCallEvent.class).getCallID();

        // The consultation opens a second call, which raises its own originated, alerting and
        // connect events.
        assertEquals(ErrorCodeType.SUCCESS, client.consultation("848010", "pay-uui", "task-1"));
        assertEquals("848010", ((AgentCallEvent) expect(OriginatedCallEvent.class, AlertingEvent.class, ConnectCallEvent.class)).getCalled());
        // Two calls are tracked until conference merges them into one, and the remaining current
        // call is the first one.
        assertEquals(2, client.getAllCallInfo().size());
        assertEquals(ErrorCodeType.SUCCESS, client.conference());
        assertEquals(1, client.getAllCallInfo().size());
        assertEquals(first, client.getCurrentCallInfo().getCallID());
        // A conference with only one call left is a state error.
        assertEquals(ErrorCodeType.RSN_CALL_STATE_ERROR, client.conference());

        assertEquals(ErrorCodeType.SUCCESS, client.hangup());
        assertEquals(first, expect(DisconnectEvent.class).getCallID());
    }

    /** Inits as BeeCTripPhone does, from agent 2001's entry in the data file. */
    private ErrorCodeType init(String password) {
        JSONObject agent = Agents.get("2001");
        AgentInfo info = new AgentInfo();
        info.setAgentID("2001");
        info.setAgentPassword(password);
        info.setDeviceID(agent.getString("deviceId"));
        info.setSipPassword(agent.getString("devicePassword"));
        info.setIp(agent.getString("ccServerIp"));
        info.setPort(agent.getIntValue("ccServerPort"));
        info.setProtocolVersion(ProtocolVersion.BASE_SECURITY);
        // The registrar is built as host:port from the two data fields.
        info.setRegistrar(agent.getString("sipServerIp") + ":" + agent.getString("sipServerPort"));
        info.setAgentLogWriter(new PhoneNativeLogWriter(PjsipLogLevel.INFO, dir.getRoot().getPath()));
        // The handler is added even if init failed, and the init result goes back to the caller.
        ErrorCodeType result = client.init(info, listener);
        client.addEventHandler(listener);
        return result;
    }

    private void login() throws Exception {
        init("pw2001");
        assertEquals(ErrorCodeType.SUCCESS, client.login());
        // Consuming the login's state-change event lets later expect calls start at the events the
        // test itself causes.
        expect(AgentStateChangeEvent.class);
    }

    /** The next events, which must be of these classes in this order; returns the last. */
    private IAgentEvent expect(Class<?>... types) throws Exception {
        IAgentEvent event = null;
        for (Class<?> type : types) {
            // Waits up to 5 seconds per event; a timeout fails the test and names the missing
            // class.
            event = events.poll(5, TimeUnit.SECONDS);
            assertNotNull("no " + type.getSimpleName(), event);
            // The exact class is required, so a subclass event fails.
            assertEquals(type, event.getClass());
        }
        return event;
    }
}
