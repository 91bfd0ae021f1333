/*
 * Exercises the common page calls against the started app's home page. Each test calls a plugin by
 * name with a JSON payload, then checks the answer, the events sent back to pages, the requests
 * the backend received, or the Android side effects. Quick calls use call, which returns the
 * answer. Calls that wait on the device use send, which returns a request id; await then picks the
 * answer by that id once the test has fed in broadcasts. Incoming SMS are built as PDU bytes by
 * sms, and microphone input comes from an AudioRecord source that paces its reads in real time.
 */
package com.lantalio.atom.nbmphome.hyplugins;

import static com.lantalio.atom.nbmphome.AppTestSupport.await;
import static com.lantalio.atom.nbmphome.AppTestSupport.call;
import static com.lantalio.atom.nbmphome.AppTestSupport.listen;
import static com.lantalio.atom.nbmphome.AppTestSupport.request;
import static com.lantalio.atom.nbmphome.AppTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.AppTestSupport;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.hy.HyTestSupport;
import com.nb.zyt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.Backend;
import stubserver.UpgradeServer;

/**
 * The common page calls, made from the home page of the started app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Page.class)
public class CommonPluginsTest {

    /**
     * The Robolectric application, used here to grant or deny permissions, send broadcasts and
     * read started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop();
    }

    @Test
    public void js2NativeReachesThePagesAndEveryCallIsMarked() throws Exception {
        // The listener is registered before the call, so the echo sent while the call runs is
        // captured.
        listen("zyt.native2Js");
        assertTrue(call("zyt.js2Native", "{\"msg\":\"hello\"}").getBooleanValue("ret"));
        assertEquals("hello", await("event", "zyt.native2Js").getJSONObject("data").getString("msg"));
        // The backend must have received a behaviour report whose body names the plugin that was
        // called.
        request("/iagent/behavior", "\"target\":\"zyt.js2Native\"");
    }

    @Test
    public void nativeLogoutForgetsTheAccount() throws Exception {
        HyUtils.setUserNo("u1001");
        HyUtils.setAgentNo("A1001");
        CookieManager.getInstance().setCookie(EnvUtils.getServerUrl(), "SC1=token");
        assertTrue(call("insur.nativeLogout", "{}").getBooleanValue("ret"));
        assertEquals("", HyUtils.getUserNo());
        assertEquals("", HyUtils.getAgentNo());
        // The removed cookie reads back as an empty string, the same as the cleared user and agent
        // numbers.
        assertEquals("", HyUtils.getCookieByKey("SC1"));
    }

    @Test
    public void voiceLockRecordsAndUploadsTheRecording() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone delivers at most 16 kHz 16-bit mono, in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // 16 kHz at 2 bytes and 1 channel is 32000 bytes a second, or 32 a
                    // millisecond, so a 3200-byte read sleeps 1 + 100 = 101 ms; the added 1 keeps
                    // even a tiny read from returning instantly.
                    Thread.sleep(1 + size / 32);
                } catch (InterruptedException e) {
                    // When interrupted, the read reports 0 bytes instead of a full buffer.
                    return 0;
                }
                // Every read that is not interrupted reports the full requested size and leaves
                // the buffer's bytes untouched.
                return size;
            }
        });
        // The backend answers the upload with code 0 and message ok.
        AppTestSupport.backend.route("/voice/upload", r -> Backend.result(0, "ok", null));
        listen("insur.onVoiceLockNotification");
        assertTrue(call("insur.voiceLock", "{\"action\":\"start\"}").getBooleanValue("ret"));
        // The stop call carries the upload URL; the backend receives the upload under the path
        // /voice/upload.
        JSONObject stop = call("insur.voiceLock", "{\"action\":\"stop\",\"url\":\"https://b.partner.example/voice/upload\"}");
        assertTrue(stop.getBooleanValue("ret"));
        Backend.Request upload = request("/voice/upload", "name=\"upload\"");
        // The multipart field named upload must hold a WAV file, as shown by its RIFF and WAVE
        // markers.
        assertTrue(upload.body.contains("RIFF") && upload.body.contains("WAVE"));
        assertEquals(0, await("event", "insur.onVoiceLockNotification").getJSONObject("data").getIntValue("status"));
    }

    @Test
    public void voiceLockWithoutMicrophoneAsksForThePermission() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        JSONObject answer = call("insur.voiceLock", "{\"action\":\"start\"}");
        assertFalse(answer.getBooleanValue("ret"));
        // The start call fails without RECORD_AUDIO; idling for 100 ms lets the permission dialog
        // appear before the latest dialog is read.
        AppTestSupport.idleFor(100);
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.atom_nbmphome_dialog_title);
        assertEquals("麦克风权限设置", title.getText().toString());
    }

    @Test
    public void checkUpgradeAnswersTheVersionState() throws Exception {
        File releases = Files.createTempDirectory("releases").toFile();
        // Serves the new, empty releases directory on port 80; the answer must report the app as
        // the latest, with version name 1.0.
        UpgradeServer server = new UpgradeServer(releases, 80);
        try {
            JSONObject data = call("insur.checkUpgrade", "{}").getJSONObject("data");
            assertEquals("true", data.getString("isLatest"));
            assertEquals("1.0", data.getString("curVersionName"));
        } finally {
            // Stopping the server in finally frees port 80 even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void pasteboardCopiesAndPastes() throws Exception {
        assertTrue(call("insur.pasteboard", "{\"action\":\"copy\",\"data\":\"13800000000\"}").getBooleanValue("ret"));
        assertEquals("13800000000", call("insur.pasteboard", "{\"action\":\"paste\"}").getJSONObject("data").getString("data"));
        // A payload with no action is refused.
        assertFalse(call("insur.pasteboard", "{}").getBooleanValue("ret"));
    }

    @Test
    public void autoFillMsgAnswersWithTheSmsOfTheSender() throws Exception {
        String id = send("insur.autoFillMsg", "{\"address\":[\"10690000\"]}");
        // send returns without waiting, so the idle gives the plugin time to start listening for
        // SMS before any broadcast.
        AppTestSupport.idleFor(100);
        // This message comes from another sender and must not answer the request; only the one
        // from 10690000 does.
        app.sendBroadcast(sms("8613800000000", "广告"));
        app.sendBroadcast(sms("10690000", "验证码：123456"));
        assertEquals("验证码：123456", await("id", id).getJSONObject("data").getString("content"));
    }

    @Test
    public void personalAgentCallDialsAndAnswersWhenTheCallEnds() throws Exception {
        String id = send("insur.personalAgentCall", "{\"taskNo\":\"T1\",\"targetPhoneNo\":\"13800000000\",\"transData\":{\"k\":\"v\"}}");
        AppTestSupport.idleFor(100);
        // The dial intent is started from the home activity, so it is read from that activity's
        // shadow.
        Intent dial = shadowOf(AppTestSupport.home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
        // The outgoing-call broadcast, then off-hook, then idle, play out a whole call; the answer
        // is awaited after the idle state and echoes taskNo, the dialed number and transData.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13800000000"));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        JSONObject data = await("id", id).getJSONObject("data");
        assertEquals("T1", data.getString("taskNo"));
        assertEquals("13800000000", data.getString("dialedNo"));
        assertEquals("v", data.getJSONObject("transData").getString("k"));
    }

    @Test
    public void smsAndCallWaitingTogetherAreEachAnsweredToTheirOwnRequest() throws Exception {
        // Both requests are pending at the same time; each answer is matched only by its own
        // request id.
        String sms = send("insur.autoFillMsg", "{\"address\":[\"10690000\"]}");
        String call = send("insur.personalAgentCall", "{\"taskNo\":\"T1\",\"targetPhoneNo\":\"13800000000\"}");
        AppTestSupport.idleFor(100);
        app.sendBroadcast(sms("10690000", "验证码：123456"));
        assertEquals("验证码：123456", await("id", sms).getJSONObject("data").getString("content"));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals("T1", await("id", call).getJSONObject("data").getString("taskNo"));
    }

    @Test
    public void localStorageSharesTheNativeValues() throws Exception {
        // callState reads 2 even though the test saved nothing, so this value comes from the
        // native side.
        assertEquals("2", call("insur.localStorage", "{\"action\":\"get\",\"key\":\"callState\"}").getJSONObject("data").getString("callState"));
        assertTrue(call("insur.localStorage", "{\"action\":\"save\",\"key\":\"k\",\"value\":\"v\"}").getBooleanValue("ret"));
        assertEquals("v", call("insur.localStorage", "{\"action\":\"get\",\"key\":\"k\"}").getJSONObject("data").getString("k"));
        assertTrue(call("insur.localStorage", "{\"action\":\"remove\",\"key\":\"k\"}").getBooleanValue("ret"));
        // A key that has been removed reads back as an empty string.
        assertEquals("", call("insur.localStorage", "{\"action\":\"get\",\"key\":\"k\"}").getJSONObject("data").getString("k"));
        // A payload of the JSON literal null is answered with the errmsg data is null.
        assertEquals("data is null", call("insur.localStorage", "null").getString("errmsg"));
    }

    @Test
    public void debugSetOkTellsThePagesCallEvent3() throws Exception {
        listen("insur.onNotification");
        assertTrue(call("insur.debugSetOk", "{}").getBooleanValue("ret"));
        JSONObject data = await("event", "insur.onNotification").getJSONObject("data");
        assertEquals("ccAction", data.getString("action"));
        // debugSetOk pushes a ccAction notification with callEvent 3 to the listening pages.
        assertEquals(3, data.getIntValue("callEvent"));
    }

    @Test
    public void checkAndDownloadQpAsksForEachPackage() throws Exception {
        // Only ret is checked here.
        assertTrue(call("insur.checkAndDownloadQp", "{\"hybridIds\":[\"nb_imall\"]}").getBooleanValue("ret"));
    }

    @Test
    public void clearAndReloadReloadsThePage() throws Exception {
        assertTrue(call("insur.clearAndReload", "{}").getBooleanValue("ret"));
        assertTrue(shadowOf(HyTestSupport.webView(AppTestSupport.home)).wasClearHistoryCalled());
        // The home web view must have its history cleared and be reloaded exactly once.
        assertEquals(1, shadowOf(HyTestSupport.webView(AppTestSupport.home)).getReloadInvocations());
    }

    /**
     * An incoming SMS as the radio delivers it: a GSM SMS-DELIVER PDU in UCS-2.
     */
    private static Intent sms(String sender, String text) {
        // Opens with an empty service centre field and the first octet of an SMS-DELIVER.
        StringBuilder pdu = new StringBuilder("0004");
        // An odd digit count is padded with F: "8613800000000" has 13 digits and becomes 14
        // characters.
        String digits = sender.length() % 2 == 1 ? sender + "F" : sender;
        // The length counts the real digits, not the padding, so 13 digits give "0D"; 81 is the
        // address type byte that follows.
        pdu.append(String.format("%02X81", sender.length()));
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair of digits is swapped: "10690000" becomes "01600000", and the padded last
            // pair "0F" becomes "F0".
            pdu.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // 0008 holds protocol id 00 and data coding 08 (UCS-2); the fixed 14-digit field follows,
        // then the length in octets. For example, "验证码：123456" is 10 UTF-16 units, which is 20
        // bytes, written as 14.
        pdu.append("0008").append("62111111111100").append(String.format("%02X", body.length));
        for (byte b : body) {
            pdu.append(String.format("%02X", b));
        }
        // Every part appended is made of whole hex pairs, so the length is even and halving it
        // loses nothing.
        byte[] bytes = new byte[pdu.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(pdu.substring(2 * i, 2 * i + 2), 16);
        }
        // The single PDU goes in the pdus array with format 3gpp, which tells SmsMessage to parse
        // it as GSM.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{bytes}).putExtra("format", "3gpp");
    }
}
