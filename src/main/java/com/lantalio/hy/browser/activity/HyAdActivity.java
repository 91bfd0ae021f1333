/*
 * Shows one full-screen web page with a title bar, configured entirely by a "params" string taken
 * from the saved state or the launching intent. onCreate parses that string into a HyWebViewInfo,
 * which sets the orientation, whether the right-hand share button may appear, any fixed title, and
 * the mixed-content mode. It then builds the title bar and a HyAdWebView and loads the URL. The
 * inner WebViewStateImpl and the receive plugin hook later change the title and the share button,
 * while permission and activity results are passed on to the web view's page listeners.
 */
package com.lantalio.hy.browser.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.browser.base.R;
import com.lantalio.hy.context.AbstractWebViewState;
import com.lantalio.hy.context.IHyPageStatus;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.context.PluginHandler;
import com.lantalio.hy.hywebview.HyAdWebView;
import com.lantalio.hy.hywebview.HyWebViewInfo;
import com.lantalio.hy.platform.HyBaseActivity;
import com.lantalio.hy.plugin.share.NewHyShareDialog;
import com.lantalio.hy.util.TypefacesFactory;
import com.lantalio.hy.util.WebViewAttributeParseUtil;

/**
 * 广告Activity
 */
public class HyAdActivity extends HyBaseActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, PluginHandler {

    /**
     * Holds the saved state if there is one, otherwise the intent extras, otherwise an empty
     * Bundle, so the later getString call has a non-null Bundle to read.
     */
    private Bundle mBundle;

    private LinearLayout layout_2;

    private TextView leftText = null;
    private TextView rightText = null;
    private TextView titleText = null;

    private IHyWebView hyWebView = null;
    private String customerTitle = "";
    private String url = "";
    /**
     * Only permits the share button to appear once a page finishes loading; the "showOptionMenu"
     * plugin key shows the button without checking this flag.
     */
    private boolean rMenuVisiable = true;

    /**
     * Raw configuration string; it is saved again in onSaveInstanceState so that a recreated
     * activity parses the same settings.
     */
    private String params = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A saved state is preferred over the intent, so after recreation the page is rebuilt from
        // the params stored in onSaveInstanceState.
        this.mBundle=savedInstanceState==null?getIntent().getExtras():savedInstanceState;
        if(this.mBundle==null) this.mBundle=new Bundle();

        params = mBundle.getString("params");

        //如果params为空就直接结束该页面
        if(TextUtils.isEmpty(params)) {
            // With no params there is no URL to load, so the activity closes before any views are
            // created; hyWebView stays null, which is why onDestroy checks it.
            finish();
            return;
        }


        HyWebViewInfo info = new HyWebViewInfo();
        WebViewAttributeParseUtil.parseHyScheme(info, params);

        //是否需要横屏
        boolean hyLandscape = "landscape".equals(info.getOrientation());
        // Any orientation other than exactly "landscape", including null, locks the screen to
        // portrait.
        setRequestedOrientation(hyLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.atom_browser_ad_activity_layout);

        layout_2 = (LinearLayout) findViewById(R.id.atom_browser_layout);
        url = info.getUrl();

        //设置右侧按钮是否显示
        String rmenu = info.getRmenu();
        // An rmenu of "0" hides the share button. The navigation JSON below can also hide it but
        // can never turn it back on.
        if ("0".equals(rmenu)) {
            rMenuVisiable = false;
        } else {
            rMenuVisiable = true;
        }

        //设置自定义的标题，优先级高于页面标题
        String navigatorString = info.getNavigation();
        if (!TextUtils.isEmpty(navigatorString)) {
            // The navigation value is JSON such as
            // {"title":{"text":"Ad"},"right":{"visible":"hide"}}. That example fixes the title as
            // "Ad" and sets rMenuVisiable to false.
            JSONObject navJsonObject = JSON.parseObject(navigatorString);
            if (navJsonObject.containsKey("title")) {
                JSONObject object = navJsonObject.getJSONObject("title");
                if (object.containsKey("text")) {
                    customerTitle = object.getString("text");
                }
            }
            if (navJsonObject.containsKey("right")) {
                JSONObject object = navJsonObject.getJSONObject("right");
                if (object.containsKey("visible")) {
                    String value = object.getString("visible");
                    if ("hide".equals(value)) {
                        rMenuVisiable = false;
                    }
                }
            }
        }

        //获取mixedMode
        int mixedMode = 1;
        String mixedModeKey = info.getMixedMode();
        // If the value is null or not a number, parseInt throws and mixedMode keeps its default of
        // 1. For example, "2" gives 2, while "abc" leaves 1.
        try {
            mixedMode = Integer.parseInt(mixedModeKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        View view = LayoutInflater.from(this).inflate(R.layout.atom_browser_layout_title_type_browser, null);
        layout_2.addView(view);
        final Typeface typeface = TypefacesFactory.getHyTtf(getApplicationContext());

        leftText = (TextView) view.findViewById(R.id.browser_left_text);
        leftText.setTypeface(typeface);
        // Icon glyph drawn by the typeface set above rather than ordinary text; the right button
        // uses the same typeface for its glyph.
        leftText.setText("\uf077");
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ProjectManager.getInstance().getContext().getResources().getDimension(R.dimen.atom_browser_title_icon_size));
        leftText.setOnClickListener(this);

        rightText = (TextView) view.findViewById(R.id.browser_right_text);
        rightText.setTypeface(typeface);
        rightText.setText("\uf0cc");
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ProjectManager.getInstance().getContext().getResources().getDimension(R.dimen.atom_browser_title_icon_size));
        rightText.setOnClickListener(this);
        // The share button starts hidden and becomes visible only after a page loads without
        // error, or when a plugin sends "showOptionMenu".
        rightText.setVisibility(View.INVISIBLE);

        titleText = (TextView) view.findViewById(R.id.browser_title_text);
        // A custom title is shown at once. onReceivedTitle then leaves it in place whenever
        // customerTitle is non-empty.
        if (!TextUtils.isEmpty(customerTitle)) {
            titleText.setText(customerTitle);
        }

        HyAdWebView adWebView = new HyAdWebView(this);
        layout_2.addView(adWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        hyWebView = adWebView.getIHyWebView();

        //同步属性
        info.copyTo(hyWebView.getHyWebViewInfo());

        // All setup (mixed mode, state listener, project, plugin handler) is done before loadUrl,
        // so the first page load already reports to WebViewStateImpl and receive.
        hyWebView.setMixedContentMode(mixedMode);//处理HTTPS&HTTP混合问题
        hyWebView.addWebViewState(new WebViewStateImpl());//添加WebViewState监听
        Project project = ProjectManager.getInstance().getProject("HybridId_ad");
        hyWebView.setProject(project);
        hyWebView.setPluginHandler(this);

        hyWebView.loadUrl(url);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is forwarded to every page-status listener on the web view, and
        // null entries are skipped.
        for(IHyPageStatus hyPageStatus : hyWebView.getHyPageStatusSet()) {
            if(hyPageStatus!=null) hyPageStatus.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.browser_left_text) {
            finish();
        } else if (id == R.id.browser_right_text) {
            // The share dialog uses whatever the title bar currently shows, either the custom
            // title or the page title, and the web view's current URL.
            NewHyShareDialog.Build building = new NewHyShareDialog.Build()
                    .setTitle(getWebViewTitle())
                    .setHyWebView(hyWebView)
                    .setUrl(hyWebView.getUrl());
            building.build().share(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web view's history. The activity closes only when there is
        // no earlier page.
        if (hyWebView.canGoBack()) {
            hyWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("params", params);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity result is forwarded to each page-status listener in the same way as
        // permission results.
        for(IHyPageStatus hyPageStatus : hyWebView.getHyPageStatusSet()) {
            if(hyPageStatus!=null) hyPageStatus.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 获取webview title，以供分享
     */
    private String getWebViewTitle() {
        return titleText.getText().toString();
    }

    private class WebViewStateImpl extends AbstractWebViewState {

        //加载出错时不显示右侧按钮
        private boolean isReceivedError = false;

        @Override
        public void onPageStarted(IHyWebView view, String url) {
            isReceivedError = false;
        }

        @Override
        public void onPageStopped(IHyWebView view, String url) {
            // The button is only ever made visible here, never hidden. A button shown by an
            // earlier page stays visible after a later load fails.
            if (!isReceivedError && rMenuVisiable) {
                rightText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(IHyWebView view, String title) {
            // 未设置自定义标题时，使用h5的标题
            if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(customerTitle)) {
                titleText.setText(title);
            }
        }

        @Override
        public void onReceivedError(IHyWebView view, int errorCode, String description,
                                    String failingUrl) {
            isReceivedError = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hyWebView != null) {
            // Guarded because the activity may have finished in onCreate before the web view was
            // created.
            hyWebView.onDestory();
        }
    }

    @Override
    public void receive(String key, Object data) {
        // Keys sent by plugins running in the page. "showOptionMenu" shows the share button even
        // when rMenuVisiable is false.
        if ("showOptionMenu".equals(key)) {
            rightText.setVisibility(View.VISIBLE);
        } else if ("hideOptionMenu".equals(key)) {
            rightText.setVisibility(View.INVISIBLE);

        }else if("webview.back".equals(key)) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
