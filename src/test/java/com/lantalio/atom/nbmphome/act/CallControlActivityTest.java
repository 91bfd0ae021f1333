/*
 * Drives the call control pad through two kinds of call, with the app started and agent 1001
 * logged in before each test and everything stopped after it. The first test places an outbound
 * call through a page call and waits for the phone layer to report the connection. It then works
 * the pad's hold, mute, tips and hang-up buttons, checking the labels, the dimmed mute button and
 * the page that opens. The second test allows overlays, starts listening in on another agent's
 * call and reaches the pad by tapping the float ball. It then checks that the mute button toggles
 * barge-in and that hang-up ends the listening.
 */
package com.lantalio.atom.nbmphome.act;

import static com.lantalio.atom.nbmphome.AppTestSupport.waitFor;
import static com.lantalio.atom.nbmphome.AppTestSupport.awaitPhoneState;
import static com.lantalio.atom.nbmphome.AppTestSupport.call;
import static com.lantalio.atom.nbmphome.AppTestSupport.command;
import static com.lantalio.atom.nbmphome.AppTestSupport.login;
import static com.lantalio.atom.nbmphome.AppTestSupport.notification;
import static com.lantalio.atom.nbmphome.AppTestSupport.openStarted;
import static com.lantalio.atom.nbmphome.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lantalio.atom.nbmphome.AppTestSupport;
import com.lantalio.atom.nbmphome.phone.BeeAbstractPhoneManager;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.hy.browser.HyMainActivity;
import com.nb.zyt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.net.URLEncoder;

/**
 * The call control pad, opened by the phone layer when a call goes out with no float ball allowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Page.class)
public class CallControlActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        login("1001");
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop();
    }

    @Test
    public void padFollowsTheCallHoldsMutesOpensTheTipsAndHangsUp() throws Exception {
        assertTrue(call("insur.callCenterCallOut", "{\"callTaskNo\":\"CT1\",\"dnis\":\"13800000000\",\"uui\":\"u-1\","
                + "\"smartSpeech\":\"https://b.partner.example/tips\",\"productIntro\":\"https://b.partner.example/intro\","
                + "\"questions\":\"https://b.partner.example/qa\"}").getBooleanValue("ret"));
        CallControlActivity pad = openStarted(CallControlActivity.class);
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_CONNECT);
        // The pattern accepts only 00:01 to 00:09, so the call must have run for at least one
        // second and the check must pass before the timer reaches ten.
        waitFor("the call timer", () -> text(pad, R.id.atom_nbmphome_call_controll_time_monitor).matches("00:0[1-9]"));

        pad.findViewById(R.id.atom_nbmphome_hangon_btn).performClick();
        waitFor("hold", () -> "接回".equals(text(pad, R.id.atom_nbmphome_hangon_txt)));
        // While the call is held, the mute button is drawn at alpha 0.3; a delta of 0 means the
        // value must match exactly.
        assertEquals(0.3f, pad.findViewById(R.id.atom_nbmphome_mute_btn).getAlpha(), 0);
        pad.findViewById(R.id.atom_nbmphome_hangon_btn).performClick();
        waitFor("retrieve", () -> "保持".equals(text(pad, R.id.atom_nbmphome_hangon_txt)));
        // Unlike the hold label, the mute label is asserted straight after the click, with no
        // wait.
        pad.findViewById(R.id.atom_nbmphome_mute_btn).performClick();
        assertEquals("恢复", text(pad, R.id.atom_nbmphome_mute_txt));

        pad.findViewById(R.id.atom_nbmphome_smart_tips_btn).performClick();
        assertEquals("beeinsuraphone://hy/url?url=" + URLEncoder.encode("https://b.partner.example/tips?&hybridid=nb_imall", "utf-8")
                + "&type=navibar-normal", openStarted(HyMainActivity.class).getIntent().getDataString());
        pad.findViewById(R.id.atom_nbmphome_hangup_btn).performClick();
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_DISCONNECT);
        // Hang-up is confirmed twice: once by the disconnect phone state and once by the pad
        // finishing.
        waitFor("the pad to close", pad::isFinishing);
    }

    /**
     * The agent taps the float ball.
     */
    static void tapBall() {
        // The touch goes to child 4 of the floating view; a down and an up at the same point (10,
        // 10), both stamped at time 0 with no move in between, make up the tap.
        View circle = ((ViewGroup) FloatWindowManager.getInstance().getFloatingView()).getChildAt(4);
        circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void duringEavesdropMuteSwitchesBargeInAndHangUpStopsIt() throws Exception {
        // Overlay drawing is allowed first, so the float ball can be shown once the eavesdrop
        // connects; in this test the pad is reached only through the ball.
        ShadowSettings.setCanDrawOverlays(true);
        AppTestSupport.listen("insur.onNotification");
        // ringAgent rings agent 1002 with a call from 13700000000 and returns that call's uuid,
        // which the eavesdrop request then names as the call to listen to.
        String watched = AppTestSupport.center.ringAgent("1002", "13700000000");
        assertTrue(call("insur.callCenterStartEavesdrop", "{\"callInfo\":{\"uuid\":\"" + watched + "\"}}").getBooleanValue("ret"));
        // The notification is picked by its action field from the page events heard through the
        // listener registered above.
        assertEquals("监听成功", notification("action", "ccEavesdrop").getString("eventDesc"));
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_CONNECT);
        waitFor("the float ball", () -> FloatWindowManager.getInstance().isFloatBallShowing());
        tapBall();
        CallControlActivity pad = openStarted(CallControlActivity.class);
        // During listening, the hang-up button shows this two-line label, with a line break
        // between its words.
        assertEquals("退出\n监听", text(pad, R.id.atom_nbmphome_hangup_txt));

        pad.findViewById(R.id.atom_nbmphome_mute_btn).performClick();
        // The first mute click sends CMD_MUTE_ONE naming the watched call's uuid with
        // action=unmute; the label change that follows is awaited rather than asserted at once.
        assertEquals("uuid=" + watched + ";action=unmute", command("CMD_MUTE_ONE").getCommandArgs());
        waitFor("barge-in", () -> "取消\n介入".equals(text(pad, R.id.atom_nbmphome_mute_txt)));
        pad.findViewById(R.id.atom_nbmphome_mute_btn).performClick();
        waitFor("barge-in off", () -> "介入\n通话".equals(text(pad, R.id.atom_nbmphome_mute_txt)));

        pad.findViewById(R.id.atom_nbmphome_hangup_btn).performClick();
        // Hang-up during listening sends a page notification with eventId 2, whose description is
        // checked here.
        assertEquals("监听结束", notification("eventId", 2).getString("eventDesc"));
        waitFor("the pad to close", pad::isFinishing);
    }
}
