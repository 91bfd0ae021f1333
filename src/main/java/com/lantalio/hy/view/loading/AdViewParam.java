package com.lantalio.hy.view.loading;

import android.view.View;
import android.widget.ProgressBar;

/**
 * The views an IAdLoadingView made: as LoadingViewParam, plus the progress bar.
 */
public class AdViewParam {

    private View view;
    private View loadingView;
    private View failedView;
    private View retryView;
    private ProgressBar progressbar;

    public View getView() {
        return view;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public View getFailedView() {
        return failedView;
    }

    public View getRetryView() {
        return retryView;
    }

    public ProgressBar getProgressbar() {
        return progressbar;
    }

    public static class Build {

        private final AdViewParam param = new AdViewParam();

        public Build setView(View view) {
            param.view = view;
            return this;
        }

        public Build setLoadingView(View loadingView) {
            param.loadingView = loadingView;
            return this;
        }

        public Build setFailedView(View failedView) {
            param.failedView = failedView;
            return this;
        }

        public Build setRetryView(View retryView) {
            param.retryView = retryView;
            return this;
        }

        public Build setProgressbar(ProgressBar progressbar) {
            param.progressbar = progressbar;
            return this;
        }

        public AdViewParam build() {
            return param;
        }
    }
}
