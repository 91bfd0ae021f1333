/*
 * Drives the WeChat result entry activity with intents built the way the WeChat client sends them,
 * then checks what the activity does with each kind of answer. The private answer helper turns an
 * SDK response object into such an intent and launches the activity with it. Each test then reads
 * one effect: a global result broadcast and a toast for a share, a local broadcast for a login
 * code, or a started VIEW intent for a mini program return. app, launch, broadcast, idle and
 * nextStarted come from the statically imported share test support.
 */
package com.lantalio.atom.share.weixin;

import static com.lantalio.atom.share.ShareTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lantalio.atom.share.R;
import com.lantalio.atom.share.ShareConstent;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat's answers, delivered as WeChat delivers them: to <package>.wxapi.WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** The intent WeChat sends back, checksum and all, made with the SDK's own channel code. */
    private static WXEntryActivity answer(BaseResp resp) throws Exception {
        // The component is addressed under a package other than WXEntryActivity's own. The next
        // check confirms that the manifest declares it as an alias whose target is
        // WXEntryActivity, so the launch reaches the class under test.
        ComponentName entry = new ComponentName(app(), "com.nb.zyt.wxapi.WXEntryActivity");
        assertEquals(WXEntryActivity.class.getName(), app().getPackageManager().getActivityInfo(entry, 0).targetActivity);
        Bundle extras = new Bundle();
        // The response serialises its own fields into the bundle, so each test only has to set
        // fields on the response object.
        resp.toBundle(extras);
        // The app id comes from the app's resources. This exact string is also fed into the
        // checksum below, so the two must stay identical.
        String content = "weixin://sendresp?appid=" + app().getString(com.nb.zyt.R.string.pub_env_wx_app_id);
        Intent intent = new Intent().setComponent(entry);
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // The command type is read from the response itself, so it always agrees with the bundle
        // written above.
        intent.putExtra("_wxapi_command_type", resp.getType());
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // The checksum is computed from the same content, SDK version and package that go into the
        // extras above. Changing any one of them without recomputing makes it disagree.
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        return launch(WXEntryActivity.class, intent);
    }

    /**
     * The transaction string "wxFriend_image_1700000000000" is expected to come back as the WeChat
     * channel "wxFriend", its part before the first underscore.
     */
    @Test
    public void shareResultIsBroadcastWithItsChannel() throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = "wxFriend_image_1700000000000";
        WXEntryActivity entry = answer(resp);

        Intent result = broadcast(ShareConstent.BROADCAST_RESULT_WX);
        // The -1 default makes a missing extra fail the check instead of reading as a result.
        assertEquals(0, result.getIntExtra(ShareConstent.BROADCAST_SHARE_RESULT, -1));
        assertEquals("微信", result.getStringExtra(ShareConstent.BROADCAST_SHARE_CHANNEL));
        assertEquals("wxFriend", result.getStringExtra(ShareConstent.BROADCAST_SHARE_WX_CHANNEL));
        assertEquals(entry.getString(R.string.atom_share_weixin_errcode_success), ShadowToast.getTextOfLatestToast());
        // After handling the answer, the activity finishes itself.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void authCodeGoesToTheLocalReceivers() throws Exception {
        // A one-element array lets the anonymous receiver hand a value back, because captured
        // locals must be effectively final.
        final String[] code = new String[1];
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                code[0] = intent.getStringExtra(ShareConstent.BROADCAST_RESULT_WX_CODE);
            }
        }, new IntentFilter(ShareConstent.BROADCAST_WXAUTH2_ACITON));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "c0de";
        answer(resp);
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the code is read.
        idle();
        assertEquals("c0de", code[0]);
    }

    @Test
    public void miniProgramReturnOpensTheSchemeItCarries() throws Exception {
        // The mini program's extMsg is expected to be appended to the app's own scheme and opened
        // with ACTION_VIEW. The URL-encoded query stays exactly as sent.
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "hy?url=https%3A%2F%2Fb.partner.example%2Forder";
        answer(resp);

        // nextStarted takes the next intent the activity started, consuming it.
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("beeinsuraphone://hy?url=https%3A%2F%2Fb.partner.example%2Forder"), opened.getData());
    }
}
