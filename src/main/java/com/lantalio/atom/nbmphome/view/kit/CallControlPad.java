/*
 * Shows the in-call control panel, with hold, mute or intervene, hang-up and three web-page
 * buttons, and keeps it in step with the BeePhoneManager singleton. On construction it inflates
 * its layout, binds views by ID, sets click listeners and registers its Handler as a tick
 * listener. It then reads the manager's hold, mute and event state to choose the starting buttons
 * and status text. Clicks are passed to the manager, or open a URL taken from the CallTask that
 * matches the current call ID. Callers push later changes through setPhoneStateIcon and must call
 * destroy to unregister the tick listener.
 */
package com.lantalio.atom.nbmphome.view.kit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.act.CallControlActivity;
import com.lantalio.atom.nbmphome.phone.BeeAbstractPhoneManager;
import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.lantalio.atom.nbmphome.phone.CallTask;
import com.lantalio.atom.nbmphome.phone.CallTaskManager;
import com.lantalio.atom.nbmphome.phone.model.BeeAgentCallInfo;
import com.lantalio.atom.nbmphome.phone.model.BeeEventIdType;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.utils.inject.Injector;
import com.lantalio.tools.log.QLog;
import com.nb.zyt.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 通话控制面板，操作：保持,静音,挂机
 */
public class CallControlPad extends LinearLayout implements View.OnClickListener {

    /**
     * These are display states for setPhoneStateIcon: values 0 to 7 cover an ordinary call and 8
     * to 14 cover the eavesdrop (monitoring) flow.
     */
    public static final int STATE_IN_NORMAL = 0;// 正常接通中状态
    public static final int STATE_IN_HOLD = 1;// 保持中状态
    public static final int STATE_IN_MUTE = 2;// 静音中状态
    public static final int STATE_IN_ORIGINATE = 3;// 呼叫中状态
    public static final int STATE_IN_ALERTING = 4;// 振铃中状态
    public static final int STATE_IN_CONNECTED = 5;// 已接通状态
    public static final int STATE_IN_DISCONNECT = 6;// 已挂断状态
    public static final int STATE_EXIT = 7;// 完全退出状态

    public static final int STATE_EAVESDROP_TRYING = 8;// 监听尝试接通来电状态
    public static final int STATE_EAVESDROP_CONNECT_CALL = 9;// 监听接通推送主叫侧状态

    public static final int STATE_COMMUNICATION_IS_INSERTED_AS_MONITOR = 10;// 已插入通话成为监听坐席状态
    public static final int STATE_COMMUNICATION_IS_REVERTED_AS_MONITOR = 11;// 解除插入通话重新成为说话声激活状态
    public static final int STATE_COMMUNICATION_IS_INSERTED_AS_WORKER = 12;// 已插入通话成为工作坐席状态
    public static final int STATE_COMMUNICATION_IS_REVERTED_AS_WORKER = 13;// 解除插入通话重新成为说话声激活状态

    public static final int STATE_EAVESDROP_FINISHED = 14;// 监听状态结束

    /**
     * Injector.inject fills these fields from the inflated layout by view ID, so they are null
     * until init has run both steps.
     */
    @From(R.id.atom_nbmphome_hangon_btn)
    ImageView ivHangonBtn;

    @From(R.id.atom_nbmphome_hangon_txt)
    TextView tvHangon;

    @From(R.id.atom_nbmphome_mute_btn)
    ImageView ivMuteBtn;

    @From(R.id.atom_nbmphome_mute_txt)
    TextView tvMute;

    @From(R.id.atom_nbmphome_hangup_btn)
    ImageView ivHangupBtn;

    @From(R.id.atom_nbmphome_hangup_txt)
    TextView tvHangup;

    @From(R.id.atom_nbmphome_smart_tips_btn)
    ImageView ivSmartTipsBtn;

    @From(R.id.atom_nbmphome_smart_tips_txt)
    TextView tvSmartTips;

    @From(R.id.atom_nbmphome_qa_btn)
    ImageView ivQaBtn;

    @From(R.id.atom_nbmphome_qa_txt)
    TextView tvQa;

    @From(R.id.atom_nbmphome_insur_intro_btn)
    ImageView ivInsurIntroBtn;

    @From(R.id.atom_nbmphome_insur_intro_txt)
    TextView tvInsurIntro;

    /**
     * This view shows either a status text (calling, ringing) or the elapsed call time.
     */
    @From(R.id.atom_nbmphome_call_controll_time_monitor)
    TextView tvTimeMonitor;

    @SuppressLint("NewApi")
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // 通话计时刷新
            if (msg.what == -4) {
                // Each tick overwrites any status text set in init with the manager's formatted
                // elapsed time.
                tvTimeMonitor.setText(BeePhoneManager.getInstance().getTickInFromat());
            }
            return true;
        }
    });

    /**
     * These three URLs are filled by initSmartTipsInfo and stay at their previous values (at first
     * null) when no task matches. Whether each is empty decides if its web button is enabled.
     */
    private String mSmartTipsUrl; // 弹屏页
    private String mProductIntroUrl; // 产品介绍页
    private String mQaUrl; // 怎么回答页

    /**
     * Only openWebView sets this, to true, and nothing in this class resets it; it is public, so
     * other code may read or clear it.
     */
    public boolean isInTipsBrowser = false;// 标识是否在网页界面

    /**
     * Every constructor runs init after the superclass constructor, so the panel is inflated and
     * bound to phone state however it is created.
     */
    public CallControlPad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    public CallControlPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CallControlPad(Context context) {
        super(context);
        init();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
    }

    private void init() {

        // The layout is inflated with this view as root and attached, so its children become this
        // LinearLayout's children. This must come before Injector.inject, which looks those views
        // up.
        LayoutInflater.from(getContext()).inflate(R.layout.atom_nbmphome_view_call_controll_pad, this);
        Injector.inject(this);
        ivHangonBtn.setOnClickListener(this);
        ivHangupBtn.setOnClickListener(this);
        ivMuteBtn.setOnClickListener(this);
        ivInsurIntroBtn.setOnClickListener(this);
        ivQaBtn.setOnClickListener(this);
        ivSmartTipsBtn.setOnClickListener(this);
        // This registration lasts until destroy removes it.
        BeePhoneManager.getInstance().addTickListener(mHandler);
        // updateView runs first so the web buttons match the task URLs of the current call.
        updateView();

        // Only these three event states set the status text; any other state leaves the text from
        // the layout.
        int currentState = BeePhoneManager.getInstance().getPhoneEventState();
        switch (currentState) {
            case BeeAbstractPhoneManager.PHONE_EVENT_ORIGINATED:
                tvTimeMonitor.setText("呼叫中");
                break;

            case BeeAbstractPhoneManager.PHONE_EVENT_ALERTING:
                tvTimeMonitor.setText("振铃中");
                break;
            case BeeAbstractPhoneManager.PHONE_EVENT_CONNECT:
                tvTimeMonitor.setText(BeePhoneManager.getInstance().getTickInFromat());
                break;
        }

        int phoneEventState = BeePhoneManager.getInstance().getPhoneEventState();
        // Hold wins over mute, and both win over the event state. For example, a call that is both
        // held and muted gets the hold look with mute disabled. If no branch matches, the buttons
        // keep their layout defaults.
        if (BeePhoneManager.getInstance().isHolded()) {
            setPhoneStateIcon(STATE_IN_HOLD);
        } else if (BeePhoneManager.getInstance().isMuted()) {
            setPhoneStateIcon(STATE_IN_MUTE);
        } else if (phoneEventState == BeeAbstractPhoneManager.PHONE_EVENT_ORIGINATED) {
            setPhoneStateIcon(STATE_IN_ORIGINATE);
        } else if (phoneEventState == BeeAbstractPhoneManager.PHONE_EVENT_ALERTING) {
            setPhoneStateIcon(STATE_IN_ALERTING);
        } else if (phoneEventState == BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_ORIGINATED) {
            setPhoneStateIcon(STATE_EAVESDROP_TRYING);
        } else if (phoneEventState == BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_CONNECT) {
            setPhoneStateIcon(STATE_EAVESDROP_CONNECT_CALL);
        } else if (phoneEventState == BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_CONNECTION_DISCONNECT
                || phoneEventState == BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_DISCONNECT
                || phoneEventState == BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_LEAVE
                || phoneEventState == BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_CALL_FAILURE) {
            setPhoneStateIcon(STATE_EAVESDROP_FINISHED);
        } else if (phoneEventState == BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR) {
            setPhoneStateIcon(STATE_COMMUNICATION_IS_INSERTED_AS_MONITOR);
        } else if (phoneEventState == BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR) {
            setPhoneStateIcon(STATE_COMMUNICATION_IS_REVERTED_AS_MONITOR);
        } else if (phoneEventState == BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_WORKER) {
            setPhoneStateIcon(STATE_COMMUNICATION_IS_INSERTED_AS_WORKER);
        } else if (phoneEventState == BeeAbstractPhoneManager.PHONE_EVENT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_WORKER) {
            setPhoneStateIcon(STATE_COMMUNICATION_IS_REVERTED_AS_WORKER);
        }

        setClickable(true);// 消费点击事件，防止点击穿透
    }

    /**
     * With no current call, null is passed as the call ID. Any Throwable is logged and swallowed,
     * which leaves the URL fields unchanged.
     */
    private void initSmartTipsInfo() {
        try {

            BeeAgentCallInfo currentCallInfo = BeePhoneManager.getInstance().getCurrentCallInfo();
            String callId = null;
            if (null != currentCallInfo) {
                callId = currentCallInfo.getCallID();
            }

            CallTask task = CallTaskManager.getInstance().getTaskByCallID(callId);
            if (null != task) {
                mSmartTipsUrl = task.getSmartTipsUrl();
                mProductIntroUrl = task.getProductIntroUrl();
                mQaUrl = task.getQaUrl();
            }
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    /**
     * Only the views named in a case change. For example, STATE_IN_CONNECTED enables hold and mute
     * but keeps the labels and icons already shown. A value with no case changes nothing.
     */
    public void setPhoneStateIcon(int state) {
        switch (state) {
            case STATE_IN_NORMAL:
                ivHangonBtn.setImageResource(R.drawable.atom_nbmphome_fi_holdon);
                ivMuteBtn.setImageResource(R.drawable.atom_nbmphome_fi_mute);
                setBtnClickable(ivHangonBtn, tvHangon, true);
                setBtnClickable(ivMuteBtn, tvMute, true);
                tvHangon.setText("保持");
                tvMute.setText("静音");
                break;
            case STATE_IN_HOLD:
                // While held, mute is greyed out and the hold button turns into retrieve, with its
                // own icon and label.
                setBtnClickable(ivMuteBtn, tvMute, false);
                setBtnClickable(ivHangonBtn, tvHangon, true);
                ivHangonBtn.setImageResource(R.drawable.atom_nbmphome_fi_retrieve);
                tvHangon.setText("接回");
                tvMute.setText("静音");
                break;
            case STATE_IN_MUTE:
                // While muted, hold is greyed out and the mute button shows the unmute icon with a
                // restore label.
                setBtnClickable(ivMuteBtn, tvMute, true);
                setBtnClickable(ivHangonBtn, tvHangon, false);
                ivMuteBtn.setImageResource(R.drawable.atom_nbmphome_fi_unmute);
                tvMute.setText("恢复");
                tvHangon.setText("保持");
                break;
            case STATE_IN_ORIGINATE:
                tvTimeMonitor.setText("呼叫中");
                setBtnClickable(ivHangonBtn, tvHangon, false);
                setBtnClickable(ivMuteBtn, tvMute, false);
                break;
            case STATE_IN_ALERTING:
                tvTimeMonitor.setText("振铃中");
                setBtnClickable(ivHangonBtn, tvHangon, false);
                setBtnClickable(ivMuteBtn, tvMute, false);

                // This is the only state case that also refreshes the web buttons from the task
                // matched to the current call ID.
                updateView();
                break;
            case STATE_IN_CONNECTED:
                setBtnClickable(ivHangonBtn, tvHangon, true);
                setBtnClickable(ivMuteBtn, tvMute, true);
                break;
            case STATE_EAVESDROP_TRYING:
                // In eavesdrop states the hang-up label reads exit monitoring and the mute button
                // becomes intervene; here intervene stays disabled until the connect state enables
                // it.
                tvHangup.setText("退出\n监听");
                tvMute.setText("介入\n通话");
                ivMuteBtn.setImageResource(R.drawable.atom_nbmphome_fi_mute);
                setBtnClickable(ivHangonBtn, tvHangon, false);
                setBtnClickable(ivMuteBtn, tvMute, false);
                break;
            case STATE_EAVESDROP_CONNECT_CALL:
                tvHangup.setText("退出\n监听");
                tvMute.setText("介入\n通话");
                ivMuteBtn.setImageResource(R.drawable.atom_nbmphome_fi_mute);
                setBtnClickable(ivHangonBtn, tvHangon, false);
                setBtnClickable(ivMuteBtn, tvMute, true);
                break;
            case STATE_EAVESDROP_FINISHED:
                setBtnClickable(ivHangonBtn, tvHangon, false);
                setBtnClickable(ivMuteBtn, tvMute, false);

                // The normal labels come back, but hold and mute stay disabled.
                tvHangup.setText("挂断");
                tvMute.setText("静音");
                break;
            case STATE_COMMUNICATION_IS_INSERTED_AS_MONITOR:
                tvMute.setText("介入\n通话");
                tvHangup.setText("退出\n监听");
                ivMuteBtn.setImageResource(R.drawable.atom_nbmphome_fi_mute);
                setBtnClickable(ivMuteBtn, tvMute, true);
                setBtnClickable(ivHangonBtn, tvHangon, false);
                break;
            case STATE_COMMUNICATION_IS_REVERTED_AS_MONITOR:
                // The mute button now offers to cancel the intervention, shown with the unmute
                // icon.
                tvMute.setText("取消\n介入");
                tvHangup.setText("退出\n监听");
                ivMuteBtn.setImageResource(R.drawable.atom_nbmphome_fi_unmute);
                setBtnClickable(ivMuteBtn, tvMute, true);
                setBtnClickable(ivHangonBtn, tvHangon, false);
                break;
            case STATE_COMMUNICATION_IS_INSERTED_AS_WORKER:
                // This is the only state that also disables hang-up;
                // STATE_COMMUNICATION_IS_REVERTED_AS_WORKER enables it again along with hold and
                // mute.
                setBtnClickable(ivMuteBtn, tvMute, false);
                setBtnClickable(ivHangonBtn, tvHangon, false);
                setBtnClickable(ivHangupBtn, tvHangup, false);
                break;
            case STATE_COMMUNICATION_IS_REVERTED_AS_WORKER:
                setBtnClickable(ivMuteBtn, tvMute, true);
                setBtnClickable(ivHangonBtn, tvHangon, true);
                setBtnClickable(ivHangupBtn, tvHangup, true);
                break;
        }

    }

    /**
     * Disabled buttons are drawn at 30% opacity. Only the image loses clickability; the label is
     * just dimmed.
     */
    private void setBtnClickable(ImageView imageView, TextView textView, boolean isClickable) {
        imageView.setClickable(isClickable);
        imageView.setAlpha(isClickable ? 1.0f : 0.3f);
        textView.setAlpha(isClickable ? 1.0f : 0.3f);

    }

    @Override
    public void onClick(View v) {
        // Each button and its label share one branch.
        switch (v.getId()) {
            case R.id.atom_nbmphome_hangon_btn:
            case R.id.atom_nbmphome_hangon_txt:

                // Toggling hold does not redraw icons here, unlike mute; the hold look changes
                // only when setPhoneStateIcon is called.
                BeePhoneManager.getInstance().toggleHold();
                break;
            case R.id.atom_nbmphome_mute_btn:
            case R.id.atom_nbmphome_mute_txt:

                doToggleMuteProcess();
                break;

            case R.id.atom_nbmphome_hangup_btn:
            case R.id.atom_nbmphome_hangup_txt:

                doHangupProcess();

                break;
            case R.id.atom_nbmphome_smart_tips_btn:
            case R.id.atom_nbmphome_smart_tips_txt:

                // 跳转原生网页界面显示弹屏

                openWebView(mSmartTipsUrl);

                break;
            case R.id.atom_nbmphome_qa_btn:
            case R.id.atom_nbmphome_qa_txt:

                // 跳转原生网页界面显示回答建议
                openWebView(mQaUrl);
                break;
            case R.id.atom_nbmphome_insur_intro_btn:
            case R.id.atom_nbmphome_insur_intro_txt:
                // 跳转原生网页界面显示产品介绍界面
                openWebView(mProductIntroUrl);
                break;
        }

    }

    // 正常通话挂机在此处理，旁听的时候的挂机在此处理
    private void doHangupProcess() {

        // While eavesdropping, hang-up stops monitoring with the uuid from the manager's monitor
        // info. If that info or its uuid is missing, a toast is shown and stopEavesdrop is still
        // called, with a fixed text in place of a uuid.
        if (BeePhoneManager.getInstance().isEavesdropped()) {
            JSONObject stopMonitor = BeePhoneManager.getInstance().getCurrentMonitorInfo();
            if (null == stopMonitor || TextUtils.isEmpty(stopMonitor.getString("uuid"))) {
                ToastUtils.showToast("无法获取当前被监听TSR的信息");
                BeePhoneManager.getInstance().stopEavesdrop("uuid or obj is null");
                return;
            }
            BeePhoneManager.getInstance().stopEavesdrop(stopMonitor.getString("uuid"));
        } else {
            // For a normal call the manager hangs up first and then the host activity is told. If
            // the context is not a CallControlActivity, the cast throws; this is logged and
            // ignored, so the manager's hang-up has already happened.
            BeePhoneManager.getInstance().hangup(false);
            try {
                CallControlActivity callCtrlAct = (CallControlActivity) getContext();
                callCtrlAct.hangup();
            } catch (Throwable e) {
                QLog.e(e);
            }
        }
    }

    private void doToggleMuteProcess() {
        // The icon follows isMuted read right after toggleMute. For example, if isMuted then
        // reports true, the panel shows STATE_IN_MUTE, otherwise STATE_IN_NORMAL.
        if (!BeePhoneManager.getInstance().isEavesdropped()) {
            BeePhoneManager.getInstance().toggleMute();
            setPhoneStateIcon(BeePhoneManager.getInstance().isMuted() ? STATE_IN_MUTE : STATE_IN_NORMAL);
        } else {
            // 发送 对应动作
            toggleEavesdropInsert();
        }
    }

    private void toggleEavesdropInsert() {
        JSONObject stopMonitor = BeePhoneManager.getInstance().getCurrentMonitorInfo();
        // Unlike hang-up, a missing uuid here only shows the toast and sends nothing.
        if (null == stopMonitor || TextUtils.isEmpty(stopMonitor.getString("uuid"))) {
            ToastUtils.showToast("无法获取当前被监听TSR的信息");
            return;
        }
        // When the insert state equals the reverted-as-monitor event ID, the insert is stopped;
        // any other state, null included, starts one, since the constant's equals returns false
        // for null.
        if (BeeEventIdType.EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR
                .equals(BeePhoneManager.getInstance().getInsertEavesdropState())) {
            BeePhoneManager.getInstance().stopEavesdropInsert(stopMonitor.getString("uuid"));
        } else {
            BeePhoneManager.getInstance().startEavesdropInsert(stopMonitor.getString("uuid"));
        }

    }

    private void openWebView(String url) {
        try {
            // The flag is set before the URL is built, so it stays true even if encoding fails.
            isInTipsBrowser = true;
            // This makes sure a query marker exists so the added parameter goes into the query:
            // "p" becomes "p?&hybridid=X" and "p?a=1" becomes "p?a=1&hybridid=X".
            if (!url.contains("?")) {
                url = url + "?";
            }

            String hybridid = EnvUtils.getHybridId();
            url = url + "&hybridid=" + hybridid;

            // The whole target URL is UTF-8 percent-encoded into one url parameter of the outer
            // scheme URL, so its own ? and & do not split the outer query. SchemeDispatcher then
            // handles that scheme URL.
            url = "beeinsuraphone://hy/url?url=" + URLEncoder.encode(url, "utf-8") + "&type=navibar-normal";
            SchemeDispatcher.sendScheme(getContext(), url);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so URLEncoder does not raise
            // this for it.
            QLog.e(e);
        }
    }

    /**
     * 根据url是否为空设置弹屏和提示的点击事件
     */
    public void updateView() {
        // URLs are reloaded first, so each web button is enabled only when its URL for the current
        // task is non-empty.
        initSmartTipsInfo();
        setBtnClickable(ivSmartTipsBtn, tvSmartTips, !TextUtils.isEmpty(mSmartTipsUrl));
        setBtnClickable(ivInsurIntroBtn, tvInsurIntro, !TextUtils.isEmpty(mProductIntroUrl));
        setBtnClickable(ivQaBtn, tvQa, !TextUtils.isEmpty(mQaUrl));
    }

    public void destroy() {
        // Call this when the panel is discarded. Otherwise the registration made in init stays,
        // and mHandler holds this view through its anonymous callback.
        BeePhoneManager.getInstance().removeTickListener(mHandler);
    }

}
