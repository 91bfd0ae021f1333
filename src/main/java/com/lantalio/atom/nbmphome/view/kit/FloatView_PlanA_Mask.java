/*
 * Shows a floating round button in a WindowManager window that can be dragged, snapped to the
 * right screen edge and opened into a fan of three labelled satellite items over a scaled
 * background disc. Touches on the main circle go through FloatViewTouchListener into onDown,
 * onMove and onUp, which write mLayoutParams.x and y and push them with updateFloatView.
 * toggleFloatView picks doExpand or doShrink from isExpanded. Both run 300 ms AnimatorSets that
 * scale the background and translate the items, and they set isPlayingAnim while running so a drag
 * does not start a second collapse. needReExpand links the steps: a drag that collapses the menu
 * sets it, and the edge snap reopens the menu when it ends and then clears it.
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

public class FloatView_PlanA_Mask extends FrameLayout implements View.OnClickListener {
    private WindowManager mWindowManager;
    WindowManager.LayoutParams mLayoutParams;
    FrameLayout.LayoutParams mMainCircleLayoutPrams; // 主圆圈的参数
    /**
     * Shared by all three satellite items with WRAP_CONTENT size; its gravity is set to CENTER
     * only in doExpand, so items are centred on the main circle from the first expansion on.
     */
    FrameLayout.LayoutParams smallParams;
    /**
     * Pixel height read from the system status_bar_height dimen, or -1 when that resource is not
     * found; setLocationY subtracts it from every raw y.
     */
    float statusBarHeight;

    private Context mContext;
    private int mMainCircleNormalRadius = 60; //圆圈默认大小,卫星菜单展开前缩起后的大小
    private int mItemNormalSize = 35;
    // 展开后相对主圆圈大小的倍数
    private float sizeMultiples = 3f;
    /**
     * Starts at 180 (60 × 3). init replaces it with the main circle size converted through
     * dip2px, so the translation scales with density like the widths.
     */
    private int mItemDistance = (int) (mMainCircleNormalRadius * sizeMultiples); // 展开状态的item距主按钮的距离
    private DisplayMetrics mDisplayMetrics;

    /**
     * Milliseconds from System.currentTimeMillis, set by onDown and onUp and compared in onUp to
     * tell a tap from a drag.
     */
    double downTime, upTime;
    float lastX, lastY;
    /**
     * Raw screen coordinates of the press, checked in onUp against the release point with a 30 px
     * threshold.
     */
    float onDownX, onDownY;
    /**
     * Half of the expanded and collapsed widths. Placement uses the expanded half in both states
     * because onMeasure always sizes the view at the expanded width; the collapsed half is used
     * only by moveToEdge.
     */
    float mExpanedOffsetX, mExpanedOffsetY;
    float mShrinkedOffsetX, mShrinkedOffsetY;
    private int mExpandedWidth, mShrinkedWidth;

    private View mItemHangOn, mItemHangUp, mItemSpeaker, mItemFakeMain;
    private ImageView mExpandableBg;
    private View mItemMainCircle;

    /**
     * List order fixes the fan order in generateExpandAnimSet: index 0 goes near the top, 1 to the
     * left, 2 near the bottom.
     */
    private List<View> mSatelliteItems;
    /**
     * True from the start to the end of either animation set; onMove reads it so a drag during a
     * collapse does not toggle again.
     */
    private boolean isPlayingAnim;

    /**
     * Set when a drag collapses the expanded menu; onUp then always snaps to the edge, and the end
     * of that snap re-expands and clears it.
     */
    private boolean needReExpand;

    /**
     * Degrees left empty at the top and at the bottom of the half circle of items.
     */
    private float blankAngle = 15;
    boolean isDocked = false;

    public FloatView_PlanA_Mask(Context context) {
        super(context);
    }

    /**
     * params is stored as mLayoutParams and its x and y are changed in place by every move before
     * updateViewLayout.
     */
    public FloatView_PlanA_Mask(Context context, WindowManager.LayoutParams params) {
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

        // Must run after mContext is set, since getStatusBarHeight reads mContext.
        statusBarHeight = getStatusBarHeight();
        // 生成相应View的大小
        mShrinkedWidth = BitmapHelper.dip2px(mMainCircleNormalRadius);
        mExpandedWidth = BitmapHelper.dip2px(mMainCircleNormalRadius * sizeMultiples);
        // mItemDistance equals mShrinkedWidth, so items end one full main-circle width from the
        // centre, inside the background disc whose radius grows to about 1.5 times that width when
        // it is scaled by 3.
        mItemDistance = BitmapHelper.dip2px(mMainCircleNormalRadius);

        // 主View的location即指主圆圈圆点的位置
        mExpanedOffsetX = mExpanedOffsetY = mExpandedWidth / 2;
        // Integer division before the float store: an expanded width of 361 px gives an offset of
        // 180, not 180.5.
        mShrinkedOffsetX = mShrinkedOffsetY = mShrinkedWidth / 2;
        // 主View的layoutParam
        mMainCircleLayoutPrams = new LayoutParams(
                BitmapHelper.dip2px(mMainCircleNormalRadius),
                BitmapHelper.dip2px(mMainCircleNormalRadius));

        mExpandableBg = new ImageView(context);
        // The background shares the main circle's centred layout params; expanding scales it
        // instead of changing its layout.
        mExpandableBg.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_expandable_circle_bg));
        mMainCircleLayoutPrams.gravity = Gravity.CENTER; // 大小与中心圆圈一样，只是缩放时不用layout了
        addView(mExpandableBg, mMainCircleLayoutPrams);

        smallParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Each item has 10 sp label text and a square icon of the given pixel size.
        mItemHangOn = generateItem("保持", R.drawable.atom_nbmphome_fi_holdon, 10, BitmapHelper.dip2px(23));
        mItemHangUp = generateItem("挂断", R.drawable.atom_nbmphome_fi_call, 10, BitmapHelper.dip2px(25));
        mItemSpeaker = generateItem("扬声", R.drawable.atom_nbmphome_fi_sound, 10, BitmapHelper.dip2px(23));

        addView(mItemHangOn, smallParams);
        addView(mItemHangUp, smallParams);
        addView(mItemSpeaker, smallParams);

        mSatelliteItems.add(mItemHangOn);
        mSatelliteItems.add(mItemHangUp);
        mSatelliteItems.add(mItemSpeaker);

        //add mainCircle item
        mItemMainCircle = new TextView(mContext);
        ((TextView) mItemMainCircle).setText("19:21");
        ((TextView) mItemMainCircle).setTextSize(14);
        mItemMainCircle.setVisibility(VISIBLE);
        mItemMainCircle.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_item_bg));
        ((TextView) mItemMainCircle).setGravity(Gravity.CENTER);
        // Only the main circle gets this touch listener, so dragging works only from the centre
        // button.
        mItemMainCircle.setOnTouchListener(new FloatViewTouchListener());
        // Added last so it draws above the background and the items; collapsed items at zero
        // translation sit hidden behind it.
        addView(mItemMainCircle, mMainCircleLayoutPrams);
        setFilterTouchesWhenObscured(false);
    }

    /**
     * @param text 图标文字
     * @param resResource 图标资源
     */
    private View generateItem(String text, int resResource, float fontSize, int imageSize) {
        LinearLayout item = new LinearLayout(mContext);
        item.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(imageSize, imageSize);
        ImageView itemImage = new ImageView(mContext);
        itemImage.setImageResource(resResource);

        item.addView(itemImage, lp);

        TextView itemText = new TextView(mContext);
        itemText.setTextColor(getResources().getColor(R.color.atom_nbmphome_colorItemText));
        itemText.setText(text);
        itemText.setTextSize(fontSize);
        item.addView(itemText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        item.setGravity(Gravity.CENTER);
        item.setVisibility(INVISIBLE);
        item.setOnClickListener(this);
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 展开与收缩状态下都使用展开后的宽高
        if (isExpanded) {
            setMeasuredDimension(mExpandedWidth, mExpandedWidth);
        } else {
            setMeasuredDimension(mExpandedWidth, mExpandedWidth);
        }
    }

    /**
     * 获得窗口数据
     */
    private DisplayMetrics getDisplayMetrics() {
        // mDisplayMetrics is filled from the default display in init; the resources fallback is
        // used only when it is still null.
        if (mDisplayMetrics == null) {
            mDisplayMetrics = getContext().getResources().getDisplayMetrics();
        }
        return mDisplayMetrics;
    }

    /**
     * 获得窗口宽
     */
    private int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 获得窗口高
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

    /**
     * The first move while expanded starts a collapse and marks needReExpand. Later moves find
     * isPlayingAnim true, or isExpanded false once the collapse ends, so the collapse runs only
     * once per drag while the window keeps following the finger.
     */
    private void onMove(MotionEvent event) {
        // 展开状态下拖动时先收起
        if (isExpanded && !isPlayingAnim) {
            needReExpand = true;
            toggleFloatView();
        }
        setLocationX(event.getRawX());
        setLocationY(event.getRawY());
        updateFloatView();
    }

    private void onUp(MotionEvent event) {
        upTime = System.currentTimeMillis();
        // A press held over 100 ms or moved 30 px or more snaps to the edge, as does one that
        // collapsed the expanded menu by dragging. A shorter, still press toggles.
        if (upTime - downTime > 100 || Math.abs(event.getRawX() - onDownX) >= 30
                || Math.abs(event.getRawY() - onDownY) >= 30 || needReExpand) {
            moveToEdge(event);
        } else {
            toggleFloatView();
        }

    }

    private void onDown(MotionEvent event) {
        onDownX = event.getRawX();
        onDownY = event.getRawY();
        downTime = System.currentTimeMillis();
    }

    /**
     * Puts the window centre on raw x: with an offset of 180, x = 500 gives mLayoutParams.x = 320.
     * Both branches do the same.
     */
    private void setLocationX(float x) {
        if (isExpanded) {
            mLayoutParams.x = (int) ((int) x - mExpanedOffsetX);
        } else {
            mLayoutParams.x = (int) ((int) x - mExpanedOffsetX);
        }
    }

    /**
     * Like setLocationX, and also removes the status bar height: y = 800, offset 180 and a 60 px
     * bar give 560.
     */
    private void setLocationY(float y) {
        if (isExpanded) {
            mLayoutParams.y = (int) y - (int) (mExpanedOffsetY + statusBarHeight);
        } else {
            mLayoutParams.y = (int) y - (int) (mExpanedOffsetY + statusBarHeight);
        }
    }

    private void updateFloatView() {
        QLog.d(FloatView_PlanA_Mask.class.getSimpleName(), "(" + mLayoutParams.x + "," + mLayoutParams.y + ")", new Object[]{});
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    // 以动画移动到屏幕右边缘
    private void moveToEdge(MotionEvent e) {
        int dx;
        int screenWidth = getScreenWidth();
        dx = screenWidth - (int) mExpanedOffsetX + (int) (mExpanedOffsetX - mShrinkedOffsetX);

        ValueAnimator animator = ValueAnimator.ofInt((int) (mLayoutParams.x + mExpanedOffsetX), dx);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a centre x; setLocationX turns it back into the window's
                // left x.
                int animatedValue = (int) animation.getAnimatedValue();

                setLocationX(animatedValue);
                updateFloatView();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Reopens the menu that the drag collapsed, now that the window rests at the edge.
                if (needReExpand) {
                    toggleFloatView();
                    needReExpand = false;
                }
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Returns -1 when the system dimen is not found.
     */
    private int getStatusBarHeight() {
        int statusHeight = -1;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * ACTION_DOWN returns true so the view keeps getting the rest of the gesture; other actions
     * are handled and then return false.
     */
    class FloatViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    FloatView_PlanA_Mask.this.onDown(event);
                    return true;
                case MotionEvent.ACTION_UP:
                    FloatView_PlanA_Mask.this.onUp(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    FloatView_PlanA_Mask.this.onMove(event);
                    break;
            }
            return false;
        }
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

    private boolean isExpanded = false;

    /**
     * Sets isExpanded before the animation starts, so an onMove during the expansion already sees
     * the expanded state.
     */
    private void toggleFloatView() {
        if (isExpanded) {
            doShrink();
        } else {
            isExpanded = true;
            mLayoutParams.x = mLayoutParams.x - (int) (mExpanedOffsetX - mExpanedOffsetX);
            mLayoutParams.y = mLayoutParams.y - (int) (mExpanedOffsetY - mExpanedOffsetY);

            // The window update runs while the content is hidden, and the content is shown again
            // before the expand animation starts.
            setVisibility(INVISIBLE);
            updateFloatView();
            setVisibility(VISIBLE);

            doExpand();

        }
    }

    /**
     * isExpanded stays true until the collapse animation ends, so during the collapse the menu
     * still counts as expanded.
     */
    private void doShrink() {
        AnimatorSet animatorSet = generateShrinkAnimSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                synchronized (FloatView_PlanA_Mask.class) {
                    isPlayingAnim = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 更新WindowManager的参数
                mLayoutParams.x = mLayoutParams.x + (int) (mExpanedOffsetX - mExpanedOffsetX);
                mLayoutParams.y = mLayoutParams.y + (int) (mExpanedOffsetY - mExpanedOffsetY);
                updateFloatView();
                synchronized (FloatView_PlanA_Mask.class) {
                    isPlayingAnim = false;
                    isExpanded = false;
                }
            }
        });
        animatorSet.start();
    }

    /**
     * 展开按钮
     */
    private void doExpand() {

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
                synchronized (FloatView_PlanA_Mask.class) {
                    isPlayingAnim = true;
                    isExpanded = true;
                }
            }


            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                synchronized (FloatView_PlanA_Mask.class) {
                    isPlayingAnim = false;
                }
            }
        });
        animatorSet.start();
    }

    /**
     * 获得卷缩环形的动画
     */
    private AnimatorSet generateShrinkAnimSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        Collection<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleX", new float[]{1f}));
        animators.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleY", new float[]{1f}));
        for (int i = 0; i < mSatelliteItems.size(); i++) {
            View item = mSatelliteItems.get(i);
            item.setVisibility(View.VISIBLE);

            animators.add(ObjectAnimator.ofFloat(item, "translationX", new float[]{0}));
            animators.add(ObjectAnimator.ofFloat(item, "translationY", new float[]{0}));
        }
        animatorSet.playTogether(animators);
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * 获得展开环形的动画
     */
    private AnimatorSet generateExpandAnimSet() {

        AnimatorSet animatorSet = new AnimatorSet();

        // With blankAngle 15 and three items, halfRad is 15 degrees and itemRad is (180 - 30) / 2
        // = 75 degrees, giving angles of 15, 90 and 165 degrees.
        double halfRad = blankAngle / 180f * Math.PI;
        double itemRad = (Math.PI - 2 * halfRad) / (mSatelliteItems.size() - 1);

        Collection<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleX", new float[]{1f, sizeMultiples}));
        animators.add(ObjectAnimator.ofFloat(mExpandableBg, "scaleY", new float[]{1f, sizeMultiples}));
        for (int i = 0; i < mSatelliteItems.size(); i++) {
            View item = mSatelliteItems.get(i);
            item.setVisibility(View.VISIBLE);

            // X is -d·sin(angle) and Y is -d·cos(angle). At 15 degrees the item moves up and
            // slightly left, at 90 degrees straight left, and at 165 degrees down and slightly
            // left, so the fan opens toward the left, away from the right edge where moveToEdge
            // docks the window.
            animators.add(ObjectAnimator.ofFloat(item,
                    "translationX", new float[]{-(int) (mItemDistance * Math.sin(halfRad + itemRad * i))}));
            animators.add(ObjectAnimator.ofFloat(item,
                    "translationY", new float[]{-(int) (mItemDistance * Math.cos(halfRad + itemRad * i))}));

        }
        animatorSet.playTogether(animators);
        animatorSet.setDuration(300);
        return animatorSet;
    }
}
