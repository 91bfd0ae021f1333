/*
 * Drives the agent telephony SDK by hand from a test screen. Each button click goes through
 * onBtnClick to one SmokeyManager operation, and the returned ErrorCodeType description is written
 * to an on-screen console. login registers the activity as the SDK's event listener, so call
 * events, SDK log lines and call-quality text come back through the IAgentEventListener callbacks.
 * Console output is never set on the TextView directly: writeConsole and clearConsole post
 * Messages to ConsoleWriteHandler on the main looper, which appends timestamped text and scrolls
 * to the bottom.
 */
package com.lantalio.atom.nbmphome.act;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantalio.core.basectx.activity.QActivity;
import com.lantalio.tools.log.QLog;
import com.nb.zyt.R;
import com.brilerix.cti.agent.sdk.SmokeyManager;
import com.brilerix.cti.agent.sdk.bean.AgentInfo;
import com.brilerix.cti.agent.sdk.bean.CallStatsReport;
import com.brilerix.cti.agent.sdk.eunm.ErrorCodeType;
import com.brilerix.cti.agent.sdk.event.AgentCallStateEvent;
import com.brilerix.cti.agent.sdk.event.IAgentEvent;
import com.brilerix.cti.agent.sdk.event.IAgentEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 仅用于测试小能话务软件，无其他意义
 */
public class TestPhoneActivity extends QActivity implements IAgentEventListener {

    static String TAG = "TestPhoneActivity";
    /**
     * Created anew in every onResume; writeConsole and clearConsole dereference it, so they rely
     * on onResume having already run.
     */
    ConsoleWriteHandler mConsoleHandler;
    private AudioManager mAudioManager;
    private boolean isForceOuter = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the layout has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // 各个类，赋值，初始化，setListener
        setContentView(R.layout.atom_nbmphome_activity_test);
        ((CheckBox) this.findViewById(R.id.ckbForceOuter)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isForceOuter = isChecked;
            }
        });
        // Used only by onKeyDown to change the voice-call stream volume.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Bound to the main looper so handleMessage runs on the UI thread, even when writeConsole
        // is called from login's worker thread or from SDK callbacks. Its init looks views up,
        // which works because setContentView in onCreate runs before onResume.
        mConsoleHandler = new ConsoleWriteHandler(this.getMainLooper());
        // toggleHold makes this button unclickable and handleEvent makes it clickable again, so it
        // must be looked up before either runs.
        holdBtn = this.findViewById(R.id.btnHold);
    }


    //region - 按钮事件 -

    public void onBtnClick(View vw) {
        // View IDs are matched against the layout's buttons; an unknown ID reaches the empty
        // default and does nothing.
        switch (vw.getId()) {
            case R.id.btnInit:
                init();
                break;
            case R.id.btnDestroy:
                destroy();
                break;
            case R.id.btnIVR:
                ivr();
                break;
            case R.id.btnAnswer:
                answer();
                break;
            case R.id.btnCall:
                call();
                break;
            case R.id.btnHanup:
                hangup();
                break;
            case R.id.btnLogin:
                login();
                break;
            case R.id.btnLogout:
                logout();
                break;
            case R.id.btnHold:
                toggleHold();
                break;
            case R.id.btnMute:
                toggleMute();
                break;
            case R.id.btnClear:
                clearConsole();
                break;
            default:
        }

    }

//endregion


    //region - Agent init -

    public void init() {
        //读取配置，需要注意，因为是测试，所以这里的配置写死，实际环境请按需读取
        String agentId = ((EditText) this.findViewById(R.id.etAgentId)).getText().toString();
        // Credentials are taken exactly as typed; empty fields are passed on as empty strings.
        String agentPassword = ((EditText) this.findViewById(R.id.etPassword)).getText().toString();
        AgentInfo agentInfo = new AgentInfo();
        agentInfo.setAgentID(agentId);
        agentInfo.setAgentPassword(agentPassword);


        // The remaining settings are fixed here: addresses and DNS come from string resources, and
        // the ports are 7659 for SIP and 9090 for CTI.
        agentInfo.setSipDomain("sip.beta.example");
        agentInfo.setSipIp(getString(R.string.atom_nbmphome_test_sip_ip));
        agentInfo.setSipPort(7659);
        agentInfo.setCtiIp(getString(R.string.atom_nbmphome_test_cti_ip));
        agentInfo.setCtiPort(9090);
        agentInfo.setDnsServer(getString(R.string.atom_nbmphome_test_dns));
        agentInfo.setLogLevel(SmokeyManager.LogHandler.LEVEL_INFO);
        agentInfo.setAudioCodecs("opus_48000");
        agentInfo.setOnlySipLog(true);
        // The two raw resources are handed to the SDK together with the agent settings, and the
        // call returns a status code instead of throwing.
        ErrorCodeType retCode = SmokeyManager.init(this, agentInfo, R.raw.atom_nbmphome_linphonerc_default, R.raw.atom_nbmphome_linphonerc_factory);
        writeConsole("注册 " + retCode.getDescription());
    }

    //endregion

    //region - agent -

    public void writeConsole(String text) {
        // The text travels under the "content" key; handleMessage finds no "clear" flag
        // (getBoolean defaults to false), so it appends the text.
        Message cMsg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("content", text);
        cMsg.setData(bundle);
        mConsoleHandler.sendMessage(cMsg);
    }

    public void clearConsole() {
        Message cMsg = new Message();
        Bundle bundle = new Bundle();
        // The "clear" flag is checked first in handleMessage, so this message empties the console.
        bundle.putBoolean("clear", true);
        cMsg.setData(bundle);
        mConsoleHandler.sendMessage(cMsg);
    }

    private View holdBtn;

    public void toggleHold() {
        // Blocks repeated taps while a hold or resume request is pending; only an EVT_HOLD_CALL or
        // EVT_RESUME_CALL event in handleEvent re-enables the button.
        holdBtn.setClickable(false);
        // The SDK's own hold state decides the direction: a held call is resumed, any other is put
        // on hold.
        if (SmokeyManager.getInstance().isHold()) {
            SmokeyManager.getInstance().resume();
        } else {
            SmokeyManager.getInstance().hold();
        }

    }

    public void toggleMute() {
        // Reads the current mute state and sets its inverse.
        SmokeyManager.getInstance().setMute(!SmokeyManager.getInstance().isMuted());
    }


    public void login() {
        // Registered before login starts, so that events raised during login already reach
        // handleEvent.
        SmokeyManager.getInstance().addEventHandler(this);
        //确保登陆过程不在主线程中
        new Thread(new Runnable() {
            public void run() {
                try {
                    ErrorCodeType retCode = SmokeyManager.getInstance().login();
                    writeConsole("登录 " + retCode.getDescription());
                } catch (Throwable ex) {
                    // Any Throwable ends up as this fixed line; the exception itself is not
                    // logged.
                    writeConsole("error running login runnable.");
                }
            }
        }).start();
    }

    public void hangup() {
        ErrorCodeType retCode = SmokeyManager.getInstance().hangup();
        writeConsole("挂断 " + retCode.getDescription());
    }

    public void call() {
        String target = ((EditText) this.findViewById(R.id.etTargetNum)).getText().toString();
        // Each call passes two freshly generated random UUID strings as the extra makeCall
        // arguments.
        ErrorCodeType retCode = SmokeyManager.getInstance().makeCall(target, UUID.randomUUID().toString(), UUID.randomUUID().toString());
        writeConsole("外呼 " + retCode.getDescription());
    }

    public void answer() {
        ErrorCodeType retCode = SmokeyManager.getInstance().answer();
        writeConsole("接听 " + retCode.getDescription());
    }

    public void ivr() {
        ErrorCodeType retCode = SmokeyManager.getInstance().ivrPay("848010", "RT0901BFbe7671b3cb89b5e38abdd69ed3fbe388$");
        writeConsole("IVR " + retCode.getDescription());
    }

    public void logout() {
        ErrorCodeType retCode = SmokeyManager.getInstance().logout();
        writeConsole("logout " + retCode.getDescription());
    }

    /**
     * Tears down the SDK session and reports the result code; it is not tied to the activity
     * lifecycle here.
     */
    @Override
    public void destroy() {
        ErrorCodeType retCode = SmokeyManager.getInstance().destroy();
        writeConsole("destroy " + retCode.getDescription());
    }

    @Override
    public void handleEvent(IAgentEvent event) {

        // Hold and resume events complete the request started in toggleHold, so the hold button
        // becomes clickable again.
        switch (event.getEventId()) {
            case EVT_HOLD_CALL:
            case EVT_RESUME_CALL:
                holdBtn.setClickable(true);
                break;
            default:
                break;
        }


        QLog.i("HandleEvent", event.getEventId().name());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\r\n");
        stringBuilder.append("事件 ").append(event.getEventId().name()).append("\r\n");

        // Call-state events expose caller, callee, extension, uui and UUID fields; every other
        // event prints only its CallID.
        if (event instanceof AgentCallStateEvent) {
            AgentCallStateEvent callEvent = (AgentCallStateEvent) event;
            stringBuilder.append("CallID:").append(callEvent.getCallID()).append("\r\n");
            stringBuilder.append("callee:").append(callEvent.getCallee()).append("\r\n");
            stringBuilder.append("caller:").append(callEvent.getCaller()).append("\r\n");
            stringBuilder.append("EXT:").append(callEvent.getExt()).append("\r\n");
            stringBuilder.append("uui:").append(callEvent.getUui()).append("\r\n");
            stringBuilder.append("UUID:").append(callEvent.getUuid());
        } else {
            stringBuilder.append("CallID:").append(event.getCallID());
        }
        // A dashed line separates one event's block from the next in the console.
        stringBuilder.append("\r\n--------------------------------------------------");
        writeConsole(stringBuilder.toString());
    }

    @Override
    public void handleLog(String module, int type, String message, String callId, Throwable throwable) {
        // Fields are joined with ":::"; the throwable argument is not included in the log line.
        QLog.i(TAG, module + ":::" + type + ":::" + message + ":::" + callId);
    }


    //endregion

    @Override
    public void handleCallStatsReport(CallStatsReport callStatsReport) {
    }

    @Override
    public void handleCallQualityStatistic(String statistic) {
        String str = "通话质量\r\n" + statistic;
        // The statistic text is shown under a heading line in the console.
        writeConsole(str);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume down lowers the voice-call stream by one step and shows the system volume
                // UI.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume up jumps straight to the voice-call stream's maximum rather than
                // stepping.
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.FLAG_SHOW_UI);
                break;


        }
        // The key is still passed to the superclass, so these keys are not consumed here.
        return super.onKeyDown(keyCode, event);
    }


    //region - 其他 -
    //控制台更新操作
    class ConsoleWriteHandler extends Handler {
        /**
         * Views and formatter are looked up once in init and reused for every message.
         */
        TextView tvConsole;
        ScrollView scrollConsoleContainer;
        SimpleDateFormat format;

        /**
         * Without a looper argument the Handler binds to the calling thread's looper.
         */
        public ConsoleWriteHandler() {
            super();
            init();
        }

        public ConsoleWriteHandler(Looper looper) {
            super(looper);
            init();
        }

        public void init() {
            // Finds views through the enclosing activity, so setContentView must have run first.
            this.tvConsole = (TextView) TestPhoneActivity.this.findViewById(R.id.tvConsole);
            this.scrollConsoleContainer = (ScrollView) TestPhoneActivity.this.findViewById(R.id.scrollConsoleContainer);
            // 24-hour time of day only, for example 14:05:09.
            this.format = new SimpleDateFormat("HH:mm:ss");
        }

        private void addConsole(String text) {
            // Rebuilds the whole console text on each append: previous text, CRLF, time, two
            // spaces, then the message, e.g. "14:05:09  挂断 ..." on a new line.
            StringBuilder sb = new StringBuilder(this.tvConsole.getText()).append("\r\n").append(format.format(new Date())).append(" ").append(" ").append(text);
            this.tvConsole.setText(sb.toString());
            scrollConsole();
        }

        private void clearConsole() {
            this.tvConsole.setText("");
            scrollConsole();
        }

        private void scrollConsole() {
            // The scroll waits for the next layout pass so fullScroll sees the TextView's new
            // height; the listener removes itself, so it fires once per update.
            this.tvConsole.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    scrollConsoleContainer.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // A message carrying both keys only clears; content is read only when "clear" is
            // absent or false.
            if (bundle.getBoolean("clear")) {
                clearConsole();
            } else {
                addConsole(msg.getData().getString("content"));
            }
        }
    }
    
    //endregion


}
