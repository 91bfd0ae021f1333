/*
 * An Android facade over ClientNative that keeps the app Context and one ClientNative. Almost
 * every public method forwards its arguments unchanged and returns the native result. Constructing
 * it initializes ClientNative, which loads the ctripctiagentsdk library. The first init call then
 * loads pjsua2, points the native side at an app-private data directory and only then runs native
 * init. A few overloads change name on the way, such as hangup(String) going to hangup1 and
 * transfer with arguments going to transfer1.
 */
package com.ctrip.cti.agent.sdk;

import android.content.Context;

import com.ctrip.cti.agent.sdk.eunm.ErrorCodeType;
import com.ctrip.cti.agent.sdk.eunm.MediaRoute;
import com.ctrip.cti.agent.sdk.eunm.MediaType;
import com.ctrip.cti.agent.sdk.eunm.MuteType;
import com.ctrip.cti.agent.sdk.eunm.RingbackOccurType;

import java.util.List;

public class CtripAgentClient {

    /**
     * Static, so it is shared by all instances: once pjsua2 has loaded, later init calls on any
     * instance skip the load. If loadLibrary throws, the flag stays false and the next init tries
     * again.
     */
    private static boolean isLibraryLoad;

    /**
     * Listeners go straight to the native layer; this class keeps no list of its own.
     */
    public void addEventHandler(IAgentEventListener handler) {
        clientNative.addEventHandler(handler);
    }

    public void addRespondHandler(final IAgentRespondListener handler) {
        clientNative.addRespondHandler(handler);
    }

    public void removeEventHandler(IAgentEventListener handler) {
        clientNative.removeEventHandler( handler);
    }

    public void removeRespondHandler(final IAgentRespondListener handler) {
        clientNative.removeRespondHandler(handler);
    }

    /**
     * Creating the ClientNative here triggers its static block, so ctripctiagentsdk is loaded
     * before pjsua2, which waits for init. The Context is not checked, so a null one first fails
     * when init calls getDataDir.
     */
    public CtripAgentClient(Context context) {
        this.context = context;
        clientNative = new ClientNative();
    }

    public ErrorCodeType init(AgentInfo info, IAgentEventListener handler) throws AgentClientException {
        if (!isLibraryLoad) {
            System.loadLibrary("pjsua2");
            System.out.println("Library loaded");
            isLibraryLoad = true;
        }
        // The data path is handed over on every init call, not only the first, and always before
        // clientNative.init runs.
        setDataPath(getDataDir());
        return clientNative.init(info, handler);
    }

    public ErrorCodeType monitor() {
        return clientNative.monitor();
    }

    public ErrorCodeType stopMonitor() {
        return clientNative.stopMonitor();
    }

    public ErrorCodeType call(String callednumber, String intiatorDeviceid, String attachJson) {
        return clientNative.call(callednumber, intiatorDeviceid, attachJson);
    }

    public ErrorCodeType answer() {
        return clientNative.answer();
    }

    public ErrorCodeType hold() {
        return clientNative.hold();
    }

    public ErrorCodeType login() {
        return clientNative.login();
    }

    public ErrorCodeType logout() {
        return clientNative.logout();
    }

    public ErrorCodeType ready() {
        return clientNative.ready();
    }

    public ErrorCodeType notReady() {
        return clientNative.notReady();
    }

    public boolean destroy() {
        return clientNative.destroy();
    }

    public ErrorCodeType retrieve() {
        return clientNative.retrieve();
    }

    /**
     * Takes a call id and goes to hangup1, a different native entry point from the no-argument
     * hangup below.
     */
    public ErrorCodeType hangup(String callId) {
        return clientNative.hangup1(callId);
    }

    public ErrorCodeType hangupClient(String clientStr) {
        return clientNative.hangupClient(clientStr);
    }

    public ErrorCodeType hangup() {
        return clientNative.hangup();
    }

    public ErrorCodeType transfer() {
        return clientNative.transfer();
    }

    public ErrorCodeType conference() {
        return clientNative.conference();
    }

    public ErrorCodeType consultation(String consultationDeviceID, String callednumber, String intiatorDeviceid) {
        return clientNative.consultation(consultationDeviceID, callednumber, intiatorDeviceid);
    }

    public ErrorCodeType sendDTMF(char c) {
        return clientNative.sendDTMF(c);
    }

    public ErrorCodeType setMute(MuteType muteType) {
        return clientNative.setMute(muteType);
    }

    public ErrorCodeType complexTransfer(String callId, String transferType, String transferToNumber) {
        return clientNative.complexTransfer(callId, transferType, transferToNumber);
    }

    /**
     * The argument form of transfer goes to transfer1, while the no-argument transfer above calls
     * the native transfer.
     */
    public ErrorCodeType transfer(String callednumber, String intiatorDeviceid, String attachJson) {
        return clientNative.transfer1(callednumber, intiatorDeviceid, attachJson);
    }

    public ErrorCodeType invite(String callednumber, String intiatorDeviceid, String attachJson) {
        return clientNative.invite(callednumber, intiatorDeviceid, attachJson);
    }

    public long getECConfigOptions() {
        return clientNative.getECConfigOptions();
    }

    public long getECConfigTailLen() {
        return clientNative.getECConfigTailLen();
    }

    public void setECConfig(long options, long tailLen) {
        clientNative.setECConfig(options, tailLen);
    }

    public void updateAccount(AgentInfo agentInfo) {
        clientNative.updateAccount(agentInfo);
    }


    //region agent-sdk-android

    private ClientNative clientNative;

    private Context context;

    public void registerThread() {
         clientNative.registerThread();
    }
    public AgentCallInfo getCurrentCallInfo() {
        return clientNative.getCurrentCallInfo();
    }

    public void setHeartbeatTime(int heartbeattime) {
        clientNative.setHeartbeatTime(heartbeattime);
    }

    public void setReconnectTime(int reconnectTime) {
         clientNative.setReconnectTime(reconnectTime);
    }


    public void setDefaultTimeout(int timeout) {
         clientNative.setDefaultTimeout(timeout);
    }


    /**
     * Passes this client along with the path.
     */
    public void setDataPath(String path) {
        clientNative.setDataPath(this, path);
    }

    public void setRingback(RingbackOccurType ringbackOccurType, boolean enabled) {
         clientNative.setRingback(ringbackOccurType, enabled);
    }

    public ErrorCodeType setMediaRoute(MediaRoute mediaRoute) {
        return clientNative.setMediaRoute(mediaRoute);
    }

    public int getMediaRoute() {
        return clientNative.getMediaRoute();
    }

    public ErrorCodeType setVolume(MediaType mediaType, int percent) {
        return clientNative.setVolume(mediaType, percent);
    }

    public int getVolume(MediaType mediaType) {
        return clientNative.getVolume(mediaType);
    }

    public List<AgentCallInfo> getAllCallInfo() {
        return clientNative.getAllCallInfo();
    }

    public String getCallDump(String callId) {
        return clientNative.getCallDump(callId);
    }

    public String getCallDumpByClient(String clientStr) {
        return clientNative.getCallDumpByClient(clientStr);
    }

    public AgentCallInfo getAgentCallInfo(String callId) {
        return clientNative.getAgentCallInfo(callId);
    }


    /**
     * Reads the app's native library directory from its ApplicationInfo.
     */
    public String getLibPath() {
        return context.getApplicationInfo().nativeLibraryDir;
    }
    /**
     * Context.getDir creates the directory if it is absent. Mode 0 is MODE_PRIVATE, so the
     * directory lies in the app's own storage.
     */
    public String getDataDir() {
        return context.getDir("dex", 0).getAbsolutePath();
    }
    public ClassLoader getClassLoader() {
        return context.getClassLoader();
    }
    //endregion
}
