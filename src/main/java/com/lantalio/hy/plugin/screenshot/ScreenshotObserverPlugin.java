/*
 * Lets each web view subscribe to screenshot events. registerScreenshot first needs read-storage
 * permission. When it is missing, the plugin requests it with code 30 and finishes in a one-shot
 * page status. It then adds a listener to the shared ScreenShotContentObserver and records that
 * listener per web view in map. When the observer reports a screenshot, the listener sends
 * "onReceiveScreenshot" to its web view through the project bridge. unregisterScreenshot and the
 * web-view destroy hook both remove the listener and its map entry. onCreate must run before any
 * action, since it creates the observer.
 */
package com.lantalio.hy.plugin.screenshot;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.lantalio.hy.context.AbstractHyPageStatus;
import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.context.IWebViewLifecycle;
import com.lantalio.hy.context.WebViewLifecycleControler;
import com.lantalio.hy.plugin.HyPlugin;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.PluginAnnotation;
import com.lantalio.hy.util.PermissionUtil;
import com.lantalio.hy.util.screenshot.ScreenShotContentObserver;
import com.lantalio.hy.util.screenshot.ScreenShotListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 适用于每次进入时注册screenshot，返回时移除注册screenshot<br/>
 * 注册监听Screenshot，监听到截屏时通知前端，返回时移除截屏监听 <br/>
 */
public class ScreenshotObserverPlugin implements HyPlugin {

    //跟WebView的绑定关系,如果WebView消失，则移除关系
    private Map<IHyWebView, ScreenShotListener> map = new HashMap<IHyWebView, ScreenShotListener>();
    /**
     * Created in onCreate and null until then. Every action and the destroy hook call methods on
     * it.
     */
    private ScreenShotContentObserver observer = null;
    /**
     * Bound to the thread that constructs the plugin, and passed to the observer when it is
     * created.
     */
    private Handler handler = new Handler();

    /**
     * Registered in onCreate so that a destroyed web view's listener is dropped.
     */
    private IWebViewLifecycle webViewLifecycle = new WebViewLifecycle();

    public ScreenshotObserverPlugin() {

    }

    @Override
    public void onCreate() {
        observer = new ScreenShotContentObserver(handler);
        WebViewLifecycleControler.getInstance().register(webViewLifecycle);
    }

    @Override
    public void onDestory() {
        // Releases the observer and the lifecycle hook. map itself is not cleared here.
        observer.onDestroy();
        WebViewLifecycleControler.getInstance().unRegister(webViewLifecycle);
    }

    @Override
    @PluginAnnotation(name = "registerScreenshot|unregisterScreenshot")
    public void receiveJsMsg(final JSResponse jsResponse, String action) {
        if ("registerScreenshot".equals(action)) {
            final IHyWebView hyView = jsResponse.getContextParam().hyView;
            // Without the permission, registration waits for the permission result. Code 30 here
            // must match the code passed to requestPermissions below.
            if (!PermissionUtil.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                hyView.addHyPageStatus(new AbstractHyPageStatus() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        if (requestCode == 30) {
                            if (grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                register(jsResponse, hyView);
                            } else {
                                if (jsResponse != null) {
                                    jsResponse.error(10006, "请您开启读取SD卡的权限，否则无法查看相册", null);
                                }
                            }
                            // Removed only after the code-30 result. Results for other codes leave
                            // this page status in place.
                            hyView.removePageStatus(this);//只用了一次，移除
                        }
                    }
                });
                ActivityCompat.requestPermissions((Activity) hyView.getContext(),
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 30);
            } else {
                register(jsResponse, hyView);
            }
        } else if ("unregisterScreenshot".equals(action)) {
            final IHyWebView hyView = jsResponse.getContextParam().hyView;
            // Unregistering a view that has no listener still replies success.
            ScreenShotListener listener = map.get(hyView);
            if (listener != null) {
                observer.removeListener(listener);
            }
            map.remove(hyView);
            jsResponse.success(null);
        }
    }


    private void register(JSResponse jsResponse, IHyWebView hyView) {
        // Replaces any earlier listener, so each web view keeps one, and registering twice does
        // not double the notifications.
        ScreenShotListener listener = map.get(hyView);
        if (listener != null) {
            observer.removeListener(listener);
        }
        ScreenShotImpl impl = new ScreenShotImpl(jsResponse);
        observer.addListener(impl);
        map.put(hyView, impl);
        jsResponse.success(null);
    }

    /**
     * Keeps only the web view taken from the response's context. The registration reply has
     * already been sent, so each notification goes out as a new bridge message with null data.
     */
    private static class ScreenShotImpl implements ScreenShotListener {

        private IHyWebView hyWebView;

        public ScreenShotImpl(JSResponse jsResponse) {
            hyWebView = jsResponse.getContextParam().hyView;
        }

        @Override
        public void onScreenshotTaken(Uri uri, ScreenShotContentObserver.Data data) {
            //利用js通知前端
            if (hyWebView != null) {
                hyWebView.getProject().getBridge().sendTo(hyWebView, "onReceiveScreenshot", null);
            }
        }
    }

    private class WebViewLifecycle implements IWebViewLifecycle {

        @Override
        public void onCreate() {

        }

        @Override
        public void onStart(IHyWebView hyWebView) {

        }

        @Override
        public void onDestroy(IHyWebView hyWebView) {
            // Same removal as unregisterScreenshot, but with no JS reply, triggered when a web
            // view is destroyed.
            ScreenShotListener listener = map.get(hyWebView);
            if (listener != null) {
                observer.removeListener(listener);
            }
            map.remove(hyWebView);
        }
    }

}
