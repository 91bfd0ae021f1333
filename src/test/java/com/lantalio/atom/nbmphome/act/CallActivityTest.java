/*
 * Tests the incoming-call screen from end to end. Each test starts the app, signs in agent 1001
 * and logs the phone in. It then has the call centre ring that agent and opens the CallActivity
 * that the app asks for. The first test checks the caller details taken from the backend, the
 * ringing and the vibration, then checks that answering connects the call, stops the vibration and
 * opens the call's detail page. The second test declines one call, then answers another. It then
 * works the in-call screen reopened from the calling service's notification: hold, mute refused
 * while held, retrieve, mute, minimize to the float ball, and hang up.
 */
package com.lantalio.atom.nbmphome.act;

import static com.lantalio.atom.nbmphome.AppTestSupport.waitFor;
import static com.lantalio.atom.nbmphome.AppTestSupport.awaitPhoneState;
import static com.lantalio.atom.nbmphome.AppTestSupport.login;
import static com.lantalio.atom.nbmphome.AppTestSupport.openStarted;
import static com.lantalio.atom.nbmphome.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Vibrator;

import com.lantalio.atom.nbmphome.AppTestSupport;
import com.lantalio.atom.nbmphome.phone.BeeAbstractPhoneManager;
import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.service.CCPhoneService;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.browser.HyMainActivity;
import com.nb.zyt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The incoming-call screen, opened by the phone service when the call centre rings the agent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Page.class)
public class CallActivityTest {

    @Before
    public void setUp() throws Exception {
        // start clears the recorded page loads and notes the requests already running, so that
        // stop later waits only for the requests this test made.
        AppTestSupport.start();
        // login throws if callCenterLogin answers with ret false, so every test begins with the
        // phone logged in.
        login("1001");
    }

    @After
    public void tearDown() throws Exception {
        // Removes the call screens as phone listeners, stops services and waits out pending
        // requests before the servers close, so nothing leaks into the next test.
        AppTestSupport.stop();
    }

    private static Object system(String name) {
        return RuntimeEnvironment.getApplication().getSystemService(name);
    }

    @Test
    public void incomingCallShowsTheCallerAndRingsThenAnswerOpensTheDetailPage() throws Exception {
        AppTestSupport.center.ringAgent("1001", "13900000000");
        // openStarted drops any activities the app asked for earlier and builds the first
        // CallActivity it requests.
        CallActivity screen = openStarted(CallActivity.class);
        // Waits until the backend has received the callin lookup for the ringing number before the
        // screen's fields are checked.
        AppTestSupport.request("/callcenter/api/callin", "\"callInPhone\":\"13900000000\"");
        // The caller's details fill in after the backend answers, so the name is polled instead of
        // asserted at once.
        waitFor("the caller's name", () -> "王芳".equals(text(screen, R.id.atom_nbmphome_tv_name)));
        // Four views are joined with single spaces so that one assertion covers gender, age,
        // product and remark.
        assertEquals("女 35岁 百万医疗险 备注：上周咨询过理赔", text(screen, R.id.atom_nbmphome_tv_gender) + " "
                + text(screen, R.id.atom_nbmphome_tv_age) + " " + text(screen, R.id.atom_nbmphome_tv_product_name)
                + " " + text(screen, R.id.atom_nbmphome_tv_remark));
        // The image controller's string form contains its URI; the logo file name carries task
        // T3001, which reappears in the detail URL below.
        assertTrue(String.valueOf(screen.ivIcon.getController()).contains("uri=https://b.partner.example/logo/T3001.png"));
        assertTrue(shadowOf((Vibrator) system(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(AudioManager.MODE_RINGTONE, ((AudioManager) system(Context.AUDIO_SERVICE)).getMode());

        screen.findViewById(R.id.atom_nbmphome_btn_answer).performClick();
        // Answering is asynchronous, so the test waits for the connect state before checking that
        // the screen closed and the vibration stopped.
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_CONNECT);
        assertTrue(screen.isFinishing());
        assertFalse(shadowOf((Vibrator) system(Context.VIBRATOR_SERVICE)).isVibrating());
        // After connect the app starts HyMainActivity, and openNext follows the router's forward
        // to the detail page.
        Activity detail = AppTestSupport.openNext(openStarted(HyMainActivity.class));
        assertEquals("https://b.partner.example/callin/detail?taskNo=T3001&hybridid=nb_imall",
                shadowOf(HyTestSupport.webView(detail)).getLastLoadedUrl());
    }

    /**
     * The in-call notification of the calling service, which the phone layer binds during a call,
     * reopens the screen.
     */
    private static CallActivity openFromNotification() throws Exception {
        // This builds the services started since the last call, including the calling service;
        // those built earlier stay in the list.
        AppTestSupport.startServices();
        Notification notification = null;
        for (ServiceController<? extends Service> service : AppTestSupport.services) {
            // If several calling services match, the last one in the list supplies the
            // notification.
            if (service.get() instanceof CCPhoneService.CallingService) {
                notification = shadowOf(service.get()).getLastForegroundNotification();
            }
        }
        assertEquals("通话中...", notification.extras.getString(Notification.EXTRA_TEXT));
        NotificationManager nm = (NotificationManager) system(Context.NOTIFICATION_SERVICE);
        // On Android 8 and later a notification whose channel does not exist is not shown, so the
        // channel must be registered.
        assertTrue(nm.getNotificationChannel(notification.getChannelId()) != null);
        // The intent wrapped by the notification's PendingIntent is resolved first, to confirm
        // that it targets CallActivity before the screen is built from it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(CallActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(CallActivity.class, intent).setup().get();
    }

    @Test
    public void declineEndsTheRingingCallAndTheInCallScreenHoldsMutesMinimizesAndHangsUp() throws Exception {
        // Makes Settings.canDrawOverlays report true, which the float-ball checks below depend on.
        ShadowSettings.setCanDrawOverlays(true);
        AppTestSupport.center.ringAgent("1001", "13900000000");
        CallActivity ringing = openStarted(CallActivity.class);
        ringing.findViewById(R.id.atom_nbmphome_btn_decline).performClick();
        // Declining has to reach the disconnect state and close the ringing screen before the
        // second call rings.
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_DISCONNECT);
        assertTrue(ringing.isFinishing());

        AppTestSupport.center.ringAgent("1001", "13900000000");
        openStarted(CallActivity.class).findViewById(R.id.atom_nbmphome_btn_answer).performClick();
        // the phone service reports the connected call (and shows the ball) before the agent opens
        // the notification
        AppTestSupport.request("/iagent/behavior", "phone_evt_connect_count");
        // One more turn of the main looper lets the float ball appear before it is checked.
        AppTestSupport.idleFor(10);
        assertTrue(FloatWindowManager.getInstance().isFloatBallShowing());
        CallActivity screen = openFromNotification();
        // Reopening the in-call screen hides the float ball.
        assertFalse(FloatWindowManager.getInstance().isFloatBallShowing());
        screen.findViewById(R.id.atom_nbmphome_btn_hangon).performClick();
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_HOLD);
        // The hold state is reported before the button redraws, so the test waits for full alpha
        // on the hold button.
        waitFor("hold shown", () -> screen.findViewById(R.id.atom_nbmphome_btn_hangon).getAlpha() == 1f);
        screen.findViewById(R.id.atom_nbmphome_btn_mute).performClick();
        // While the call is held the mute press is refused, and a toast says so instead of muting.
        waitFor("no mute while held", () -> "保持时无法静音".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.atom_nbmphome_btn_hangon).performClick();
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_RETRIEVE);
        screen.findViewById(R.id.atom_nbmphome_btn_mute).performClick();
        assertTrue(BeePhoneManager.getInstance().isMuted());
        // With a delta of 0, the mute button's alpha must be exactly 1 once mute is on.
        assertEquals(1f, screen.findViewById(R.id.atom_nbmphome_btn_mute).getAlpha(), 0);
        // Minimizing closes the screen and brings the float ball back while the call goes on.
        screen.findViewById(R.id.atom_nbmphome_btn_minimize).performClick();
        assertTrue(FloatWindowManager.getInstance().isFloatBallShowing());
        assertTrue(screen.isFinishing());

        // The screen is reopened from the notification a second time, and the hang-up must end the
        // call in the disconnect state.
        openFromNotification().findViewById(R.id.atom_nbmphome_btn_hangup).performClick();
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_DISCONNECT);
    }
}
