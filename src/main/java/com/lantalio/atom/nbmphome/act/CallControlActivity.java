/*
 * Shows a call control pad as its own screen while a phone or listen-in call runs. It closes the
 * pad when the call ends or the user taps the container. Call events from the BeePhoneManager
 * listener are turned into CallControlPad state codes and posted to a main-thread handler. That
 * handler either updates the pad's icon or starts the fade-out, and the end of the fade-out posts
 * an exit code that finishes the activity. The floating window and this screen take turns:
 * resuming dismisses the floating window, and pausing brings it back unless the call is over or
 * the pad opened its tips browser.
 */
package com.lantalio.atom.nbmphome.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.IBeeAgentEventListener;
import com.lantalio.atom.nbmphome.phone.model.IBeeAgentEvent;
import com.lantalio.atom.nbmphome.view.kit.CallControlPad;
import com.lantalio.core.basectx.activity.QActivity;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.utils.inject.Injector;
import com.nb.zyt.R;

public class CallControlActivity extends QActivity implements IBeeAgentEventListener, View.OnClickListener{

    @From(R.id.call_control_activity_container)
    View container;
    @From(R.id.call_control_pad)
    CallControlPad callControlPad;

    /**
     * Set when a call or listen-in ends, by an event or by hangup(); onPause reads it to keep the
     * floating window from returning for a finished call. Nothing here sets it back to false.
     */
    boolean isHangup = false;

    @SuppressLint("NewApi")
    Handler UIHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 6: 电话断开, 14: 监听断开, 7: 隐藏面板
            if(msg.what == CallControlPad.STATE_IN_DISCONNECT || msg.what == CallControlPad.STATE_EAVESDROP_FINISHED){
                // Ending states do not finish at once: hidePad fades the pad out and only then
                // posts STATE_EXIT, which reaches the branch below.
                hidePad();
            } else if(msg.what == CallControlPad.STATE_EXIT){
                finish();
            } else{
                // Every other code, such as ringing, connected or hold, goes straight to the pad
                // to choose its icon.
                callControlPad.setPhoneStateIcon(msg.what);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_nbmphome_activity_call_control);
        // container and callControlPad are filled in by the @From injection, so they are used only
        // after this call.
        Injector.inject(this);

        container.setOnClickListener(this);

        // Registered here and removed in onDestroy, so call events reach this activity for its
        // whole life, including while it is paused.
        BeePhoneManager.getInstance().addEventListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Dismissed here so the pad and the floating window do not show together; the flag tells
        // FloatWindowManager the pad is up until onPause clears it.
        FloatWindowManager.getInstance().dismiss();
        FloatWindowManager.getInstance().setIsCallControlPadShowing(true);

        // Cleared on each return so a tips browser opened earlier does not keep the floating
        // window hidden at the next pause.
        callControlPad.isInTipsBrowser = false;

        showPad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.call_control_activity_container:
                // A tap on the container fades the pad out and then finishes the activity through
                // STATE_EXIT.
                hidePad();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FloatWindowManager.getInstance().setIsCallControlPadShowing(false);
        // Example: leaving mid-call with no tips browser open gives isHangup false and
        // isInTipsBrowser false, so the floating window reappears; after a disconnect isHangup is
        // true and it stays hidden.
        if(!isHangup && !callControlPad.isInTipsBrowser) {
            FloatWindowManager.getInstance().show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callControlPad.destroy();
        // Unregistering stops later call events from posting to the handler of a destroyed
        // activity.
        BeePhoneManager.getInstance().removeEventListener(this);
    }

    @Override
    public void handleEvent(IBeeAgentEvent event) {

        switch (event.getEventId()) {

            // 你发现打电话的过程中，有些UI需要根据接电话的程度（振铃、接通、挂断等）来更新你应用的UI（典型场景是像我们的微信程序那样，或者打电话+微信聊天结合的场景）
            case EVT_CONNECT_CALL: // 电话接通
                UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_CONNECTED);
                break;
            case EVT_ORIGINATED_CALL: // 电话打出
                UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_ORIGINATE);
                break;
            case EVT_ALERTING: // 电话振铃
                UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_ALERTING);
                break;
            case EVT_HOLD_CALL: // 电话保持
                UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_HOLD);
                break;
            case EVT_RETRIEVE_CALL: // 电话取消保持（点击Hold按钮后回调）
            case EVT_RESUME_CALL:   // 电话取消保持（通过调用BeePhoneManager.getInstance().toggleHold()方法后回调）
                UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_NORMAL);
                break;
            case EVT_DISCONNECT_CALL: // 电话断开
            case EVT_CONNECTION_DISCONNECT:
                // Both disconnect events map here; the flag lets only the first post
                // STATE_IN_DISCONNECT, so hidePad runs once per call end.
                if(!isHangup) {
                    isHangup = true;
                    UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_DISCONNECT);
                }
                break;

            // 你发现打电话的过程中，有些UI需要根据监听的接电话的程度（振铃、接通、挂断等）来更新你应用的UI（典型场景是像我们的微信程序那样，或者打电话+微信聊天结合的场景）
            case EVT_EAVESDROP_ORIGINATED_CALL:
                UIHandler.sendEmptyMessage(CallControlPad.STATE_EAVESDROP_TRYING);
                break;
            case EVT_EAVESDROP_CONNECT_CALL:
                UIHandler.sendEmptyMessage(CallControlPad.STATE_EAVESDROP_CONNECT_CALL);
                break;
            case EVT_EAVESDROP_CONNECTION_DISCONNECT_CALL:
            case EVT_EAVESDROP_DISCONNECT_CALL:
            case EVT_EAVESDROP_CALL_FAILURE:
            case EVT_EAVESDROP_LEAVE_TO_MONITOR:
            case EVT_EAVESDROP_IVR_LEAVE:
                if(!isHangup) {
                    isHangup = true;
                }
                // Unlike a normal disconnect, the finished state is posted for each of these
                // events even when isHangup was already set, so each one starts hidePad.
                UIHandler.sendEmptyMessage(CallControlPad.STATE_EAVESDROP_FINISHED);
                break;
            case EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR: // 监听员已切换为明听模式
                UIHandler.sendEmptyMessage(CallControlPad.STATE_COMMUNICATION_IS_INSERTED_AS_MONITOR);
                break;
            case EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR: // 监听员已切换为暗听模式
                UIHandler.sendEmptyMessage(CallControlPad.STATE_COMMUNICATION_IS_REVERTED_AS_MONITOR);
                break;
            case EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_WORKER: // 监听切换为接线员的插入状态
                UIHandler.sendEmptyMessage(CallControlPad.STATE_COMMUNICATION_IS_INSERTED_AS_WORKER);
                break;
            case EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_WORKER: // 监听切换为接线员非插入状态
                UIHandler.sendEmptyMessage(CallControlPad.STATE_COMMUNICATION_IS_REVERTED_AS_WORKER);
                break;
            default:
                break;
        }
    }

    /**
     * Ends the pad from outside the event stream; setting isHangup first keeps onPause from
     * restoring the floating window once the activity leaves.
     */
    public void hangup(){
        isHangup = true;
        UIHandler.sendEmptyMessage(CallControlPad.STATE_IN_DISCONNECT);
    }

    @SuppressLint("NewApi")
    private void showPad(){
        ObjectAnimator animatorX = null, animatorY = null, animatorA = null;

        AnimatorSet set = new AnimatorSet();

        // Scale stays at 1.0, so only alpha changes: the pad fades in from 0 to 1 over 200 ms,
        // slowing toward the end.
        animatorX = ObjectAnimator.ofFloat(callControlPad,"scaleX",1.0f,1.0f);
        animatorY = ObjectAnimator.ofFloat(callControlPad,"scaleY",1.0f,1.0f);
        animatorA = ObjectAnimator.ofFloat(callControlPad,"alpha",0,1.0f);
        set.play(animatorX).with(animatorY).with(animatorA);
        // This listener only calls the base method, so nothing extra happens when the fade-in
        // ends.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        set.setDuration(200);
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    @SuppressLint("NewApi")
    private void hidePad(){
        ObjectAnimator animatorX = null, animatorY = null, animatorA = null;

        AnimatorSet set = new AnimatorSet();

        // Hiding fades alpha from 1 to 0 while growing the pad by 1 percent, over 200 ms with the
        // default interpolator.
        animatorX = ObjectAnimator.ofFloat(callControlPad,"scaleX",1.0f,1.01f);
        animatorY = ObjectAnimator.ofFloat(callControlPad,"scaleY",1.0f,1.01f);
        animatorA = ObjectAnimator.ofFloat(callControlPad,"alpha",1.0f,0);
        set.play(animatorX).with(animatorY).with(animatorA);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Exit is posted from the end callback, so the activity closes only after the pad
                // has faded out.
                UIHandler.sendEmptyMessage(CallControlPad.STATE_EXIT);
            }
        });
        set.setDuration(200);
        set.start();
    }
}
