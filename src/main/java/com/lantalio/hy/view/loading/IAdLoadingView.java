package com.lantalio.hy.view.loading;

import android.content.Context;

/**
 * Makes the loading, failed and retry views and the progress bar of the ad browser.
 */
public interface IAdLoadingView {

    AdViewParam createAdLoadingView(Context context);
}
