/*
 * Starts hybrid page activities and keeps a process-wide list of the pages currently open, oldest
 * first. startActivity chooses the activity class from the params scheme and plays the open
 * animation; pages enter the list through add when created and leave through remove when
 * destroyed, and backTo walks the list from the newest entry to unwind the stack to a given url.
 * The list methods synchronize on the single instance.
 */
package com.lantalio.hy.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lantalio.hy.browser.activity.HyAdActivity;
import com.lantalio.hy.browser.util.AnimationTool;
import com.lantalio.hy.hywebview.HyWebViewInfo;
import com.lantalio.hy.util.animation.HyAnimationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens pages (HyWebBaseActivity; HyAdActivity for the ad host) and keeps the open ones, oldest first.
 */
public class HyActivityManager {

    private static final HyActivityManager INSTANCE = new HyActivityManager();

    private final List<ActivityItem> items = new ArrayList<>();

    public static HyActivityManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the page described by the "params" scheme in bundle; its result comes back to activity.
     */
    public void startActivity(Activity activity, Bundle bundle) {
        String params = bundle.getString("params");
        Uri uri = params == null ? null : Uri.parse(params);
        // Missing params leave uri null, which opens HyWebBaseActivity; a scheme whose host is
        // "ad" or "AD" picks HyAdActivity, since the host is compared ignoring case.
        boolean ad = uri != null && "ad".equalsIgnoreCase(uri.getHost());
        Intent intent = new Intent(activity, ad ? HyAdActivity.class : HyWebBaseActivity.class);
        intent.putExtras(bundle);
        // Started for a result, so data set by goBack returns to the opener under REQUEST_CODE.
        activity.startActivityForResult(intent, HyWebBaseActivity.REQUEST_CODE);
        String animate = uri == null ? null : uri.getQueryParameter("animate");
        // The open animation comes from the scheme's animate parameter, null when the parameter or
        // the scheme is missing.
        AnimationTool.activityEnter(activity, HyAnimationUtil.getInstance().getOpenAnimate(animate));
    }

    synchronized ActivityItem add(Activity activity, IHyWebBaseProcessor processor, HyWebViewInfo info) {
        ActivityItem item = new ActivityItem(activity, processor, info);
        items.add(item);
        return item;
    }

    synchronized void remove(ActivityItem item) {
        items.remove(item);
    }

    /**
     * Finishes the pages above the last one showing url; that one gets callBackId.
     */
    synchronized void backTo(String callBackId, String url) {
        // Searches from the newest page, so with the same url open twice the most recent one is
        // the target; with no match nothing is closed and callBackId is never answered.
        for (int i = items.size() - 1; i >= 0; i--) {
            ActivityItem item = items.get(i);
            if (url != null && url.equals(item.info.getUrl())) {
                // Iterates a copy, since subList is only a view backed by items.
                for (ActivityItem above : new ArrayList<>(items.subList(i + 1, items.size()))) {
                    above.activity.finish();
                }
                // The matching page stays open and answers the call through routerHandler.
                item.processor.routerHandler(callBackId);
                return;
            }
        }
    }

    /**
     * An open page.
     */
    public static class ActivityItem {

        public final Activity activity;

        public final IHyWebBaseProcessor processor;

        public final HyWebViewInfo info;

        ActivityItem(Activity activity, IHyWebBaseProcessor processor, HyWebViewInfo info) {
            this.activity = activity;
            this.processor = processor;
            this.info = info;
        }
    }
}
