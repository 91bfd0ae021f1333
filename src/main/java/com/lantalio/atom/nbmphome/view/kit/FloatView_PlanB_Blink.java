/*
 * Runs a draggable floating call-control bubble in its own window. It shows a round main button
 * with a time label. A short tap grows a circular background and fans three action items (hold,
 * hang up, speaker) out along an arc. Touches on the main button go through FloatViewTouchListener
 * to onDown, onMove and onUp, which rewrite the shared WindowManager.LayoutParams and push them
 * through updateFloatView. toggleFloatView switches size by shifting the window origin by the
 * difference of the half-widths, so the center stays put, then plays the expand or shrink animator
 * set. The view must come from the two-argument constructor and be added to the WindowManager
 * before it is touched, since toggling removes and re-adds it.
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
import java.util.Collection;
import java.util.List;

public class FloatView_PlanB_Blink extends FrameLayout implements View.OnClickListener {

    private WindowManager mWindowManager;
    private DisplayMetrics mDisplayMetrics;
    private Context        mContext;
    /**
     * Window position of the whole bubble, shared with the WindowManager; x and y are its top-left
     * corner and are rewritten on every drag, snap and toggle.
     */
    WindowManager.LayoutParams mLayoutParams;
    FrameLayout.LayoutParams mMainCircleLayoutPrams;
    FrameLayout.LayoutParams smallParams;

    private ImageView mExpandableBg;

    private View      mItemMainCircle;//内层主圆形浮标
    private View      mItemFakeMain;
    private View      mItemHangOn;
    private View      mItemHangUp;
    private View      mItemSpeaker;

    private int mMainCircleNormalRadius = 60;//主圆形浮标默认宽度（单位：dp）
    private int mItemNormalSize         = 35;//子View 默认大小（单位：dp）
    private float       sizeMultiples       = 3f;//膨胀时大圆形相对主圆形的倍数
    private int         mShrinkedWidth;//收缩状态下FloatView宽度（单位：px）
    private int         mExpandedWidth;//膨胀状态下FloatView宽度（单位：px）

    // FloatView_PlanB_Blink在膨胀状态和收缩状态下的中心坐标xy

    float mExpanedOffsetX;
    float mExpanedOffsetY;
    float mShrinkedOffsetX;
    float mShrinkedOffsetY;

    /**
     * This relies on declaration order: the radius must be initialized above it, or it evaluates
     * to 0. 60 dp in pixels, so the items stay inside the expanded circle (90 dp radius).
     */
    private int  mItemDistance = BitmapHelper.dip2px(mMainCircleNormalRadius);//主Item 与 子Item 的距离
    private List<View> mSatelliteItems;
    private boolean    isExpanded   = false;//是否为扩展状态
    /**  两端空白角度（单位：度） */
    private float      blankAngle   = 15;
    private boolean    isPlayingAnim;//是否正在播放动画
    private boolean    needReExpand;//是否需要扩展
    private boolean    isShrinking;

    /**
     * Pixel height of the system status bar, or -1 when the platform dimension is not found; it is
     * subtracted when turning raw screen y into window y.
     */
    float statusBarHeight;

    public FloatView_PlanB_Blink(Context context) {
        super(context);
    }

    /**
     * The only constructor that runs init; the one-argument form leaves every field null.
     */
    public FloatView_PlanB_Blink(Context context, WindowManager.LayoutParams layoutParams) {
        super(context);
        init(context, layoutParams);
    }

    private void init(Context context, WindowManager.LayoutParams layoutParams) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

        this.mLayoutParams = layoutParams;
        mSatelliteItems = new ArrayList<>();
        mContext = context;

        // This reads mContext, so it must run after mContext is assigned above.
        statusBarHeight=getStatusBarHeight();

        //初始化收缩和膨胀宽度
        mShrinkedWidth = BitmapHelper.dip2px(mMainCircleNormalRadius);//收缩状态默认宽度
        mExpandedWidth = BitmapHelper.dip2px(mMainCircleNormalRadius * sizeMultiples);//膨胀状态默认宽度

        //膨胀状态下，中心坐标即为宽度的一半
        mExpanedOffsetX = mExpanedOffsetY = mExpandedWidth / 2;
        //收缩状态下，中心坐标即为宽度的一半
        mShrinkedOffsetX = mShrinkedOffsetY = mShrinkedWidth / 2;

        //可膨胀的圆形背景
        this.mMainCircleLayoutPrams = new FrameLayout.LayoutParams(mShrinkedWidth, mShrinkedWidth);
        mExpandableBg = new ImageView(context);
        mExpandableBg.setBackground(getResources().getDrawable(
                R.drawable.atom_nbmphome_satellite_expandable_circle_bg));

        //MainCircle始终放在最中间
        mMainCircleLayoutPrams.gravity = Gravity.CENTER;
        // Added first, so the background draws beneath the satellite items and the main circle.
        addView(mExpandableBg, mMainCircleLayoutPrams);
        smallParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);


        //子元素init
        mItemHangOn = generateItem("保持", R.drawable.atom_nbmphome_fi_holdon, 10f, BitmapHelper.dip2px(23f));
        mItemHangUp = generateItem("挂断", R.drawable.atom_nbmphome_fi_call, 10f, BitmapHelper.dip2px(25f));
        mItemSpeaker = generateItem("扬声", R.drawable.atom_nbmphome_fi_sound, 10f, BitmapHelper.dip2px(23f));

        addView(mItemHangOn, smallParams);
        addView(mItemHangUp, smallParams);
        addView(mItemSpeaker, smallParams);
        mSatelliteItems.add(mItemHangOn);
        mSatelliteItems.add(mItemHangUp);
        mSatelliteItems.add(mItemSpeaker);
        //子元素init end

        //主元素
        mItemMainCircle = new TextView(mContext);
        ((TextView)mItemMainCircle).setText("19:21");
        ((TextView)mItemMainCircle).setTextSize(14);
        mItemMainCircle.setVisibility(VISIBLE);
        mItemMainCircle.setBackground(getResources().getDrawable(
                R.drawable.atom_nbmphome_satellite_item_bg));
        ((TextView)mItemMainCircle).setGravity(Gravity.CENTER);
        mItemMainCircle.setOnTouchListener(new FloatViewTouchListener());
        // Added last, so it draws on top of the satellite items when they collapse back to the
        // center.
        addView(mItemMainCircle, mMainCircleLayoutPrams);
        //主元素  end


        setFilterTouchesWhenObscured(false);
    }

    /**
     * 生成子Item View
     *
     * @param title
     * @param resourceId
     * @param textSize
     * @param w 图标宽高（单位：px）
     */
    private View generateItem(String title, int resourceId, float textSize, int w) {
        // Builds a vertical icon-over-label column that starts INVISIBLE and sends its clicks to
        // onClick; the generated expand animation later makes it visible.
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams llParams = new ViewGroup.LayoutParams(w, w);
        ImageView mainImageItem = new ImageView(mContext);
        mainImageItem.setImageResource(resourceId);
        layout.addView(mainImageItem, llParams);
        TextView textView = new TextView(mContext);
        textView.setTextColor(getResources().getColor(R.color.atom_nbmphome_colorItemText));
        textView.setText(title);
        textView.setTextSize(textSize);
        llParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(textView, llParams);
        layout.setGravity(Gravity.CENTER);
        layout.setVisibility(INVISIBLE);
        layout.setOnClickListener(this);
        return layout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isExpanded) {
            setMeasuredDimension(mExpandedWidth, mExpandedWidth);
        } else {
            setMeasuredDimension(mShrinkedWidth, mShrinkedWidth);
        }
    }

    private DisplayMetrics getDisplayMetrics() {
        // Falls back to the resource display metrics only when init did not fill the field.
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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mItemMainCircle)) {
            toggleFloatView();
        } else if (v.equals(mItemHangOn)) {
            Toast.makeText(mContext, "HangOn", Toast.LENGTH_SHORT).show();

        } else if (v.equals(mItemHangUp)) {
            Toast.makeText(mContext, "HangUp", Toast.LENGTH_SHORT).show();
        } else if (v.equals(mItemSpeaker)) {
            Toast.makeText(mContext, "Speaker", Toast.LENGTH_SHORT).show();

        }
    }

    double downTime;
    double upTime;
    float lastX;
    float lastY;

    class FloatViewTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // DOWN returns true so this listener keeps receiving the MOVE and UP events of the
            // same gesture; MOVE and UP return false.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    onDown(event);
                    return true;

                case MotionEvent.ACTION_MOVE:
                    onMove(event);
                    break;

                case MotionEvent.ACTION_UP:
                    onUp(event);
                    break;
            }
            return false;
        }
    }

    private void onMove(MotionEvent event) {
        // Dragging an open bubble starts a shrink and sets needReExpand, so moveToEdge reopens it
        // after the snap; while an animation plays the toggle is skipped.
        if (isExpanded && !isPlayingAnim) {
            needReExpand = true;
            toggleFloatView();
        }
        // Raw coordinates are screen-absolute, so the finger is placed at the bubble's center
        // rather than at the point where it was grabbed.
        setLocationX(event.getRawX());
        setLocationY(event.getRawY());
        updateFloatView();
    }

    private void onUp(MotionEvent event) {
        upTime = System.currentTimeMillis();
        // A press held longer than 100 ms or moved 30 px or more counts as a drag and snaps to the
        // edge. A shorter, still press toggles.
        if (upTime-downTime>100 || Math.abs(event.getRawX()-onDownX)>=30 || Math.abs(event.getRawY()-onDownY)>=30){
            moveToEdge(event);
        }else{
            needReExpand = false;
            toggleFloatView();

        }

    }

    float onDownX;
    float onDownY;

    private void onDown(MotionEvent event) {
        // Raw screen coordinates and time are kept so onUp can tell a tap from a drag.
        onDownX = event.getRawX();
        onDownY = event.getRawY();
        downTime = System.currentTimeMillis();
    }

    private void setLocationX(float x) {
        if (isExpanded) {
            // Converts a center x into the window's left x by subtracting the half-width of the
            // current size, 270 or 90 px at density 3.
            mLayoutParams.x = (int) ((int)x - mExpanedOffsetX);
        } else {
            mLayoutParams.x = (int) ((int)x - mShrinkedOffsetX);
        }
    }

    private void setLocationY(float y) {
        if (isExpanded) {
            // Subtracts the half-width plus statusBarHeight from the raw y, so with a 72 px status
            // bar and a shrunk bubble a finger at y 500 gives window y 338.
            mLayoutParams.y = (int)y - (int) (mExpanedOffsetY + statusBarHeight);
        } else {
            mLayoutParams.y = (int)y - (int) (mShrinkedOffsetY+statusBarHeight);
        }

    }

    private void updateFloatView(){
        QLog.d(FloatView_PlanB_Blink.class.getSimpleName(),"("+mLayoutParams.x+","+mLayoutParams.y+")",new Object[0]);
        // Applies the shared params to this window; the view must already be attached to the
        // WindowManager.
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    private void moveToEdge(MotionEvent event) {
        // Always snaps to the right edge: the center animates from its current position to screen
        // width minus the shrunk half-width. With a 1080 px screen the end center is 990, which a
        // shrunk bubble turns into window x 900, right edge at 1080.
        int startPadding = mLayoutParams.x;
        int endPadding;
        endPadding = getScreenWidth() - (int) (mShrinkedOffsetX);
        // The start value is the current center, the window x plus the half-width of the current
        // size, because setLocationX subtracts that half-width again on each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int)(startPadding+(isExpanded ? mExpanedOffsetX : mShrinkedOffsetX)), endPadding);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setLocationX((int)animation.getAnimatedValue());
                updateFloatView();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Reopens a bubble that the drag collapsed, then clears the flag so later snaps
                // stay closed.
                if (needReExpand) {
                    toggleFloatView();
                    needReExpand = false;
                }
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();

    }

    private int getStatusBarHeight() {
        int result = -1;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 点击“Expand Or Shrink”
     */
    private void toggleFloatView() {
        if (isExpanded) {
            if (!isShrinking) {
                doShrink();
            }
        } else {
            //根据膨胀情况，立即设置坐标，为扩展做好准备
            isExpanded = true;
            // Moves the origin up and left by the growth in half-width, 180 px at density 3, so
            // the larger window keeps the same center.
            mLayoutParams.x -= (int) (mExpanedOffsetX - mShrinkedOffsetX);
            mLayoutParams.y -= (int) (mExpanedOffsetY - mShrinkedOffsetY);
            // Removing and re-adding the view applies the new params once isExpanded is already
            // true, so the next measure reports the expanded size.
            mWindowManager.removeView(FloatView_PlanB_Blink.this);
            mWindowManager.addView(FloatView_PlanB_Blink.this, mLayoutParams);
            doExpand();
        }
    }

    /**
     * isShrinking is set at once so repeated toggles during the 300 ms animation do not start a
     * second shrink.
     */
    private void doShrink() {
        isShrinking = true;
        AnimatorSet animatorSet = generateShrinkAnimSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                synchronized (FloatView_PlanB_Blink.class) {
                    isPlayingAnim = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //收缩至结束，再同步
                mLayoutParams.x += (int) (mExpanedOffsetX - mShrinkedOffsetX);
                mLayoutParams.y += (int) (mExpanedOffsetY - mShrinkedOffsetY);
                mWindowManager.removeView(FloatView_PlanB_Blink.this);
                mWindowManager.addView(FloatView_PlanB_Blink.this, mLayoutParams);

                synchronized (FloatView_PlanB_Blink.class) {
                    isPlayingAnim = false;
                    // Both flags are cleared together, so a toggle during the shrink animation
                    // sees isExpanded true and is ignored until the shrink ends.
                    isExpanded = false;
                    isShrinking = false;
                }
            }
        });
        animatorSet.start();
    }

    private void doExpand() {
        // Centering the items before the animation makes every translation start from the middle
        // of the expanded window.
        smallParams.gravity = Gravity.CENTER;
        updateViewLayout(mItemMainCircle, mMainCircleLayoutPrams);
        updateViewLayout(mItemHangOn, smallParams);
        updateViewLayout(mItemHangUp, smallParams);
        updateViewLayout(mItemSpeaker, smallParams);
        AnimatorSet animatorSet = generateExpandAnimSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                synchronized (FloatView_PlanB_Blink.class) {
                    isPlayingAnim = true;
                    // isExpanded was already set by toggleFloatView; this keeps it true if the set
                    // is started another way.
                    isExpanded = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                synchronized (FloatView_PlanB_Blink.class) {
                    isPlayingAnim = false;
                }
            }
        });
        animatorSet.start();
    }

    /**
     * 生成收缩动画：背景还原，子Item收回中心
     */
    private AnimatorSet generateShrinkAnimSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        Collection<Animator> animatorCollection = new ArrayList<Animator>();
        // Single-value animators run from the current property value, so the shrink starts
        // wherever the expand left off. The items remain visible but sit at the center beneath the
        // main circle.
        animatorCollection.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1f));
        animatorCollection.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1f));
        for (int i = 0; i < mSatelliteItems.size(); i++) {
            View v = mSatelliteItems.get(i);
            v.setVisibility(VISIBLE);
            animatorCollection.add(ObjectAnimator.ofFloat(v, "translationX", 0f));
            animatorCollection.add(ObjectAnimator.ofFloat(v, "translationY", 0f));
        }
        animatorSet.playTogether(animatorCollection);
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * 生成膨胀动画：背景放大，子Item沿圆弧展开
     */
    private AnimatorSet generateExpandAnimSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Spreads the items over 180 degrees minus a 15 degree margin at each end. With three
        // items the 150 degree span gives a 75 degree step, so the angles are 15, 90 and 165
        // degrees.
        double blankAngle_Pi = (this.blankAngle / 180) * Math.PI;
        double blankAngle_Planning_Pi = Math.PI - 2 * blankAngle_Pi;
        double angle_Pi = blankAngle_Planning_Pi / (mSatelliteItems.size() - 1);
        Collection<Animator> animatorCollection = new ArrayList<Animator>();
        // Scales the background from its shrunk size by sizeMultiples, so it fills the expanded
        // window.
        animatorCollection.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1f, sizeMultiples));
        animatorCollection.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1f, sizeMultiples));
        for (int i = 0; i < mSatelliteItems.size(); i++) {
            View v = mSatelliteItems.get(i);
            v.setVisibility(View.VISIBLE);
            // Angles are measured from straight up and both offsets are negated, so items fan out
            // on the left half. With mItemDistance 180 px (60 dp at density 3) the middle item (90
            // degrees) lands at (-180, 0), and the first lands near (-46, -173).
            animatorCollection.add(ObjectAnimator.ofFloat(v, "translationX",
                    -(int) (mItemDistance * Math.sin(blankAngle_Pi + i * angle_Pi))));
            animatorCollection.add(ObjectAnimator.ofFloat(v, "translationY",
                    -(int) (mItemDistance * Math.cos(blankAngle_Pi + i * angle_Pi))));
        }
        animatorSet.playTogether(animatorCollection);
        animatorSet.setDuration(300);
        return animatorSet;
    }

    boolean isDocked = false;


}
