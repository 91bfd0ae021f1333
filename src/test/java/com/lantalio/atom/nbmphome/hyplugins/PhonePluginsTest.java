package com.lantalio.atom.nbmphome.hyplugins;

import static com.lantalio.atom.nbmphome.AppTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.alibaba.fastjson.JSONObject;
import com.brilerix.cti.agent.sdk.netty.protobuf.Cti;
import com.lantalio.atom.nbmphome.AppTestSupport;
import com.lantalio.atom.nbmphome.storage.QunarStorage;
import com.lantalio.atom.nbmphome.utils.EnvUtils;
import com.lantalio.atom.nbmphome.utils.HyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The call-centre page calls, from the started app against the stand-in backend and call centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.Page.class)
public class PhonePluginsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop();
    }

    /**
     * The agent signs in on the web page, which leaves its session cookie.
     */
    private static void signIn(String agentId) {
        CookieManager.getInstance().setCookie(EnvUtils.getServerUrl(), "SC1=" + AppTestSupport.backend.signIn(agentId));
    }

    private static String localStorage(String key) {
        return QunarStorage.newStorage(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    private static Cti.CtiMessage command(String name) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            synchronized (AppTestSupport.center.received) {
                for (Cti.CtiMessage message : AppTestSupport.center.received) {
                    if (name.equals(message.getCommandName())) {
                        return message;
                    }
                }
            }
            AppTestSupport.idleFor(10);
            Thread.sleep(5);
        }
        throw new AssertionError("the call centre got no " + name);
    }

    @Test
    public void loginRegistersTheAgent() throws Exception {
        signIn("1001");
        JSONObject answer = call("insur.callCenterLogin", "{}");
        assertTrue(answer.toJSONString(), answer.getBooleanValue("ret"));
        assertEquals("password=pw1001;status=READY;init=true", command("CMD_REGISTER").getCommandArgs());
        assertEquals("1", localStorage("callState"));
        assertEquals("u1001", HyUtils.getUserNo());
    }

    @Test
    public void loginWithoutSignInOrBackendFails() throws Exception {
        JSONObject refused = call("insur.callCenterLogin", "{}");
        assertFalse(refused.getBooleanValue("ret"));
        assertEquals(99, refused.getIntValue("errcode"));
        AppTestSupport.backend.close();
        JSONObject down = call("insur.callCenterLogin", "{}");
        assertFalse(down.getBooleanValue("ret"));
        assertEquals(99, down.getIntValue("errcode"));
    }

    @Test
    public void callOutDialsThroughTheCallCentre() throws Exception {
        signIn("1001");
        assertTrue(call("insur.callCenterLogin", "{}").getBooleanValue("ret"));
        JSONObject answer = call("insur.callCenterCallOut", "{\"callTaskNo\":\"CT1\",\"dnis\":\"13800000000\",\"uui\":\"u-1\","
                + "\"CID\":{\"age\":\"30\",\"customerName\":\"李华\",\"gender\":\"男\"}}");
        assertTrue(answer.toJSONString(), answer.getBooleanValue("ret"));
        assertTrue(command("CMD_MAKE_CALL").getCommandArgs().startsWith("callee=13800000000;uui=u-1"));
    }
}
