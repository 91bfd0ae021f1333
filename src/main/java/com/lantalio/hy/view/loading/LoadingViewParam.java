/*
 * Holds four views, each written only through the nested Build and read through a plain getter:
 * the container added over a page and, inside it, the loading, failed and retry views.
 */
package com.lantalio.hy.view.loading;

import android.view.View;

/**
 * The views an ILoadingView made: the whole view to add over the page, and in it the loading
 * view, the failed view and the retry button.
 */
public class LoadingViewParam {

    private View view;
    private View loadingView;
    private View failedView;
    private View retryView;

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

    public static class Build {

        private final LoadingViewParam param;

        public Build() {
            this(new LoadingViewParam());
        }

        /**
         * Package-private so a subclass builder such as AdViewParam.Build can supply its own
         * subclass instance, which every setter here then fills.
         */
        Build(LoadingViewParam param) {
            this.param = param;
        }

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

        /**
         * Returns the instance the setters wrote into, not a copy, so a setter called after
         * build() changes the object already handed out; views never set stay null.
         */
        public LoadingViewParam build() {
            return param;
        }
    }
}
