package com.lantalio.atom.nbmphome.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lantalio.atom.nbmphome.net.NBBaseTaskCallback;
import com.lantalio.atom.nbmphome.net.NBServiceMap;
import com.lantalio.atom.nbmphome.net.NetworkManager;
import com.lantalio.atom.nbmphome.net.model.param.NBCcGetCidParam;
import com.lantalio.atom.nbmphome.net.model.result.NBCcGetCidResult;
import com.lantalio.atom.nbmphome.phone.BeeAbstractPhoneManager;
import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.lantalio.atom.nbmphome.phone.CallTask;
import com.lantalio.atom.nbmphome.phone.CallTaskManager;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.atom.nbmphome.phone.IBeeAgentEventListener;
import com.lantalio.atom.nbmphome.phone.model.IBeeAgentEvent;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HardKeyWatcher;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.utils.SoundUtils;
import com.lantalio.atom.nbmphome.utils.ToastUtils;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.core.basectx.activity.QActivity;
import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.utils.inject.Injector;
import com.lantalio.framework.view.listener.QOnClickListener;
import com.lantalio.hy.ProjectManager;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.tools.log.QLog;
import com.nb.zyt.R;

import java.net.URLEncoder;

public class CallActivity extends QActivity implements View.OnClickListener, IBeeAgentEventListener{

    public static final int EXIT = 0x99;

    @From(R.id.atom_nbmphome_iv_product_icon)
    SimpleDraweeView ivIcon;
    @From(R.id.atom_nbmphome_btn_answer)
    View btnAnswer;
    @From(R.id.atom_nbmphome_btn_decline)
    View btnDecline;
    @From(R.id.atom_nbmphome_btn_mute)
    ImageView btnMute;
    @From(R.id.atom_nbmphome_btn_hangon)
    ImageView btnHangOn;
    @From(R.id.atom_nbmphome_btn_hangup)
    ImageView btnHangup;
    @From(R.id.atom_nbmphome_btn_minimize)
    ImageView btnMinimize;
    @From(R.id.atom_nbmphome_tv_gender)
    TextView tvGender;
    @From(R.id.atom_nbmphome_tv_age)
    TextView tvAge;
    @From(R.id.atom_nbmphome_tv_name)
    TextView tvName;
    @From(R.id.atom_nbmphome_tv_product_name)
    TextView tvProductName;
    @From(R.id.atom_nbmphome_tv_remark)
    TextView tvRemark;
    @From(R.id.atom_nbmphome_tv_time)
    TextView tvTime;

    NBCcGetCidResult.CidInfo mCidInfo = null;
    Intent mIntent;
    String mFromFlag;
    String mDetailUrl = EnvUtils.getServerUrl();

    private boolean isAnswered = false;
    private boolean isHanguped = false;

    Handler mHandler;
    IncommingHardKeyPressListener listener;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_nbmphome_activity_call);

        Injector.inject(this);
        BeePhoneManager.getInstance().addEventListener(this);

        //监听硬件按键
        listener = new IncommingHardKeyPressListener();
        HardKeyWatcher.getInstance().addListener(listener);


        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case EXIT:
                        SoundUtils.stopAndRelease();
                        BeePhoneManager.getInstance().setAudioManagerMode(AudioManager.MODE_NORMAL);
                        BeePhoneManager.getInstance().abandonAudioFocus();
                        finish();
                        break;
                    case -4: // 计时刷新
                        tvTime.setText(BeePhoneManager.getInstance().getTickInFromat());
                        break;
                    case -2: // 刷新界面
                        updateView();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        mIntent = getIntent();
        if (mIntent != null && mIntent.getExtras() != null) {
            mFromFlag = mIntent.getExtras().getString("into_call_act_from_flag");
        }

        BeePhoneManager.getInstance().addTickListener(mHandler);

        btnAnswer.setOnClickListener(new QOnClickListener(this));
        btnDecline.setOnClickListener(new QOnClickListener(this));
        btnMute.setOnClickListener(new QOnClickListener(this));
        btnHangOn.setOnClickListener(new QOnClickListener(this));
        btnHangup.setOnClickListener(new QOnClickListener(this));
        btnMinimize.setOnClickListener(new QOnClickListener(this));

        BeePhoneManager.getInstance().doCountMark("NATIVE_PAGE_VISIT", CallActivity.class.getName(), "adr_%s_phone_page_visit_callactivity");
    }

    public void getCidInfoAndUpdate(){
        if("into_call_act_from_incoming_call".equals(mFromFlag)) {
            final String phone = mIntent.getExtras().getString("call_in_phone_number");
            final String callId = mIntent.getExtras().getString("call_in_call_id");
            final String callTaskNo = mIntent.getExtras().getString("call_task_no");

            NBCcGetCidParam cidParam = new NBCcGetCidParam();
            cidParam.callId = callId;
            cidParam.callInPhone = phone;
            cidParam.callSystemType = BeePhoneManager.getInstance().getCurrentCallSystemType();
            cidParam.callTaskNo = callTaskNo;

            final CallTask task = new CallTask.Builder().setCallId(callId).build();
            CallTaskManager.getInstance().addTask(task);

            NetworkManager.startRequest(this, NBServiceMap.NB_CC_GET_CID,
                    cidParam,new NBBaseTaskCallback(){
                @Override
                public void onMsgEnd(AbsConductor conductor, boolean success) {
                    super.onMsgEnd(conductor, success);
                    super.onMsgResult(conductor, success);

                    NBCcGetCidResult cidResult = null;
                    try{
                        cidResult = JSON.parseObject(new String((byte[]) conductor.getResult()), NBCcGetCidResult.class);
                    }catch(Throwable e){
                        QLog.e(e);
                    }

                    if (cidResult != null && cidResult.status == 0) {
                        task.setCallTaskNo(cidResult.data.callTaskNo);
                        task.setConsultation(false);
                        task.setCidInfo(cidResult.data.CID);
                        mDetailUrl = cidResult.data.url;
                        mDetailUrl += mDetailUrl.contains("?") ? "" : "?";
                        if(ProjectManager.getInstance().getProject(EnvUtils.getHybridId()).getHyIWebViews().size() == 0) {
                            mDetailUrl += "&backHome=true";
                        }
                        mDetailUrl += "&hybridid=" + EnvUtils.getHybridId();
                        mHandler.sendEmptyMessage(-2);
                    }
                }
            }, null);
        } else if("into_call_act_from_notification".equals(mFromFlag) ||
                "into_call_act_from_outgoing_call".equals(mFromFlag)){
            updateView();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
        getCidInfoAndUpdate();

        if(FloatWindowManager.getInstance().isFloatBallShowing()){
            FloatWindowManager.getInstance().dismiss();
        }

        // 来电时，修改通话状态
        if (BeePhoneManager.getInstance().getPhoneEventState()== BeeAbstractPhoneManager.PHONE_EVENT_INCOMING) {
            BeePhoneManager.getInstance().setAudioManagerMode(AudioManager.MODE_RINGTONE);
            BeePhoneManager.getInstance().requestAudioFocus(AudioManager.STREAM_RING);
            SoundUtils.playComingPhoneAlert(this);
        }

    }

    private void updateCidData(NBCcGetCidResult.CidInfo cidInfo){
        if(cidInfo == null) return;
        tvName.setText(cidInfo.customerName);
        if("男".equals(cidInfo.gender) || "女".equals(cidInfo.gender)){
            tvGender.setText(cidInfo.gender);
            tvGender.setVisibility(View.VISIBLE);
        } else{
            tvGender.setVisibility(View.GONE);
        }
        if(cidInfo.age != 0){
            tvAge.setText(String.valueOf(cidInfo.age)+"岁");
            tvAge.setVisibility(View.VISIBLE);
        } else{
            tvAge.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(cidInfo.logoUrl)){
            ivIcon.setImageResource(R.drawable.atom_nbmphome_ic_launcher);
        } else {
            ivIcon.setImageURI(cidInfo.logoUrl);
        }
        tvProductName.setText(cidInfo.productName);
        tvRemark.setText("备注：" + cidInfo.recentRemark);
    }

    @SuppressLint("NewApi")
    private void updateView(){
        String callId = "";
        JSONObject cid = HyUtils.getCurrentCallInfoFromLocalStorage();
        if(cid != null){
            callId = cid.getString("callId");
        }

        CallTask callTask = CallTaskManager.getInstance().getTaskByCallID(callId);
        if(callTask != null && callTask.getCidInfo() != null){
            mCidInfo = callTask.getCidInfo();
            updateCidData(mCidInfo);
        }

        findViewById(R.id.atom_nbmphome_container_console_notification).setVisibility(View.GONE);
        findViewById(R.id.atom_nbmphome_container_time).setVisibility(View.GONE);
        findViewById(R.id.atom_nbmphome_container_console_incoming).setVisibility(View.VISIBLE);

        btnMinimize.setVisibility(View.INVISIBLE);

        if(BeePhoneManager.getInstance().isMuted()){
            btnMute.setAlpha(1f);
        } else{
            btnMute.setAlpha(0x66/255f);
        }
        if(BeePhoneManager.getInstance().isHolded()){
            btnHangOn.setAlpha(1f);
        } else{
            btnHangOn.setAlpha(0x66/255f);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.atom_nbmphome_btn_decline:
                isHanguped = true;
                BeePhoneManager.getInstance().hangup(false);
                SoundUtils.stopAndRelease();
                BeePhoneManager.getInstance().setAudioManagerMode(AudioManager.MODE_NORMAL);
                BeePhoneManager.getInstance().abandonAudioFocus();
                finish();
                break;
            case R.id.atom_nbmphome_btn_answer:
                isAnswered = true;
                //暂时先做这里处理，体现接电话过程
                BeePhoneManager.getInstance().answer(null);
                // hybrid的跳转协议
                try {
                    SchemeDispatcher.sendScheme(this,"beeinsuraphone://hy/url?url="+ URLEncoder.encode(mDetailUrl, "utf-8") +"&type=navibar-normal&name=nb_imall_index",Intent.FLAG_ACTIVITY_NEW_TASK);
                }catch(Throwable e){
                    QLog.e(e);
                }
                SoundUtils.stopAndRelease();
                BeePhoneManager.getInstance().setAudioManagerMode(AudioManager.MODE_NORMAL);
                BeePhoneManager.getInstance().abandonAudioFocus();
                finish();
                break;
            case R.id.atom_nbmphome_btn_hangup:
                BeePhoneManager.getInstance().hangup(false);
                isHanguped = true;
                finish();
                break;
            case R.id.atom_nbmphome_btn_mute:
                if(BeePhoneManager.getInstance().isHolded()){
                    ToastUtils.showToast("保持时无法静音");
                }else{
                    BeePhoneManager.getInstance().toggleMute();
                    updateView();
                }
                break;
            case R.id.atom_nbmphome_btn_hangon:
                if(BeePhoneManager.getInstance().isMuted()){
                    ToastUtils.showToast("静音时无法保持");
                } else{
                    BeePhoneManager.getInstance().toggleHold();
                }
                break;
            case R.id.atom_nbmphome_btn_minimize:
                FloatWindowManager.getInstance().show();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        HardKeyWatcher.getInstance().removeListener(listener);
    }


    @Override
    public void handleEvent(IBeeAgentEvent event) {
        switch (event.getEventId()) {

            // 你发现打电话的过程中，有些UI需要根据接电话的程度（振铃、接通、挂断等）来更新你应用的UI（典型场景是像我们的微信程序那样，或者打电话+微信聊天结合的场景）
            case EVT_DISCONNECT_CALL:
            case EVT_CONNECTION_DISCONNECT:
                isHanguped = true;
                mHandler.sendEmptyMessage(EXIT);
                break;

            default:
                mHandler.sendEmptyMessage(-2);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            ToastUtils.showDebugToast("back");
            SoundUtils.stopAndRelease();
            BeePhoneManager.getInstance().setAudioManagerMode(AudioManager.MODE_NORMAL);
            BeePhoneManager.getInstance().abandonAudioFocus();
            if(!isAnswered && !isHanguped) {
                BeePhoneManager.getInstance().hangup(false);
            }
            BeePhoneManager.getInstance().removeEventListener(this);
        } else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP){
            SoundUtils.stopAndRelease();
            BeePhoneManager.getInstance().setAudioManagerMode(AudioManager.MODE_NORMAL);
            BeePhoneManager.getInstance().abandonAudioFocus();
        }
        return super.onKeyDown(keyCode, event);
    }

    class IncommingHardKeyPressListener implements HardKeyWatcher.HardKeyListener{

        @Override
        public void onHardKeyPressed(String key) {
            ToastUtils.showDebugToast(key);
            if ("homekey".equals(key)) {
            } else if ("recentapps".equals(key)) {
            }
        }
    }

}
