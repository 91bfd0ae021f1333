package com.lantalio.hy.view.loading;

import android.content.Context;

/**
 * Makes the loading, failed and retry views of a page.
 */
public interface ILoadingView {

    LoadingViewParam createLoadingView(Context context);
}
