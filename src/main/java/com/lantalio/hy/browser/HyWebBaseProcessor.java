/*
 * Drives one hybrid page inside its host activity, which forwards lifecycle, result and permission
 * calls to it. onCreate reads the params scheme into a HyWebViewInfo, copies it onto the web view,
 * builds the layout for the navibar type, registers the page with HyActivityManager and loads the
 * url; onDestroy unregisters it and tears the web view down. As PluginHandler, receive takes the
 * page calls its container answers: back, title bar visibility and title changes, with replies
 * sent through the HyLoadingWebView. titleBar and titleText stay null for navibar-none, which the
 * title calls check.
 */
package com.lantalio.hy.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.browser.util.AnimationTool;
import com.lantalio.hy.context.AbstractWebViewState;
import com.lantalio.hy.context.IHyPageStatus;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.context.PluginHandler;
import com.lantalio.hy.hywebview.HyLoadingWebView;
import com.lantalio.hy.hywebview.HyWebViewInfo;
import com.lantalio.hy.util.WebViewAttributeParseUtil;
import com.lantalio.hy.util.animation.HyAnimationUtil;

import java.util.Map;

/**
 * The page of a hy scheme: a title bar for its navibar type (none for navibar-none, laid over the
 * page for navibar-transparent) above a HyLoadingWebView that loads its url. Back steps through
 * the page's history, then closes the page.
 */
public class HyWebBaseProcessor implements IHyWebBaseProcessor, PluginHandler {

    public static final String NAVIBAR_NORMAL = "navibar-normal";
    public static final String NAVIBAR_NONE = "navibar-none";
    public static final String NAVIBAR_TRANSPARENT = "navibar-transparent";

    /**
     * Any value other than navibar-none or navibar-transparent gets the normal layout in
     * buildPage.
     */
    private final String navibarType;
    private Activity activity;
    /**
     * The raw scheme string, saved in onSaveInstanceState so a recreated page rebuilds from the
     * same scheme.
     */
    private String params;
    /**
     * This same object is registered with HyActivityManager, so backTo matches against its url.
     */
    private final HyWebViewInfo info = new HyWebViewInfo();
    private HyLoadingWebView loadingWebView;
    private IHyWebView hyWebView;
    private HyActivityManager.ActivityItem activityItem;
    private View titleBar;
    private TextView titleText;

    HyWebBaseProcessor(String navibarType) {
        this.navibarType = navibarType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        this.activity = activity;
        // Saved state takes precedence over the intent, so after recreation the page uses the
        // params it saved.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : activity.getIntent().getExtras();
        params = bundle == null ? null : bundle.getString("params");
        if (TextUtils.isEmpty(params)) {
            activity.finish();
        } else {
            WebViewAttributeParseUtil.parseHyScheme(info, params);
            WebViewAttributeParseUtil.parseNotLoadingHasRes(info);
        }
        // Only the exact value "landscape" forces landscape; any other orientation value leaves
        // the activity's orientation as it is.
        if ("landscape".equals(info.getOrientation())) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        loadingWebView = new HyLoadingWebView(activity);
        hyWebView = loadingWebView.getIHyWebView();
        // Copied before the handler is set and the url loads, so the web view has the page
        // attributes from the start.
        info.copyTo(hyWebView.getHyWebViewInfo());
        // Registers this processor so page calls reach receive.
        hyWebView.setPluginHandler(this);
        if (!info.isShowLoading()) {
            loadingWebView.getLoadingViewController().neverShowLoading(true);
        }
        String mixedMode = info.getMixedMode();
        // Only an all-digit value is used, so "2" sets mode 2 while a word is ignored; the isEmpty
        // test matters because isDigitsOnly is true for an empty string.
        if (!TextUtils.isEmpty(mixedMode) && TextUtils.isDigitsOnly(mixedMode)) {
            hyWebView.setMixedContentMode(Integer.parseInt(mixedMode));
        }
        // The layout, and with it the title listener from buildPage, is in place before the page
        // is registered and the url loads.
        activity.setContentView(buildPage());
        // The returned item is kept so onDestroy can remove exactly this entry.
        activityItem = HyActivityManager.getInstance().add(activity, this, info);
        loadingWebView.loadUrl(info.getUrl());
    }

    private View buildPage() {
        // Without a navibar the web view fills the activity and titleBar and titleText remain
        // null.
        if (NAVIBAR_NONE.equals(navibarType)) {
            return loadingWebView;
        }
        titleBar = LayoutInflater.from(activity).inflate(R.layout.atom_browser_layout_title_type_browser, null);
        titleBar.findViewById(R.id.browser_left_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right button is hidden, and the left one acts as a back press.
        titleBar.findViewById(R.id.browser_right_text).setVisibility(View.GONE);
        titleText = (TextView) titleBar.findViewById(R.id.browser_title_text);
        // The navigation attribute is JSON such as {"title":{"text":"Hotels"}}; its text becomes a
        // fixed title, and without title.text the page's own title is shown as it arrives.
        JSONObject navigation = TextUtils.isEmpty(info.getNavigation()) ? null : JSON.parseObject(info.getNavigation());
        final String customerTitle = navigation == null || navigation.getJSONObject("title") == null
                ? null : navigation.getJSONObject("title").getString("text");
        titleText.setText(customerTitle);
        hyWebView.addWebViewState(new AbstractWebViewState() {
            @Override
            public void onReceivedTitle(IHyWebView view, String title) {
                // the title the page was opened with comes before the page's own
                if (TextUtils.isEmpty(customerTitle)) {
                    titleText.setText(title);
                }
            }
        });
        // The title bar is added after the web view so it draws on top of the page, with its
        // background cleared.
        if (NAVIBAR_TRANSPARENT.equals(navibarType)) {
            FrameLayout page = new FrameLayout(activity);
            page.addView(loadingWebView);
            titleBar.setBackgroundColor(Color.TRANSPARENT);
            page.addView(titleBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return page;
        }
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 makes the web view take all the height left under the title bar.
        page.addView(loadingWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return page;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the params string is saved; onCreate rebuilds everything else from it.
        outState.putString("params", params);
    }

    @Override
    public void onNewIntent(Intent intent) {
        hyWebView.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        // The page leaves the open list before its web view is torn down.
        HyActivityManager.getInstance().remove(activityItem);
        loadingWebView.onDestory();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        hyWebView.onResume();
    }

    @Override
    public void onPause() {
        hyWebView.onPause();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each page status registered on the web view sees the result.
        for (IHyPageStatus status : hyWebView.getHyPageStatusSet()) {
            status.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IHyPageStatus status : hyWebView.getHyPageStatusSet()) {
            status.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void goBack(JSONObject params, boolean show) {
        // The data goes back as a JSON string under "data" with RESULT_OK; null params still give
        // RESULT_OK with an empty intent.
        Intent data = new Intent();
        if (params != null) {
            data.putExtra("data", params.toJSONString());
        }
        activity.setResult(Activity.RESULT_OK, data);
        close(show);
    }

    @Override
    public void openFromApi(String openInfo) {
        // Rebuilds a hy scheme from the JSON attributes: {"type":"navibar-none"} becomes
        // <scheme>://hy?type=navibar-none, each value passed through String.valueOf and encoded by
        // the builder.
        Uri.Builder scheme = new Uri.Builder().scheme(ProjectManager.getInstance().getScheme()).authority("hy");
        for (Map.Entry<String, Object> attribute : JSON.parseObject(openInfo).entrySet()) {
            scheme.appendQueryParameter(attribute.getKey(), String.valueOf(attribute.getValue()));
        }
        Bundle bundle = new Bundle();
        bundle.putString("params", scheme.build().toString());
        HyActivityManager.getInstance().startActivity(activity, bundle);
    }

    @Override
    public void onBackPressed() {
        // In-page history is stepped through first; the page closes only when there is none left.
        if (hyWebView.canGoBack()) {
            hyWebView.goBack();
        } else {
            close(true);
        }
    }

    @Override
    public void onBackPressed(boolean isFromPlugin) {
        onBackPressed();
    }

    private void close(boolean animate) {
        activity.finish();
        if (animate) {
            // The exit animation comes from the page's animate attribute and is applied after
            // finish.
            AnimationTool.activityExit(activity, HyAnimationUtil.getInstance().getExitAnimate(info.getAnimate()));
        }
    }

    @Override
    public HyActivityManager.ActivityItem getActivityItem() {
        return activityItem;
    }

    @Override
    public void backTo(String callBackId, String backToUrl) {
        // Delegates to the manager, which searches all open pages, not just this one.
        HyActivityManager.getInstance().backTo(callBackId, backToUrl);
    }

    /**
     * A page call id (from backTo) is answered with success.
     */
    @Override
    public void routerHandler(Object o) {
        // Only a String id is answered, with success and no data; any other value is ignored.
        if (o instanceof String) {
            loadingWebView.responseSuccess((String) o, null);
        }
    }

    /**
     * The page's calls that its container answers: webview.back (with data, the page closes with
     * that data as its result), and HeaderPlugin's navigation keys:
     * navigation.display ({"display": bool} shows or hides the title bar) and
     * navigation.displayStatus answer {"display"}; navigation.refresh and navigator.refresh take a
     * navigation ({"title": {"text"}}) and show its title.
     */
    @Override
    public void receive(String key, Object data) {
        // webview.back with a non-empty object closes the page with that data as its result; null
        // or {} is handled as a plain back press, which may step back in history instead of
        // closing.
        if ("webview.back".equals(key) && data != null && !((JSONObject) data).isEmpty()) {
            goBack((JSONObject) data, true);
        } else if ("webview.back".equals(key)) {
            onBackPressed(true);
        } else if ("navigation.display".equals(key) || "navigation.displayStatus".equals(key)) {
            JSONObject call = (JSONObject) data;
            JSONObject args = call.getJSONObject("data");
            // Without a title bar, display is ignored; displayStatus only reads the state.
            if (titleBar != null && "navigation.display".equals(key) && args != null && args.containsKey("display")) {
                titleBar.setVisibility(args.getBooleanValue("display") ? View.VISIBLE : View.GONE);
            }
            JSONObject status = new JSONObject();
            // Reports the visibility after any change, so hiding answers {"display":false}; with
            // no title bar it is always false.
            status.put("display", titleBar != null && titleBar.getVisibility() == View.VISIBLE);
            loadingWebView.responseSuccess(call.getString("id"), status);
        } else if ("navigation.refresh".equals(key) || "navigator.refresh".equals(key)) {
            // navigation.refresh carries the navigation in the call's data, navigator.refresh
            // passes it directly; neither call is answered.
            JSONObject navigation = "navigation.refresh".equals(key) ? ((JSONObject) data).getJSONObject("data") : (JSONObject) data;
            JSONObject title = navigation == null ? null : navigation.getJSONObject("title");
            if (titleText != null && title != null) {
                titleText.setText(title.getString("text"));
            }
        }
    }
}
