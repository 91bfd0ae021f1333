/*
 * A draggable floating widget that lives in its own system window: a small round text label that,
 * on a tap, grows into a larger disc and fans three action buttons out on a half circle to its
 * left. The caller supplies the WindowManager.LayoutParams; the label's touch handlers rewrite its
 * x and y and push it through WindowManager.updateViewLayout. isExpanded sets both the size forced
 * in onMeasure and the finger-to-corner offsets in setLocationX/Y. Each toggle shifts x and y by
 * the offset difference so the centre stays put. isPlayingAnim stays raised through both animation
 * stages and blocks taps and drag-collapse until the last stage ends, and releasing after a drag
 * slides the window to the right screen edge.
 */
package com.lantalio.atom.nbmphome.view.kit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantalio.framework.utils.BitmapHelper;
import com.lantalio.tools.log.QLog;
import com.nb.zyt.R;

import java.util.ArrayList;
import java.util.List;

public class FloatView_PlanD_Exchange extends FrameLayout implements View.OnClickListener {

    private Context mContext;

    /** 大图标 正常大小 */
    private int mMainCircleNormalRadius = 60;
    /** 小图标 正常大小 */
    private int mItemNormalSize = 35;

    /**
     * Text label that receives all touch input; init adds it last so it draws above the background
     * and the satellites.
     */
    private View mItemMainCircle;

    private View mItemHangOn;
    private View mItemHangUp;
    private View mItemSpeaker;

    /**
     * Shared by the background and the label, so both are laid out at the collapsed width and the
     * background reaches the expanded size only by scaling.
     */
    LayoutParams mMainCircleLayoutPrams;
    LayoutParams smallParams;

    private WindowManager mWindowManager;
    WindowManager.LayoutParams mLayoutParams;
    private DisplayMetrics mDisplayMetrics;


    /**
     * List order decides arc position in the expand stage: index 0 gets the first angle, above the
     * centre.
     */
    private List<View> mSatelliteItems;

    /**
     * Flips only when a first animation stage ends, so during that stage it still reports the old
     * state to onMeasure and setLocationX/Y.
     */
    private boolean isExpanded = false;
    /** 动画播放状态 当前是否处于播放动画的状态*/
    private boolean isPlayingAnim;
    /** 伸缩的倍数*/
    private float sizeMultiples = 3f;
    /** 最小直径 */
    private int mShrinkedWidth;
    /** 最大直径 */
    private int mExpandedWidth;

    /**
     *  悬浮窗收缩的时候坐标为(触点X - mShrinkedOffsetX, 触点Y - mShrinkedOffsetY);
     */
    float mShrinkedOffsetX;
    float mShrinkedOffsetY;

    /**
     *  悬浮窗扩大的时候坐标为(触点X - mExpanedOffsetX, 触点Y - mExpanedOffsetY);
     */
    float mExpanedOffsetX;
    float mExpanedOffsetY;

    float lastX;
    float lastY;
    /** 系统状态栏高度*/
    float statusBarHeight;
    /** 按下时手指在屏幕坐标系中的坐标*/
    float onDownX;
    float onDownY;

    float onUpX;
    float onUpY;

    /**
     * Millisecond timestamps from System.currentTimeMillis, kept as doubles; onUp subtracts them
     * to tell a tap from a drag.
     */
    double upTime;
    double downTime;

    /**
     * Set when a drag begins on the expanded view, which collapses it; moveToEdge's end listener
     * then expands again and clears it.
     */
    private boolean needReExpand;

    /** 卫星View间距(大圆心的间距) */
    private int mItemDistance = BitmapHelper.dip2px(mMainCircleNormalRadius);

    boolean isDocked = false;

    /**
     * Degrees left empty at each end of the satellite half circle; the expand stage converts it to
     * radians.
     */
    private float blankAngle = 15f;

    /**
     * Does not call init, so no children, window manager or params are set up by this constructor.
     */
    public FloatView_PlanD_Exchange(Context context) {
        super(context);
    }

    /**
     * The given params object is kept and changed in place: every move and toggle writes its x and
     * y and hands it back to updateViewLayout.
     */
    public FloatView_PlanD_Exchange(Context context, WindowManager.LayoutParams params) {
        super(context);
        init(context, params);
    }

    /**
     * Builds the child views and the size constants from the 60 dp base. If dip2px maps 60 dp to
     * 180 px, the expanded width is 540 px and the offsets are 270 and 90.
     */
    private void init(Context context, WindowManager.LayoutParams params) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        mLayoutParams = params;
        mSatelliteItems = new ArrayList<>();
        mContext = context;
        // Must come after mContext is assigned, because getStatusBarHeight reads resources through
        // it.
        statusBarHeight = getStatusBarHeight();

        mShrinkedWidth = BitmapHelper.dip2px(mMainCircleNormalRadius);
        mExpandedWidth = BitmapHelper.dip2px(mMainCircleNormalRadius * sizeMultiples);

        // Half of each width, so the touch point lands on the window centre; integer division
        // drops the half pixel of an odd width.
        mExpanedOffsetX = mExpanedOffsetY = mExpandedWidth / 2;
        mShrinkedOffsetX = mShrinkedOffsetY = mShrinkedWidth / 2;

        mMainCircleLayoutPrams = new LayoutParams(mShrinkedWidth, mShrinkedWidth);

        mExpandableBg = new ImageView(context);
        mExpandableBg.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_expandable_circle_bg));

        mMainCircleLayoutPrams.gravity = Gravity.CENTER;
        addView(mExpandableBg, mMainCircleLayoutPrams);



        // Satellites are wrap-content and centred, so at rest they stack under the label; expand
        // moves them out by translation only.
        smallParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        smallParams.gravity = Gravity.CENTER;

        mItemHangOn = generateItem("保持", R.drawable.atom_nbmphome_fi_holdon, 10, BitmapHelper.dip2px(23f));
        mItemHangUp = generateItem("挂断", R.drawable.atom_nbmphome_fi_call, 10, BitmapHelper.dip2px(25f));
        mItemSpeaker = generateItem("扬声", R.drawable.atom_nbmphome_fi_sound, 10, BitmapHelper.dip2px(23f));


        addView(mItemHangOn, smallParams);
        addView(mItemHangUp, smallParams);
        addView(mItemSpeaker, smallParams);

        mSatelliteItems.add(mItemHangOn);
        mSatelliteItems.add(mItemHangUp);
        mSatelliteItems.add(mItemSpeaker);

        mItemMainCircle = new TextView(mContext);
        ((TextView) mItemMainCircle).setText("19:21");
        ((TextView) mItemMainCircle).setTextSize(14);
        mItemMainCircle.setVisibility(View.VISIBLE);
        mItemMainCircle.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_item_bg));
        ((TextView) mItemMainCircle).setGravity(Gravity.CENTER);
        // Only the label has a touch listener; the satellites report through onClick.
        mItemMainCircle.setOnTouchListener(new FloatViewTouchListener());

        // Added last so it draws over the background and the stacked satellites.
        addView(mItemMainCircle, mMainCircleLayoutPrams);

        setFilterTouchesWhenObscured(false);
    }

    /**
     * 背景View 用于展开状态时铺垫背景
     */
    private ImageView mExpandableBg;

    /**
     * Builds one satellite: a vertical LinearLayout with a size-by-size pixel icon over a text of
     * textSize sp. It starts INVISIBLE, is first shown by the expand stage, and sends clicks to
     * onClick.
     */
    private View generateItem(String itemText, int drawResId, float textSize, int size){
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(size, size);
        ImageView iconIv = new ImageView(mContext);
        iconIv.setImageResource(drawResId);
        root.addView(iconIv, iconParams);

        TextView textTv = new TextView(mContext);
        textTv.setTextColor(getResources().getColor(R.color.atom_nbmphome_colorItemText));
        textTv.setText(itemText);
        textTv.setTextSize(textSize);
        root.addView(textTv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setGravity(Gravity.CENTER);

        root.setVisibility(View.INVISIBLE);
        root.setOnClickListener(this);
        return root;
    }



    /**
     * super measures the children first; the view's own size is then forced to one of the two
     * square widths whatever the specs say, so a change of isExpanded shows only after
     * requestLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(isExpanded){
            setMeasuredDimension(mExpandedWidth, mExpandedWidth);
        }else{
            setMeasuredDimension(mShrinkedWidth, mShrinkedWidth);
        }
    }

    /**
     * Falls back to resource metrics only when init has not run; after init the metrics come from
     * the default display.
     */
    private DisplayMetrics getDisplayMetrics() {
        if (mDisplayMetrics == null) {
            mDisplayMetrics = getContext().getResources().getDisplayMetrics();
        }
        return mDisplayMetrics;
    }

    private int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Returning true for ACTION_DOWN makes the label the touch target, so the following MOVE and
     * UP events of the gesture reach it.
     */
    class FloatViewTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onDown(event);

                    return true;
                case MotionEvent.ACTION_UP:
                    onUp(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onMove(event);
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Distance is measured from the down point in raw screen pixels, not from the last move, so
     * once a drag passes 100 px on either axis every later move repositions the window. On an
     * expanded, idle view the first such move collapses it instead and flags a re-expand; while
     * that collapse runs isPlayingAnim is true, so later moves take the else branch and drag the
     * window.
     */
    private void onMove(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

        //位移大于100 才算一次滑动事件
        boolean isMove = Math.abs(x - onDownX) > 100 || Math.abs(y - onDownY) > 100;

        if(isExpanded && !isPlayingAnim && isMove){
            needReExpand = true;
            toggleFloatView();
        }else {
            if(isMove) {
                setLocationX(event.getRawX());
                setLocationY(event.getRawY());
                updateFloatView();
            }
        }
    }

    /**
     * A tap needs no running animation, under 100 ms and under 30 px travel on both axes; it
     * toggles. Anything else, even a quick tap during an animation, slides the window to the right
     * edge. Example: down at (500, 800), up 60 ms later at (510, 790) toggles; up at (540, 800)
     * slides.
     */
    private void onUp(MotionEvent event) {
        upTime = System.currentTimeMillis();
        onUpX = event.getRawX();
        onUpY = event.getRawY();
        QLog.d("ppppp", String.valueOf(upTime - downTime));
        QLog.d("pppppX", String.valueOf(onUpX - onDownX));
        QLog.d("pppppY", String.valueOf(onUpY - onDownY));
        if(!isPlayingAnim && (upTime - downTime) < 100 && Math.abs(onUpX - onDownX) < 30 && Math.abs(onUpY - onDownY) < 30){
            toggleFloatView();
        }else{
            moveToEdge(event);
        }
    }

    private void onDown(MotionEvent event) {
        onDownX = event.getRawX();
        onDownY = event.getRawY();
        downTime = System.currentTimeMillis();
    }

    /**
     * Puts the finger at the window centre: with a collapsed width of 180 px, raw x 500 gives x
     * 410; expanded at 540 px it gives 230.
     */
    private void setLocationX(float x){
        if(isExpanded){
            mLayoutParams.x = (int) ((int)x - mExpanedOffsetX);
        }else{
            mLayoutParams.x = (int) ((int)x - mShrinkedOffsetX);
        }
    }

    /**
     * 设置悬浮View在Y轴的展示位置
     */
    private void setLocationY(float y){
        // Also subtracts the status bar height, summed with the offset before truncation. Example:
        // raw y 800, collapsed offset 90, bar 72 gives y 638. If getStatusBarHeight returned −1,
        // the window sits one pixel lower than with no bar at all.
        if(isExpanded){
            mLayoutParams.y = ((int) y)
                    - ((int) (mExpanedOffsetY + statusBarHeight));
        }else{
            mLayoutParams.y = ((int) y)
                    - ((int) (mShrinkedOffsetY + statusBarHeight));
        }
    }

    /**
     * WindowManager.updateViewLayout throws if this view is not attached to that window manager,
     * so every move and animation frame relies on the view already having been added.
     */
    private void updateFloatView() {
        QLog.d(FloatView_PlanD_Exchange.class.getSimpleName(), "(" + mLayoutParams.x + "," + mLayoutParams.y + ")");
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }


    /**
     * 移动到右侧边缘
     */
    private void moveToEdge(MotionEvent event) {
        // Both ends of this animation are centre positions. The start turns the current left edge
        // back into a centre. The end is half the current width short of the screen width, so
        // setLocationX leaves the window flush with the right edge. With a 1080 px screen and a
        // collapsed width of 120, dstX is 1020 and the final x is 960.
        float offsetX = isExpanded ? mExpanedOffsetX : mShrinkedOffsetX;
        int dstX = getScreenWidth() - (int) offsetX;

        ValueAnimator valueAnimator = ValueAnimator.ofInt((int)(mLayoutParams.x + offsetX), dstX);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame turns the animated centre back into a left edge using the offsets for
                // the current state.
                setLocationX((int) animation.getAnimatedValue());
                updateFloatView();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a drag that collapsed the expanded view sets this flag; the view expands
                // again once the slide has settled.
                if(needReExpand){
                    toggleFloatView();
                    needReExpand = false;
                }

            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * Looks up the platform dimen status_bar_height and returns its pixel size, or −1 when the
     * identifier is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }else{
            return -1;
        }
        return result;
    }



    /**
     * Satellites registered in generateItem land here; each is matched with equals against the
     * stored view and shows a short toast.
     */
    @Override
    public void onClick(View v) {
        if(v.equals(mItemMainCircle)){
            toggleFloatView();
        }else if(v.equals(mItemHangOn)){
            Toast.makeText(mContext, "HangOn", Toast.LENGTH_SHORT).show();
        }else if(v.equals(mItemHangUp)){
            Toast.makeText(mContext, "HangUp", Toast.LENGTH_SHORT).show();
        }else if(v.equals(mItemSpeaker)){
            Toast.makeText(mContext, "Speaker", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 控制 悬浮的 收缩展开
     */
    private void toggleFloatView() {
        // Direction comes from isExpanded, which flips only at the end of a first stage; onMove
        // and onUp check isPlayingAnim before calling.
        if (isExpanded) {
            doShrink();
        } else {
            doExpand();
        }
    }

    /**
     * 做收缩动画
     */
    private void doShrink() {
        AnimatorSet animatorSet = generateShrinkAnimSet();
        animatorSet.start();

    }

    /**
     * 做展开动画
     */
    private void doExpand() {
        AnimatorSet animatorSet = generateExpandAnimSet();
        animatorSet.start();
    }

    /**
     * 生成收缩的动画集
     */
    private AnimatorSet generateShrinkAnimSet(){
        // First stage: the background falls from sizeMultiples scale to 0, the label shrinks and
        // fades, and each satellite goes back to its resting spot while fading out.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator boxScaleXAnim = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", sizeMultiples, 0f);
        ObjectAnimator boxScaleYAnim = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", sizeMultiples, 0f);
        ObjectAnimator boxAlphaAnim = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 1f, 0f);

        ObjectAnimator textviewScaleXAnim = ObjectAnimator.ofFloat(mItemMainCircle, "scaleX", 1f, 0f);
        ObjectAnimator textviewScaleYAnim = ObjectAnimator.ofFloat(mItemMainCircle, "scaleY", 1f, 0f);
        ObjectAnimator textviewAlphaAnim = ObjectAnimator.ofFloat(mItemMainCircle, "alpha", 1f, 0f);


        animatorSet.play(boxScaleXAnim).with(boxScaleYAnim).with(boxAlphaAnim).with(textviewScaleXAnim).with(textviewScaleYAnim).with(textviewAlphaAnim);



        // Single-value ofFloat animators start from the property's current value, so satellites
        // return from wherever they are.
        for (int i = 0; i < mSatelliteItems.size(); i++) {
            View v = mSatelliteItems.get(i);
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, "translationX", 0);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, "translationY", 0);

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", 0);
            animatorSet.play(animatorX).with(animatorY).with(alphaAnimator);
        }


        // Duration on the set overrides each child's, so every part of this stage runs 100 ms.
        animatorSet.setDuration(100);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                synchronized (FloatView_PlanD_Exchange.class){
                    isPlayingAnim = true;
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The window is about to drop to the collapsed width, so the left and top edges
                // move right and down by the offset difference to keep the centre still: with 270
                // and 90 that is +180 px on each axis.
                mLayoutParams.x = mLayoutParams.x + (int)(mExpanedOffsetX - mShrinkedOffsetX);
                mLayoutParams.y = mLayoutParams.y + (int)(mExpanedOffsetY - mShrinkedOffsetY);
                updateFloatView();
                synchronized (FloatView_PlanD_Exchange.class){
                    // Flipped before requestLayout so onMeasure picks the collapsed width.
                    isExpanded = false;
                }
                requestLayout();
                // Second stage: after 210 ms the label and background grow from 0.3 to full size
                // in 20 ms. Only its end clears isPlayingAnim, so taps stay blocked for about 330
                // ms in total.
                AnimatorSet animatorSet1 = new AnimatorSet();

                ObjectAnimator textviewScaleXAnim = ObjectAnimator.ofFloat(mItemMainCircle, "scaleX", 0.3f, 1f);
                ObjectAnimator textviewScaleYAnim = ObjectAnimator.ofFloat(mItemMainCircle, "scaleY", 0.3f, 1f);
                ObjectAnimator textviewAlphaAnim = ObjectAnimator.ofFloat(mItemMainCircle, "alpha", 0f, 1f);

                ObjectAnimator boxScaleXAnim = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 0.3f, 1f);
                ObjectAnimator boxScaleYAnim = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 0.3f, 1f);
                ObjectAnimator boxAlphaAnim = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 0f, 1f);

                animatorSet1.play(textviewScaleXAnim).with(textviewScaleYAnim).with(textviewAlphaAnim).with(boxScaleXAnim).with(boxScaleYAnim).with(boxAlphaAnim);
                animatorSet1.setDuration(20);
                animatorSet1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        synchronized (FloatView_PlanD_Exchange.class){
                            isPlayingAnim = false;
                        }
                    }
                });
                animatorSet1.setStartDelay(210);
                animatorSet1.start();
            }
        });
        return animatorSet;
    }

    private AnimatorSet generateExpandAnimSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        long animDuration = 70;
        // First stage, 70 ms: label and background shrink to 0.3 and fade while the window is
        // still small.
        ObjectAnimator textviewScaleXAnim = ObjectAnimator.ofFloat(mItemMainCircle, "scaleX", 1f, 0.3f).setDuration(animDuration);
        ObjectAnimator textviewScaleYAnim = ObjectAnimator.ofFloat(mItemMainCircle, "scaleY", 1f, 0.3f).setDuration(animDuration);
        ObjectAnimator textviewAlphaAnim = ObjectAnimator.ofFloat(mItemMainCircle, "alpha", 1f, 0f).setDuration(animDuration);

        ObjectAnimator boxScaleXAnim = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1f, 0.3f).setDuration(animDuration);
        ObjectAnimator boxScaleYAnim = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1f, 0.3f).setDuration(animDuration);
        ObjectAnimator boxAlphaAnim = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 1f, 0f).setDuration(animDuration);

        animatorSet.play(textviewScaleXAnim).with(textviewScaleYAnim).with(boxScaleXAnim).with(boxScaleYAnim).with(textviewAlphaAnim).with(boxAlphaAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isPlayingAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Set before requestLayout so the expanded width is measured; x and y then move
                // left and up by the offset difference, the mirror of the shrink end, so the
                // centre stays fixed.
                isExpanded = true;
                requestLayout();
                mLayoutParams.x = mLayoutParams.x - (int)(mExpanedOffsetX - mShrinkedOffsetX);
                mLayoutParams.y = mLayoutParams.y - (int)(mExpanedOffsetY - mShrinkedOffsetY);

                updateFloatView();
                // Second stage, starting 150 ms after the first ends. The background, laid out at
                // the collapsed width, scales from 0 to sizeMultiples so it fills the expanded
                // window; the label settles from 0.8 to full size.
                AnimatorSet animatorSet1 = new AnimatorSet();

                long animDuration = 200;
                ObjectAnimator boxScaleXAnim = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 0, sizeMultiples).setDuration(animDuration);
                ObjectAnimator boxScaleYAnim = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 0, sizeMultiples).setDuration(animDuration);
                ObjectAnimator boxAlphaAnim = ObjectAnimator.ofFloat(mExpandableBg , "alpha", 0.5f, 1f).setDuration(animDuration);

                ObjectAnimator textviewScaleXAnim = ObjectAnimator.ofFloat(mItemMainCircle, "scaleX", 0.8f, 1f).setDuration(animDuration);
                ObjectAnimator textviewScaleYAnim = ObjectAnimator.ofFloat(mItemMainCircle, "scaleY", 0.8f, 1f).setDuration(animDuration);
                ObjectAnimator textviewAlphaAnim = ObjectAnimator.ofFloat(mItemMainCircle, "alpha", 0f, 1f).setDuration(animDuration);

                animatorSet1.playTogether(boxScaleXAnim, boxScaleYAnim, textviewScaleXAnim, textviewScaleYAnim, boxAlphaAnim, textviewAlphaAnim);

                //角度
                double angle = blankAngle / 180f * Math.PI;
                //单个间隔
                double itemAngle = (Math.PI - angle * 2) / ((double) (mSatelliteItems.size() - 1));
                // Satellites sit on a half circle whose radius is mItemDistance (60 dp, 180 px
                // at density 3), leaving blankAngle clear at each end. With 15° and three items
                // the step is (180 − 30) / 2 = 75°, so the angles are 15°, 90° and 165°. X takes
                // −sin and Y takes −cos, which puts one item above and slightly left, one straight
                // left, and one below and slightly left. The step divides by size − 1, so the
                // layout needs at least two items.
                for(int i = 0 ; i < mSatelliteItems.size() ; i++){
                    View v = mSatelliteItems.get(i);
                    // Made visible at alpha 0, so no frame shows the satellite at the centre
                    // before its fade-in.
                    v.setVisibility(View.VISIBLE);
                    v.setAlpha(0f);
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f).setDuration(animDuration);
                    // Translation is relative to the centred resting spot, and the int cast
                    // truncates toward zero.
                    ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(v, "translationX", -((int)(mItemDistance * Math.sin(angle + i * itemAngle)))).setDuration(animDuration);
                    ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(v, "translationY", -((int)(mItemDistance * Math.cos(angle + i * itemAngle)))).setDuration(animDuration);
                    // after(50) delays each satellite's group by 50 ms within the stage; the i * 0
                    // term gives every item the same delay.
                    animatorSet1.play(translateXAnimator).with(translateYAnimator).with(alphaAnimator).after(50 + i * 0);
                }
                // isPlayingAnim clears only when the whole second stage, satellites included, has
                // ended: about 70 + 150 + 50 + 200 = 470 ms after the tap.
                animatorSet1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        synchronized (FloatView_PlanD_Exchange.class){
                            isPlayingAnim = false;
                        }
                    }
                });

                animatorSet1.setStartDelay(150);
                animatorSet1.start();

            }
        });
        return animatorSet;
    }

}
