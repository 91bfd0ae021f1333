/*
 * Test screen for calls made through BeePhoneManager, able to switch between two call-system types
 * with a spinner. Picking a type in the spinner refills the agent fields with that type's resource
 * values; init then builds a NBCcGetAgentInfoResult.AgentInfoData for the chosen type and hands it
 * to BeePhoneManager.init. The other buttons forward straight to the manager, which was set up in
 * onCreate with this activity as both context and event listener. Events come back through
 * handleEvent and, like all output, are posted to ConsoleWriteHandler on the main looper, which
 * appends timestamped blocks to the console and scrolls to the end.
 */
package com.lantalio.atom.nbmphome.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lantalio.atom.nbmphome.net.model.result.NBCcGetAgentInfoResult;
import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.lantalio.atom.nbmphome.phone.IBeeAgentEventListener;
import com.lantalio.atom.nbmphome.phone.model.IBeeAgentEvent;
import com.lantalio.core.basectx.activity.QActivity;
import com.lantalio.tools.log.QLog;
import com.nb.zyt.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 电话测试页面
 */
public class TestPhoneActivityV2 extends QActivity implements IBeeAgentEventListener {


    static String TAG = "TestPhoneActivityV2";
    ConsoleWriteHandler mConsoleHandler;
    /**
     * Read only in init's "ctrip" branch, where it selects external instead of internal server
     * addresses.
     */
    private boolean isForceOuter = false;//是否强制外网

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化登陆界面
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.atom_nbmphome_activity_test_phone_v2);

        //强制使用外网地址
        ((CheckBox) this.findViewById(R.id.atom_nbmphome_ckbForceOuter)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isForceOuter = isChecked;
            }
        });

        //初始化电话管理器
        BeePhoneManager.getInstance().initManager(this, this);

        etText1 = (EditText) findViewById(R.id.atom_nbmphome_etAgentId);
        etText2 = (EditText) findViewById(R.id.atom_nbmphome_etPassword);
        ((Spinner) findViewById(R.id.atom_nbmphome_spCallSystemType)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item view is cast to TextView, and its text becomes the system
                // type.
                TextView tv = (TextView) view;
                mCallSystemType = tv.getText().toString();
                updateSystemConfig();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    EditText etText1, etText2;//用户名、密码

    /**
     * Stays at this default until the spinner reports a selection. Only "smokey" and "ctrip" are
     * recognised; any other text leaves the fields unchanged and makes init pass an unconfigured
     * AgentInfoData.
     */
    private String mCallSystemType = "ctrip";//呼叫系统类别，小能或携程话务系统


    /**
     * 根据切换的系统，更新配置
     */
    void updateSystemConfig() {
        // For "smokey" the second field holds a password; for "ctrip" it holds a device ID.
        if ("smokey".equals(mCallSystemType)) {
            etText1.setText(R.string.atom_nbmphome_smokey_agentId);
            etText2.setText(R.string.atom_nbmphome_smokey_pwd);
        } else if ("ctrip".equals(mCallSystemType)) {
            etText1.setText(R.string.atom_nbmphome_ctrip_agentId);
            etText2.setText(R.string.atom_nbmphome_ctrip_deviceId);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bound to the main looper so console updates run on the UI thread whatever thread calls
        // writeConsole.
        mConsoleHandler = new ConsoleWriteHandler(this.getMainLooper());
    }


    //region - events -

    public void onBtnClick(View vw) {
        // View IDs are matched against the layout's buttons; unknown IDs fall through to the empty
        // default.
        switch (vw.getId()) {
            case R.id.atom_nbmphome_btnInit:
                init();
                break;
            case R.id.atom_nbmphome_btnDestroy:
                destroy();
                break;
            case R.id.atom_nbmphome_btnIVR:
                ivr();
                break;
            case R.id.atom_nbmphome_btnAnswer:
                answer();
                break;
            case R.id.atom_nbmphome_btnCall:
                call();
                break;
            case R.id.atom_nbmphome_btnHanup:
                hangup();
                break;
            case R.id.atom_nbmphome_btnLogin:
                login();
                break;
            case R.id.atom_nbmphome_btnLogout:
                logout();
                break;
            case R.id.atom_nbmphome_btnHold:
                toggleHold();
                break;
            case R.id.atom_nbmphome_btnMute:
                toggleMute();
                break;
            case R.id.atom_nbmphome_btnClear:
                clearConsole();
                break;
            default:
        }

    }

//endregion


    //region - Agent init -

    public void init() {
        //配置agent信息
        NBCcGetAgentInfoResult.AgentInfoData agentInfoData = new NBCcGetAgentInfoResult.AgentInfoData();
        // 小能的agentInfoData
        if ("smokey".equals(mCallSystemType)) {

            // The agent ID and password come from the two fields as typed; audio is restricted to
            // the "opus" codec.
            String agentId = etText1.getText().toString();
            String agentPassword = etText2.getText().toString();
            agentInfoData.setAgentId(agentId);
            agentInfoData.setAgentPassword(agentPassword);
            agentInfoData.setCallSystemType("smokey");
            agentInfoData.setAudioCodecs("opus");
            // The system type is set on the manager before its init call at the end of this
            // method.
            BeePhoneManager.getInstance().setCurrentCallSystemType(mCallSystemType);

            // Server settings are fixed: addresses from string resources, ports 7659 for SIP and
            // 9090 for the CC server.
            agentInfoData.setSipDomain("sip.beta.example");
            agentInfoData.setSipServerIp(getString(R.string.atom_nbmphome_test_sip_ip));
            agentInfoData.setSipServerPort(7659);
            agentInfoData.setCcServerIp(getString(R.string.atom_nbmphome_test_smokey_cc_ip));
            agentInfoData.setCcServerPort(9090);
            agentInfoData.setDnsServer(getString(R.string.atom_nbmphome_test_smokey_dns));

            // 携程的agentInfoData
        } else if ("ctrip".equals(mCallSystemType)) {
            // The first field is the agent ID and the second is the device ID; both passwords are
            // fixed literals, not read from the screen.
            agentInfoData.setAgentId(etText1.getText().toString());
            agentInfoData.setAgentPassword("123");

            agentInfoData.setDeviceId(etText2.getText().toString());
            agentInfoData.setDevicePassword("1234");

            // Ports for this type are 6443 for the CC server and 5060 for SIP.
            agentInfoData.setCcServerPort(6443);
            agentInfoData.setSipServerPort(5060);
            agentInfoData.setCallSystemType("ctrip");
            BeePhoneManager.getInstance().setCurrentCallSystemType(mCallSystemType);

            //region- 不同配置 -
            if (isForceOuter) {
                agentInfoData.setSipServerIp(getString(R.string.atom_nbmphome_test_ctrip_outer_sip_ip));
                agentInfoData.setCcServerIp(getString(R.string.atom_nbmphome_test_cti_ip));
            } else {
                agentInfoData.setCcServerIp(getString(R.string.atom_nbmphome_test_ctrip_inner_cc_ip));
                agentInfoData.setSipServerIp(getString(R.string.atom_nbmphome_test_ctrip_inner_sip_ip));
            }
            //endregion

        }

        // The second argument is passed as null.
        BeePhoneManager.getInstance().init(agentInfoData, null);
    }

    //endregion

    //region - agent -

    public void writeConsole(String text) {
        // Sent without the "clear" flag, so handleMessage appends the text.
        android.os.Message cMsg = new android.os.Message();
        Bundle bundle = new Bundle();
        bundle.putString("content", text);
        cMsg.setData(bundle);
        mConsoleHandler.sendMessage(cMsg);
    }

    public void clearConsole() {
        android.os.Message cMsg = new android.os.Message();
        Bundle bundle = new Bundle();
        // The "clear" flag takes precedence in handleMessage, so this message empties the console.
        bundle.putBoolean("clear", true);
        cMsg.setData(bundle);
        mConsoleHandler.sendMessage(cMsg);
    }


    public void toggleHold() {
        // The manager decides whether to hold or resume; this screen keeps no hold state.
        BeePhoneManager.getInstance().toggleHold();
    }

    public void toggleMute() {
        BeePhoneManager.getInstance().toggleMute();
    }


    public void login() {
        BeePhoneManager.getInstance().login(null);
    }

    public void hangup() {
        // The false argument is passed through unchanged to the manager's hangup.
        BeePhoneManager.getInstance().hangup(false);
    }

    public void call() {
        String target = ((EditText) this.findViewById(R.id.atom_nbmphome_etTargetNum)).getText().toString();

        // Two fresh random UUID strings follow the target number; the five optional arguments are
        // left null.
        BeePhoneManager.getInstance().call(target, UUID.randomUUID().toString(), UUID.randomUUID().toString(), null, null, null, null, null);
    }

    public void answer() {
        BeePhoneManager.getInstance().answer(null);
    }

    public void ivr() {
        // Fixed payment arguments are passed unchanged, with a null final argument.
        BeePhoneManager.getInstance().ivrPay("848010", "RT0901BFbe7671b3cb89b5e38abdd69ed3fbe388$", "EXT__FDSALFDAS", null);
    }

    public void logout() {
        BeePhoneManager.getInstance().logout(null);
    }

    @Override
    public void destroy() {
        BeePhoneManager.getInstance().destroy(null);

    }

    //endregion

    //region - 控制台消息 -
    //控制台更新操作
    class ConsoleWriteHandler extends Handler {
        TextView tvConsole;
        ScrollView scrollConsoleContainer;
        SimpleDateFormat format;

        public ConsoleWriteHandler() {
            super();
            init();
        }

        public ConsoleWriteHandler(Looper looper) {
            super(looper);
            init();
        }

        public void init() {
            this.tvConsole = (TextView) TestPhoneActivityV2.this.findViewById(R.id.atom_nbmphome_tvConsole);
            this.scrollConsoleContainer = (ScrollView) TestPhoneActivityV2.this.findViewById(R.id.atom_nbmphome_scrollConsoleContainer);
            // 24-hour time of day only, for example 09:30:15.
            this.format = new SimpleDateFormat("HH:mm:ss");
        }

        private void addConsole(String text) {
            // Each entry is the previous text, then the time, the message and a dashed separator,
            // each on its own CRLF-started line.
            StringBuilder sb = new StringBuilder(this.tvConsole.getText())
                    .append("\r\n").append(format.format(new Date()))
                    .append("\r\n").append(text)
                    .append("\r\n").append("------------------------------------------------------------------");
            this.tvConsole.setText(sb.toString());
            scrollConsole();
        }

        private void clearConsole() {
            this.tvConsole.setText("");
            scrollConsole();
        }


        private void scrollConsole() {
            // The scroll waits for the next layout pass so it reaches the new bottom; the listener
            // removes itself after firing once.
            this.tvConsole.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    scrollConsoleContainer.fullScroll(ScrollView.FOCUS_DOWN);

                }
            });
        }

        @Override
        public void handleMessage(android.os.Message msg) {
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

    @Override
    public void handleEvent(IBeeAgentEvent iBeeAgentEvent) {
        // Every event prints all call fields whatever its type; a null field appears as the text
        // "null" through string concatenation.
        QLog.i("HandleEvent", iBeeAgentEvent.getEventId().name());
        writeConsole(iBeeAgentEvent.getEventId().name()
                + "\r\nCallID:" + iBeeAgentEvent.getCallID()
                + "\r\ncallee:" + iBeeAgentEvent.getCallee()
                + "\r\ncaller:" + iBeeAgentEvent.getCaller()
                + "\r\nEXT:" + iBeeAgentEvent.getExt()
                + "\r\nuui:" + iBeeAgentEvent.getUui()
                + "\r\nuuid:" + iBeeAgentEvent.getUuid());
    }


//endregion
}
