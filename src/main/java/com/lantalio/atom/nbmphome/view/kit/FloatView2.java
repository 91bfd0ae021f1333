/*
 * Shows an in-call control bubble as a floating window, and lets the user drag it, tap it or use
 * its call buttons. The view lives in a window whose WindowManager.LayoutParams are handed in, and
 * it moves by changing those params' x and y and passing them to updateViewLayout. A central
 * circle shows either a state label or a call timer. Three satellite buttons (hold/retrieve, hang
 * up, mute) sit hidden at the centre and are laid out on a leftward arc by the expand animation.
 * The isExpanded flag drives both onMeasure's square size and which centre offset the position
 * helpers subtract, and the shrink animation clears it. isPlayingAnim stops a drag from starting a
 * shrink while one is already running.
 */
package com.lantalio.atom.nbmphome.view.kit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantalio.atom.nbmphome.act.CallControlActivity;
import com.lantalio.atom.nbmphome.phone.BeePhoneManager;
import com.lantalio.atom.nbmphome.phone.FloatWindowManager;
import com.lantalio.framework.utils.BitmapHelper;
import com.lantalio.tools.log.QLog;
import com.nb.zyt.R;

import java.util.ArrayList;
import java.util.List;

public class FloatView2 extends FrameLayout implements View.OnClickListener {

    /**
     * 主按钮的正常尺寸
     */
    private int mMainCircleNormalWidth    = 60;

    /**
     * 主按钮展开后的尺寸
     */
    private int mExpandedWidth;
    /**
     * Pixel side of the collapsed window, which is the normal circle size converted from dp. With
     * a density of 3 it is 180 px, against 540 px for mExpandedWidth.
     */
    private int mShrinkedWidth;

    /**
     * Set when a drag collapses an expanded bubble.
     */
    private boolean                             needReExpand;
    /**
     * 子按钮的大小
     */
    private int                                 mItemNormalSize  = 35;
    /**
     * 最大扩大倍数
     */
    private float                               sizeMultiples    = 3;

    /**
     * 与主按钮之间的距离
     */
    private int                                 mItemDistance    = (int) (BitmapHelper.dip2px(mMainCircleNormalWidth) * 1f);


    /**
     * The four offsets are half the expanded or collapsed width. They convert between the bubble's
     * centre and the window's top-left x/y, so at density 3 they are 270 and 90 px.
     */
    float mExpanedOffsetX;
    float mExpanedOffsetY;
    float mShrinkedOffsetX;
    float mShrinkedOffsetY;

    /**
     * Status bar height in px, or -1 when the system dimension is not found. setLocationY
     * subtracts it so that raw screen Y maps to the window's y.
     */
    float statusBarHeight;

    private View mItemMute;

    private View mItemHangUp;

    private RelativeLayout mItemMainCircleContainer;

    private View mItemHangOn;

    private boolean                             isExpanded       = false;

    private TextView                            mStateText;

    private TextView                            mStateTimer;

    /**
     * Shared WRAP_CONTENT params with CENTER gravity for the three satellite buttons. Each button
     * starts at the centre of the frame, and the expand animation moves it out only through
     * translationX/Y.
     */
    LayoutParams                      smallParams;

    private ImageView mExpandableBg;
    /**
     * Degrees left empty at each end of the half-circle that the satellite buttons are spread
     * over.
     */
    private float                               blankAngle       = 15f;

    /**
     * Timestamps from System.currentTimeMillis, used by onUp to tell a tap from a drag.
     */
    double downTime;
    double upTime;

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN. onMove and onUp measure distances from
     * this point.
     */
    float onDownX;
    float onDownY;

    float onUpX;
    float onUpY;
    float lastX;
    float lastY;

    /**
     * The caller's window params, changed in place. Every x/y change only takes effect once
     * updateFloatView passes this same object to updateViewLayout.
     */
    WindowManager.LayoutParams                     mLayoutParams;
    private Context                                         mContext;
    private WindowManager mWindowManager;
    private List<View>                          mSatelliteItems;

    /**
     * True from the start of an expand or shrink animation until its last stage ends. onMove and
     * onUp check it so that drags and taps are ignored during a transition.
     */
    private boolean                             isPlayingAnim;
    /**
     * A single params object shared by the background circle and the main circle container. Both
     * are sized to the collapsed width and centred in the frame.
     */
    FrameLayout.LayoutParams                    mMainCircleLayoutPrams;

    private DisplayMetrics                      mDisplayMetrics;

    boolean isDocked = false;

    public FloatView2(Context context) {
        super(context);
    }

    /**
     * Builds all child views and sets the starting window position through init. The other
     * constructor skips this.
     */
    public FloatView2(Context context, final WindowManager.LayoutParams layoutParams) {
        super(context);
        init(context, layoutParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // If the window is removed while expanded, this starts the shrink animation so the flag
        // and the window offsets return to the collapsed state. Any failure is only logged.
        super.onDetachedFromWindow();
        try {
            if (isExpanded) {
                toggleFloatView();
            }
        } catch (Throwable e) {
            QLog.e(e);
        }
    }

    /**
     * Maps a call state code to the main circle's label or timer, to the text and icon of the mute
     * and hold buttons, and to which buttons are enabled. Lookups rely on the ids given in
     * generateItem. Codes that match no case leave the UI unchanged.
     */
    public void setPhoneState(int state) {
        switch (state) {
            case FloatWindowManager.STATE_READY: {
                mStateText.setText("就绪");
                mStateText.setVisibility(View.VISIBLE);
                mStateTimer.setVisibility(View.GONE);
                // Before the call connects, hold and mute are both shown dimmed and made
                // non-clickable.
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            }
            case FloatWindowManager.STATE_CALLING_OUT: {
                mStateText.setText("呼叫中");
                mStateText.setVisibility(View.VISIBLE);
                mStateTimer.setVisibility(View.GONE);
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            }
            case FloatWindowManager.STATE_ALERTING: {
                mStateText.setText("振铃中");
                mStateText.setVisibility(View.VISIBLE);
                mStateTimer.setVisibility(View.GONE);
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            }
            case FloatWindowManager.STATE_CONNECTED: {
                mStateText.setVisibility(View.GONE);
                // Once connected, the label is hidden and the timer text set through updateTick is
                // shown instead.
                mStateTimer.setVisibility(View.VISIBLE);
                setIsClickable(true, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                setIsClickable(true, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            }
            case FloatWindowManager.STATE_EAVEDSDROP_TRYING: {
                mStateText.setText("连接中");
                mStateText.setVisibility(View.VISIBLE);
                mStateTimer.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.atom_nbmphome_id_hangup_text)).setText("退出\n监听");
                ((TextView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_text)).setText("介入\n通话");
                ((ImageView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_img)).setImageResource(R.drawable.atom_nbmphome_fi_mute);
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            }
            case FloatWindowManager.STATE_EAVEDSDROP_CONNECTED: {
                mStateText.setVisibility(View.GONE);
                mStateTimer.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_text)).setText("介入\n通话");
                setIsClickable(true, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            }
            // During hold the hold button turns into a retrieve button, and mute is disabled until
            // STATE_RETRIEVE enables it again.
            case FloatWindowManager.STATE_HOLD: {
                ((TextView) findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_text)).setText("接回");
                ((ImageView) findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_img)).setImageResource(R.drawable.atom_nbmphome_fi_retrieve);
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            }
            case FloatWindowManager.STATE_RETRIEVE: {
                ((TextView) findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_text)).setText("保持");
                ((ImageView) findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_img)).setImageResource(R.drawable.atom_nbmphome_fi_holdon);
                setIsClickable(true, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                setIsClickable(true, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                break;
            }
            case FloatWindowManager.STATE_EAVEDSDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR:
                ((TextView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_text)).setText("取消\n介入");
                ((ImageView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_img)).setImageResource(R.drawable.atom_nbmphome_fi_mute);
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                break;
            case FloatWindowManager.STATE_EAVEDSDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR:
                ((TextView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_text)).setText("介入\n通话");
                ((ImageView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_img)).setImageResource(R.drawable.atom_nbmphome_fi_unmute);
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                break;
            case FloatWindowManager.STATE_EAVEDSDROP_COMMUNICATION_IS_INSERTED_AS_WORKER:
                ((TextView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_text)).setText("恢复");
                ((ImageView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_img)).setImageResource(R.drawable.atom_nbmphome_fi_unmute);
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                break;
            case FloatWindowManager.STATE_EAVEDSDROP_COMMUNICATION_IS_REVERTED_AS_WORKER:
                ((TextView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_text)).setText("静音");
                ((ImageView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_img)).setImageResource(R.drawable.atom_nbmphome_fi_mute);
                setIsClickable(false, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                break;
            // Reads the current mute state from BeePhoneManager instead of the state code. While
            // muted, hold is disabled; after unmuting, both buttons are enabled again.
            case FloatWindowManager.STATE_TOGGLE_MUTE:
                if (BeePhoneManager.getInstance().isMuted()) {
                    ((TextView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_text)).setText("恢复");
                    ((ImageView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_img)).setImageResource(R.drawable.atom_nbmphome_fi_unmute);
                    setIsClickable(false, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                } else {
                    ((TextView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_text)).setText("静音");
                    ((ImageView) findViewById(R.id.atom_nbmphome_id_mute_or_unmute_img)).setImageResource(R.drawable.atom_nbmphome_fi_mute);
                    setIsClickable(true, findViewById(R.id.atom_nbmphome_id_hangon_or_retrieve_container));
                    setIsClickable(true, findViewById(R.id.atom_nbmphome_id_mute_or_unmute_container));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dims every direct child of a container to 40% alpha when disabled and restores full alpha
     * when enabled, then sets the clickable flag on the container itself. A plain view only has
     * its clickable flag changed.
     */
    private void setIsClickable(boolean isClickable, View v) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (isClickable)
                    ((ViewGroup) v).getChildAt(i).setAlpha(1);
                else
                    ((ViewGroup) v).getChildAt(i).setAlpha(0.4f);

            }

        }
        v.setClickable(isClickable);
    }

    private void init(Context ctx, WindowManager.LayoutParams layoutParams) {
        // Reads the real display metrics once here. getDisplayMetrics falls back to resource
        // metrics only if this field is still null.
        mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

        mLayoutParams = layoutParams;

        mSatelliteItems = new ArrayList<>();

        mContext = ctx;
        statusBarHeight = getStatusBarHeight();
        // Both sizes come from the same dp base. The expanded width is base × sizeMultiples, so
        // the expanded window is exactly three collapsed widths wide, and the background scale of
        // 3 in the animations fills it.
        mShrinkedWidth = BitmapHelper.dip2px(mMainCircleNormalWidth);
        mExpandedWidth = BitmapHelper.dip2px(mMainCircleNormalWidth * sizeMultiples);

        mShrinkedOffsetX = mShrinkedOffsetY = mShrinkedWidth / 2;
        mExpanedOffsetX = mExpanedOffsetY = mExpandedWidth / 2;

        // Starts the collapsed bubble flush with the right edge of the screen and one bubble width
        // down from the top of the window area.
        mLayoutParams.x = getDisplayMetrics().widthPixels - mShrinkedWidth;
        mLayoutParams.y = mShrinkedWidth;
        mMainCircleLayoutPrams = new FrameLayout.LayoutParams(mShrinkedWidth, mShrinkedWidth);
        mExpandableBg = new ImageView(mContext);
        mExpandableBg.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_expandable_circle_bg));
        mMainCircleLayoutPrams.gravity = Gravity.CENTER;
        // The background is added first so that it is drawn beneath the buttons and the main
        // circle.
        addView(mExpandableBg, mMainCircleLayoutPrams);

        smallParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        smallParams.gravity = Gravity.CENTER;

        // Hold and mute get ids on the container, the text and the image so that setPhoneState can
        // find them later. Hang up passes -1 for the image and container ids.
        mItemHangOn = generateItem("保持", R.drawable.atom_nbmphome_fi_holdon,
                10f, BitmapHelper.dip2px(23f), R.id.atom_nbmphome_id_hangon_or_retrieve_text,
                R.id.atom_nbmphome_id_hangon_or_retrieve_img, R.id.atom_nbmphome_id_hangon_or_retrieve_container);
        mItemHangUp = generateItem("挂断", R.drawable.atom_nbmphome_fi_call, 10f,
                BitmapHelper.dip2px(25f), R.id.atom_nbmphome_id_hangup_text, -1, -1);
        mItemMute = generateItem("静音", R.drawable.atom_nbmphome_fi_mute, 10f,
                BitmapHelper.dip2px(23f), R.id.atom_nbmphome_id_mute_or_unmute_text, R.id.atom_nbmphome_id_mute_or_unmute_img
                , R.id.atom_nbmphome_id_mute_or_unmute_container);
        addView(mItemHangOn, smallParams);
        addView(mItemHangUp, smallParams);
        addView(mItemMute, smallParams);

        // The order of this list sets each button's slot on the arc: hold at the top, hang up in
        // the middle, mute at the bottom.
        mSatelliteItems.add(mItemHangOn);
        mSatelliteItems.add(mItemHangUp);
        mSatelliteItems.add(mItemMute);

        {
            mItemMainCircleContainer = new RelativeLayout(mContext);
            mItemMainCircleContainer.setVisibility(VISIBLE);
            mItemMainCircleContainer.setBackground(getResources().getDrawable(R.drawable.atom_nbmphome_satellite_item_bg));
            mItemMainCircleContainer.setGravity(Gravity.CENTER);
            // Only the main circle handles drag and tap gestures. The satellite buttons get click
            // listeners in generateItem.
            mItemMainCircleContainer.setOnTouchListener(new FloatViewTouchListener());
            addView(mItemMainCircleContainer, mMainCircleLayoutPrams);
            mStateText = new TextView(mContext);
            mStateText.setTextSize(12);
            mStateText.setText("就绪");
            mStateText.setVisibility(View.VISIBLE);
            mStateText.setGravity(Gravity.CENTER);
            mStateText.setTextColor(getResources().getColor(R.color.atom_nbmphome_bd_wallet_white));
            // A Chronometer used only as a text view. Its text comes from updateTick, not from the
            // widget's own ticking.
            mStateTimer = new Chronometer(mContext);
            mStateTimer.setTextSize(14);
            mStateTimer.setVisibility(View.GONE);
            mStateTimer.setTextColor(getResources().getColor(R.color.atom_nbmphome_bd_wallet_white));

            // RelativeLayout has no rules set here, so the timer and the label overlap in the
            // centre, and only one of them is visible at a time.
            mItemMainCircleContainer.addView(mStateTimer);
            mItemMainCircleContainer.addView(mStateText);
        }
        setFilterTouchesWhenObscured(false);
    }

    public void setMainCircleColor(int color) {
        mItemMainCircleContainer.setBackground(getResources().getDrawable(color));
    }

    /**
     * Builds a vertical stack of an icon above a label, centred. It starts INVISIBLE so that
     * nothing shows until the expand animation reveals it, and it routes clicks to this view's
     * onClick. Text and image ids are applied only when txtId is positive.
     */
    private View generateItem(String txt, int resId, float stringSize, int imgSize, int txtId, int imgId, int viewId) {
        LinearLayout itemWrapper = new LinearLayout(mContext);
        itemWrapper.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams itemImgParams = new ViewGroup.LayoutParams(imgSize, imgSize);
        ImageView img = new ImageView(mContext);
        if (txtId > 0)
            img.setId(imgId);
        img.setImageResource(resId);
        itemWrapper.addView(img, itemImgParams);

        TextView itemTxt = new TextView(mContext);
        itemTxt.setTextColor(getResources().getColor(R.color.atom_nbmphome_colorItemText));
        itemTxt.setText(txt);

        itemTxt.setTextSize(stringSize);
        if (txtId > 0)
            itemTxt.setId(txtId);
        itemWrapper.addView(itemTxt, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT));
        itemWrapper.setGravity(Gravity.CENTER);
        itemWrapper.setVisibility(INVISIBLE);
        itemWrapper.setOnClickListener(this);
        itemWrapper.setId(viewId);
        return itemWrapper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first so that the children get measured, and then the frame is
        // forced to a square of the expanded or collapsed width. The window's size therefore
        // follows isExpanded after a requestLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isExpanded) {
            setMeasuredDimension(mExpandedWidth, mExpandedWidth);
        } else {
            setMeasuredDimension(mShrinkedWidth, mShrinkedWidth);
        }
    }

    /**
     * Lazy getter for the display metrics. Screen width and height in pixels come from here.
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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    class FloatViewTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Consuming ACTION_DOWN is what makes Android send the later MOVE and UP
                    // events of the same gesture to this listener.
                    onDown(event);
                    return true;
                }

                case MotionEvent.ACTION_MOVE: {
                    onMove(event);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    onUp(event);
                    break;
                }
            }

            return false;
        }
    }

    /**
     * A drag begins only after the finger moves more than 100 px on either axis from the down
     * point, so small jitter keeps the bubble still. While expanded and not animating, that first
     * real move starts the shrink instead of moving the bubble.
     */
    private void onMove(MotionEvent event) {
        boolean needMove = false;
        float rawX = event.getRawX();
        float rawY = event.getRawY();

        if (Math.abs(rawX - onDownX) > 100)
            needMove = true;
        else if (Math.abs(rawY - onDownY) > 100)
            needMove = true;
        if (isExpanded && !isPlayingAnim && needMove) {
            needReExpand = true;
            toggleFloatView();
        } else if (needMove) {
            // Near the top (above half a bubble plus the status bar) or within half a bubble of
            // the bottom, only X follows the finger, so the bubble cannot be dragged past those
            // vertical limits.
            if (event.getRawY() < mShrinkedWidth / 2 + getStatusBarHeight() || event.getRawY() > getScreenHeight() -
                    mShrinkedWidth / 2) {
                setLocationX(event.getRawX());
            } else {
                setLocationX(event.getRawX());
                setLocationY(event.getRawY());
            }
            updateFloatView();
        }
    }

    private void onUp(MotionEvent event) {
        upTime = System.currentTimeMillis();
        onUpX = event.getRawX();
        onUpY = event.getRawY();
        // A tap is a release within 100 ms of the down, having moved under 30 px on each axis, and
        // not during an animation. It opens the call control screen. NEW_TASK is set because the
        // view's context is not necessarily an Activity. Every other release snaps the bubble to
        // the right edge.
        if (!isPlayingAnim && upTime - downTime < 100 && Math.abs(onUpX - onDownX) < 30 && Math.abs(onUpY - onDownY) <
                30) {
            Intent intent = new Intent(getContext(), CallControlActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else {
            moveToEdge(event);
        }
    }

    private void onDown(MotionEvent event) {
        onDownX = event.getRawX();
        onDownY = event.getRawY();
        downTime = System.currentTimeMillis();
    }

    /**
     * Converts a centre x in raw screen pixels to the window's left x. For example, a finger at
     * 500 with a collapsed offset of 90 gives x = 410.
     */
    private void setLocationX(float x) {
        if (isExpanded) {
            mLayoutParams.x = (int) ((int) x - mExpanedOffsetX);
        } else {
            mLayoutParams.x = (int) ((int) x - mShrinkedOffsetX);
        }
    }

    /**
     * Converts a raw Y to the window's y by removing half the bubble and the status bar. For
     * example, raw 600 with offset 90 and a 72 px status bar gives y = 438.
     */
    private void setLocationY(float y) {
        if (isExpanded) {
            mLayoutParams.y = (int) y - (int) (mExpanedOffsetY + statusBarHeight);
        } else {
            mLayoutParams.y = (int) y - (int) (mShrinkedOffsetY + statusBarHeight);
        }
    }

    private void updateFloatView() {
        QLog.d(FloatView2.class.getSimpleName(), "(" + mLayoutParams.x + "," + mLayoutParams.y + ")");
        try {
            // isAttachedToWindow exists only from KitKat on, so older devices skip the update. The
            // check also avoids updating a view that the window manager no longer holds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && this.isAttachedToWindow())
            mWindowManager.updateViewLayout(this, mLayoutParams);
        } catch (Throwable e) {
            e.printStackTrace();
            QLog.e(e);
        }
    }

    private void moveToEdge(MotionEvent event) {
        // Animates the bubble's centre x from where it is now to half a width inside the right
        // edge. With a 1080 px screen and a 90 px offset, dest is 990, and setLocationX turns that
        // into a final window x of 900, flush right. Y is left unchanged.
        int dest = getScreenWidth() - (int) mShrinkedOffsetX;
        int from = (int) (mLayoutParams.x + mShrinkedOffsetX);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, dest);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setLocationX((Integer) animation.getAnimatedValue());
                updateFloatView();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    private int getStatusBarHeight() {
        int result = -1;
        // Looks up the platform's status_bar_height dimension by name. -1 is returned when the
        // resource id is not positive.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Compares against the stored button views and sends each button to its BeePhoneManager
        // action. Toggling hold or mute does not refresh the UI here; setPhoneState does that.
        if (v.equals(mItemMainCircleContainer)) {
            getContext().startActivity(new Intent(getContext(), CallControlActivity.class));
        } else if (v.equals(mItemHangOn)) {
            BeePhoneManager.getInstance().toggleHold();
        } else if (v.equals(mItemHangUp)) {
            BeePhoneManager.getInstance().hangup(false);
        } else if (v.equals(mItemMute)) {
            BeePhoneManager.getInstance().toggleMute();
        }
    }

    /**
     * Picks the animation from the current flag. isExpanded itself only changes when an animation
     * set finishes, not here.
     */
    private void toggleFloatView() {
        if (isExpanded) {
            doShrink();
        } else {
            doExpand();
        }
    }

    public void updateTick(String time) {
        mStateTimer.setText(time);
    }

    private void doShrink() {
        AnimatorSet shrinkAmimSet = generateShrinkAnimSet();
        shrinkAmimSet.start();
    }

    private void doExpand() {
        AnimatorSet expandAmimSet = generateExpandAnimSet();
        expandAmimSet.start();
    }

    /**
     * Collapses in two stages. For 100 ms the background shrinks from scale 3 to 0, the main
     * circle shrinks and fades, and every button slides back to the centre and fades out. A
     * follow-up set then pops the circle back in.
     */
    private AnimatorSet generateShrinkAnimSet() {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator bgAmimScaleX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", sizeMultiples, 0f);
        ObjectAnimator bgAnimScaleY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", sizeMultiples, 0f);
        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 1, 0f);
        ObjectAnimator mainCircleAmimSX = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleX", 1f, 0f);
        ObjectAnimator mainCircleAmimSY = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleY", 1f, 0f);
        ObjectAnimator mainCircleAlpha = ObjectAnimator.ofFloat(mItemMainCircleContainer, "alpha", 1, 0f);
        animSet.play(bgAmimScaleX).with(bgAnimScaleY).with(bgAlpha)
                .with(mainCircleAmimSX).with(mainCircleAmimSY).with(mainCircleAlpha);
        for (int i = 0; i < mSatelliteItems.size(); i++) {
            View item = mSatelliteItems.get(i);
            ObjectAnimator amimX = ObjectAnimator.ofFloat(item, "translationX", 0);
            ObjectAnimator amimY = ObjectAnimator.ofFloat(item, "translationY", 0);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(item, "alpha", 0);
            animSet.play(amimX).with(amimY).with(alpha);
        }
        animSet.setDuration(100);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                synchronized (FloatView2.class) {
                    isPlayingAnim = true;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The window is about to shrink from the expanded to the collapsed width, so the
                // top-left moves by the difference of the offsets to keep the same centre. At
                // density 3, 270 - 90 = 180 px is added to both x and y.
                mLayoutParams.x = mLayoutParams.x + (int) (mExpanedOffsetX - mShrinkedOffsetX);
                mLayoutParams.y = mLayoutParams.y + (int) (mExpanedOffsetY - mShrinkedOffsetY);

                updateFloatView();
                synchronized (FloatView2.class) {
                    // Clearing the flag makes onMeasure and the position helpers use the collapsed
                    // size and offsets from here on.
                    isExpanded = false;
                }
                AnimatorSet animSet = new AnimatorSet();
                ObjectAnimator mainCircleAmimSX = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleX", 0.3f, 1f);
                ObjectAnimator mainCircleAmimSY = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleY", 0.3f, 1f);
                ObjectAnimator mainCircleAlpha = ObjectAnimator.ofFloat(mItemMainCircleContainer, "alpha", 0f, 1f);

                ObjectAnimator bgAmimScaleX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 0.3f, 1f);
                ObjectAnimator bgAnimScaleY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 0.3f, 1f);
                ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 0f, 1f);

                // A 20 ms pop-in from scale 0.3 to full, started 210 ms after the shrink ends.
                // isPlayingAnim clears only when this pop-in finishes, so gestures stay blocked
                // until then.
                animSet.play(mainCircleAmimSX).with(mainCircleAmimSY).with(mainCircleAlpha).with(bgAmimScaleX).with(bgAnimScaleY).with(bgAlpha);
                animSet.setDuration(20);
                animSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        synchronized (FloatView2.class) {
                            isPlayingAnim = false;
                        }
                    }
                });
                animSet.setStartDelay(210);
                animSet.start();
            }
        });
        return animSet;
    }

    /**
     * Expands in two stages. For 70 ms the main circle and background shrink to 0.3 and fade out.
     * When that ends, the window grows, is repositioned, and the buttons fan out.
     */
    private AnimatorSet generateExpandAnimSet() {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator mainCircleAnimSX = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleX", 1f, 0.3f).setDuration(70);
        ObjectAnimator mainCircleAnimSY = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleY", 1f, 0.3f).setDuration(70);
        ObjectAnimator mainCircleAlpha = ObjectAnimator.ofFloat(mItemMainCircleContainer, "alpha", 1f, 0.0f).setDuration(70);

        ObjectAnimator bgAmimScaleX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 1f, 0.3f).setDuration(70);
        ObjectAnimator bgAnimScaleY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 1f, 0.3f).setDuration(70);
        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 1f, 0.0f).setDuration(70);

        animSet.play(mainCircleAnimSX).with(mainCircleAnimSY).with(bgAmimScaleX).with(bgAnimScaleY).with(mainCircleAlpha).with(bgAlpha);

        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isPlayingAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isExpanded = true;
                // Setting the flag and then requesting layout makes onMeasure return the expanded
                // square on the next pass.
                requestLayout();

                int y;
                // Clamps the collapsed y so that the expanded window, which reaches half the size
                // difference (180 px at density 3) above and below, stays on screen. If y - 180 <
                // 0, y becomes 180. If y + 180 + 180 passes the screen height minus the status
                // bar, y is pulled up to fit.
                if (mLayoutParams.y - (mExpandedWidth - mShrinkedWidth) / 2 < 0) {
                    y = (mExpandedWidth - mShrinkedWidth) / 2;
                } else if (mLayoutParams.y + mShrinkedWidth + (mExpandedWidth - mShrinkedWidth) / 2 > getScreenHeight() - getStatusBarHeight()) {
                    y = getScreenHeight() - (mExpandedWidth + mShrinkedWidth) / 2 - getStatusBarHeight();
                } else {
                    y = mLayoutParams.y;
                }

                // Shifts the top-left up and left by the offset difference (180 px at density 3)
                // so that the bigger window keeps the same centre.
                mLayoutParams.x = mLayoutParams.x - (int) (mExpanedOffsetX - mShrinkedOffsetX);
                mLayoutParams.y = y - (int) (mExpanedOffsetY - mShrinkedOffsetY);
                updateFloatView();

                AnimatorSet animSet = new AnimatorSet();
                long duration = 300;
                float offMax = 0;
                long offOffset = 0;
                // Background scale runs from 0 to sizeMultiples, because its layout size is one
                // collapsed width and the expanded window is three of those.
                ObjectAnimator bgAmimScaleX = ObjectAnimator.ofFloat(mExpandableBg, "scaleX", 0, sizeMultiples).setDuration(duration);
                ObjectAnimator bgAnimScaleY = ObjectAnimator.ofFloat(mExpandableBg, "scaleY", 0, sizeMultiples).setDuration(duration);
                ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(mExpandableBg, "alpha", 0.5f, 1f).setDuration(duration);
                ObjectAnimator mainCircleAmimSX = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleX", 0.8f, 1f).setDuration(duration);
                ObjectAnimator mainCircleAmimSY = ObjectAnimator.ofFloat(mItemMainCircleContainer, "scaleY", 0.8f, 1f).setDuration(duration);
                ObjectAnimator mainCircleAlpha = ObjectAnimator.ofFloat(mItemMainCircleContainer, "alpha", offMax / 100, 1f).setDuration(duration);
                animSet.playTogether(bgAmimScaleX, bgAnimScaleY,
                        mainCircleAmimSX,
                        mainCircleAmimSY,
                        bgAlpha,
                        mainCircleAlpha);

                // Spreads the buttons over 180° minus blankAngle at each end. With 15° and three
                // buttons, the step is 150 / 2 = 75°, which puts them at 15°, 90° and 165°.
                double startAngle = (blankAngle / 180f) * Math.PI;
                double lastAngle = Math.PI - (startAngle);

                double usefulAngle = lastAngle - startAngle;
                double itemAngle = usefulAngle / (double) (mSatelliteItems.size() - 1);
                for (int i = 0; i < mSatelliteItems.size(); i++) {
                    View item = mSatelliteItems.get(i);
                    item.setVisibility(View.VISIBLE);
                    item.setAlpha(offMax / 100);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(item, "alpha", offMax / 100, 1f).setDuration(duration);
                    // Angles run from the top toward the bottom on the left. With a radius of 180
                    // px, 15° gives about (-46, -173), 90° gives (-180, 0) and 165° gives (-46,
                    // 173). The int casts drop the fractions toward zero.
                    ObjectAnimator amimX = ObjectAnimator.ofFloat(item, "translationX", -(int) (mItemDistance * Math.sin(startAngle + i * itemAngle))).setDuration(duration);
                    ObjectAnimator amimY = ObjectAnimator.ofFloat(item, "translationY", -(int) (mItemDistance * Math.cos(startAngle + i * itemAngle))).setDuration(duration);
                    // offOffset is 0, so each button's move starts 50 ms into the set and all
                    // three fan out together.
                    animSet.play(amimX).with(amimY).with(alpha).after(i * offOffset + 50);
                }
                // The interpolator is set on the whole set, so every child gets the
                // anticipate-overshoot motion. The set starts 150 ms after the window resize, and
                // isPlayingAnim clears when it ends.
                animSet.setInterpolator(new AnticipateOvershootInterpolator(0.7f));
                animSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        synchronized (FloatView2.class) {
                            isPlayingAnim = false;
                        }
                    }
                });
                animSet.setStartDelay(150);
                animSet.start();

            }
        });
        return animSet;
    }

}
