/*
 * Checks what the phone service passes on from call-centre events: the insur.onNotification
 * messages pages receive, the stored callState and currentCall, the keyguard during a ringing
 * call, and the relogin notification. setUp starts the app and starts listening before logging in
 * agent 1001, so that notifications from the login onward are captured.
 */
package com.lantalio.atom.nbmphome.service;

import static com.lantalio.atom.nbmphome.AppTestSupport.awaitLocalStorage;
import static com.lantalio.atom.nbmphome.AppTestSupport.call;
import static com.lantalio.atom.nbmphome.AppTestSupport.localStorage;
import static com.lantalio.atom.nbmphome.AppTestSupport.login;
import static com.lantalio.atom.nbmphome.AppTestSupport.notification;
import static com.lantalio.atom.nbmphome.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The phone service turns the call centre's events into what the pages and the agent see.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Page.class)
public class CCPhoneServiceTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        // Listening begins before login so that no notification is missed.
        AppTestSupport.listen("insur.onNotification");
        login("1001");
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop();
    }

    @Test
    public void callEventsReachThePagesAndTheStoredCallState() throws Exception {
        assertTrue(call("insur.callCenterCallOut", "{\"callTaskNo\":\"CT1\",\"dnis\":\"13800000000\",\"uui\":\"u-1\"}").getBooleanValue("ret"));
        // The notification with callEvent 2 marks the connected call and carries the ccAction
        // action, the task number and the call id.
        JSONObject connected = notification("callEvent", 2);
        assertEquals("ccAction", connected.getString("action"));
        assertEquals("CT1", connected.getString("callTaskNo"));
        assertEquals("0", localStorage("callState"));
        // The stored currentCall holds the connected call, including its id.
        assertTrue(localStorage("currentCall").contains(connected.getString("callId")));
        // A hang-up from the far side gives callEvent 3, then callState 1 and an empty
        // currentCall.
        AppTestSupport.center.hangupRemote(connected.getString("callId"));
        assertEquals("ccAction", notification("callEvent", 3).getString("action"));
        awaitLocalStorage("callState", "1");
        assertEquals("", localStorage("currentCall"));
    }

    @Test
    public void theKeyguardComesBackWhenAnIncomingCallEnds() throws Exception {
        // A keyguard lock whose state the test reads through its shadow.
        KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
        String uuid = AppTestSupport.center.ringAgent("1001", "13900000000");
        // Ringing turns the keyguard off, and the remote hang-up must turn it back on.
        waitFor("the keyguard off for the ringing call", () -> !shadowOf(keyguard).isEnabled());
        AppTestSupport.center.hangupRemote(uuid);
        waitFor("the keyguard back", () -> shadowOf(keyguard).isEnabled());
    }

    @Test
    public void loginCheckLogsInAgainAfterARelogin() throws Exception {
        assertTrue(call("insur.callCenterRelogin", "{}").getBooleanValue("ret"));
        // The relogin is reported as a ccRelogin notification with status 0 and its message.
        JSONObject relogin = notification("action", "ccRelogin");
        assertEquals(0, relogin.getIntValue("status"));
        assertEquals("成功", relogin.getString("msg"));
    }
}
