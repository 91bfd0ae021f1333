/*
 * Checks the float ball shown during a call: its timer, its hold, mute and hang-up controls, and
 * that it hides while another app is on top and comes back with the app. setUp starts the app and
 * logs in agent 1001, so the test needs only overlay permission and a call-out. Every check polls,
 * because the ball updates after clicks and phone events.
 */
package com.lantalio.atom.nbmphome.phone;

import static com.lantalio.atom.nbmphome.AppTestSupport.waitFor;
import static com.lantalio.atom.nbmphome.AppTestSupport.awaitPhoneState;
import static com.lantalio.atom.nbmphome.AppTestSupport.call;
import static com.lantalio.atom.nbmphome.AppTestSupport.login;
import static com.lantalio.atom.nbmphome.AppTestSupport.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantalio.atom.nbmphome.AppTestSupport;
import com.nb.zyt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

/**
 * The float ball that a call shows over the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Page.class)
public class FloatWindowManagerTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        login("1001");
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop();
    }

    private static boolean showing() {
        // Read again on each poll from the manager's own flag.
        return FloatWindowManager.getInstance().isFloatBallShowing();
    }

    @Test
    public void ballShowsTheCallItsSatellitesHoldMuteAndHangUpAndItHidesWhileTheAppIsAway() throws Exception {
        // Overlay permission lets the ball be drawn, and the permission request answers true.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(call("insur.reqFloatPermission", "{}").getBooleanValue("ret"));
        assertTrue(call("insur.callCenterCallOut", "{\"callTaskNo\":\"CT1\",\"dnis\":\"13800000000\",\"uui\":\"u-1\"}").getBooleanValue("ret"));
        // Fetched right after the call-out, before the ball shows; this one view is used for the
        // whole test.
        View ball = FloatWindowManager.getInstance().getFloatingView();
        waitFor("the ball", FloatWindowManagerTest::showing);
        // The timer is the first child of the ball's fifth child, so this depends on the ball's
        // layout order.
        TextView timer = (TextView) ((ViewGroup) ((ViewGroup) ball).getChildAt(4)).getChildAt(0);
        // Passes once 00:01 to 00:09 is shown and the timer is visible.
        waitFor("the call time", () -> timer.getText().toString().matches("00:0[1-9]") && timer.getVisibility() == View.VISIBLE);

        ball.findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container).performClick();
        waitFor("hold", () -> "接回".equals(text(ball, R.id.atom_nbmphome_id_hangon_or_retrieve_text)));
        // While the call is held, the mute control cannot be clicked.
        assertFalse(ball.findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container).isClickable());
        ball.findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container).performClick();
        // A second click retrieves the call and restores the label.
        waitFor("retrieve", () -> "保持".equals(text(ball, R.id.atom_nbmphome_id_hangon_or_retrieve_text)));
        ball.findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container).performClick();
        waitFor("mute", () -> "恢复".equals(text(ball, R.id.atom_nbmphome_id_mute_or_unmute_text)));

        // Makes the launcher the top running task and stops the home screen, so the app is in the
        // background.
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(launcher));
        AppTestSupport.homeScreen.pause().stop();
        AppTestSupport.idleFor(300);
        // After 300 ms of idle time the ball must be hidden.
        assertFalse(showing());
        // Bringing the home page back to the front and resuming it shows the ball again.
        AppTestSupport.front(AppTestSupport.home);
        AppTestSupport.homeScreen.restart().resume();
        AppTestSupport.idleFor(10);
        assertTrue(showing());

        ((View) ball.findViewById(R.id.atom_nbmphome_id_hangup_text).getParent()).performClick();
        awaitPhoneState(BeeAbstractPhoneManager.PHONE_EVENT_DISCONNECT);
        waitFor("the ball to go", () -> !showing());
    }
}
