/*
 * Shows a draggable floating window: a round main button that expands into a larger circle with
 * three call-control items fanned out to its left. Touches on the main circle move the window by
 * rewriting the x and y of the passed WindowManager.LayoutParams and calling updateViewLayout. A
 * quick tap toggles between the shrunk and expanded states, and releasing a drag animates the
 * window to the right screen edge. Expanding resizes the window first and then animates the
 * background scale and item translations; shrinking animates them back and only then moves and
 * resizes the window. The touch handlers and animation listeners share isExpanded, isPlayingAnim
 * and needReExpand to decide which size and offsets apply and whether to expand again after a
 * drag.
 */
package com.lantalio.atom.nbmphome.view.kit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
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

/**
 * Acts both as the window's root view and as the click listener for the three satellite items.
 */
public class FloatView_PlanC_Jump extends FrameLayout implements View.OnClickListener {


    private Context mContext;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Window position and size params, kept from the constructor; every move, toggle and edge
     * animation writes x and y here and pushes them with updateFloatView.
     */
    WindowManager.LayoutParams mLayoutParams;

    private int mMainCircleNormalRadius = 60;
    private int mItemNormalSize = 35;
    /**
     * Used twice: to size the expanded window and as the end scale of the background, so the
     * scaled 60 dp circle fills the 180 dp window exactly.
     */
    private float sizeMultiples = 3F; // 放大倍数
    /**
     * The radius in pixels (60 dp), so the items stay inside the expanded circle (90 dp radius).
     */
    private int mItemDistance = BitmapHelper.dip2px(mMainCircleNormalRadius);
    /**
     * True from the start of an expand until the end of a shrink animation, so expanded offsets
     * still apply while a shrink is playing.
     */
    private boolean isExpanded = false;
    private float blankAngle = 15F; // 首尾两个item与竖直线的夹角

    private View mItemMainCircle;
    private View mItemFakeMain;
    private View mItemHangUp;
    private View mItemHangOn;
    private View mItemSpeaker;

    /**
     * List order sets the fan order: index 0 gets the smallest angle from the vertical, so it
     * lands at the top.
     */
    private  List<View> mSatelliteItems; // 子item的集合

    FrameLayout.LayoutParams mMainCircleLayoutPrams;
    FrameLayout.LayoutParams smallParams;
    private ImageView mExpandableBg; // 背景圆圈
    private WindowManager mWindowManager;
    private int mShrinkedWidth; // 未放大时FloatView的宽度
    private int mExpandedWidth; // 放大后FloatView的宽度
    boolean isDocked = false; // 是否停靠在边缘

    /**
     * Builds nothing: the children, item list and window fields are all set up only by the
     * two-argument constructor.
     */
    public FloatView_PlanC_Jump(Context context) {
        super(context);
    }

    /**
     * params is kept and changed on every position update, and updateFloatView's updateViewLayout
     * calls need this view to be added to the window manager.
     */
    public FloatView_PlanC_Jump(Context context, WindowManager.LayoutParams params) {
        super(context);
        init(context, params);
    }

    private void init(Context context, WindowManager.LayoutParams params) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        mLayoutParams = params;
        mSatelliteItems = new ArrayList<>();
        mContext = context;
        // Read before any location is set because setLocationY subtracts it; it is -1 when the
        // platform has no status_bar_height dimen.
        statusBarHeight = getStatusBarHeight();
        mShrinkedWidth = BitmapHelper.dip2px(mMainCircleNormalRadius);
        mExpandedWidth = BitmapHelper.dip2px(mMainCircleNormalRadius * sizeMultiples);
        // Each offset is half the square's side, the distance from the window corner to the circle
        // centre; widths of 180 and 540 px give 90 and 270.
        mExpanedOffsetX = mExpanedOffsetY = mExpandedWidth / 2;
        mShrinkedOffsetX = mShrinkedOffsetY = mShrinkedWidth / 2;

        // MAIN
        mMainCircleLayoutPrams = new LayoutParams(mShrinkedWidth, mShrinkedWidth);
        // The background and the main circle share one centred LayoutParams, so both sit at the
        // window centre; only the background is scaled later.
        mExpandableBg = new ImageView(context);
        mExpandableBg.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_expandable_circle_bg));
        mMainCircleLayoutPrams.gravity = Gravity.CENTER;
        addView(mExpandableBg, mMainCircleLayoutPrams);

        // ITEMS
        smallParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The three items share smallParams, which starts with default top-left gravity; doExpand
        // switches it to centre gravity before the first animation.
        mItemHangOn = generateItem("保持", R.drawable.atom_nbmphome_fi_holdon, 10F, BitmapHelper.dip2px(23F));
        mItemHangUp = generateItem("挂断", R.drawable.atom_nbmphome_fi_call, 10F, BitmapHelper.dip2px(25F));
        mItemSpeaker = generateItem("扬声", R.drawable.atom_nbmphome_fi_sound, 10F, BitmapHelper.dip2px(23F));
        addView(mItemHangOn, smallParams);
        addView(mItemHangUp, smallParams);
        addView(mItemSpeaker, smallParams);
        // Added as hold, hang-up, speaker, which is the top-to-bottom order of the fan.
        mSatelliteItems.add(mItemHangOn);
        mSatelliteItems.add(mItemHangUp);
        mSatelliteItems.add(mItemSpeaker);

        // The main circle is added last so it draws above the items, which sit behind it at the
        // centre once shrunk.
        mItemMainCircle = new TextView(mContext);
        ((TextView) mItemMainCircle).setText("19:21");
        ((TextView) mItemMainCircle).setTextSize(14);
        mItemMainCircle.setVisibility(View.VISIBLE);
        mItemMainCircle.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_item_bg));
        ((TextView) mItemMainCircle).setGravity(Gravity.CENTER);
        // Dragging and tapping reach the view only through this touch listener; the main circle
        // gets no click listener.
        mItemMainCircle.setOnTouchListener(new FloatViewTouchListener());

        addView(mItemMainCircle, mMainCircleLayoutPrams);

        setFilterTouchesWhenObscured(false); // 不去屏蔽窗口遮挡的触摸
    }

    /**
     * Builds a vertical, centred column with an icon itemWeight pixels square over a text label;
     * every item routes its clicks to onClick.
     */
    private View generateItem(String text, int imgRes, float textSize, int itemWeight) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWeight, itemWeight);
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(imgRes);

        linearLayout.addView(imageView, params);
        TextView textView = new TextView(mContext);
        textView.setTextColor(getResources().getColor(R.color.atom_nbmphome_colorItemText));
        textView.setText(text);
        textView.setTextSize(textSize);
        linearLayout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        // Hidden until an animation set is built, since both set generators make the items
        // visible.
        linearLayout.setVisibility(View.INVISIBLE);
        linearLayout.setOnClickListener(this);
        return linearLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call measures the children first, then the window is forced to the square for
        // the current state, ignoring the specs; so isExpanded must be set before updateViewLayout
        // to change the window size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isExpanded) {
            setMeasuredDimension(mExpandedWidth, mExpandedWidth);
        } else {
            setMeasuredDimension(mShrinkedWidth, mShrinkedWidth);
        }
    }

    /**
     * 获取屏幕显示尺寸
     *
     * @return DisplayMetrics
     */
    private DisplayMetrics getDisplayMetrics() {
        // Only reached when init did not run, because init already fills the metrics from the
        // default display.
        if (mDisplayMetrics == null) {
            mDisplayMetrics = getContext().getResources().getDisplayMetrics();
        }
        return mDisplayMetrics;
    }

    /**
     * 获取屏幕宽度
     *
     * @return int 屏幕宽度
     */
    private int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @return int 屏幕高度
     */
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

    float onDownX; // 按下时的初始位置
    float onDownY;
    double downTime;
    double upTime;
    float mExpanedOffsetX;
    float mExpanedOffsetY;
    float mShrinkedOffsetX;
    float mShrinkedOffsetY;
    float statusBarHeight;
    float lastX;
    float lastY;


    private boolean isPlayingAnim;

    /**
     * Dragging an expanded view first starts a shrink and flags needReExpand so that the release
     * animation expands it again; isPlayingAnim stops later move events from starting a second
     * shrink.
     */
    private void onMove(MotionEvent ev) {
        if (isExpanded && !isPlayingAnim) {
            needReExpand = true;
            toggleFloatView();
        }
        // Position is set on every move event, even during the shrink, using the offsets of
        // whichever size isExpanded reports.
        setLocationX(ev.getRawX());
        setLocationY(ev.getRawY());
        updateFloatView();
    }

    private void onUp(MotionEvent ev) {
        upTime = System.currentTimeMillis();
        // A press shorter than 100 ms that moved under 30 px counts as a tap and toggles the view.
        // Anything else counts as a drag and snaps to the edge, even if the finger never moved.
        if (upTime - downTime > 100 || Math.abs(ev.getRawX() - onDownX) >= 30 || Math.abs(ev.getRawY() - onDownY) >= 30) {
            // Drag path: needReExpand keeps whatever onMove set, so a view that was expanded
            // before the drag expands again after snapping.
            moveToEdge(ev);
        } else {
            // Tap path: clears the flag so the end of a running edge animation will not toggle a
            // second time.
            needReExpand = false;
            toggleFloatView();
        }
    }

    /**
     * Raw coordinates are screen-based, so they stay comparable with the up event while the window
     * itself moves.
     */
    private void onDown(MotionEvent ev) {
        onDownX = ev.getRawX();
        onDownY = ev.getRawY();
        downTime = System.currentTimeMillis();
    }

    class FloatViewTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true on down claims the gesture so move and up events reach this listener;
            // other actions return false.
            switch (event.getAction()) {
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

    /**
     * Puts the raw touch point at the view centre: with a 180 px shrunk window and rawX 500, x
     * becomes 500 - 90 = 410.
     */
    private void setLocationX(float rawX) {
        if (isExpanded) {
            mLayoutParams.x = (int) ((int) rawX - mExpanedOffsetX);
        } else {
            mLayoutParams.x = (int) ((int) rawX - mShrinkedOffsetX);
        }
    }

    /**
     * Same centring for y, also taking off the status bar height: rawY 800, offset 90 and a 72 px
     * bar give y = 638.
     */
    private void setLocationY(float rawY) {
        if (isExpanded) {
            mLayoutParams.y = (int) rawY - (int) (mExpanedOffsetY + statusBarHeight);
        } else {
            mLayoutParams.y = (int) rawY - (int) (mShrinkedOffsetY + statusBarHeight);
        }
    }

    private void updateFloatView() {
        QLog.d(FloatView_PlanC_Jump.class.getSimpleName(), "(" + mLayoutParams.x + "," + mLayoutParams.y + ")");
        // Applies the new position and, once the window is laid out again, the size onMeasure
        // reports.
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    /**
     * Set by onMove when a drag starts on an expanded view; cleared by a tap or after the
     * re-expansion in moveToEdge.
     */
    private boolean needReExpand;

    /**
     * Snaps only horizontally and always to the right edge; y stays where the drag left it.
     */
    private void moveToEdge(MotionEvent ev) {
        // The target centre is half a shrunk width from the right edge, so the shrunk circle ends
        // flush with it: 1080 - 90 = 990.
        int expectXPosition = getScreenWidth() - (int) mShrinkedOffsetX;
        // The start value is the window's current x plus its current half-width, which is the
        // circle's centre.
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) (mLayoutParams.x + (isExpanded ? mExpanedOffsetX : mShrinkedOffsetX)), expectXPosition);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // setLocationX turns the animated centre back into a window x using the current
                // state's offset.
                setLocationX((int) animation.getAnimatedValue());
                updateFloatView();
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Re-expansion waits until the snap ends, so the window grows around its final
                // position.
                if (needReExpand) {
                    toggleFloatView();
                    needReExpand = false;
                }
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();

    }

    /**
     * 检测状态栏高度
     */
    private int getStatusBarHeight() {
        Resources resources = mContext.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = -1;
        // getIdentifier returns 0 when no resource matches, which leaves the result at -1.
        if (resourceId > 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view with the stored item views; each item action only shows a
        // toast.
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

    private void toggleFloatView() {
        if (isExpanded) {  // 点击时FloatView处于放大状态
            // A tap on an expanded view while an animation is still playing is ignored.
            if (!isPlayingAnim) {
                doShrink();
            }
        } else { // 点击时FloatView处于缩小状态
            // The flag is set before the window update so that onMeasure already reports the
            // expanded square.
            isExpanded = true;
            // Moves the corner up and left by the difference of the half-widths so the centre
            // stays put: 270 - 90 = 180 px each way for 540 and 180 px windows.
            mLayoutParams.x -= (int) (mExpanedOffsetX - mShrinkedOffsetX);
            mLayoutParams.y -= (int) (mExpanedOffsetY - mShrinkedOffsetY);
            setVisibility(View.INVISIBLE); // 先隐藏FloatView再更新位置
            updateFloatView();
            setVisibility(View.VISIBLE);
            doExpand();
        }
    }



    /**
     * The window keeps its expanded size while the background and items animate back; only at the
     * end does it move back and shrink.
     */
    private void doShrink() {
        AnimatorSet animatorSet = generateShrinkAnimSet();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                synchronized (FloatView_PlanC_Jump.class) {
                    isPlayingAnim = true;
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Reverses the shift made in toggleFloatView, keeping the centre fixed while the
                // window remeasures to the shrunk square once isExpanded turns false.
                mLayoutParams.x += (int) (mExpanedOffsetX - mShrinkedOffsetX);
                mLayoutParams.y += (int) (mExpanedOffsetY - mShrinkedOffsetY);
                updateFloatView();
                synchronized (FloatView_PlanC_Jump.class) {
                    isPlayingAnim = false;
                    isExpanded = false;
                }
            }
        });
        animatorSet.start();
    }

    private void doExpand() {


        // Centre gravity makes zero translation mean the window centre, which the fan offsets are
        // measured from.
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
                synchronized (FloatView_PlanC_Jump.class) {
                    isPlayingAnim = true;
                    // Already true from toggleFloatView; it is set again together with
                    // isPlayingAnim.
                    isExpanded = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                synchronized (FloatView_PlanC_Jump.class) {
                    isPlayingAnim = false;
                }
            }

        });
        animatorSet.start();
    }

    private AnimatorSet generateShrinkAnimSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        Collection<Animator> animatorList = new ArrayList<>();

        // Single-value animators run from each property's current value, so the shrink returns the
        // scale and translations to rest from wherever they stand.
        animatorList.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1.0f));
        animatorList.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1.0f));

        View itemView;
        for (int i = 0; i < mSatelliteItems.size(); i++) {
            itemView = mSatelliteItems.get(i);
            // Items stay visible after shrinking, hidden behind the main circle drawn on top of
            // them.
            itemView.setVisibility(View.VISIBLE);
            animatorList.add(ObjectAnimator.ofFloat(itemView, "translationX", 0f));
            animatorList.add(ObjectAnimator.ofFloat(itemView, "translationY", 0f));
        }

        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(300);
        return animatorSet;
    }

    private AnimatorSet generateExpandAnimSet() {
        AnimatorSet animatorSet = new AnimatorSet();

        // startRad is the 15° gap at each end; splitRad spreads the other 150° over size minus one
        // steps, 75° for three items, so the formula needs at least two items.
        double startRad = blankAngle / 180 * Math.PI;
        double splitRad = (Math.PI - startRad * 2) / (mSatelliteItems.size() - 1);

        Collection<Animator> animatorList = new ArrayList<>();

        // The background grows from 1 to sizeMultiples, which is when it fills the expanded
        // window's full width.
        animatorList.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1.0F, sizeMultiples));
        animatorList.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1.0F, sizeMultiples));

        View itemView;
        for (int i = 0; i < mSatelliteItems.size(); i++) {
            itemView = mSatelliteItems.get(i);
            itemView.setVisibility(View.VISIBLE);
            // Translations are measured from the centre of the view. With a distance of 180 px
            // (60 dp at density 3) the items land at about (-46, -173), (-180, 0) and (-46, 173),
            // a fan on the left side.
            // Sine drives x and cosine drives y because the angle is measured from the vertical.
            animatorList.add(ObjectAnimator.ofFloat(itemView, "translationX", -(int) (mItemDistance * Math.sin(i * splitRad + startRad))));
            animatorList.add(ObjectAnimator.ofFloat(itemView, "translationY", -(int) (mItemDistance * Math.cos(i * splitRad + startRad))));
        }

        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(300);
        return animatorSet;
    }

}
