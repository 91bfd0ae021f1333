/*
 * Controls the standard loading and failed overlays for a HyLoadingWebView, built from
 * LoadingViewManager's loading factory and added full size to the given FrameLayout. Four flags,
 * set through the ILoadingViewController methods, can suppress the automatic loading state; the
 * failed state honours three of them. Every visible change made here is reported back to the web
 * view through notifyLoadingStatusShow or notifyLoadingStatusHide.
 */
package com.lantalio.hy.controller;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lantalio.framework.view.stateview.LoadingContainer;
import com.lantalio.hy.hywebview.HyLoadingWebView;
import com.lantalio.hy.util.NetworkUtil;
import com.lantalio.hy.view.loading.LoadingViewParam;

public class LoadingViewController implements ILoadingViewController
{
    private final LoadingViewParam param;
    private View netLoadingView;
    private View netFailedView;
    /**
     * This flag is cleared by currentLoadNotShowLoading and set back to true only by
     * canShowLoadingAgain.
     */
    private boolean canShowLoadView = true; //当前 能否显示 网络loading 框, true可以显示，false不可显示
    private HyLoadingWebView hyLoadingWebView = null;
    private boolean neverLoadNotShowLoading = false; //对于当前hybrid 不再显示 任何loading
    /**
     * This flag blocks only setLoadingState; setFailedState still shows the failed panel.
     */
    private boolean notShowLoadButShowFail = false; //不展示loading ，但是展示请求失败页面
    /**
     * Once setCustomerLoading sets this, it stays true, since no method here sets it back, and
     * both automatic state methods return early from then on.
     */
    private boolean customerControlLoading = false; //是否使用客户自己的控制方法


    public LoadingViewController(final FrameLayout webViewLoad, final HyLoadingWebView webView)
    {
        hyLoadingWebView = webView;
        param = LoadingViewManager.getInstance().getLoadingView().createLoadingView(webViewLoad.getContext());
        // The overlay matches the parent's size so it covers the whole container.
        webViewLoad.addView(param.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        netLoadingView = param.getLoadingView();
        // Consuming every touch stops taps from passing through the visible loading panel to views
        // behind it; the failed panel below does the same.
        netLoadingView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // no implement
                return true;
            }
        });

        netFailedView = param.getFailedView();
        netFailedView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // no implement
                return true;
            }
        });

        View retry = param.getRetryView();
        retry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Offline taps are ignored; when online, setLoadingState runs before the reload,
                // though a flag may still keep the panel hidden.
                if (NetworkUtil.isConnected(v.getContext()))
                {
                    setLoadingState();
                    webView.reload();
                }
            }
        });
    }

    @Override
    public void setLoadingState()
    {
        if(customerControlLoading) { //使用客户自己的权限进行
            return;
        }
        if(neverLoadNotShowLoading) { //从不显示loading
            return;
        }
        if(!canShowLoadView) { //设置当前页面不显示 loading,show完毕重置
            return;
        }
        if(notShowLoadButShowFail) { //不显示loading,但可以显示fail
            return;
        }
        // Reached only when no flag suppresses loading; for example, after
        // currentLoadNotShowLoading every call returns early until canShowLoadingAgain.
        netLoadingView.setVisibility(View.VISIBLE);
        netFailedView.setVisibility(View.GONE);
        hyLoadingWebView.notifyLoadingStatusShow();
    }

    @Override
    public void setFailedState()
    {
        if(customerControlLoading) { //使用客户自己的权限进行, 直接return
            return;
        }
        if(neverLoadNotShowLoading) { //从不显示loading
            return;
        }
        if(!canShowLoadView) { //设置当前页面不显示 loading（失败同样也不显示loading）,show完毕重置
            return;
        }
        netFailedView.setVisibility(View.VISIBLE);
        netLoadingView.setVisibility(View.GONE);
        hyLoadingWebView.notifyLoadingStatusShow();
    }

    @Override
    public void hideLoding()
    {
        // Both panels are hidden regardless of any flag.
        netLoadingView.setVisibility(View.GONE);
        netFailedView.setVisibility(View.GONE);
        hyLoadingWebView.notifyLoadingStatusHide();
    }

    @Override
    public void setProgress(int progress)
    {
        // atom load no progress
    }

    /**
     * The loading view must be a LoadingContainer, in both the setter and the getter, or the cast
     * throws.
     */
    @Override
    public void setLoadingBackground(String color) {
        ((LoadingContainer)netLoadingView).setLoadingBackgroundColor(color);
    }

    @Override
    public String getLoadingBackground() {
        return ((LoadingContainer)netLoadingView).getLoadingBackgroundColor();
    }

    @Override
    public void neverShowLoading(boolean neverShowLoading) {
        neverLoadNotShowLoading = neverShowLoading;
    }

    @Override
    public void setNotShowLoadButShowFail(boolean notShowLoadButShowFail) {
        this.notShowLoadButShowFail = notShowLoadButShowFail;
        // Hides a loading panel already on screen without notifying the web view; turning the flag
        // off shows nothing until the next setLoadingState.
        if(notShowLoadButShowFail) {
            netLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void currentLoadNotShowLoading() {
        canShowLoadView = false;
    }

    @Override
    public void canShowLoadingAgain() {
        canShowLoadView = true;
    }

    @Override
    public void setCustomerLoading(boolean showLoading) {
        // The flag is set whichever value is passed, and the failed panel is always hidden.
        customerControlLoading = true;
        if(showLoading) {
            netLoadingView.setVisibility(View.VISIBLE);
            hyLoadingWebView.notifyLoadingStatusShow();
        }else {
            netLoadingView.setVisibility(View.GONE);
            hyLoadingWebView.notifyLoadingStatusHide();
        }
        netFailedView.setVisibility(View.GONE);
    }
}
