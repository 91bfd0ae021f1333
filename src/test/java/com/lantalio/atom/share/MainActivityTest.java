/*
 * Drives MainActivity through the two entry points pages use. ShareCustomUtils.setData starts it
 * from a card's JSON and an optional bitmap, and the private open helper builds the same
 * three-extra intent by hand. Each test registers text-share apps with install, launches whatever
 * was started, and taps the channel grid. It then checks the next started intent, the latest
 * broadcast carrying a given extra, the latest toast and whether the screen finishes.
 * Robolectric's shadow application queues started intents, so each nextStarted call takes one
 * entry and calls must follow the order of starts.
 */
package com.lantalio.atom.share;

import static com.lantalio.atom.share.ShareTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.lantalio.atom.share.comm.model.ShareInfo;
import com.lantalio.atom.share.custom.ShareCustomUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The share entry for each share type, reached as pages reach it (ShareCustomUtils, ShareUtils),
 * and the channels of its panels. No WeChat app is installed: WeChat shares end in the SDK's
 * "not installed".
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A plain activity built fresh before every test; it is the context that setData and the
     * intents start from.
     */
    private Activity page;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the page is a fully started activity when the
        // share screens are opened from it.
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** As ShareUtils.startShareActivity opens it. */
    private MainActivity open(String shareType, String params, Bitmap bmp) {
        // Share type, params JSON and bitmap go under the keys MainActivity reads; params and
        // bitmap may be null. launch builds the activity directly, so no start of MainActivity is
        // left in the queue.
        Intent intent = new Intent(page, MainActivity.class);
        intent.putExtra(ShareConstent.BUNDLE_KEY_SHARETYPE, shareType);
        intent.putExtra(ShareConstent.BUNDLE_KEY_PARAMS, params);
        intent.putExtra(ShareConstent.BUNDLE_KEY_SHAREBMP, bmp);
        return launch(MainActivity.class, intent);
    }

    @Test
    public void customPanelSharesTheChosenChannelsCardAndReportsIt() {
        // Three apps take text, but the card names only mms and mail, so NOTES gets no cell and
        // the grid holds 2.
        install(NOTES, MAIL, SMS);
        // Items keep their JSON order in the grid: position 0 is the mms item, position 1 the mail
        // item.
        ShareCustomUtils.setData(page, null, "{\"fromBizPage\":\"order\",\"customShareListItems\":["
                + "{\"channelKey\":\"mms\",\"shareCardMsg\":\"Hi\",\"shareCardUrl\":\"http://m.shareapp.example/a\"},"
                + "{\"channelKey\":\"mail\",\"shareCardTitle\":\"T\",\"shareCardMsg\":\"Mail\"}]}");
        MainActivity main = launchStarted(MainActivity.class);
        GridView grid = grid(main);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping cell 0 picks the mms item, which sends to the SMS component.
        tap(grid, 0);

        Intent sent = nextStarted();
        assertEquals(SMS, sent.getComponent());
        assertEquals("Hi, http://m.shareapp.example/a", sent.getStringExtra(Intent.EXTRA_TEXT));
        // After a pick the custom result is 0, the channel is the item's channelKey and the origin
        // is fromBizPage, all on one broadcast.
        Intent result = broadcast(ShareConstent.BROADCAST_SHARE_CUSTOM_RESULT);
        assertEquals(0, result.getIntExtra(ShareConstent.BROADCAST_SHARE_CUSTOM_RESULT, -1));
        assertEquals("mms", result.getStringExtra(ShareConstent.BROADCAST_SHARE_CUSTOM_CHANNEL));
        assertEquals("order", result.getStringExtra(ShareConstent.BROADCAST_SHARE_CUSTOM_FROM));
        assertTrue(main.isFinishing());
    }

    @Test
    public void customPanelBackReportsCancel() {
        install(SMS);
        // With no customShareListItems, only defaultDatas, the panel still shows one cell for the
        // single installed app.
        ShareCustomUtils.setData(page, null, "{\"fromBizPage\":\"order\",\"defaultDatas\":{\"shareCardMsg\":\"Hi\"}}");
        MainActivity main = launchStarted(MainActivity.class);
        assertEquals(1, grid(main).getAdapter().getCount());
        // Going back before any pick sends result 1 with the channel "invalid", and the panel
        // finishes.
        main.onBackPressed();
        Intent result = broadcast(ShareConstent.BROADCAST_SHARE_CUSTOM_RESULT);
        assertEquals(1, result.getIntExtra(ShareConstent.BROADCAST_SHARE_CUSTOM_RESULT, -1));
        assertEquals("invalid", result.getStringExtra(ShareConstent.BROADCAST_SHARE_CUSTOM_CHANNEL));
        assertTrue(main.isFinishing());
    }

    @Test
    public void customPanelSendsAnImageToWeChatThroughTheSdk() {
        install(WECHAT, SMS);
        // The bitmap goes in with the card; isBitmap marks the wxFriend item as an image share.
        Bitmap shot = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        ShareCustomUtils.setData(page, shot, "{\"customShareListItems\":[{\"channelKey\":\"wxFriend\",\"isBitmap\":true},"
                + "{\"channelKey\":\"mms\"}]}");
        MainActivity main = launchStarted(MainActivity.class);
        GridView grid = grid(main);
        // Cell 0 shows the simple class name of the WECHAT component, not the full label that
        // install sets.
        assertEquals("ShareImgUI", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(android.R.id.text1)).getText());
        tap(grid, 0);
        assertEquals(main.getString(R.string.atom_share_weixin_errcode_not_installed), ShadowToast.getTextOfLatestToast());
        // The channel broadcast still names wxFriend after the tap.
        assertEquals("wxFriend", broadcast(ShareConstent.BROADCAST_SHARE_CUSTOM_CHANNEL)
                .getStringExtra(ShareConstent.BROADCAST_SHARE_CUSTOM_CHANNEL));
    }

    @Test
    public void noInstalledChannelClosesThePanelNamingThem() {
        // No install call here, so neither listed channel has an app.
        ShareCustomUtils.setData(page, null, "{\"customShareListItems\":[{\"channelKey\":\"wxFriend\"},{\"channelKey\":\"mms\"}]}");
        MainActivity main = launchStarted(MainActivity.class);
        // The toast and the finish are posted, so the looper must run before they can be seen.
        idle();
        // The toast names every missing channel in item order, joined by a comma.
        assertEquals("对不起,您尚未安装微信,短信", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void badShareJsonStartsNothing() {
        // The unquoted key and the open bracket make the JSON unparseable: setData shows the
        // failure toast and starts no screen.
        ShareCustomUtils.setData(page, null, "{customShareListItems:[");
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // The same bad input given to MainActivity directly as comm_customshare params also shows
        // the toast and finishes it.
        MainActivity main = open("comm_customshare", "not json", null);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void oneChannelSendsTheImageFileStraightToItsApp() {
        install(MAIL, SMS);
        Bitmap shot = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // A single item skips the grid; MainActivity sends at once and finishes right after
        // launch.
        ShareCustomUtils.setData(page, shot, "{\"fromBizPage\":\"hotel\",\"customShareListItems\":[{\"channelKey\":\"mail\",\"isBitmap\":true}]}");
        MainActivity main = launchStarted(MainActivity.class);
        assertTrue(main.isFinishing());

        Intent sent = nextStarted();
        assertEquals(MAIL, sent.getComponent());
        assertEquals("image/*", sent.getType());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The regex removes the last path segment: ".../share/x_screenshot.png" becomes
        // ".../share/", leaving only the provider prefix to compare.
        assertEquals("content://com.nb.zyt.share/share/", image.toString().replaceAll("[^/]*$", ""));
        assertTrue(image.getLastPathSegment().endsWith("_screenshot.png"));
        // The read grant lets the receiving mail app open the content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent result = broadcast(ShareConstent.BROADCAST_SHARE_CUSTOM_RESULT);
        assertEquals("mail", result.getStringExtra(ShareConstent.BROADCAST_SHARE_CUSTOM_CHANNEL));
        assertEquals("hotel", result.getStringExtra(ShareConstent.BROADCAST_SHARE_CUSTOM_FROM));
    }

    @Test
    public void oneChannelToTheTimelineNeedsWeChat() {
        // A lone wxTimeLine item with no WeChat app ends in the not-installed toast before any
        // start.
        ShareCustomUtils.setData(page, null, "{\"customShareListItems\":[{\"channelKey\":\"wxTimeLine\",\"shareCardUrl\":\"http://a.example\"}]}");
        MainActivity main = launchStarted(MainActivity.class);
        assertEquals("对不起,您尚未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void promotionOffersTheTextAppsWithoutWeChat() {
        // NOTES is installed too, yet the promotion grid holds only MAIL and SMS, with MAIL first.
        install(NOTES, SMS, MAIL);
        MainActivity main = open("comm_promotionshare", "{\"shareHead\":\"邀请好友\",\"shareTail\":\"活动说明\","
                + "\"shareCardTitle\":\"T\",\"shareCardMsg\":\"Come\",\"shareCardUrl\":\"http://m.shareapp.example/p\"}", null);
        GridView grid = grid(main);
        // shareTail fills the tail text view.
        assertEquals("活动说明", ((TextView) main.findViewById(R.id.atom_share_tail)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        tap(grid, 0);

        Intent sent = nextStarted();
        assertEquals(MAIL, sent.getComponent());
        assertEquals("Come, http://m.shareapp.example/p", sent.getStringExtra(Intent.EXTRA_TEXT));
        // shareCardTitle becomes the subject; the body follows the same ", " joining as the custom
        // panel.
        assertEquals("T", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Promotion reports on BROADCAST_SHARE_RESULT, not the custom result, and names the
        // channel by its display name.
        Intent result = broadcast(ShareConstent.BROADCAST_SHARE_RESULT);
        assertEquals(0, result.getIntExtra(ShareConstent.BROADCAST_SHARE_RESULT, -1));
        assertEquals("邮件", result.getStringExtra(ShareConstent.BROADCAST_SHARE_CHANNEL));
    }

    @Test
    public void channelPromotionOffersTheKeyedChannelsAndNamesGmailAsMail() {
        // A mail app with a package and class other than MAIL's.
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        install(NOTES, SMS, gmail);
        // The key list narrows the grid to a single cell among the three installed apps.
        MainActivity main = open("comm_channelpromoshare", "{\"key\":[9],\"shareCardMsg\":\"Come\"}", null);
        GridView grid = grid(main);
        assertEquals(1, grid.getAdapter().getCount());
        tap(grid, 0);

        Intent sent = nextStarted();
        assertEquals(gmail, sent.getComponent());
        // With no shareCardUrl the text is only shareCardMsg, with no separator added.
        assertEquals("Come", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The other mail app is reported under the same channel name as MAIL in the promotion
        // test.
        assertEquals("邮件", broadcast(ShareConstent.BROADCAST_SHARE_RESULT).getStringExtra(ShareConstent.BROADCAST_SHARE_CHANNEL));
    }

    @Test
    public void bigGiftShowsThePacketAndItsShareOpensTheChooser() {
        // No apps are installed: the gift screen itself shows amount and detail, and its button
        // opens the chooser.
        MainActivity main = open("comm_biggiftshare", "{\"title\":\"分享领礼包\",\"detail\":\"一起领礼包吧\",\"amount\":\"550\","
                + "\"amountSign\":\"¥\",\"shareActionTxt\":\"立即分享\",\"sharedTitle\":\"礼包\",\"sharedMsg\":\"快来\","
                + "\"sharedUrl\":\"http://promo.shareapp.example/red\"}", null);
        assertEquals("550", ((TextView) main.findViewById(R.id.atom_share_gift_packet_value)).getText().toString());
        assertEquals("一起领礼包吧", ((TextView) main.findViewById(R.id.atom_share_gift_shareHead)).getText().toString());
        main.findViewById(R.id.atom_share_btn_share_big_gift).performClick();

        // The chooser intent carries a ShareInfo under "shareInfo", whose shareUrl is taken from
        // sharedUrl.
        Intent chooser = nextStarted();
        assertEquals(ShareActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals("http://promo.shareapp.example/red", ((ShareInfo) chooser.getSerializableExtra("shareInfo")).shareUrl);
        // Pressing share also sends BIG_GIFT_OK on the gift result broadcast, and the gift screen
        // finishes.
        assertEquals(ShareConstent.BIG_GIFT_OK, broadcast(ShareConstent.BROADCAST_RESULT_BIG_GIFT)
                .getIntExtra(ShareConstent.BROADCAST_RESULT_BIG_GIFT, -1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void miniProgramGoesToWeChatFromTheChooser() {
        install(WECHAT, SMS);
        // comm_share with mini-program fields and a bitmap hands over to ShareActivity and
        // finishes at once.
        MainActivity main = open("comm_share", "{\"title\":\"畅游\",\"content\":\"旅行\",\"shareUrl\":\"http://m.shareapp.example\","
                + "\"miniProgramUserName\":\"gh_1\",\"miniProgramPath\":\"home/pages/index\"}",
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        assertTrue(main.isFinishing());
        ShareActivity chooser = launchStarted(ShareActivity.class);
        GridView grid = grid(chooser);
        // WeChat's entry comes first in the chooser, ahead of SMS.
        assertEquals(ShareTestSupport.WECHAT.getClassName(), ((ShareActivity.ShareChannel) grid.getAdapter().getItem(0)).clsName);
        tap(grid, 0);
        assertEquals(chooser.getString(R.string.atom_share_weixin_errcode_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void imageToAWeChatChatNeedsWeChat() {
        // An image to a WeChat chat needs no params; without the app it stops at the not-installed
        // toast.
        MainActivity main = open("wx_sendImageBitmapToSession", null, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        assertEquals(main.getString(R.string.atom_share_weixin_errcode_not_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRecreatedCustomPanelIsShownOnce() {
        install(SMS, MAIL);
        ShareCustomUtils.setData(page, null, "{\"customShareListItems\":[{\"channelKey\":\"mms\"},{\"channelKey\":\"mail\"}]}");
        // The panel is built from the intent that setData started, then recreated.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        main.recreate();
        idle();
        // After recreation and an idle run, the fragment manager holds one fragment, so the panel
        // is not added a second time.
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().size());
    }
}
