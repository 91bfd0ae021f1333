/*
 * Tests the share plugins from the page bridge down to the app's sharing. The first test puts a
 * RecordingShare into the ShareControler singleton. Each share handler must then reach it with its
 * own type string and the page's data as shareInfo, and the callback's JSON comes back as the
 * answer. The other tests use the app's own share, which starts the share MainActivity. For
 * WeChat, ShareTestSupport installs the app, runs the started activity and records the requests
 * sent to WeChat, so a test can check the message type.
 */
package com.lantalio.hy.plugin.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.share.MainActivity;
import com.lantalio.atom.share.ShareTestSupport;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.browser.HyWebBaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharePluginsTest {

    /**
     * The app's sharing as the test installs it: records each share and reports the shared
     * platform, or fails when shareInfo names none.
     */
    static class RecordingShare implements IShare {
        /**
         * Both lists grow in call order, and the test reads their last entries after each call.
         */
        final List<String> types = new ArrayList<>();
        final List<String> infos = new ArrayList<>();

        @Override
        public void share(Context context, String type, Bitmap snapshot, String shareInfo, IShareCallback callBack) {
            types.add(type);
            infos.add(shareInfo);
            // Success answers with the shareType read from shareInfo; a shareInfo without
            // shareType fails with the message checked at the end of the first test.
            String shareType = JSON.parseObject(shareInfo).getString("shareType");
            if (shareType == null) {
                callBack.fail("{\"message\":\"数据格式有误\"}");
            } else {
                callBack.success("{\"shareType\":\"" + shareType + "\"}");
            }
        }

        @Override
        public void share(Context context, String shareType, String title, String text, String url, Bitmap bitmap) {
        }
    }

    @Test
    public void eachShareCallReachesTheAppsShareWithItsType() throws Exception {
        RecordingShare share = new RecordingShare();
        ShareControler.getInstance().setShare(share); // in place of the app's
        WebView webView = HyTestSupport.webView(HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-none")));
        // Each pair holds a handler name and the type string the share receives: two handlers pass
        // their own name on, while standardShare and singleShare map to other strings.
        String[][] calls = {
                {"share.shareToPlatform", "share.shareToPlatform"},
                {"share.share", "share.share"},
                {"share.standardShare", "standard_share"},
                {"share.singleShare", "single_share"}};
        for (String[] call : calls) {
            // The handler name doubles as the call id, so each answer can be found by it.
            HyTestSupport.js2android(webView, "{\"handlerName\":\"" + call[0] + "\",\"data\":{\"shareType\":\"WechatFriends\",\"title\":\"t\"},\"id\":\"" + call[0] + "\"}");
            JSONObject answer = HyTestSupport.answer(webView, call[0]);
            assertTrue(answer.getBooleanValue("ret"));
            assertEquals("WechatFriends", answer.getJSONObject("data").getString("shareType"));
            assertEquals(call[1], share.types.get(share.types.size() - 1));
            assertEquals("t", JSON.parseObject(share.infos.get(share.infos.size() - 1)).getString("title"));
        }

        // Empty data carries no shareType, so RecordingShare fails and its message comes back in
        // the answer data with ret false.
        HyTestSupport.js2android(webView, "{\"handlerName\":\"share.share\",\"data\":{},\"id\":\"f\"}");
        JSONObject answer = HyTestSupport.answer(webView, "f");
        assertFalse(answer.getBooleanValue("ret"));
        assertEquals("数据格式有误", answer.getJSONObject("data").getString("message"));
    }

    @Test
    public void theAppsShareOpensTheSharePanelAndRefusesAnUnknownPlatform() throws Exception {
        HyWebBaseActivity page = HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-none"));
        WebView webView = HyTestSupport.webView(page);
        // An SMS share answers ret true and starts the share MainActivity as the next activity.
        assertTrue(HyTestSupport.call(webView, "share.shareToPlatform", "{\"shareType\":\"SMS\",\"text\":\"Hi\"}", "s").getBooleanValue("ret"));
        Intent panel = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), panel.getComponent().getClassName());

        // A platform the app's share does not know is refused with the same message RecordingShare
        // sends on failure.
        JSONObject answer = HyTestSupport.call(webView, "share.shareToPlatform", "{\"shareType\":\"Fax\"}", "f");
        assertFalse(answer.getBooleanValue("ret"));
        assertEquals("数据格式有误", answer.getJSONObject("data").getString("message"));
    }

    @Test
    public void aPictureShareToWeChatSendsThePageAsAnImage() throws Exception {
        // WeChat is installed before the page opens, and the returned list fills with each request
        // sent to WeChat.
        ShareTestSupport.install(ShareTestSupport.WECHAT);
        List<BaseReq> weChat = ShareTestSupport.weChat();
        WebView webView = HyTestSupport.webView(HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-none")));
        HyTestSupport.call(webView, "share.shareToPlatform", "{\"shareType\":\"WechatFriends\",\"imageUrl\":\"https://b.partner.example/p.png\"}", "p");
        // Robolectric only records started activities, so the share MainActivity must be launched
        // here before it sends anything to WeChat.
        ShareTestSupport.launchStarted(MainActivity.class);
        // An imageUrl makes the message an image object rather than a link.
        assertTrue(((SendMessageToWX.Req) weChat.get(0)).message.mediaObject instanceof WXImageObject);
    }

    @Test
    public void aPreviewMiniProgramCardGoesToWeChatAsPreview() throws Exception {
        ShareTestSupport.install(ShareTestSupport.WECHAT);
        List<BaseReq> weChat = ShareTestSupport.weChat();
        WebView webView = HyTestSupport.webView(HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-none")));
        // A miniProgramType of "preview" must come out as the preview mini program type on the
        // WeChat card.
        HyTestSupport.call(webView, "share.singleShare", "{\"shareType\":\"WechatFriends\",\"title\":\"t\",\"link\":\"https://b.partner.example/m\","
                + "\"miniProgramUserName\":\"gh_1\",\"miniProgramPath\":\"pages/index\",\"miniProgramType\":\"preview\"}", "m");
        ShareTestSupport.launchStarted(MainActivity.class);
        WXMiniProgramObject card = (WXMiniProgramObject) ((SendMessageToWX.Req) weChat.get(0)).message.mediaObject;
        assertEquals(WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW, card.miniprogramType);
    }
}
