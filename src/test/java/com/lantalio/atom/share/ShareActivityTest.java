/*
 * Tests the ShareActivity chooser, opened through ShareHelper, through MainActivity's
 * comm_shareList type, and from TestActivity's list button. setUp installs NOTES, SMS and MAIL for
 * every test. The channels helper joins the grid's class names with commas, so one string
 * comparison checks both which channels are offered and their order.
 */
package com.lantalio.atom.share;

import static com.lantalio.atom.share.ShareTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.lantalio.atom.share.comm.ShareHelper;
import com.lantalio.atom.share.comm.model.ShareInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chooser (ShareActivity) with its helpers, and the test screen that opens the share list.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * The bare activity each chooser is started from.
     */
    private Activity page;

    @Before
    public void setUp() {
        install(NOTES, SMS, MAIL);
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The chooser's channels by class name. */
    private static String channels(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid item is a ShareChannel, and the comma goes before every name but the
            // first.
            names.append(i > 0 ? "," : "").append(((ShareActivity.ShareChannel) grid.getAdapter().getItem(i)).clsName);
        }
        return names.toString();
    }

    @Test
    public void chooserListsKnownChannelsFirstAndSendsTheTextToTheChosenApp() {
        ShareInfo info = new ShareInfo();
        info.title = "T";
        info.content = "看看";
        info.shareUrl = "http://m.shareapp.example/x";
        ShareHelper.startActivity(page, info, null);
        ShareActivity chooser = launchStarted(ShareActivity.class);
        GridView grid = grid(chooser);
        // Although install added NOTES, SMS, MAIL in that order, mail and SMS come first and NOTES
        // last.
        assertEquals(MAIL.getClassName() + "," + SMS.getClassName() + "," + NOTES.getClassName(), channels(grid));
        // Position 2 is NOTES.
        tap(grid, 2);

        Intent sent = nextStarted();
        assertEquals(NOTES, sent.getComponent());
        assertEquals("看看  http://m.shareapp.example/x", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("T", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void webModeTellsThePageTheChosenChannel() {
        // Web mode drops NOTES and keeps MAIL and SMS.
        ShareHelper.startActivityForWeb(page);
        ShareActivity chooser = launchStarted(ShareActivity.class);
        GridView grid = grid(chooser);
        assertEquals(MAIL.getClassName() + "," + SMS.getClassName(), channels(grid));
        tap(grid, 1);

        // Picking SMS in web mode broadcasts "menu:share:SMS" for the page to handle.
        assertEquals("menu:share:SMS", broadcast(ShareConstent.BROADCAST_RESULT_EVENT)
                .getStringExtra(ShareConstent.BROADCAST_RESULT_EVENT));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void testScreenOpenedByItsIntentSharesTheListItemOfTheChannel() {
        Intent open = new Intent("com.lantalio.atom.share.action.TEST");
        // The TEST action is resolved through the package manager to get the component of the
        // activity that declares it.
        open.setComponent(page.getPackageManager().resolveActivity(open, 0).getComponentInfo().getComponentName());
        TestActivity test = launch(TestActivity.class, open);
        // The button starts MainActivity, which starts the chooser, so the two launchStarted calls
        // must come in this order.
        test.findViewById(R.id.atom_share_list_btn).performClick();
        launchStarted(MainActivity.class);
        ShareActivity chooser = launchStarted(ShareActivity.class);
        GridView grid = grid(chooser);
        tap(grid, 1);

        Intent sent = nextStarted();
        assertEquals(SMS, sent.getComponent());
        // Text and subject are the values the test screen supplies for its SMS item.
        assertEquals("我要分享的内容, http://m.travel.example/h5/hotel/", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("定制的短信分享", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aShareListWithoutTheChosenChannelsItemClosesTheChooser() {
        Intent open = new Intent(page, MainActivity.class);
        open.putExtra(ShareConstent.BUNDLE_KEY_SHARETYPE, "comm_shareList");
        // The list carries an item for mms only.
        open.putExtra(ShareConstent.BUNDLE_KEY_PARAMS, "{\"shareListInfo\":[{\"key\":\"mms\",\"content\":\"Hi\"}]}");
        launch(MainActivity.class, open);
        ShareActivity chooser = launchStarted(ShareActivity.class);
        tap(grid(chooser), 2); // the notes app: the list has no "normal" item for it
        // Nothing is started for a channel without an item, and the chooser still closes.
        assertNull(nextStarted());
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void aChooserStartedWithoutItsHelperCloses() {
        // Started directly, without ShareHelper, the chooser finishes right away.
        assertTrue(launch(ShareActivity.class, new Intent(page, ShareActivity.class)).isFinishing());
    }
}
