/*
 * Supplies an ILoadingView built from atom_browser_webview_loading. Its loading panel, its failed
 * panel and the failed panel's retry button are wrapped in a LoadingViewParam along with the root
 * view, with no progress bar.
 */
package com.lantalio.hy.browserfree.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lantalio.hy.browserfree.R;
import com.lantalio.hy.view.loading.ILoadingView;
import com.lantalio.hy.view.loading.LoadingViewParam;

/**
 * 用户自己的view
 *
 */
public  class QCamelLoadingView implements ILoadingView{


    @Override
    public LoadingViewParam createLoadingView(Context context)
    {
        // The parent is null, so whoever receives the param adds the root view to its own
        // container.
        View view = LayoutInflater.from(context).inflate(R.layout.atom_browser_webview_loading, null);
        View loadingView = view.findViewById(R.id.pub_hy_ll_Loading);

        Button btnNetworkFailed= null;
        View failedView = view.findViewById(R.id.pub_hy_ll_network_failed);
        // This casts to the framework's NetworkFailedContainer, not the class of the same name in
        // this package, so the layout must use that framework view.
        btnNetworkFailed=((com.lantalio.framework.view.stateview.NetworkFailedContainer) failedView).getBtnNetworkFailed();
        return new LoadingViewParam.Build().
                setView(view).
                setLoadingView(loadingView).
                setFailedView(failedView).
                setRetryView(btnNetworkFailed).build();
    }
}
