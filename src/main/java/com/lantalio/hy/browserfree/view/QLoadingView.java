/*
 * Supplies an ILoadingView from the same atom_browser_loading layout the ad variant uses. It
 * passes the root, the white-page loading panel, the failed panel and the retry button into a
 * LoadingViewParam; the layout's progress bar is not passed on.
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
 * 用户自己定义的loadingview
 *
 */
public class QLoadingView implements ILoadingView
{

    @Override
    public LoadingViewParam createLoadingView(Context context)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.atom_browser_loading, null);
        View loadingView = view.findViewById(R.id.pub_hy_whitepage);
        Button btnNetworkFailed = null;
        View failedView = view.findViewById(R.id.bf_network_failed);
        // bf_network_failed must be this package's NetworkFailedContainer, or the cast throws; its
        // button becomes the retry view a controller can hang a click handler on.
        btnNetworkFailed = ((NetworkFailedContainer) failedView).getBtnNetworkFailed();
        LoadingViewParam.Build builder = new LoadingViewParam.Build();
        builder.setView(view);
        builder.setLoadingView(loadingView);
        builder.setFailedView(failedView);
        builder.setRetryView(btnNetworkFailed);
        return builder.build();
    }
}
