/*
 * Drives the ad loading overlay. It asks LoadingViewManager's ad factory for the view parts, adds
 * the root full size to the given FrameLayout, then switches visibility between loading (panel
 * plus progress bar), failed and hidden. The retry button reloads the web view only when the
 * network is connected. No suppression flags are kept here, so the show-control methods of
 * ILoadingViewController do nothing in this class.
 */
package com.lantalio.hy.controller;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.util.NetworkUtil;
import com.lantalio.hy.view.loading.AdViewParam;

public class AdLoadingViewController implements ILoadingViewController
{
	private final AdViewParam param;
	private View netLoadingView;
	private View netFailedView;
	private ProgressBar progressBar;

	public AdLoadingViewController(final FrameLayout view, final IHyWebView hyWebView)
	{
		// The param must supply non-null loading, failed and retry views and a progress bar,
		// because the constructor and every state method use each one directly.
		param = LoadingViewManager.getInstance().getAdView().createAdLoadingView(view.getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.addView(param.getView(), params);
		netLoadingView = param.getLoadingView();
		// Returning true consumes every touch, so while the loading panel is visible, taps do not
		// pass through to views behind it.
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
				// With no connection the click does nothing and the failed panel stays up.
				if (NetworkUtil.isConnected(v.getContext()))
				{
					setLoadingState();
					hyWebView.reload();
				}
			}
		});
		progressBar = param.getProgressbar();
	}

	@Override
	public void setLoadingState()
	{
		netLoadingView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		netFailedView.setVisibility(View.GONE);
	}

	@Override
	public void setFailedState()
	{
		netFailedView.setVisibility(View.VISIBLE);
		netLoadingView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void hideLoding()
	{
		netLoadingView.setVisibility(View.GONE);
		netFailedView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void setProgress(int progress)
	{
		progressBar.setProgress(progress);
	}

    @Override
    public void setLoadingBackground(String backgroundColor) {
        // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on anything it cannot parse.
        param.getLoadingView().setBackgroundColor(Color.parseColor(backgroundColor));
    }

    @Override
    public String getLoadingBackground() {
        Drawable drawable = param.getLoadingView().getBackground();
        if (drawable instanceof ColorDrawable) {
            // Only a ColorDrawable background can be turned back into a string; any other
            // drawable, or no background at all, gives null.
            return changeArgb(((ColorDrawable) drawable).getColor());
        } else {
            return null;
        }
    }

	@Override
	public void neverShowLoading(boolean neverShowLoading) {
		//无功能
	}

	@Override
	public void setNotShowLoadButShowFail(boolean notShowLoadButShowFail) {
		//无功能
	}

	@Override
	public void currentLoadNotShowLoading() {
		//无功能
	}

	@Override
	public void canShowLoadingAgain() {
		//无功能
	}

	@Override
	public void setCustomerLoading(boolean showLoading) {
		//无功能
	}

    public void setsetProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Formats the color as #AARRGGBB in upper case; for example, 0x80FF0000 gives #80FF0000. The
     * alpha byte is shifted with >>> so the sign bit of an opaque color does not spread.
     */
    private String changeArgb(int argb) {
        return "#" +
                toHexString((argb & 0xFF000000) >>> 24) +
                toHexString((argb & 0x00FF0000) >> 16) +
                toHexString((argb & 0x0000FF00) >> 8) +
                toHexString((argb & 0x000000FF));
    }

    @NonNull
    private String toHexString(int i) {
        String res = Integer.toHexString(i).toUpperCase();
        // Single digits are padded, so 0xA becomes 0A and every channel always takes two
        // characters.
        if(res.length() == 1){
            return "0" + res;
        }
        return res;
    }
}
