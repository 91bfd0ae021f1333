/*
 * Hosts one platform WebView behind the AbstractHyWebView contract, configuring it in createView
 * and forwarding navigation, settings and lifecycle calls to it until onDestory raises a flag that
 * turns later calls into no-ops. Two nested clients relay page events to the registered
 * WebViewState listeners and hand intercepted requests and URL overrides to the project's filters.
 * A JsInjector, built in setProject, injects the bridge script on each page load and confirms it
 * through a ready flag tagged with a per-page counter. Pages call back into native code through
 * ExposedJsApi, and prompts that carry a marker default value are also routed to the bridge.
 */
package com.lantalio.hy.hywebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.Project;
import com.lantalio.hy.ProjectManager;
import com.lantalio.hy.bridge.IBridge;
import com.lantalio.hy.context.AbstractHyWebView;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.context.WebViewState;
import com.lantalio.hy.debug.fragment.util.ToastUtil;
import com.lantalio.hy.filter.IFilter;
import com.lantalio.hy.platform.HyBaseWebChromeClient;
import com.lantalio.hy.platform.HyBaseWebViewClient;
import com.lantalio.hy.util.DisplayUtils;
import com.lantalio.hy.util.JsBridgeUtil;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.QunarWebResourceResponse;
import com.lantalio.hy.util.StatisticsUtil;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 系统默认的webview实现
 */
public class HyAndroidWebView extends AbstractHyWebView {

	// 系统真实webview
	private WebView oriWebView 		= null;
	private final static String TAG = "HyLog";
	private Context context;
	private JsInjector jsInjector;
	/**
	 * App cache cap in bytes: 1024*1024*8 = 8,388,608, i.e. 8 MiB.
	 */
	private static int appCacheMaxSize = 1024*1024*8;
	/**
	 * Read once per instance; gates registration of the named JavaScript interface to API 17 and
	 * above.
	 */
	private boolean SDK_17_FLG = Build.VERSION.SDK_INT >= 17;
	/**
	 * Listeners that both clients call in registration order for progress, title, prompt, page
	 * start, page finish and error; null entries are skipped.
	 */
	private List<WebViewState> webViewStates = new ArrayList<WebViewState>();
	private WebSettings settings = null;
	private OriginalWebChromeClient chromeClient = null;
	private OriginalWebViewClient webViewClient = null;
	private JsBridgeUtil jsBridgeUtil = new JsBridgeUtil();
	/**
	 * Last http or file URL passed to a load call. It is handed to the filters as page context and
	 * reported with SSL errors.
	 */
	private String originalUrl = "";
	/**
	 * Set at the end of onDestory; from then on every guarded method returns at once with a
	 * neutral value.
	 */
	private AtomicBoolean isDestroy = new AtomicBoolean(false);
	private WebViewLongClickControler longClickControler = null;
	/**
	 * Chooses the WebResourceResponse constructor that carries a status code and headers, which
	 * needs API 21.
	 */
	public static boolean hasL = Build.VERSION.SDK_INT >=21;
	public static boolean moreThanJELLY_BEAN_MR2 = Build.VERSION.SDK_INT > 18;

	/**
	 * Must run before any other method, since the view, settings and context fields are only set
	 * here. The clients, download listener and long-click handler are all attached before the view
	 * is returned.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("JavascriptInterface")
	@Override
	public View createView(Context context) {
		this.context = context;

		oriWebView = new WebView(context);
		longClickControler = new WebViewLongClickControler(context);

		settings = oriWebView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setUseWideViewPort(true);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setSavePassword(false);
		settings.setSupportZoom(true);
		settings.setAppCacheMaxSize(appCacheMaxSize);

		// Pages cannot read the file system through this view, while DOM storage, the database and
		// app cache stay enabled.
		settings.setAllowFileAccess(false);
		settings.setAppCacheEnabled(true);
		if (Build.VERSION.SDK_INT >= 17) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
		

		// Below API 19 the database path is given explicitly, as the app's data directory plus
		// databases/ for the current package.
		if (Build.VERSION.SDK_INT < 19) {
			settings.setDatabasePath("/data/data/" + oriWebView.getContext().getPackageName() + "/databases/");
		}

		// getContext returns the context stored at the top of this method, so this step must come
		// after that assignment.
		if (getContext().getCacheDir() != null) {
			String appCachePath = getContext().getCacheDir().getAbsolutePath();
			settings.setAppCachePath(appCachePath);
		}

		// Built-in zoom controls are on only for API 11 to 15 and off everywhere else;
		// setBuiltInZoomControls can change this later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			settings.setBuiltInZoomControls(true);
		} else {
			settings.setBuiltInZoomControls(false);
		}

		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setGeolocationEnabled(true);
		webViewClient = new OriginalWebViewClient();
		oriWebView.setWebViewClient(webViewClient);
		chromeClient = new OriginalWebChromeClient();
		oriWebView.setWebChromeClient(chromeClient);
		oriWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// 优先交给系统应用打开下载链接，其次是浏览器
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Set to the package of the last browser-like handler found; it stays null when no
				// handler's package or class name matches.
				String downPack = null;
				PackageManager pm = getContext().getPackageManager();
				List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
				boolean isSystemPkg = false;
				for (ResolveInfo resolveInfo : activityList) {
					String packageName = resolveInfo.activityInfo.packageName;
					try {
						// Reads a field named system from ResolveInfo by reflection. If the lookup
						// fails the flag keeps its earlier value, which is false here because a
						// true value has already returned.
						isSystemPkg = resolveInfo.getClass().getDeclaredField("system").getBoolean(resolveInfo);
					} catch (Exception e) {}
					if (isSystemPkg) {
						intent.setPackage(packageName);
						getContext().startActivity(intent);
						return;
					}
					String className = resolveInfo.activityInfo.name;
					// When several handlers match, the last one in the query order wins.
					if (className.contains("browser") || className.contains("chrome") || packageName.contains("browser") || packageName.contains("chrome")) {
						downPack = packageName;
					}
				}
				if (downPack != null) {
					intent.setPackage(downPack);
				}
				// Without a browser-like match the intent stays unrestricted, so the platform
				// picks a handler or shows a chooser.
				getContext().startActivity(intent);
			}
		});
		oriWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
			    // The hit-test result tells the controller what was pressed, and its return value
			    // decides whether the long press is consumed.
			    return longClickControler.performLongClick(oriWebView.getHitTestResult());
			}
		});
		
		return oriWebView;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@TargetApi(19)
	@Override
	public void setDebugable(boolean enable) {
		// The debugging switch exists only from API 19 and applies to every WebView in the
		// process, not just this one.
		boolean real = Build.VERSION.SDK_INT >= 19;
        if (real) {
        	WebView.setWebContentsDebuggingEnabled(enable);
        }
	}

	@Override
	public void setLayerType(int layerType, Paint paint) {
		// Guard shared by the public methods: once destroyed, the view is never touched again.
		if(isDestroy.get()){
			return ;
		}
		if (Build.VERSION.SDK_INT >= 11) {
			oriWebView.setLayerType(layerType, paint);
		}

	}

	@Override
	public void loadUrl(String url) {
		if(isDestroy.get()){
			return ;
		}
		// Null or empty URLs are dropped before the recorded URL is updated, so originalUrl always
		// holds a real load target.
		if(TextUtils.isEmpty(url)){
			return;
		}
		updateOriginalUrl(url);
		oriWebView.loadUrl(url);
	}

	@Override
	public String getTitle() {
		if(isDestroy.get()){
			return "" ;
		}
		return oriWebView.getTitle();
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		if(isDestroy.get()){
			return ;
		}
		oriWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Override
	public boolean canGoBack() {
		if(isDestroy.get()){
			return false ;
		}
		return oriWebView.canGoBack();
	}

	@Override
	public void goBack() {
		if(isDestroy.get()){
			return  ;
		}
		oriWebView.goBack();
	}

	@Override
	public boolean canGoForward() {
		if(isDestroy.get()){
			return false ;
		}
		return oriWebView.canGoForward();
	}

	@Override
	public void goForward() {
		if(isDestroy.get()){
			return ;
		}
		oriWebView.goForward();
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void addJavascriptInterface(Object object, String name, IHyWebView hyWebView) {
		if(isDestroy.get()){
			return ;
		}
		if (SDK_17_FLG) {
			Project project = this.getProject();
			if(project == null) {
				return;
			}
			IBridge ibridge = project.getBridge();
			if (ibridge == null) {
				return ;
			}
			ExposedJsApi jsApi = new ExposedJsApi(ibridge, hyWebView);
			// The fixed name is the global object page scripts use to reach the native side.
			oriWebView.addJavascriptInterface(jsApi, "WebViewJavascriptBridgeNative");
		}
	}

	@Override
	public void setJavaScriptEnabled(boolean enable) {
		if(isDestroy.get()){
			return  ;
		}
		oriWebView.getSettings().setJavaScriptEnabled(enable);
	}

	@Override
	public void setCacheMode(int cacheMode) {
		if(isDestroy.get()){
			return;
		}
		oriWebView.getSettings().setCacheMode(cacheMode);
	}

	@Override
	public void setLoadWithOverviewMode(boolean mode) {
		if(isDestroy.get()){
			return;
		}
		settings.setLoadWithOverviewMode(mode);
	}

	@Override
	public int getContentHeight() {
		if(isDestroy.get()){
			// -1 marks a destroyed view, which no live page returns for its height.
			return -1 ;
		}
		return oriWebView.getContentHeight();
	}

	@Override
	public float getScale() {
		if(isDestroy.get()){
			return -1 ;
		}
		// -1 is returned after destruction, outside the range of real zoom scales.
		return oriWebView.getScale();
	}

	@Override
	public void setBuiltInZoomControls(boolean mode) {
		if(isDestroy.get()){
			return ;
		}
		settings.setBuiltInZoomControls(mode);
		// Zoom gestures follow the argument, but the on-screen zoom buttons are always hidden.
		settings.setDisplayZoomControls(false);// 不显示内建zoom按钮
	}

	@Override
	public void clearHistory() {
		if(isDestroy.get()){
			return ;
		}
		oriWebView.clearHistory();
	}

	@Override
	public void postUrl(String url, byte[] postData) {
		if(isDestroy.get()){
			return;
		}
		if(TextUtils.isEmpty(url)){
			return;
		}
		// The URL is recorded before posting so that filters consulted during this request already
		// see it as the page context.
		updateOriginalUrl(url);
		oriWebView.postUrl(url, postData);
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if(isDestroy.get()){
			return;
		}
		if(TextUtils.isEmpty(url)){
			return;
		}
		updateOriginalUrl(url);
		oriWebView.loadUrl(url, additionalHttpHeaders);
	}

	@Override
	public void restoreState(Bundle outState) {
		if(isDestroy.get()){
			return;
		}
		oriWebView.restoreState(outState);
	}

	@Override
	public void saveState(Bundle inState) {
		if(isDestroy.get()){
			return;
		}
		oriWebView.saveState(inState);
	}

	@Override
	public void reload() {
		if(isDestroy.get()){
			return ;
		}
		//Reloading the Web page. 
		oriWebView.reload();
	}
	
	@Override
	public void onResume() {
		if(isDestroy.get()){
			return ;
		}
		oriWebView.onResume();
	}

	@Override
	public void onPause() {
		if(isDestroy.get()){
			return ;
		}
		oriWebView.onPause();
	}

	@Override
	public void clearViewStatus() {
		if(isDestroy.get()){
			return ;
		}
		if(oriWebView != null){
			oriWebView.clearAnimation();
			oriWebView.stopLoading();
			oriWebView.destroyDrawingCache();
			oriWebView.clearFocus();
			oriWebView.cancelLongPress();
			oriWebView.clearDisappearingChildren();
		}
		
	}

	@Override
	public void setProject(Project project) {
		if(isDestroy.get()){
			return ;
		}
		super.setProject(project);
		addJavascriptInterface(null, null, this);
		try {
			// A null bridge leaves any earlier injector in place. An empty bridge script makes the
			// JsInjector constructor throw, which is logged here, so no injector is created in
			// that case.
			if (project.getBridge() != null) {
				jsInjector = new JsInjector(jsBridgeUtil.getString(), project.getBridge(), this);
			}
		} catch (Exception e) {
			LogUtil.e("TEST", e.getMessage());
		}
	}

	@Override
	public android.view.ViewGroup.LayoutParams getLayoutParams() {
		if(isDestroy.get()){
			return null ;
		}
		return oriWebView.getLayoutParams();
	}

	@Override
	public void setVisibility(int visibility) {
		if(isDestroy.get()){
			return ;
		}
		oriWebView.setVisibility(visibility);
	}

	@Override
	public int getVisibility() {
		if(isDestroy.get()){
			// 0 is returned after destruction, which equals View.VISIBLE.
			return 0 ;
		}
		return oriWebView.getVisibility();
	}

	@Override
	public void removeWebViewState(WebViewState ws) {
		if(isDestroy.get()){
			return   ;
		}
		webViewStates.remove(ws);
	}

	@Override
	public void addWebViewState(WebViewState ws) {
		if(isDestroy.get()){
			return  ;
		}
		webViewStates.add(ws);
	}

	@Override
	public String getUserAgent() {
		if(isDestroy.get()){
			return "" ;
		}
		return oriWebView.getSettings().getUserAgentString();
	}
	
	@Override
	public void setUserAgent(String userAgent){
		if(isDestroy.get()){
			return ;
		}
		oriWebView.getSettings().setUserAgentString(userAgent);
	}

	@Override
	public void appendUserAgent(String userAgent) {
		if(isDestroy.get()){
			return ;
		}
		String oriUserAgent = oriWebView.getSettings().getUserAgentString();
		String newUserAgent = oriUserAgent + userAgent;
		oriWebView.getSettings().setUserAgentString(newUserAgent);
	}

	@Override
	public String getUrl() {
		if(isDestroy.get()){
			return "" ;
		}
		return oriWebView.getUrl();
	}
	
	@Override
	public String getOriginalUrl() {
		if(isDestroy.get()){
			return "" ;
		}
		return oriWebView.getOriginalUrl();
	}

	@Override
	public void setBackgoundColor(int color) {
		if(isDestroy.get()){
			return ;
		}
		oriWebView.setBackgroundColor(color);
	}

	@Override
	public void onDestory() {
		if(isDestroy.get()){
			return ;
		}
		super.onDestory();
		if (oriWebView != null) {
			try {
				removeSelfView(oriWebView);
				if(chromeClient != null){
					chromeClient.destroy();
				}
				if(webViewClient != null){
					webViewClient.destroy();
				}
				// The Handler binds to the calling thread's Looper, so this must be called on a
				// thread that has one, normally the UI thread. The WebView is destroyed 1500 ms
				// later, after it has left the hierarchy.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						destroyWebView();
					}
				}, 1500);
			} catch (Exception e) {
				LogUtil.e(TAG, "HyAndroidWebView onDestory() webview销毁时出现异常", e);
			}
		}
		longClickControler.destroy();
		// The flag is set last because the steps above still go through methods that would return
		// early once it is set.
		isDestroy.set(true);
	}
	
	/**
	 * Runs from the delayed runnable. The page body is blanked by a JavaScript URL before destroy,
	 * and any exception is logged rather than thrown.
	 */
	private void destroyWebView(){
		try {
			if(oriWebView == null){
				return;
			}
			oriWebView.loadUrl("javascript:document.body.innerHTML='';");
			oriWebView.destroy();
		}catch (Exception e){
			LogUtil.e(e);
		}
	}

	/**
	 * Detaches the view from whatever parent holds it. The cast assumes that parent is a
	 * ViewGroup, and any failure is only logged.
	 */
	public void removeSelfView(View view) {
		try {
			ViewParent parent = view.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(view);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private class ExposedJsApi {
		private IBridge ejBridge 		= null;
		private IHyWebView hyView 		= null;

		public ExposedJsApi(IBridge bridge, IHyWebView webview) {
			this.ejBridge = bridge;
			this.hyView = webview;
		}

		@JavascriptInterface
		public void _js2android(String secret) {
			ejBridge.receive(hyView, secret);
		}
        
		@JavascriptInterface
		public String __getSystemInfo() {
			
			return getDeviceInfo();
		}

	}
	
	/**
	 * Builds
	 * {"notchInfo":{"notch":bool,"notchSize":{"width":w,"height":h}},"immersiveInfo":{"immersive":...,"immersiveOffset":...}}
	 * from DisplayUtils values for the current context.
	 */
	private String getDeviceInfo() {
		JSONObject deviceInfo = new JSONObject();
		
		JSONObject notchInfo = new JSONObject();
		if(DisplayUtils.hasNotchInScreen(context)) {
			notchInfo.put("notch", true);
		}else {
			notchInfo.put("notch", false);
		}
		// Index 0 is read as width and index 1 as height, so the array must have at least two
		// entries.
		int[] notchsize = DisplayUtils.getNotchSize(context);
		JSONObject notchSizeJson = new JSONObject();
		notchSizeJson.put("width", notchsize[0]);
		notchSizeJson.put("height", notchsize[1]);
		notchInfo.put("notchSize", notchSizeJson);
		deviceInfo.put("notchInfo", notchInfo);
		
		JSONObject immersiveInfo = new JSONObject();
		immersiveInfo.put("immersive", DisplayUtils.isNeedImmersive(context));
		immersiveInfo.put("immersiveOffset", DisplayUtils.getImmersiveOffset(context));
		deviceInfo.put("immersiveInfo", immersiveInfo);
		
		return deviceInfo.toString();
	}

	/**
	 * State machine driven by the clients. start sets START; progress above limitNum injects and
	 * moves to INJECTING; the script's reply either sets READY or triggers another attempt; finish
	 * sets FINISH, or force-loads the raw script when no injection was ever tried. Once READY,
	 * nothing more happens until the next start.
	 */
	private class JsInjector {
		
		/**
		 * Incremented on every page start and echoed back by the injected script, so replies from
		 * an earlier page fail the match in checkJsReturnValue.
		 */
		private int pageIndex			= 0;
		private final int INIT 			= 0;
		private int status 				= INIT;
		private final int START 		= 1; 
		private final int INJECTING 	= 3; 
		private final int FINISH 		= 4;
		private final int READY 		= 5;  
		private final String readyName 	= "__WebViewJavascriptBridgeReady__";	
		private final String jsReadyProtocol	= "__jsbridgeready__";
		/**
		 * The comparison is strict, so injection begins at progress 90 or above.
		 */
		private int limitNum			= 89;//完成率超过89% 和已下载js注入
		private final boolean SDK_19_FLG = Build.VERSION.SDK_INT >= 19 ;
		private String jsBridge			= null;
		private IBridge ibridge 		= null;
		private final String locationCheckCodeForJs	;
		private IHyWebView hyView 		= null;

		/**
		 * JsInjector
		 * @param jsCode js代码
		 * @param ibridge IBridge
		 * @throws Exception
		 */
		public JsInjector(String jsCode, IBridge ibridge, IHyWebView hyWebView) throws Exception {
			if (TextUtils.isEmpty(jsCode)) {
				throw new Exception("jsBridge string is empty");
			}
			// The stored script runs the bridge code only when the page is not about:blank, then
			// sets the global ready flag to the result of that check.
			jsBridge = jsCode;
			this.ibridge = ibridge;
			this.hyView = hyWebView;
			// 非 about:blank 页面才注入桥代码，并把结果记录到全局的 ready 标记
			locationCheckCodeForJs = ";(function(){var fuck=(location.href!=='about:blank');if(fuck){"
					+ jsCode
					+ "}"
					+ readyName + "=fuck"
					+ "})();";
		}
		private String getInjectJs() {
			return "javascript:" + locationCheckCodeForJs;
		}
		@TargetApi(19)
		private void injectAfter19() {
			// evaluateJavascript delivers the value JSON-encoded, for example "\"true|3\"" for
			// page 3, which is why checkJsReturnValue strips quote characters.
			oriWebView.evaluateJavascript(";(function(){" + locationCheckCodeForJs + " return " + readyName + "+'|" + pageIndex + "'" + "})()", new ValueCallback<String>(){

				@Override
				public void onReceiveValue(String msg) {
					changeStatus(-1, msg);
				}
			});
		}
		private void injectWithCheck() {
			// The status is set before injecting because the reply path ignores answers while the
			// status is below INJECTING.
			status = INJECTING;
			if (SDK_19_FLG) {
				try {
					// If the API 19 path throws, the same check falls back to the prompt-based
					// injection.
					injectAfter19();
				} catch (Throwable e) {
					Log.d("WZW", e.getMessage());
					injectBefore19();
					
				}
			} else {
				injectBefore19();
			}
			
		}
		private void injectBefore19() {
			// 通过 prompt 回传 ready 标记和页面序号，由 onJsPrompt 交给 isBridgeMsg 处理
			oriWebView.loadUrl(getInjectJs() + ";void("+ "prompt(" + readyName + "+'|" + this.pageIndex + "'" +",'"+jsReadyProtocol+"'))");
		}
		
		/**
		 * Synchronized because progress events and evaluateJavascript replies both enter here. A
		 * non-negative progress only starts injection from START, -1 carries a script reply, and a
		 * READY status ignores both.
		 */
		private synchronized void changeStatus(int progress, String msg) {
			
			if (status > FINISH) {
				return;
			}
			if (progress > -1) {
				Log.d("WZW", "changeStatus:" + progress + " status:" + status);
				
				if (status == START) {
					injectWithCheck();
				}
			} else {
				checkJsReturnValue(msg);
			}
			
		}
		
		/**
		 * Example: with pageIndex 2, the reply "true|2" sets READY; "true|1" or "false|2" does
		 * not. A null reply is treated as "false|0", and a reply without a pipe as false with page
		 * 0.
		 */
		private void checkJsReturnValue(String value) {
			Log.d("WZW", "checkJsReturnValue:" + value + " status:" + status + " pageIndex:" + pageIndex);
			if (status<INJECTING ) {
				return;
			}
			String msg = value;
			if (msg == null) {
				msg = "false|0";
			}
			msg = msg.replaceAll("\"", "");
			String res[] = msg.split("\\|");
			if (res.length < 2) {
				res = new String[]{"false", "0"};
			}

			Log.d("WZW", "return value res0:" + res[0] + " res1:" + res[1]);
			if ("true".equals(res[0]) == true &&  String.valueOf(pageIndex).equals(res[1])) {
				status = READY;
			} else {
				// A failed check after the page has finished gives up on verification: the raw
				// script is loaded directly and the status becomes READY.
				if (status == FINISH) {
					lastInject();
				}
			}
			
			// A failed check during loading re-injects at once, which sets INJECTING again and
			// repeats until a matching reply arrives or finish sets FINISH.
			if (status != READY) {
				injectWithCheck();
			}
			Log.d("WZW", "checkJsReturnValue end:" + status);
		}
		
		/**
		 * Loads the bridge script without the about:blank guard or any reply, and marks the page
		 * READY unconditionally.
		 */
		private void lastInject() {
			oriWebView.loadUrl("javascript:" + jsBridge);
			status = READY;
		}
		// 页面开始加载
		public void start(String url) {
			Log.d("WZW", "pagestart:" + url);
			// Resets the machine for the new page and advances the page counter that replies must
			// echo.
			status = START;
			pageIndex++;
			Log.d("WZW", "pagestart after pageIndex:" + pageIndex);
		}
		// 页面加载中
		public void progress(int progress) {
			Log.d("WZW", "progress function:" + progress + "  status:" + status);
			Log.d("WZW", "limitNum = " + limitNum);
			// Progress is ignored until the first page start. Injection itself happens only when
			// the status is START; see changeStatus.
			if (status > INIT) {
				if(progress > limitNum) {
					changeStatus(progress, null);
				}
			}
		}
		
		/**
		 * The prompt's default value selects the channel: the bridge marker forwards the message
		 * to the bridge, the ready protocol treats it as an injection reply, and anything else
		 * returns false so the prompt is handled normally.
		 */
		public boolean isBridgeMsg(String defaultValue, String message) {
			Log.d("WZW", "defaultValue:" + defaultValue + " isBridgeMsg:" + message);
			
			if ("__bridge__".equals(defaultValue) == true) {
				ibridge.receive(hyView, message);
				return true;
			} else if (jsReadyProtocol.equals(defaultValue)) {
				checkJsReturnValue(message);
				return true;
			}
			
			return false;
		}
		
		//页面都加载完毕	
		public void finish() {
			Log.d("WZW", "pagefinish start:" + this.status);
			// If progress never passed the threshold the script is force-loaded. If injection is
			// pending, FINISH makes the next failed reply fall back to lastInject.
			if (status == START){
				lastInject();
			} else if (status == INJECTING) {
				status = FINISH;
			}
			Log.d("WZW", "pagefinish end:" + this.status);
		}
		
	}

	private class OriginalWebChromeClient extends HyBaseWebChromeClient {
		private JsResult jsResult 			= null;
		private JsPromptResult jsPromptResult = null;
		private int oritation 				= 1;
		
		private ViewGroup mContentView;
		private View videoView;

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Grants geolocation to every requesting origin for this request only; the false flag
			// means the grant is not remembered.
			callback.invoke(origin, true, false);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The injector sees progress before the listeners do, so injection can start before
			// listeners react to the same event.
			if(jsInjector != null){
				jsInjector.progress(newProgress);
			}
			for (WebViewState ws : webViewStates) {
				if (ws != null) {
					ws.onProgressChanged(HyAndroidWebView.this, newProgress);
				}
			}
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			if (jsInjector!= null) {
				// Bridge prompts are confirmed and consumed here and never reach listeners or the
				// default dialog.
				if (jsInjector.isBridgeMsg(defaultValue, message)) {
					result.confirm();
					return true;
				}
			}
			
			for (WebViewState ws : webViewStates) {
				if (ws != null) {
					ws.onJsPrompt(HyAndroidWebView.this, url);
				}
			}
			// Kept so that destroy can confirm a prompt still pending when the view is torn down.
			this.jsPromptResult = result;
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			Context context = view.getContext();
			// Without a live Activity no dialog can be shown, so the alert is cancelled and
			// reported as handled, which keeps the page from blocking.
			if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
				result.cancel();
				return true;
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("提示");
			dialog.setMessage(message);
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					result.confirm();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					result.cancel();
				}
			});
			// Stored so that destroy can confirm the alert if the view goes away while the dialog
			// is still open.
			this.jsResult = result;
			dialog.setCancelable(true);
			dialog.create();
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Same guard as onJsAlert. Confirm, cancel and back-press map to confirm, cancel and
			// cancel on the JS result.
			Context context = view.getContext();
			if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
				result.cancel();
				return true;
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("提示");
			dialog.setMessage(message);
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					result.confirm();
				}
			});
			dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					result.cancel();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					result.cancel();
				}
			});
			this.jsResult = result;
			dialog.setCancelable(true);
			dialog.create();
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			// Only recorded so that destroy can release it; the handling itself is left to the
			// base client.
			jsResult = result;
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public void onReceivedTitle(android.webkit.WebView view, String title) {
			super.onReceivedTitle(view, title);
			for (WebViewState ws : webViewStates) {
				if (ws != null) {
					ws.onReceivedTitle(HyAndroidWebView.this, title);
				}
			}
		}
	
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// Assumes the stored context is an Activity whose content root's first child is a
			// ViewGroup; the fullscreen view is added there with a black background.
			mContentView = (ViewGroup) ((ViewGroup) ((Activity) context)
					.findViewById(android.R.id.content)).getChildAt(0);
			mContentView.addView(view);
			view.setBackgroundColor(Color.BLACK);
			
			videoView = view;
		}
		
		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// Nothing happens if no custom view is showing, and clearing videoView makes a
			// repeated hide do nothing.
			if(videoView != null && mContentView != null) {
				mContentView.removeView(videoView);
				videoView = null;
			}
		}
		
		/**
		 * Confirms any JS dialog result still held so that script execution is not left waiting on
		 * a view that is being destroyed.
		 */
		public void destroy(){
			if(jsPromptResult != null){
				jsPromptResult.confirm();
			}
			if(jsResult != null){
				jsResult.confirm();
			}
		}
	}

	private class OriginalWebViewClient extends HyBaseWebViewClient {
		private Dialog dialog = null;

		@TargetApi(11)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Requests arrive off the UI thread. A missing context class loader is replaced with
			// the app's so that filters loading classes on this thread can resolve them.
			if (Thread.currentThread().getContextClassLoader() == null) {
				Thread.currentThread().setContextClassLoader(ProjectManager.getInstance().getContext().getClassLoader());
			}
			// A filter response wins; otherwise the base client decides, which may load the
			// resource from the network.
			WebResourceResponse wrr = getWebResourceResponse(view, url);
			if (wrr == null) {
				wrr = super.shouldInterceptRequest(view, url);
			}
			return wrr;
		}

		@Override
		public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			StatisticsUtil.webViewLoadUrlStart(url);
			for (WebViewState ws : webViewStates) {
				if (ws != null) {
					ws.onPageStarted(HyAndroidWebView.this, url);
				}
			}
			LogUtil.i("WZW onPageStarted", url);
			if(jsInjector != null){
				jsInjector.start(url);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			StatisticsUtil.webViewLoadUrlEnd(url);
			for (WebViewState ws : webViewStates) {
				if (ws != null) {
					ws.onPageStopped(HyAndroidWebView.this, url);
				}
			}
			LogUtil.i("WZW onPageFinished", url);
			// Called last so that listeners see the finished page before the injector decides on
			// forced injection.
			if(jsInjector != null){
				jsInjector.finish();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			for (WebViewState ws : webViewStates) {
				if (ws != null) {
					ws.onReceivedError(HyAndroidWebView.this, errorCode, description, failingUrl);
				}
			}
			// Statistics failures are caught so that an error page is still reported to every
			// listener.
			try {
				StatisticsUtil.webViewLoadUrlError(failingUrl, description, errorCode);
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}

		/**
		 * 证书异常时弹框询问用户是否继续；内核版本53/54下含symcd.com的证书同样弹框，但不上报统计
		 */
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, SslError sslError) {
			// Both branches show the same dialog; display only decides whether the error is also
			// logged to statistics with the URL-encoded original URL.
			boolean display = true;
			String ver = getWebVersion();
			// The engine version comes from the default user agent; the certificate is inspected
			// only when that version starts with 53 or 54.
			if(!TextUtils.isEmpty(ver) && (ver.startsWith("53") || ver.startsWith("54"))){
				try {
					SslCertificate cert = sslError.getCertificate();
					// Reads the platform's private X.509 field by reflection; if that fails the
					// exception is printed and display stays true.
					Field field = cert.getClass().getDeclaredField("mX509Certificate");
					field.setAccessible(true);
					String certStr = field.get(cert).toString();
					if(!TextUtils.isEmpty(certStr) && certStr.contains("symcd.com")){
						display = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(display){
				dialog = sslErrorDialog(view.getContext(), sslErrorHandler);
				try {
					StatisticsUtil.hyLogInfo(URLEncoder.encode(originalUrl,"utf-8"), "HyReceivedSslError", sslError.toString());
				} catch (Throwable e) {
					LogUtil.e(e);
				}
			}else{
				dialog = sslErrorDialog(view.getContext(), sslErrorHandler);
			}
		}
		
		/**
		 * Below API 17 no user agent is read, so the indexOf call fails inside the try and an
		 * empty version is returned.
		 */
		private String getWebVersion(){
			String ver = "";
			String userAgent = null;
			try{
				if (Build.VERSION.SDK_INT >= 17) {
					userAgent = WebSettings.getDefaultUserAgent(context);
				}
				int idx = userAgent.indexOf("Chrome");
				if(idx != -1){
					ver = userAgent.substring(idx);
					int idx1 = ver.indexOf(" ");
					// Skips the seven characters of the marker and its slash. For example
					// "...Marker/54.0.2840.85 Mobile..." with that six-letter marker yields
					// "54.0.2840.85", and the rest of the string is kept when no space follows.
					ver = ver.substring(7, idx1 != -1 ? idx1 : ver.length());
				}
			}catch(Exception e){
				LogUtil.e(e);
			}
			return ver;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			LogUtil.i("TEST", "shouldOverrideUrlLoading:" + url);

			// The first filter that claims the URL stops loading; later filters and the scheme
			// handling are skipped.
			for (IFilter filter : getFilters()) {
				if (filter.shouldOverrideUrlLoading(HyAndroidWebView.this, url)) {
					return true;
				}
			}

			/*
			 * tel, 短信, 邮件协议 调起对应手机业务
			 */
			try {
				Uri uri = Uri.parse(url);
				if ("tel".equalsIgnoreCase(uri.getScheme())) {
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					view.getContext().startActivity(intent);
					return true;
				} else if ("mailto".equalsIgnoreCase(uri.getScheme())) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					view.getContext().startActivity(intent);
					return true;
				} else if ("sms".equalsIgnoreCase(uri.getScheme())) {
					String[] texts = url.split("&body=", 2);
					String targetUrl = texts[0].replaceFirst("(?i)" + "sms:", "smsto:").replaceFirst("(^smsto://)", "smsto:");
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(targetUrl));
					if (texts.length > 1 && !TextUtils.isEmpty(texts[1]) )
						intent.putExtra("sms_body", texts[1]);
					view.getContext().startActivity(intent);
					return true;
				} else if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())){
					return true;
				}
			}catch (Exception e){
				// If no activity handles the intent, a toast is shown and the URL falls through to
				// the base client.
				e.printStackTrace();
				ToastUtil.toastSth(context, "找不到匹配应用");
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Returns null without showing anything when the context is not a live Activity. Otherwise
		 * the returned dialog is kept so that destroy can dismiss it.
		 */
		private Dialog sslErrorDialog(Context context, final SslErrorHandler sslErrorHandler) {
			try {
				if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
					return null;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("警告");
				builder.setMessage("您访问的HTTPS服务证书异常，是否继续？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						sslErrorHandler.proceed();
					}
				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sslErrorHandler.cancel();
					}
				});
				// Not cancelable, so the dialog can only be closed by choosing proceed or cancel.
				builder.setCancelable(false);
				return builder.show();
			} catch (Exception e) {
				LogUtil.e(e);
			}
			return null;
		}
		
		/**
		 * Dismisses the last SSL dialog shown so that it does not outlive the view.
		 */
		public void destroy(){
			if(dialog != null){
				dialog.dismiss();
			}
		}
	}
	
	@TargetApi(21)
	private WebResourceResponse getWebResourceResponse(WebView view, String url) {
		QunarWebResourceResponse resourceResponse = null;
		// Filters are asked in order with the page's recorded URL, and the first non-null response
		// is used.
		for (IFilter filter : getFilters()) {
			resourceResponse = filter.shouldInterceptRequest(this, url, originalUrl);
			if (resourceResponse != null) {
				break;
			}
		}
		
		if (resourceResponse == null) {
			return null;
		}
		
		if (Build.VERSION.SDK_INT >= 21) {
			Map<String, String> map = resourceResponse.getResponseHeaders();
			if(map != null) {
				resourceResponse.setResponseHeaders(map);
			}
		}
		// Statuses above 100 use the API 21 constructor with status, reason phrase and headers;
		// otherwise only MIME type, encoding and data are passed.
		if (HyAndroidWebView.hasL && resourceResponse.getStatusCode() > 100) {
            return new WebResourceResponse(resourceResponse.getMimeType(),
                    resourceResponse.getEncoding(),
                    resourceResponse.getStatusCode(),
                    resourceResponse.getReasonPhrase(),
                    resourceResponse.getResponseHeaders(),
                    resourceResponse.getData());
        } else {
            return new WebResourceResponse(resourceResponse.getMimeType(), resourceResponse.getEncoding(), resourceResponse.getData());
        }
	}
	
	@Override
	public void setMixedContentMode(int mode) {
		if(isDestroy.get()){
			return;
		}
		if (Build.VERSION.SDK_INT >= 21) {
			settings.setMixedContentMode(mode);
		}
	}
	
	private void updateOriginalUrl(String url){
		// Only URLs beginning with http or file are recorded. For example, a javascript: URL
		// leaves originalUrl and the view info unchanged.
		if(url != null && (url.startsWith("http") || url.startsWith("file"))){
			originalUrl = url;
			getHyWebViewInfo().setUrl(originalUrl);
		}
	}
	
	@Override
	public boolean onNewIntent(Intent intent) {
		return false;
	}
}
