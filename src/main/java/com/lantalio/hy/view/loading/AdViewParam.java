/*
 * Adds a progress bar to LoadingViewParam. Its builder hands the same AdViewParam instance to the
 * parent builder, so the inherited setters and setProgressbar all write into one object.
 */
package com.lantalio.hy.view.loading;

import android.widget.ProgressBar;

/**
 * The views an IAdLoadingView made: as LoadingViewParam, plus the progress bar.
 */
public class AdViewParam extends LoadingViewParam {

    private ProgressBar progressbar;

    public ProgressBar getProgressbar() {
        return progressbar;
    }

    public static class Build extends LoadingViewParam.Build {

        private final AdViewParam param;

        public Build() {
            this(new AdViewParam());
        }

        /**
         * Passing this instance to super means the parent's setters fill this AdViewParam, so
         * build() returns it with the inherited views and the progress bar together.
         */
        private Build(AdViewParam param) {
            super(param);
            this.param = param;
        }

        public Build setProgressbar(ProgressBar progressbar) {
            param.progressbar = progressbar;
            return this;
        }

        @Override
        public AdViewParam build() {
            return param;
        }
    }
}
