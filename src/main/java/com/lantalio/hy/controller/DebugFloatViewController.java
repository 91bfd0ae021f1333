/*
 * Adds a draggable, half-transparent Debug button over a HyWebView when the environment is not
 * release and the debug setting is on. After the first layout it moves the button toward the
 * bottom-right. Its touch listener tells drags from taps: moves past the touch slop reposition the
 * button inside the web view, and a release with no drag opens DebugActivity for that web view.
 * The raw down position and the click flag are the only state shared between touch events.
 */
package com.lantalio.hy.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantalio.hy.base.R;
import com.lantalio.hy.debug.DebugSettingHelper;
import com.lantalio.hy.debug.fragment.DebugActivity;
import com.lantalio.hy.env.HyEnvManager;
import com.lantalio.hy.hywebview.HyWebView;
import com.lantalio.hy.util.DensityUtils;

/**
 * 依赖HyWebView 的控制类
 */
public class DebugFloatViewController {
    /**
     * These hold the raw screen coordinates of the last ACTION_DOWN, the origin for the slop
     * check.
     */
    private float firstX = 0;
    private float firstY = 0;
    /**
     * This flag is cleared once a drag actually moves the button; ACTION_UP opens the debug screen
     * only while it is still true.
     */
    private boolean isClick = true;

    public DebugFloatViewController(HyWebView hyWebView) {
        if(!HyEnvManager.getInstance().getHyEnv().isRelease() && DebugSettingHelper.isDebugOpen()){
            // Errors while building the button are swallowed, leaving the web view without a debug
            // button.
            try {
                addFloatingWindow(hyWebView);
            } catch (Throwable e) {
                return;
            }
        }
    }

    private void addFloatingWindow(final HyWebView hyWebView) {
        final Context context = hyWebView.getContext();
        // The context must be an Activity; otherwise this cast throws and the constructor's catch
        // skips the button.
        final Activity mActivity = (Activity) context;
        final TextView mTvFloat = new TextView(context);
        mTvFloat.setText("Debug");
        mTvFloat.setGravity(Gravity.CENTER);
        mTvFloat.setTextColor(Color.WHITE);
        mTvFloat.setAlpha((float) 0.5);
        mTvFloat.setBackgroundColor(context.getResources().getColor(R.color.pub_hy_tool_green));

       // The button is a 60dp square placed 60dp from the left and top until the layout listener
       // moves it.
       final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dip2px(hyWebView.getContext(), 60), DensityUtils.dip2px(hyWebView.getContext(), 60));
        layoutParams.leftMargin = DensityUtils.dip2px(hyWebView.getContext(), 60);

        layoutParams.topMargin = DensityUtils.dip2px(hyWebView.getContext(), 60);

        hyWebView.addView(mTvFloat, layoutParams);
        mTvFloat.setClickable(true);

        //通过代码动态设置初始位置到屏幕右下角
        if (Build.VERSION.SDK_INT >= 16) {
            // This runs only on API 16 and up, which removeOnGlobalLayoutListener needs; older
            // devices keep the 60dp start position.
            hyWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(16)
                public void onGlobalLayout() {
                    FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) mTvFloat.getLayoutParams();
                    // Puts the button one width in from the right edge and two widths above the
                    // bottom; for example, a 1080x1920 view with a 180px button gets margins of
                    // 720 and 1380.
                    layoutParams1.leftMargin = hyWebView.getWidth() - mTvFloat.getWidth() * 2;
                    layoutParams1.topMargin = hyWebView.getHeight() - mTvFloat.getWidth() * 3;
                    hyWebView.updateViewLayout(mTvFloat, layoutParams1);
                    // The listener is removed after its first run so later layouts do not snap the
                    // button back.
                    hyWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        //拖动悬浮按钮，点击时打开调试页面
        mTvFloat.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //捕获手指触摸按下动作
                        firstX = event.getRawX();
                        firstY = event.getRawY();
                        isClick = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //捕获手指触摸移动动作
                        float dx = event.getRawX() - firstX;
                        float dy = event.getRawY() - firstY;
                        int iTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
                        // Compares squared distances to avoid a square root; with a slop of 8px, a
                        // move of (5,6) gives 61, which is under 64 and still counts as a tap.
                        if (dx * dx + dy * dy > iTouchSlop * iTouchSlop) {
                            //如果移动距离超过最小移动距离，针对滑动
                            int[] m = new int[2];

                            hyWebView.getLocationOnScreen(m);//得到当前activity中，该控件(mWebView)的实际物理位置
                            // The button moves only while the finger stays at least half a button
                            // from each edge of the web view, so it never leaves the web view's
                            // bounds.
                            if (event.getRawX() > m[0] + mTvFloat.getMeasuredWidth() / 2 && event.getRawY() > m[1] + mTvFloat.getMeasuredHeight() / 2
                                    && event.getRawX() < m[0] + hyWebView.getWidth() - mTvFloat.getMeasuredWidth() / 2 && event.getRawY() < m[1] + hyWebView.getHeight() - mTvFloat.getMeasuredHeight() / 2) {
                                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) mTvFloat.getLayoutParams();
                                // Centers the button on the finger, converting screen coordinates
                                // to the web view's own by subtracting its on-screen origin.
                                layoutParams1.leftMargin = (int) (event.getRawX() - mTvFloat.getMeasuredWidth() / 2 - m[0]);
                                layoutParams1.topMargin = (int) (event.getRawY() - mTvFloat.getMeasuredHeight() / 2 - m[1]);
                                hyWebView.updateViewLayout(mTvFloat, layoutParams1);
                                isClick = false;
                                break;
                            }
                        }
                        // Moves within the slop, or outside the allowed area, leave isClick as it
                        // was.
                        return false;
                    case MotionEvent.ACTION_UP:
                        //捕获手指触摸离开动作
                        if (isClick) {
                            // The web view is handed to DebugActivity through its static field
                            // before the activity starts.
                            DebugActivity.mCurrentWebView = hyWebView;
                            context.startActivity(new Intent(context, DebugActivity.class));
                        }
                        break;
                }
                return false;
            }
        });
    }
}
