/*
 * Builds the ad loading screen by inflating atom_browser_loading and picking out its white-page
 * loading panel, its progress bar, its failed panel and that panel's retry button. All of these go
 * into an AdViewParam through its builder. This is the shape AdLoadingViewController takes from an
 * IAdLoadingView before it adds the root view and toggles the parts.
 */
package com.lantalio.hy.browserfree.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lantalio.hy.browserfree.R;
import com.lantalio.hy.view.loading.AdViewParam;
import com.lantalio.hy.view.loading.IAdLoadingView;

public class QAdLoadingView implements IAdLoadingView {


    @Override
    public AdViewParam createAdLoadingView(Context context) {
        // The layout is inflated with no parent, so the caller must add the root view to a
        // container itself.
        View view = LayoutInflater.from(context).inflate(R.layout.atom_browser_loading, null);
        View loadingView = view.findViewById(R.id.pub_hy_whitepage);
        ProgressBar loadProgressbar = (ProgressBar) view.findViewById(R.id.atom_browser_progressBar);

        Button btnNetworkFailed= null;
        View failedView = view.findViewById(R.id.bf_network_failed);
        // The cast needs bf_network_failed to be this package's NetworkFailedContainer; any other
        // view type throws ClassCastException here.
        btnNetworkFailed=((NetworkFailedContainer) failedView).getBtnNetworkFailed();
        AdViewParam.Build builder = new AdViewParam.Build();
        builder.setView(view);
        builder.setLoadingView(loadingView);
        builder.setFailedView(failedView);
        builder.setProgressbar(loadProgressbar);
        builder.setRetryView(btnNetworkFailed);
        return builder.build();
    }
}
