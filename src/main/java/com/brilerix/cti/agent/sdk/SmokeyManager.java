/*
 * Drives a call-centre agent's softphone by pairing a liblinphone core, which carries the audio
 * calls, with a CTI client, which carries agent state and call-control commands. init() builds the
 * singleton, copies config resources, creates the core and schedules its iterate loop. login()
 * then registers SIP, blocking until the registrationState callback completes a future, before it
 * initialises and registers the CTI client. Linphone callbacks update shared maps and flags, and
 * call-state changes become agent events that handleEvent sends to every registered listener on
 * executor threads. The LogHandler forwards filtered logs to listeners and also feeds each raw
 * message to a parser that builds jitter and packet-loss summaries from the RTP statistics dump.
 */
package com.brilerix.cti.agent.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.SettableFuture;
import com.brilerix.cti.agent.sdk.bean.AgentCallInfo;
import com.brilerix.cti.agent.sdk.bean.AgentInfo;
import com.brilerix.cti.agent.sdk.bean.CallStatsReport;
import com.brilerix.cti.agent.sdk.common.AgentClientException;
import com.brilerix.cti.agent.sdk.common.CtiDisconnectException;
import com.brilerix.cti.agent.sdk.common.ResourcesUtil;
import com.brilerix.cti.agent.sdk.common.ThreadPoolManager;
import com.ctrip.cti.agent.sdk.eunm.AgentClientExceptionType;
import com.brilerix.cti.agent.sdk.eunm.AgentModeType;
import com.brilerix.cti.agent.sdk.eunm.ErrorCodeType;
import com.brilerix.cti.agent.sdk.eunm.EventIdType;
import com.brilerix.cti.agent.sdk.event.AgentCallStateEvent;
import com.brilerix.cti.agent.sdk.event.IAgentEvent;
import com.brilerix.cti.agent.sdk.event.IAgentEventListener;
import com.brilerix.cti.agent.sdk.exception.CtiClientNotInitialized;
import com.brilerix.cti.agent.sdk.netty.CtiClient;
import com.brilerix.cti.agent.sdk.netty.protobuf.Cti;

import io.netty.util.internal.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCore.RegistrationState;
import org.linphone.core.LinphoneCore.Transports;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneLogHandler;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * Singleton that is also the liblinphone listener: the core created in startLibLinphone calls back
 * into registrationState, callState and callStatsUpdated on this object.
 */
public class SmokeyManager extends LinphoneCoreListenerBase {
    private static final String LINPHONE_TAG = "LCF";
    private static final String TAG = "SmokeyManager";
    /**
     * Set by init() and cleared by destroy(); getInstance() throws while it is null.
     */
    private static SmokeyManager instance;
    // linphone below
    private LinphoneCoreFactory lcf;
    /**
     * Created in startLibLinphone and set to null by destroy(); most call-control methods
     * dereference it without a check, so they need a successful init().
     */
    private LinphoneCore lc;
    private Context mContext;
    /**
     * User config path (.linphonerc in the app files directory); the factory config is the
     * linphonerc file beside it.
     */
    public String linphoneConfigFile;
    private String linphoneFactoryConfigFile;
    private Timer mTimer;
    private Handler mainHandler;
    /**
     * Handle to the 50 ms iterate task, which destroy() cancels.
     */
    private ScheduledFuture linphoneIter = null;

    /**
     * Shared agent settings and state: login, logout, ready and notReady change its mode, and
     * resolveSipDomain fills in its SIP IP and port.
     */
    private AgentInfo agentInfo;

    /**
     * Latest state seen by the registration callback, returned by getRegistrationState.
     */
    private RegistrationState registrationState;
    /**
     * Keyed by the Call-ID custom header; filled on IncomingReceived and emptied on Error,
     * CallReleased or a failed auto-accept, so entries are still readable while the CallEnd events
     * are built.
     */
    private Map<String, AgentCallInfo> agentCallInfoMap = Maps.newConcurrentMap();
    /**
     * Holds only calls from the non-eavesdrop branch of callState, which hangup(String) looks up
     * by Call-ID.
     */
    private Map<String, LinphoneCall> linphoneCallMap = Maps.newConcurrentMap();
    private List<IAgentEventListener> agentEventListeners = Lists.newArrayList();
    /**
     * Set by hold(), cleared by resume() and by the disconnect events in handleEvent.
     */
    private AtomicBoolean isCallHolded = new AtomicBoolean(false);
    /**
     * Replaced by makeCall() and answer(); callStatsUpdated fills its history and
     * handleCallStatsLog its RTP dump, so it describes one call at a time.
     */
    private CallStatsReport callStatsReport;
    /**
     * The single call paused by hold(); resume() acts only on this call.
     */
    private LinphoneCall mHoledCall = null;
    private LogHandler mLogHandler = null;
    /**
     * Recreated by each registerSip() and completed by registrationState with the first Ok or
     * Failed state.
     */
    private SettableFuture<RegistrationState> sipRegisterFuture;
    /**
     * True only between a successful login and logout or kick-off; volatile because login writes
     * it on the caller's thread while the registration callback reads it.
     */
    private volatile boolean checkCtiStatus = false;
    /**
     * A value of -1 for either id makes copyAssetsFromPackage skip copying the config resources.
     */
    private int mConfigFileResouceId = -1;
    private int mFacotryConfigFileResouceId = -1;
    private AtomicBoolean isInEavesdrop = new AtomicBoolean(false);
    /**
     * Last eavesdrop insert or leave event seen by handleEvent, returned by
     * getEavesdropInsertState.
     */
    private EventIdType insertState = EventIdType.EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_WORKER;


    /**
     * Only builds paths and helpers; the core is started separately by init(). The log handler
     * takes its threshold and SIP-only flag from the agent info.
     */
    private SmokeyManager(Context context, AgentInfo info) {
        mContext = context;
        agentInfo = info;

        // Both config paths live in the app's private files directory.
        String baseConfigPath = mContext.getFilesDir().getAbsolutePath();
        linphoneFactoryConfigFile = baseConfigPath + "/linphonerc";
        linphoneConfigFile = baseConfigPath + "/.linphonerc";
        mLogHandler = new LogHandler(agentInfo.getLogLevel(), agentInfo.isOnlySipLog());

        // Handler on the main looper; LpIterator posts every iterate() through it.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Throws RuntimeException before init() and after destroy().
     */
    public static synchronized SmokeyManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("client not initialized");
        }
        return instance;
    }


    /**
     * Replaces any existing singleton with a new one and brings the core up in a fixed order:
     * resource ids must be stored before startLibLinphone copies config, and codecs and ports can
     * only be set once the core exists. On any exception the new instance stays assigned and
     * RSN_SDK_INIT_FAIL is returned.
     */
    public static synchronized ErrorCodeType init(Context context, AgentInfo info, int configFileRcId, int factoryConfigResId) {
        Log.i(TAG, "start init client");

        instance = new SmokeyManager(context, info);

        try {
            instance.setConfigFileResourceId(configFileRcId, factoryConfigResId);
            instance.startLibLinphone();
            instance.setAudioCodec();

            instance.setSipPort();

            int nativeCpuCount = Runtime.getRuntime().availableProcessors();
            // The core may use as many CPUs as the runtime reports.
            instance.getLc().setCpuCount(nativeCpuCount);

            Log.i(TAG, "init client success");

            return ErrorCodeType.SUCCESS;
        } catch (Exception e) {
            Log.i(TAG, "init client fail: ", e);
            instance.mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", e.getMessage(), e);
            return ErrorCodeType.RSN_SDK_INIT_FAIL;
        }

    }


    /**
     * Copies config, creates the core with this object as its listener, re-enables registration on
     * proxies loaded from config, then starts the iterate loop with no initial delay and 50 ms
     * between runs.
     */
    private synchronized void startLibLinphone() throws Exception {
        copyAssetsFromPackage();

        lcf = LinphoneCoreFactory.instance();
        lcf.setDebugMode(true, LINPHONE_TAG);
        lcf.setLogHandler(mLogHandler);

        // Passing this registers the callbacks below; the user config is read and written back,
        // while the factory config supplies defaults.
        lc = lcf.createLinphoneCore(this, linphoneConfigFile, linphoneFactoryConfigFile, null, mContext);

        LinphoneProxyConfig[] linphoneProxyConfigs = lc.getProxyConfigList();
        if (linphoneProxyConfigs != null) {
            for (LinphoneProxyConfig cfg : linphoneProxyConfigs) {
                cfg.enableRegister(true);
            }
        }


        // Linphone delivers its callbacks from iterate(), so without this task no registration or
        // call state would arrive; LpIterator moves each iterate() onto the main looper.
        linphoneIter = ThreadPoolManager.getInstance().scheduledExecutor.scheduleWithFixedDelay(new LpIterator(), 0, 50, TimeUnit.MILLISECONDS);
    }

    private void setConfigFileResourceId(int configFileRcId, int factoryConfigResId) {
        mConfigFileResouceId = configFileRcId;
        mFacotryConfigFileResouceId = factoryConfigResId;
    }

    /**
     * Skips when either resource id was not given. The user config is copied only when absent, so
     * settings the core saved survive restarts, while the factory config is overwritten on every
     * start.
     */
    private void copyAssetsFromPackage() throws IOException {
        if (mConfigFileResouceId < 0 || mFacotryConfigFileResouceId < 0) {
            return;
        }
        copyIfNotExist(mConfigFileResouceId, linphoneConfigFile);
        copyFromPackage(mFacotryConfigFileResouceId, new File(linphoneFactoryConfigFile).getName());
    }

    /**
     * Setting UDP, TCP and TLS to -1 lets liblinphone pick a random local port for each transport
     * instead of a fixed one from config.
     */
    private void setSipPort() {
        Transports transport = getLc().getSignalingTransportPorts();
        transport.udp = transport.tcp = transport.tls = -1;
        getLc().setSignalingTransportPorts(transport);
    }

    /**
     * Disables every codec first, then re-enables one only when its MIME type is a key in the
     * agent's codec map and the mapped value is "no_freq" or contains the codec's clock rate as a
     * substring. For example {opus: "48000"} enables opus at 48000, and a value of "8000,16000"
     * enables both rates; codecs missing from the map stay disabled.
     */
    private void setAudioCodec() {
        if (lc != null) {
            Map<String, String> audioCodecs = agentInfo.getAudioCodecs();
            try {
                for (final PayloadType codec : lc.getAudioCodecs()) {
                    lc.enablePayloadType(codec, false);

                    if (audioCodecs.containsKey(codec.getMime())) {
                        String codecRate = String.valueOf(codec.getRate());
                        String agentCodecRate = audioCodecs.get(codec.getMime());
                        lc.enablePayloadType(codec, "no_freq".equals(agentCodecRate) || agentCodecRate.contains(codecRate));
                    }
                }
            } catch (LinphoneCoreException e) {
                getInstance().mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", e.getMessage(), e);
                Log.e(TAG, "error in set audio codecs", e);
            }
        }
    }

    /**
     * Dumps the user config file to logcat, one line per log entry with a marker prefix.
     */
    private void printConfig() {
        String configFile = mContext.getFilesDir().getAbsolutePath() + "/.linphonerc";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(configFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                Log.i(TAG, "++++++++ " + line);
            }

        } catch (IOException e) {
            Log.e(TAG, "error printing config: ", e);
        }
    }


    public LinphoneCore getLc() {
        return lc;
    }

    /**
     * Clears old credentials and proxies, resolves the SIP server when no IP is set, installs one
     * TCP proxy config, then waits up to 10 s for registrationState to complete sipRegisterFuture.
     * Ok gives SUCCESS, Failed gives RSN_SIP_REGISTER_FAIL, no answer in time gives the timeout
     * code, and any other exception the unknown-error code.
     */
    private ErrorCodeType registerSip() {
        try {
            Log.i(TAG, "start register sip");
            // Created before the proxy is added so a registration result that arrives quickly
            // still has a future to complete.
            sipRegisterFuture = SettableFuture.create();

            long beginTime = System.currentTimeMillis();
            // Old credentials are removed so only this agent's credentials are offered.
            lc.clearAuthInfos();

            // DNS resolution runs only when no IP was configured; its failure code is returned
            // unchanged.
            if (agentInfo.getSipIp() == null) {
                ErrorCodeType errorCode = resolveSipDomain();
                if (errorCode != ErrorCodeType.SUCCESS) {
                    return errorCode;
                }
            }

            LinphoneAuthInfo authInfo = lcf.createAuthInfo(agentInfo.getAgentID(), agentInfo.getAgentPassword(), null, agentInfo.getSipDomain());
            lc.addAuthInfo(authInfo);

            String identity = "sip:" + agentInfo.getAgentID() + "@" + agentInfo.getSipDomain();
            // Gives e.g. <sip:IP:5060;transport=tcp> from the resolved or configured IP and port;
            // the identity is sip:agentID@sipDomain.
            String proxyStr = "<sip:" + agentInfo.getSipIp() + ":" + agentInfo.getSipPort() + ";transport=tcp" + ">";

            // Removes proxies loaded from config so only the new one registers.
            lc.clearProxyConfigs();
            LinphoneAddress proxy = lcf.createLinphoneAddress(proxyStr);
            proxy.setTransport(LinphoneAddress.TransportType.LinphoneTransportTcp);
            Log.i(TAG, "identity: " + identity + ", proxy: " + proxy.asStringUriOnly());
            LinphoneProxyConfig prxCfg = lc.createProxyConfig(identity, proxy.asStringUriOnly(), null, true);
            // Registration lifetime of 3600 seconds.
            prxCfg.setExpires(3600);
            lc.addProxyConfig(prxCfg);
            // Adding the config starts registration; the result comes back through
            // registrationState.
            lc.setDefaultProxyConfig(prxCfg);
            try {
                // Blocks the calling thread; the future is completed from a callback that runs
                // through iterate() on the main looper.
                RegistrationState registrationState = sipRegisterFuture.get(10, TimeUnit.SECONDS);

                if (registrationState.equals(RegistrationState.RegistrationOk)) {
                    long endTime = System.currentTimeMillis();
                    Log.i(TAG, "register sip success, time:" + (endTime - beginTime));
                    return ErrorCodeType.SUCCESS;
                }else{
                    Log.e(TAG, "register sip fail");
                    return ErrorCodeType.RSN_SIP_REGISTER_FAIL;
                }
            } catch (TimeoutException e) {
                Log.e(TAG, "register sip timeout");
                getInstance().mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", e.getMessage(), e);
                return ErrorCodeType.RSN_SIP_REGISTER_TIMEOUT;
            }
        } catch (Exception e) {
            Log.e(TAG, "register sip exception: ", e);
            getInstance().mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", e.getMessage(), e);
            return ErrorCodeType.RSN_SIP_REGISTER_UNKNOWN_ERR;
        }
    }

    public ErrorCodeType login() {
        return login(false);
    }


    /**
     * Acts only when the agent is logged out or has no mode yet; otherwise it returns SUCCESS
     * without contacting anything. SIP must register first, then the CTI client is created and
     * registered; only a successful CTI register marks the agent ready and turns on the CTI status
     * checks run after later SIP registrations.
     */
    public ErrorCodeType login(Boolean autoConnect) {

        if (agentInfo.getAgentModeType() == null || agentInfo.getAgentModeType() == AgentModeType.AS_LOG_OUT) {

            Log.i(TAG, "start login");
            ErrorCodeType errorCode = registerSip();

            if (errorCode != ErrorCodeType.SUCCESS) {
                return errorCode;
            }

            try {
                CtiClient.init(agentInfo, mContext, mLogHandler);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                getInstance().mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", e.getMessage(), e);
                return ErrorCodeType.RSN_CTI_INIT_FAIL;
            }

            // autoConnect is handed to the CTI register call unchanged.
            ErrorCodeType loginReturnCode = CtiClient.getInstance().register(false, true, autoConnect);
            if (loginReturnCode == ErrorCodeType.SUCCESS) {
                mLogHandler.log(TAG, LogHandler.LEVEL_INFO, null, "login success", null);
                agentInfo.setAgentModeType(AgentModeType.AS_READY);
                Log.i(TAG, "set checkCtiStatus[true]");
                checkCtiStatus = true;
            }
            return loginReturnCode;
        }

        return ErrorCodeType.SUCCESS;
    }

    /**
     * No-op when already logged out. Auto-reconnect is switched off before the unregister command
     * is sent, then all calls end and credentials are cleared; the SIP proxy config stays in
     * place.
     */
    public ErrorCodeType logout() {

        if (agentInfo.getAgentModeType() == AgentModeType.AS_LOG_OUT) {
            return ErrorCodeType.SUCCESS;
        }

        mLogHandler.log(TAG, LogHandler.LEVEL_INFO, null, "agent logout", null);

        try {
            // Cleared first so a registration callback during logout does not queue a CTI status
            // check.
            checkCtiStatus = false;

            agentInfo.setAgentModeType(AgentModeType.AS_LOG_OUT);
            CtiClient.getInstance().setAutoReconnect(false);
            // The result of the unregister command is not awaited.
            CtiClient.getInstance().sendCtiMessageIgnoreResult(Cti.CtiMessage.Type.AUTH_REQ, "CMD_UNREGISTER", null);
            lc.terminateAllCalls();
            lc.clearAuthInfos();
        } catch (Exception e) {
            getInstance().mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", e.getMessage(), e);
            return ErrorCodeType.RSN_OTHER_ERR;
        }


        return ErrorCodeType.SUCCESS;
    }

    /**
     * Same local teardown as logout, but sends no unregister command, and errors are only logged.
     */
    public void kickedOff() {
        try {
            mLogHandler.log(TAG, LogHandler.LEVEL_INFO, null, "agent kicked off", null);
            agentInfo.setAgentModeType(AgentModeType.AS_LOG_OUT);
            CtiClient.getInstance().setAutoReconnect(false);
            checkCtiStatus = false;
            lc.terminateAllCalls();
            lc.clearAuthInfos();
        } catch (Exception e) {
            getInstance().mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", e.getMessage(), e);
        }

    }

    /**
     * A domain of only digits, dots and colons is taken as a literal address: <ip>:5080 gives IP
     * <ip> and port 5080, and with no colon the port defaults to 5060; a port already set is kept.
     * Any other domain is looked up as _sip._tcp.<domain> SRV through the agent's DNS server, its
     * target resolved by an A query unless already numeric, and the SRV port always replaces the
     * configured one.
     */
    private ErrorCodeType resolveSipDomain() throws TextParseException, UnknownHostException {
        if (agentInfo.getSipDomain().matches("[0-9.:]*")) {
            if (agentInfo.getSipIp() == null) {
                agentInfo.setSipIp(agentInfo.getSipDomain().replaceFirst(":[0-9]*$", ""));
            }
            if (agentInfo.getSipPort() == 0) {
                int colon = agentInfo.getSipDomain().indexOf(':');
                if (colon == -1) {
                    agentInfo.setSipPort(5060);
                } else {
                    agentInfo.setSipPort(Integer.parseInt(agentInfo.getSipDomain().substring(colon + 1)));
                }
            }
        } else {
            String srvDomain = "_sip._tcp." + agentInfo.getSipDomain();
            Lookup lookup = new Lookup(srvDomain, Type.SRV);
            SimpleResolver resolver = new SimpleResolver(agentInfo.getDnsServer());
            lookup.setResolver(resolver);
            Record[] result = lookup.run();
            if (result == null) {
                mLogHandler.log(TAG, LogHandler.LEVEL_INFO, null, "failed to resolve SRV record. exiting...", null);
                return ErrorCodeType.RSN_SIP_REGISTER_DNS_FAIL;
            } else {
                // Only the first record is used; no priority or weight ordering is applied here.
                SRVRecord srvRecord = (SRVRecord) result[0];
                // SRV targets end with the root dot, which is removed before use.
                String host = srvRecord.getTarget().toString().replaceFirst("\\.$", "");
                if (!host.matches("[0-9.]*")) {
                    lookup = new Lookup(host, Type.A);
                    resolver = new SimpleResolver(agentInfo.getDnsServer());
                    lookup.setResolver(resolver);
                    result = lookup.run();
                    if (result == null) {
                        mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, null, "resolved SRV record but cannot proceed to resolve A record [" + host + "]", null);
                        return ErrorCodeType.RSN_SIP_REGISTER_DNS_FAIL;
                    } else {
                        ARecord aRecord = (ARecord) result[0];
                        agentInfo.setSipIp(aRecord.getAddress().getHostAddress());
                    }
                } else {
                    agentInfo.setSipIp(host);
                }
                agentInfo.setSipPort(srvRecord.getPort());

                mLogHandler.log(TAG, LogHandler.LEVEL_INFO, null, "resolved sip domain to " + agentInfo.getSipIp() + ":" + agentInfo.getSipPort(), null);
            }
        }

        return ErrorCodeType.SUCCESS;
    }

    /**
     * Throws AgentClientException unless the agent is ready and CtiDisconnectException when CTI is
     * down. A new stats report is started, then the request goes out as semicolon-separated args,
     * e.g. callee=8001;uui=abc, with uui and ext left out when null or empty.
     */
    public ErrorCodeType makeCall(String calleeNumber, String uui, String ext) {
        checkAgentState();
        checkCtiState();
        callStatsReport = new CallStatsReport();

        String args = "callee=" + calleeNumber;
        if (!StringUtil.isNullOrEmpty(uui)) {
            args = args + ";uui=" + uui;
        }
        if (!StringUtil.isNullOrEmpty(ext)) {
            args = args + ";ext=" + ext;
        }
        return CtiClient.getInstance().sendCtiMessage(Cti.CtiMessage.Type.CMD_REQ, "CMD_MAKE_CALL", args);

    }


    /**
     * Needs a current call whose Call-ID has an entry in agentCallInfoMap. Args carry that call's
     * uuid, hostname and caller, plus callDirection out for a UAC call and in otherwise; uui is
     * appended as given.
     */
    public ErrorCodeType ivrPay(String ivrNumber, String uui) {
        checkAgentState();
        checkCtiState();

        AgentCallInfo currentCallInfo = getCurrentCallInfo();
        String args = "targetIvrNum=" + ivrNumber +
                ";uui=" + uui +
                ";uuid=" + currentCallInfo.getUuid() +
                ";hostname=" + currentCallInfo.getHostname() +
                ";caller=" + currentCallInfo.getCalling() +
                ";callDirection=" + (currentCallInfo.isUAC() ? "out" : "in");


        return CtiClient.getInstance().sendCtiMessage(Cti.CtiMessage.Type.CMD_REQ, "CMD_IVR_PAY", args);
    }


    /**
     * Only a current call in IncomingReceived is accepted; any other state returns
     * RSN_CALL_STATE_ERROR. The stats report is replaced before the null check, so it is reset
     * even when no call exists.
     */
    public ErrorCodeType answer() {
        LinphoneCall currentCall = getInstance().lc.getCurrentCall();
        callStatsReport = new CallStatsReport();

        if (currentCall == null) {
            return ErrorCodeType.RSN_CALL_NOT_EXISTS;
        }

        if (currentCall.getState().equals(LinphoneCall.State.IncomingReceived)) {
            try {
                lc.acceptCall(lc.getCurrentCall());
                return ErrorCodeType.SUCCESS;
            } catch (LinphoneCoreException e) {
                getInstance().mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", "answer exception: " + e.getMessage(), e);
                return ErrorCodeType.RSN_OTHER_ERR;
            }
        } else {
            return ErrorCodeType.RSN_CALL_STATE_ERROR;
        }

    }

    /**
     * Ends every call, eavesdrop ones included, and returns SUCCESS unconditionally.
     */
    public ErrorCodeType hangup() {
        getInstance().lc.terminateAllCalls();
        return ErrorCodeType.SUCCESS;
    }

    /**
     * Ends only the call liblinphone reports as current.
     */
    public ErrorCodeType hangupCurrentCall() {
        LinphoneCall currentCall = getInstance().lc.getCurrentCall();
        if (currentCall != null) {
            lc.terminateCall(currentCall);
            return ErrorCodeType.SUCCESS;
        }

        return ErrorCodeType.RSN_CALL_NOT_EXISTS;
    }

    /**
     * Finds only calls stored by the non-eavesdrop branch of callState, so an eavesdrop Call-ID
     * returns RSN_CALL_NOT_EXISTS.
     */
    public ErrorCodeType hangup(String callID) {
        LinphoneCall linphoneCall = getInstance().linphoneCallMap.get(callID);
        if (linphoneCall != null) {
            lc.terminateCall(linphoneCall);
            return ErrorCodeType.SUCCESS;
        }

        return ErrorCodeType.RSN_CALL_NOT_EXISTS;
    }


    /**
     * Fails only when there is no core.
     */
    public ErrorCodeType setMute(boolean muted) {
        if (lc != null) {
            lc.muteMic(muted);
            return ErrorCodeType.SUCCESS;
        }
        return ErrorCodeType.RSN_OTHER_ERR;
    }

    public boolean isMuted() {
        return lc != null && lc.isMicMuted();
    }

    /**
     * Resumes only the call remembered by hold() and only while it is still Paused; success clears
     * both hold markers, while a refused resume keeps them so a retry can reach the same call.
     */
    public ErrorCodeType resume() {
        if (mHoledCall != null && mHoledCall.getState() == State.Paused) {
            Log.v("TEST_HOLD_RESUME", mHoledCall.toString());
            if (lc.resumeCall(mHoledCall)) {
                isCallHolded.set(false);
                mHoledCall = null;
                return ErrorCodeType.SUCCESS;
            } else {
                return ErrorCodeType.RSN_FUNCTION_FAIL;
            }
        }else{
            return ErrorCodeType.RSN_CALL_NOT_EXISTS;
        }
    }

    /**
     * Pauses the current call unless it is already paused; RSN_FUNCTION_FAIL covers both no
     * current call and a refused pause. Holding another call overwrites mHoledCall.
     */
    public ErrorCodeType hold() {
        LinphoneCall currentCall = lc.getCurrentCall();
        if (currentCall != null && currentCall.getState() != State.Paused) {
            Log.v("TEST_HOLD_HOLD", currentCall.toString());
            if (lc.pauseCall(currentCall)) {
                isCallHolded.set(true);
                mHoledCall = currentCall;
                return ErrorCodeType.SUCCESS;
            } else {
                return ErrorCodeType.RSN_FUNCTION_FAIL;
            }
        }
        return ErrorCodeType.RSN_FUNCTION_FAIL;
    }

    public boolean isHold() {
        return isCallHolded.get();
    }

    /**
     * When already ready it returns SUCCESS before the CTI check. The local mode changes only when
     * the CTI command succeeds.
     */
    public ErrorCodeType ready() {
        if (agentInfo.getAgentModeType() == AgentModeType.AS_READY) {
            return ErrorCodeType.SUCCESS;
        }
        checkCtiState();

        ErrorCodeType errorCode = CtiClient.getInstance().sendCtiMessage(Cti.CtiMessage.Type.CMD_REQ, "CMD_READY", null);
        if (errorCode.equals(ErrorCodeType.SUCCESS)) {
            agentInfo.setAgentModeType(AgentModeType.AS_READY);
        }
        return errorCode;

    }

    /**
     * Mirror of ready() for the not-ready state.
     */
    public ErrorCodeType notReady() {
        if (agentInfo.getAgentModeType() == AgentModeType.AS_NOT_READY) {
            return ErrorCodeType.SUCCESS;
        }

        checkCtiState();
        ErrorCodeType errorCode = CtiClient.getInstance().sendCtiMessage(Cti.CtiMessage.Type.CMD_REQ, "CMD_UNREADY", null);

        if (errorCode.equals(ErrorCodeType.SUCCESS)) {
            agentInfo.setAgentModeType(AgentModeType.AS_NOT_READY);
        }

        return errorCode;
    }

    /**
     * Args are uuid=<uuid>, or empty when uuid is null or empty; they are built before the CTI
     * check, which throws if the link is down.
     */
    public ErrorCodeType startEavesdrop(String uuid) {
        String args = CtiArgsBuilder.newArgs()
                .add("uuid", uuid)
                .build();
        checkCtiState();
        return CtiClient.getInstance().sendCtiMessage(Cti.CtiMessage.Type.CMD_REQ, "CMD_EAVESDROP", args);
    }

    /**
     * Leaving an eavesdrop ends all calls, not only the eavesdrop one.
     */
    public ErrorCodeType stopEavesdrop() {

        return hangup();

    }

    public ErrorCodeType startInsertCoversation(String uuid) {
        return sendInsertConversationReq(uuid, "unmute");
    }

    public ErrorCodeType stopInsertConversation(String uuid) {
        return sendInsertConversationReq(uuid, "mute");
    }

    /**
     * Sends CMD_MUTE_ONE with e.g. uuid=abc;action=unmute; starting an insert sends unmute and
     * stopping sends mute.
     */
    private ErrorCodeType sendInsertConversationReq(String uuid, String action) {
        String args = CtiArgsBuilder.newArgs()
                .add("uuid", uuid)
                .add("action", action)
                .build();
        checkCtiState();
        return CtiClient.getInstance().sendCtiMessage(Cti.CtiMessage.Type.CMD_REQ, "CMD_MUTE_ONE", args);

    }


    /**
     * Throws instead of returning an error code, so makeCall and ivrPay callers get an unchecked
     * exception.
     */
    private void checkAgentState() {
        if (agentInfo.getAgentModeType() != AgentModeType.AS_READY) {
            throw new AgentClientException(AgentClientExceptionType.CCDESK_RSNAGENT_NO_READY);
        }

    }

    /**
     * Same check for the CTI link, also signalled by an unchecked exception.
     */
    private void checkCtiState() {
        if (!CtiClient.getInstance().checkCtiStatus()) {
            throw new CtiDisconnectException("CTI连接失败");
        }
    }


    /**
     * Records every state, but only the terminal Ok and Failed states complete the pending
     * register future and notify the CTI client. After login each Ok also queues a CTI status
     * check on a separate executor, so this callback, which runs on the main looper, does not wait
     * for it.
     */
    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, RegistrationState cstate, String smessage) {
        Log.i(TAG, String.format("new RegistrationState[%s], message[%s]", cstate, smessage));
        this.registrationState = cstate;

        if (cstate.equals(RegistrationState.RegistrationOk) || cstate.equals(RegistrationState.RegistrationFailed)) {
            //sip注册结果
            if (sipRegisterFuture != null) {
                sipRegisterFuture.set(cstate);
            }

            Log.i("ReconnectStream", Thread.currentThread().getId() + "registrationState_" + cstate.toString());

            // Runs for every terminal state, including renewals after login, telling the CTI
            // client whether SIP registered.
            CtiClient.getInstance().sipRefreshDone(cstate.equals(RegistrationState.RegistrationOk));
        }

        if (cstate.equals(RegistrationState.RegistrationOk) && checkCtiStatus) {
            ThreadPoolManager.getInstance().checkStatusExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    CtiClient.getInstance().checkCtiStatus();
                }
            });
        }

    }


    /**
     * Builds call info from custom SIP headers on the remote params and maps each liblinphone
     * state to an agent event. Calls whose X-CallDirection is eavesdrop are auto-accepted and use
     * the EAVESDROP events; other calls are auto-accepted only when the direction is out, and
     * otherwise raise EVT_INCOMING_CALL for answer(). Both branches drop a call's entries on Error
     * and CallReleased.
     */
    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {

        LinphoneCallParams params = call.getRemoteParams();

        String caller = params.getCustomHeader("X-Caller");
        String callee = params.getCustomHeader("X-Callee");
        String callID = params.getCustomHeader("Call-ID");
        String callDirection = params.getCustomHeader("X-CallDirection");
        String uui = params.getCustomHeader("X-UUI");
        String ext = params.getCustomHeader("X-EXT");
        String uuid = params.getCustomHeader("uuid");
        String hostname = params.getCustomHeader("hostname");

        String logMessage = String.format("new callState[%s], message[%s], args[caller=%s,callee=%s,callID=%s,direction=%s,uui=%s,ext=%s,uuid=%s,hostname=%s]", cstate, message, caller, callee, callID, callDirection, uui, ext, uuid, hostname);
        mLogHandler.log(TAG, LogHandler.LEVEL_INFO, null, logMessage, null);

        // The direction header alone picks the branch.
        if ("eavesdrop".equals(callDirection)) {
            if (LinphoneCall.State.IncomingReceived.equals(cstate)) {
                AgentCallInfo agentCallInfo = new AgentCallInfo();
                agentCallInfo.setCalling(caller);
                agentCallInfo.setCalled(callee);
                agentCallInfo.setCallID(callID);
                agentCallInfo.setUui(uui);
                agentCallInfo.setExt(ext);
                agentCallInfo.setUuid(uuid);
                agentCallInfo.setHostname(hostname);
                // Eavesdrop calls are flagged as UAC even though they arrive as incoming SIP
                // calls.
                agentCallInfo.setUAC(true);
                agentCallInfoMap.put(callID, agentCallInfo);

                try {
                    // The event goes out before accepting, so listeners get the originated event
                    // ahead of any connect event.
                    handleEvent(new AgentCallStateEvent(EventIdType.EVT_EAVESDROP_ORIGINATED_CALL, caller, callee, callID, true, ext, uui, uuid));
                    lc.acceptCall(call);
                } catch (LinphoneCoreException e) {
                    getInstance().mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", "auto accept out call error: " + e.getMessage(), e);
                    agentCallInfoMap.remove(callID);
                    linphoneCallMap.remove(callID);
                    handleEvent(new AgentCallStateEvent(EventIdType.EVT_EAVESDROP_CALL_FAILURE, caller, callee, callID, true, ext, uui, uuid));
                }
            }

            if (cstate.equals(State.Connected)) {
                handleEvent(new AgentCallStateEvent(EventIdType.EVT_EAVESDROP_CONNECT_CALL, caller, callee, callID, false, ext, uui, uuid));
            }

            if (cstate.equals(State.Error)) {
                // The event is built before removal so it still carries the call info.
                AgentCallInfo agentCallInfo = agentCallInfoMap.get(callID);
                AgentCallStateEvent event = new AgentCallStateEvent(EventIdType.EVT_EAVESDROP_CALL_FAILURE, agentCallInfo);
                agentCallInfoMap.remove(callID);
                linphoneCallMap.remove(callID);
                handleEvent(event);
            }


            if (cstate.equals(State.CallEnd)) {
                // A message containing Call ended adds a connection-disconnect event before the
                // general disconnect event.
                if (message.contains("Call ended")) {
                    handleEvent(new AgentCallStateEvent(EventIdType.EVT_EAVESDROP_CONNECTION_DISCONNECT_CALL, agentCallInfoMap.get(callID)));
                }
                handleEvent(new AgentCallStateEvent(EventIdType.EVT_EAVESDROP_DISCONNECT_CALL, agentCallInfoMap.get(callID)));
            }

            // Released comes after CallEnd, so the map lookups in the CallEnd events above still
            // find the call.
            if (cstate.equals(State.CallReleased)) {
                agentCallInfoMap.remove(callID);
                linphoneCallMap.remove(callID);
            }

        } else {

            // Only the exact header value out marks a call as UAC.
            boolean isUacCall = "out".equals(callDirection);
            if (cstate.equals(State.IncomingReceived)) {
                AgentCallInfo agentCallInfo = new AgentCallInfo();
                agentCallInfo.setCalling(caller);
                agentCallInfo.setCalled(callee);
                agentCallInfo.setCallID(callID);
                agentCallInfo.setUui(uui);
                agentCallInfo.setExt(ext);
                agentCallInfo.setUuid(uuid);
                agentCallInfo.setHostname(hostname);
                agentCallInfo.setUAC(isUacCall);
                agentCallInfoMap.put(callID, agentCallInfo);

                if (isUacCall) {
                    try {
                        handleEvent(new AgentCallStateEvent(EventIdType.EVT_ORIGINATED_CALL, caller, callee, callID, true, ext, uui, uuid));
                        lc.acceptCall(call);
                    } catch (LinphoneCoreException e) {
                        getInstance().mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", "auto accept out call error: " + e.getMessage(), e);
                        agentCallInfoMap.remove(callID);
                        linphoneCallMap.remove(callID);
                        handleEvent(new AgentCallStateEvent(EventIdType.EVT_CALL_FAILURE, caller, callee, callID, true, ext, uui, uuid));
                    }
                } else {
                    handleEvent(new AgentCallStateEvent(EventIdType.EVT_INCOMING_CALL, caller, callee, callID, false, ext, uui, uuid));
                }

                linphoneCallMap.put(callID, call);
            }

            // Outgoing states return at once because none of the later branches apply to them.
            if (cstate.equals(State.OutgoingInit)) {
                handleEvent(new AgentCallStateEvent(EventIdType.EVT_ORIGINATED_CALL, caller, callee, callID, isUacCall, ext, uui, uuid));
                return;
            }

            if (cstate.equals(State.OutgoingRinging)) {
                handleEvent(new AgentCallStateEvent(EventIdType.EVT_ALERTING, caller, callee, callID, isUacCall, ext, uui, uuid));
                return;
            }

            if (cstate.equals(State.Connected)) {
                // A UAC call raises no connect event here; its originated event was sent when it
                // was auto-accepted.
                if (isUacCall) {
                    return;
                }
                handleEvent(new AgentCallStateEvent(EventIdType.EVT_CONNECT_CALL, caller, callee, callID, false, ext, uui, uuid));
            }

            if (cstate.equals(State.Error)) {
                AgentCallInfo agentCallInfo = agentCallInfoMap.get(callID);
                AgentCallStateEvent event = new AgentCallStateEvent(EventIdType.EVT_CALL_FAILURE, agentCallInfo);
                agentCallInfoMap.remove(callID);
                linphoneCallMap.remove(callID);
                handleEvent(event);
            }


            if (cstate.equals(State.CallEnd)) {
                if (message.contains("Call ended")) {
                    handleEvent(new AgentCallStateEvent(EventIdType.EVT_CONNECTION_DISCONNECT, agentCallInfoMap.get(callID)));
                }
                handleEvent(new AgentCallStateEvent(EventIdType.EVT_DISCONNECT_CALL, agentCallInfoMap.get(callID)));
            }

            // Paused and Resuming produce the hold and resume events with the stored call info.
            if (cstate.equals(State.Paused)) {
                handleEvent(new AgentCallStateEvent(EventIdType.EVT_HOLD_CALL, agentCallInfoMap.get(callID)));
            }

            if (cstate.equals(State.Resuming)) {
                handleEvent(new AgentCallStateEvent(EventIdType.EVT_RESUME_CALL, agentCallInfoMap.get(callID)));
            }

            if (cstate.equals(State.CallReleased)) {
                agentCallInfoMap.remove(callID);
                linphoneCallMap.remove(callID);
            }
        }

    }

    @Override
    public void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats) {
        mLogHandler.log(TAG, LogHandler.LEVEL_INFO, null, "callStatsUpdated[" + stats.toString() + "]", null);
        // This uses the report created by makeCall() or answer(), or a new one if none exists
        // yet. History is keyed by Date, so two updates in the same millisecond keep only the
        // later one.
        if (callStatsReport == null) {
            callStatsReport = new CallStatsReport();
        }
        callStatsReport.setCurrentCallStats(stats);
        callStatsReport.getCallStatsHistory().put(new Date(), stats);
        handleReport(callStatsReport);
    }

    @Override
    public void networkReachableChanged(LinphoneCore lc, boolean enable) {
        Log.i(TAG, "networkReachableChanged, enable: " + enable);
    }


    /**
     * A listener already present (by equals) is not added twice.
     */
    public void addEventHandler(IAgentEventListener eventListener) {
        if (!agentEventListeners.contains(eventListener)) {
            agentEventListeners.add(eventListener);
        }
    }


    public boolean isInEavesdrop() {
        return isInEavesdrop.get();
    }

    public EventIdType getEavesdropInsertState() {
        return insertState;
    }

    /**
     * Updates the hold, eavesdrop and insert-state flags synchronously, so isHold, isInEavesdrop
     * and getEavesdropInsertState already reflect the event when listeners run. Each listener then
     * gets its own task on the event executor, which also echoes the event name through handleLog;
     * events not listed are only dispatched.
     */
    public void handleEvent(final IAgentEvent event) {
        switch (event.getEventId()) {
            case EVT_CONNECTION_DISCONNECT:
            // Either disconnect event clears the hold flag, so isHold() reads false once a call
            // ends.
            case EVT_DISCONNECT_CALL:
                isCallHolded.set(false);
                break;
            // Either the originated or the connected eavesdrop event marks an eavesdrop as active.
            case EVT_EAVESDROP_ORIGINATED_CALL:
            case EVT_EAVESDROP_CONNECT_CALL:
                isInEavesdrop.set(true);
                break;
            case EVT_EAVESDROP_CONNECTION_DISCONNECT_CALL:
            case EVT_EAVESDROP_DISCONNECT_CALL:
            case EVT_EAVESDROP_IVR_LEAVE:
            case EVT_EAVESDROP_LEAVE_TO_MONITOR:
            case EVT_EAVESDROP_LEAVE_TO_WORKER:
                isInEavesdrop.set(false);
                insertState = event.getEventId();
                break;
            // Failure clears the eavesdrop flag and becomes the insert state, like the leave
            // events.
            case EVT_EAVESDROP_CALL_FAILURE:
                isInEavesdrop.set(false);
                insertState = event.getEventId();
                break;
            // Insert and revert events change only the insert state, not whether an eavesdrop is
            // active.
            case EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR:
            case EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR:
            case EVT_EAVESDROP_COMMUNICATION_IS_INSERTED_AS_WORKER:
            case EVT_EAVESDROP_COMMUNICATION_IS_REVERTED_AS_WORKER:
                insertState = event.getEventId();
                break;
            default:
                break;
        }

        // Each listener gets an independent task, so the order in which listeners see an event is
        // set by the executor.
        for (final IAgentEventListener agentEventListener : agentEventListeners) {
            ThreadPoolManager.getInstance().agentEventExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    agentEventListener.handleEvent(event);
                    agentEventListener.handleLog("Event", LogHandler.LEVEL_INFO, "Warn", event.getEventId().name(), null);
                }
            });
        }

    }

    /**
     * All listeners receive the same report object, which later stats updates keep changing.
     */
    private void handleReport(final CallStatsReport callStatsReport) {

        for (final IAgentEventListener agentEventListener : agentEventListeners) {
            ThreadPoolManager.getInstance().callStatsExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    agentEventListener.handleCallStatsReport(callStatsReport);
                }
            });
        }

    }

    /**
     * Delivers the combined jitter and packet summary on the call-stats executor.
     */
    private void handleStatistic(final String statistic) {

        for (final IAgentEventListener agentEventListener : agentEventListeners) {
            ThreadPoolManager.getInstance().callStatsExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    agentEventListener.handleCallQualityStatistic(statistic);
                }
            });
        }

    }

    /**
     * Scans every raw log line for the RTP statistics dump. Lines after the AUDIO SESSION'S RTP
     * STATISTICS header are collected (the header itself is not, because collection is checked
     * before it is switched on), up to and including the queue-overflow line, which ends
     * collection and builds the summaries. Does nothing until a report exists.
     */
    private void handleCallStatsLog(String msg) {
        if (callStatsReport == null) {
            return;
        }

        if (callStatsReport.isPrintDumpInfo()) {
            callStatsReport.getDumpInfo().add(msg);
        }

        if (msg.contains("AUDIO SESSION'S RTP STATISTICS")) {
            callStatsReport.setPrintDumpInfo(true);
        } else if (msg.contains("incoming discarded (queue overflow)")) {

            try {
                callStatsReport.setPrintDumpInfo(false);

                String jitterStatistic = constructJitterStatistic();
                String callStatistic = constructCallStatistic();

                // The two summary lines are stored on the report and collection is marked done
                // before listeners are notified.
                callStatsReport.setDumpInfoStatistic(jitterStatistic + "\n" + callStatistic);
                callStatsReport.setCollectDumpInfo(true);

                handleStatistic(callStatsReport.getDumpInfoStatistic());
            } catch (Exception e) {
                getInstance().mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", "exception handle log:" + e.getMessage(), e);
                Log.e(TAG, "exception handle log", e);
            }

        }

    }

    /**
     * Reads the sender interarrival jitter of each stored update, times 1000, and returns min,
     * mean, max, the last value visited, and the summed distance of each value from the running
     * mean divided by count minus one. For values 2 and 4 the result is 2.000 3.000 4.000 4.000
     * 1.000, since 4 lies 1 from the running mean of 3.
     */
    private String constructJitterStatistic() {
        Map<Date, LinphoneCallStats> fractionLossRate = Maps.newHashMap();
        float jitterMax = 0;
        float jitterMin = Float.MAX_VALUE;
        float jitterSum = 0;
        float jitterCur = 0;

        float standardDeviationSum = 0;
        int count = 0;

        for (Map.Entry<Date, LinphoneCallStats> entry : callStatsReport.getCallStatsHistory().entrySet()) {
            jitterCur = entry.getValue().getSenderInterarrivalJitter() * 1000;
            jitterSum += jitterCur;

            if (entry.getValue().getSenderLossRate() > 0 || entry.getValue().getLocalLossRate() > 0 || entry.getValue().getReceiverLossRate() > 0) {
                fractionLossRate.put(entry.getKey(), entry.getValue());
            }

            if (jitterCur > jitterMax) {
                jitterMax = jitterCur;
            }
            if (jitterCur < jitterMin) {
                jitterMin = jitterCur;
            }

            count++;

            // The square root of a square is the absolute distance from the mean that includes
            // this value.
            standardDeviationSum += Math.sqrt((jitterCur - jitterSum / count) * (jitterCur - jitterSum / count));
        }

        return String.format("jitter：%.3f %.3f %.3f %.3f %.3f", jitterMin, jitterSum / count, jitterMax, jitterCur, standardDeviationSum / (count - 1));

    }

    /**
     * Parses the collected dump lines with four patterns, each line counting only for the first
     * pattern it matches, and returns lost, queue-overflow discarded, duplicated and jump as
     * percentages of received packets, with jump always 0. Received 1000, lost 2, discarded 5 and
     * no duplicates give reord：0.2% 0.5% 0.0% 0.0%; without a received line the raw counts are
     * printed unscaled.
     */
    private String constructCallStatistic() {
//        reord：0.2% 0.0% 0.0% 0.0%
        double lost = 0;
        double outOfOrder = 0;
        double dup = 0;
        double jump = 0;
        double totalIncomingPackets = 0;

        for (String msg : callStatsReport.getDumpInfo()) {
            Pattern pattern = Pattern.compile("received\\s+(\\d+) packets");
            Matcher matcher = pattern.matcher(msg);
            if (matcher.find()) {
                totalIncomingPackets = Integer.valueOf(matcher.group(1));
                continue;
            }

            pattern = Pattern.compile("\\s+(\\d+) duplicated packets");
            matcher = pattern.matcher(msg);
            if (matcher.find()) {
                dup = Integer.valueOf(matcher.group(1));
                continue;
            }

            pattern = Pattern.compile("incoming cumulative lost\\s+(\\d+) packets");
            matcher = pattern.matcher(msg);
            if (matcher.find()) {
                lost = Integer.valueOf(matcher.group(1));
                continue;
            }

            pattern = Pattern.compile("incoming discarded \\(queue overflow\\)\\s+(\\d+) packets");
            matcher = pattern.matcher(msg);
            if (matcher.find()) {
                outOfOrder = Integer.valueOf(matcher.group(1));
            }
        }

        if (totalIncomingPackets != 0) {
            outOfOrder = (outOfOrder / totalIncomingPackets) * 100;
            dup = (dup / totalIncomingPackets) * 100;
            lost = (lost / totalIncomingPackets) * 100;
        }

        return String.format("reord：%.1f%% %.1f%% %.1f%% %.1f%%", lost, outOfOrder, dup, jump);
    }

    /**
     * Matches liblinphone's current call to stored info through its Call-ID header; null when
     * there is no current call or no entry for it.
     */
    public AgentCallInfo getCurrentCallInfo() {
        LinphoneCall currentCall = lc.getCurrentCall();
        if (currentCall == null) {
            return null;
        }

        String callID = currentCall.getRemoteParams().getCustomHeader("Call-ID");
        return agentCallInfoMap.get(callID);
    }

    /**
     * Returns a new list, so later map changes do not show in it.
     */
    public List<AgentCallInfo> getAllCallInfo() {
        return Lists.newArrayList(agentCallInfoMap.values());
    }

    public AgentInfo getAgentInfo() {
        return getInstance().agentInfo;
    }

    /**
     * Destroys the CTI client first, tolerating one that was never initialised, then clears the
     * call maps, stops the iterate task, destroys the core and drops the singleton, after which
     * getInstance() throws.
     */
    public synchronized ErrorCodeType destroy() {

        try {
            CtiClient.getInstance().destroy();
        } catch (CtiClientNotInitialized e) {
            Log.e(TAG, "exception destroy: ", e);
            getInstance().mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", e.getMessage(), e);
        }

        try {
            // Checked after the CTI teardown, so that teardown is attempted even when the
            // singleton is gone.
            if (instance == null) {
                return ErrorCodeType.SUCCESS;
            }
            Log.i(TAG, "finalize sdk...");
            agentCallInfoMap.clear();
            linphoneCallMap.clear();
            // false does not interrupt a run in progress; runnables already posted to the main
            // looper still execute, and LpIterator checks for a null core.
            linphoneIter.cancel(false);
            lc.destroy();
            lc = null;
            instance = null;
        } catch (RuntimeException e) {
            Log.e(TAG, "exception destroy: ", e);
            getInstance().mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", e.getMessage(), e);
            return ErrorCodeType.RSN_SDK_DESTROY_FAIL;
        }

        return ErrorCodeType.SUCCESS;
    }

    public LinphoneCore.RegistrationState getRegistrationState() {
        return registrationState;
    }

    /**
     * 该方法会阻塞
     *
     * @param sipRegisterTimeout sip注册时间,单位毫秒
     */
    public void refreshRegisters(long sipRegisterTimeout) {
        // Starts re-registration, then sleeps the full timeout whatever the outcome, which arrives
        // separately through registrationState.
        lc.refreshRegisters();
        try {
            Thread.sleep(sipRegisterTimeout);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }


    public void enableSpeaker(boolean enable) {
        lc.enableSpeaker(enable);
    }


    public boolean isReady() {
        return agentInfo.getAgentModeType() == AgentModeType.AS_READY;
    }

    /**
     * Copies only when the target path does not exist, passing on just its file name.
     */
    public void copyIfNotExist(int ressourceId, String target) throws IOException {
        File lFileToCopy = new File(target);
        if (!lFileToCopy.exists()) {
            copyFromPackage(ressourceId, lFileToCopy.getName());
        }
    }

    public void copyFromPackage(int ressourceId, String target) throws IOException {
        // The copy goes under getFilesDir(), the directory the constructor builds both config
        // paths from, and overwrites what is there.
        ResourcesUtil.copyFromPackage(mContext, ressourceId, target);
    }

    /**
     * Joins key=value pairs with semicolons and skips pairs whose value is null or empty;
     * add(uuid, abc).add(action, mute) builds uuid=abc;action=mute.
     */
    private static class CtiArgsBuilder {
        private StringBuilder ctiArgs = new StringBuilder();

        public static CtiArgsBuilder newArgs() {
            return new CtiArgsBuilder();
        }

        public CtiArgsBuilder add(String key, String value) {
            if (!StringUtil.isNullOrEmpty(value) && !StringUtil.isNullOrEmpty(value)) {
                // A separator goes only between pairs, so no leading or trailing semicolon
                // appears.
                if (ctiArgs.length() != 0) {
                    ctiArgs.append(";");
                }

                ctiArgs.append(String.format("%s=%s", key, value));
            }

            return this;
        }

        public String build() {
            return ctiArgs.toString();
        }
    }

    /**
     * Runs on the scheduled executor but only posts to the main looper, so iterate() and every
     * liblinphone callback it triggers run on the main thread. Throwables are caught and logged so
     * one failing iteration does not stop the loop; the fixed delay counts from the post, so posts
     * can pile up while the main thread is busy.
     */
    private class LpIterator implements Runnable {

        @Override
        public void run() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The core is null once destroy() has run, for posts still waiting in the
                        // queue.
                        if (lc != null) {
                            lc.iterate();
                        }

                    } catch (Throwable e) {
                        try{
                            getInstance().mLogHandler.log(TAG, LogHandler.LEVEL_ERROR, "Error", e.getMessage(), e);
                        }catch (Throwable e2){
                            Log.e(TAG, "error in write log ",e2);
                        }

                        Log.e(TAG, "error in linphone core event loop: ", e);
                    }
                }
            });

        }
    }

    /**
     * Serves both as liblinphone's log sink and for this class's own log calls. Levels are powers
     * of two and a message passes when its level is at least the threshold, e.g. threshold 8 lets
     * WARN, ERROR and FATAL through.
     */
    public class LogHandler implements LinphoneLogHandler {
        public static final int LEVEL_DEBUG = 1;
        public static final int LEVEL_TRACE = 2;
        public static final int LEVEL_INFO = 4;
        public static final int LEVEL_WARN = 8;
        public static final int LEVEL_ERROR = 16;
        public static final int LEVEL_FATAL = 32;

        /**
         * Names used when a caller gives no level string; an unknown level yields null.
         */
        Map<Integer, String> pair = new HashMap<Integer, String>();
        boolean onlySipLog = true;
        int levelThrshold;
        SimpleDateFormat dateFormat;

        LogHandler(int levelThrshold, boolean onlySipLog) {
            this.levelThrshold = levelThrshold;
            this.onlySipLog = onlySipLog;
            pair.put(LEVEL_DEBUG, "Debug");
            pair.put(LEVEL_TRACE, "Trace");
            pair.put(LEVEL_INFO, "Info");
            pair.put(LEVEL_WARN, "Warn");
            pair.put(LEVEL_ERROR, "Error");
            pair.put(LEVEL_FATAL, "Fatal");

            dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        }

        @Override
        public void log(final String loggerName, final int level, final String levelString, final String msg, final Throwable throwable) {
            String time;
            // SimpleDateFormat is not thread-safe, and log() is called from several threads.
            synchronized (dateFormat) {
                time = dateFormat.format(new Date());
            }
            // Two spaces separate time and message, e.g. 09:15:02.431  login success.
            StringBuilder stacktrace = new StringBuilder(String.format("%s  %s", time, msg));

            if (throwable != null) {
                stacktrace.append("StackTrace:\r\n");
                stacktrace.append(getStackTrace(throwable));
            }
            final String finalMsg = stacktrace.toString();

            // Runs before filtering, so the RTP dump is parsed even when SIP-only logging hides it
            // from listeners.
            handleCallStatsLog(msg);
            for (final IAgentEventListener agentEventListener : agentEventListeners) {
                ThreadPoolManager.getInstance().logHandlerExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // With onlySipLog, liblinphone messages reach listeners only when they
                        // contain SIP/; messages logged under other names always pass this check.
                        if (loggerName.equals(LINPHONE_TAG) && onlySipLog) {
                            if (!msg.contains("SIP/")) {
                                return;
                            }
                        }
                        if (level >= levelThrshold) {
                            agentEventListener.handleLog(loggerName, level, (levelString == null || levelString == "") ? getLevelString(level) : levelString, finalMsg, throwable);
                        }
                    }
                });

            }


        }

        String getLevelString(int level) {
            return pair.get(level);
        }

        /**
         * Renders the throwable's stack trace as text, or an empty string if that fails.
         */
        String getStackTrace(Throwable tr) {

            try {
                StringWriter out = new StringWriter();
                tr.printStackTrace(new PrintWriter(out));
                return out.toString();
            } catch (Throwable e) {
                Log.e(TAG, "get stack trace error", tr);
                return "";
            }


        }
    }

}
