/*
 * Drives a marquee by hand: views added through addViewInQueue stack in one inflated LinearLayout
 * while their widths plus margin sum into viewWidth. startScroll posts this Runnable, and each run
 * moves the layout's own scroll offset by one pixel. It wraps the offset at a bound set by the
 * direction and reposts itself until stopScroll removes it. Touch is refused, so only this loop
 * moves the content.
 */
package com.lantalio.hy.view.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lantalio.framework.utils.BitmapHelper;
import com.lantalio.hy.base.R;

public class LoadingBackView extends HorizontalScrollView implements Runnable{
    //控制滚动速度
    private int scrollSpeed = 4;
    //控制滚动方向
    private int scrollDirection = LEFT_TO_RIGHT;

    public static final int LEFT_TO_RIGHT = 1;
    public static final int RIGHT_TO_LEFT = 2;
    //放置内容
    private LinearLayout mainLayout;
    //添加的view的间隔
    private int viewMargin = 0;
    //添加进来的view的总长度
    private int viewWidth;
    //屏幕宽度
    private int screenWidth;
    //当前x轴偏移
    private int currentX;

    private Context context;

    private String TAG = "MarqueeView";

    public LoadingBackView(Context context) {
        this(context, null);
    }

    public LoadingBackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingBackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * 初始化需要设置的内容
     */
    void initView(){
        // Read once from the default display; only the RIGHT_TO_LEFT wrap in run uses it.
        screenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        mainLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.qunar_insur_loading_background_content,null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(lp);
        addView(mainLayout);

    }
    /**
    * @宗旨 添加需要滚动的内容，例如textview等。
     *   滚动的内容都以列表方式从左向右排。
    * @param view 需要滚动的view
    **/

    public void addViewInQueue(View view){
        mainLayout.addView(view);
        // measure(0, 0) asks for the view's natural width; the margin is added now, so
        // setViewMargin only affects views added after it.
        view.measure(0, 0);
        viewWidth += view.getMeasuredWidth() + viewMargin;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        /************************************************************
         * 禁止滚动，如果想支持拖动滚动，请去掉此处的return false
        ************************************************************/
        return false;
    }
    /**
    * @宗旨 开始滚动
    * */

    public void startScroll(){
        // Clearing pending posts keeps repeated calls from running two loops at once.
        removeCallbacks(this);
        // Half of dip2px(200) plus four times it: with 400 that is 200 + 1600 = 1800.
        currentX = BitmapHelper.dip2px(200.0f) / 2 + BitmapHelper.dip2px(200.0f) * 4;
        post(this);
    }
    /**
     * @宗旨 停止滚动
     * */
    public void stopScroll () {
        removeCallbacks(this);
    }
    /**
     * @param viewMargin 设置viewMargin
     * */
    public void setViewMargin(int viewMargin){
        this.viewMargin = viewMargin;
    }

    /**
     * 设置滚动速度
     * @param scrollSpeed
     */
    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    /**
     * 设置滚动方向
     * @param scrollDirection
     */
    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    @Override
    public void run() {
        // Any other direction value moves nothing but still reposts.
        switch (scrollDirection) {
            case LEFT_TO_RIGHT:
                mainLayout.scrollTo(currentX, 0);
                currentX--;

                // True once currentX reaches 0; from 1800 that is 1800 steps, about 21.6 s at 12
                // ms each.
                if (-currentX >= 0) {
                    mainLayout.scrollTo(viewWidth, 0);
                    currentX = BitmapHelper.dip2px(200.0f) / 2 + BitmapHelper.dip2px(200.0f) * 4;
                    }
                break;
            case RIGHT_TO_LEFT:
                mainLayout.scrollTo(currentX, 0);
                currentX++;

                if (currentX >= viewWidth) {
                    // Wraps to a restart offset of half the screen width minus dip2px(50), not to
                    // the startScroll offset.
                    mainLayout.scrollTo(-screenWidth, 0);
                    currentX = screenWidth / 2 - BitmapHelper.dip2px(50.0f);

                }
                break;
        }
        postDelayed(this, 50 / scrollSpeed);
    }

}
