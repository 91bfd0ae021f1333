/*
 * Shows a list dialog of six share targets. Picking one sends the configured title, as both title
 * and text, plus the url through ShareControler's IShare. The page's current web view url is used
 * when no url was set. Build collects the title, web view and url before build creates the dialog.
 */
package com.lantalio.hy.plugin.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lantalio.hy.context.IHyWebView;

/**
 * Asks where to share a page (the web share's platforms, which the share's ShareBrowserHelper
 * handles) and hands the page's title and url to ShareControler's IShare.
 */
public class NewHyShareDialog {

    /**
     * NAMES and TYPES are parallel arrays, so the tapped index picks the share type; for example,
     * the third item gives "shareWeiboApp".
     */
    private static final String[] NAMES = {"微信好友", "微信朋友圈", "微博", "腾讯微博", "短信", "邮件"};
    private static final String[] TYPES = {"sendAppMessage", "shareTimeline", "shareWeiboApp", "shareTencentWeibo", "shareSMS", "shareEmail"};

    private final Build build;

    private NewHyShareDialog(Build build) {
        this.build = build;
    }

    public void share(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle(build.title).setItems(NAMES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The url is read when the item is tapped, so without setUrl a web view must have
                // been set.
                String url = build.url != null ? build.url : build.hyWebView.getUrl();
                ShareControler.getInstance().getShare().share(activity, TYPES[which], build.title, build.title, url, null);
            }
        }).show();
    }

    public static class Build {
        private String title;
        private IHyWebView hyWebView;
        private String url;

        public Build setTitle(String title) {
            this.title = title;
            return this;
        }

        public Build setHyWebView(IHyWebView hyWebView) {
            this.hyWebView = hyWebView;
            return this;
        }

        public Build setUrl(String url) {
            this.url = url;
            return this;
        }

        public NewHyShareDialog build() {
            return new NewHyShareDialog(this);
        }
    }
}
