/*
 * Keeps a single floating call button drawn over other apps, plus the state it needs to show and
 * hide it. The first getInstance creates the instance, and initManager must then run once before
 * anything else: it captures the application context, the system WindowManager and the layout
 * params, and builds the FloatView2. show and dismiss attach and detach that one view through the
 * WindowManager, and mIsFloatBallShowing records whether it is attached. setPhoneViewState and
 * updateTick pass the call state and the formatted call duration to the same view. A separate
 * atomic flag marks the graphical call control pad as open, and show stays hidden while that flag
 * is set.
 */
package com.lantalio.atom.nbmphome.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.lantalio.atom.nbmphome.net.model.param.NBCcActionParam;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.lantalio.atom.nbmphome.view.dialog.RoundCornerAlertDialog;
import com.lantalio.atom.nbmphome.view.kit.FloatView2;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;
import com.nb.zyt.R;

import java.util.concurrent.atomic.AtomicBoolean;

/********
 * 全局的悬浮按钮的管理类，真正的管理入口
 * 使用时务必先通过initManager进行初始化
 */
public final class FloatWindowManager {
    /**
     * 就绪
     */
    public static final int STATE_READY = 153;


    /**
     * 正在发起通话
     */
    public static final int STATE_CALLING_OUT = 154;

    /**
     * 通话中
     */
    public static final int STATE_CONNECTED = 155;

    /**
     * 振铃中
     */
    public static final int STATE_ALERTING = 156;

    /**
     * 保持中
     */
    public static final int STATE_HOLD = 157;

    /**
     * 取回中
     */
    public static final int STATE_RETRIEVE = 158;

    /**
     * 闭音中
     */
    public static final int STATE_TOGGLE_MUTE = 159;


    /**
     * 旁听中(共三条线路都旁听中)
     */
    public static final int STATE_EAVEDSDROP_TRYING = 160;

    /**
     * 旁听连接中（监听组任意一条线路已建立旁听链路）
     */
    public static final int STATE_EAVEDSDROP_CONNECTED = 161;

    /**
     * 旁听离开（一般是被强拆后回到监听位置）
     */
    public static final int STATE_EAVEDSDROP_LEAVE = 162;

    /**
     * 当前处于作为监听员插入会话中(监听组uui已插入)
     */
    public static final int STATE_EAVEDSDROP_COMMUNICATION_IS_INSERTED_AS_MONITOR = 163;

    /**
     * 监听员主动退出插入会话
     */
    public static final int STATE_EAVEDSDROP_COMMUNICATION_IS_REVERTED_AS_MONITOR = 164;

    /**
     * 当前处于作为工号被插入会话中(坐席侧uui已插入)
     */
    public static final int STATE_EAVEDSDROP_COMMUNICATION_IS_INSERTED_AS_WORKER = 165;

    /**
     * 坐席主动退出插入会话
     */
    public static final int STATE_EAVEDSDROP_COMMUNICATION_IS_REVERTED_AS_WORKER = 166;

    /**
     * The shared instance. getInstance creates it lazily, and it is only usable after initManager
     * has set mContext.
     */
    private static FloatWindowManager mSingleInstance;

    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private View mFloatingView;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Set true only after addView succeeds in show and cleared right after removeView in dismiss,
     * so the view is never added twice or removed while detached.
     */
    private boolean mIsFloatBallShowing = false;
    /**
     * 判断是否已显示图形化的通话控制器
     */
    private AtomicBoolean mIsShowingControlPad = new AtomicBoolean(false);

    private FloatWindowManager() {

    }

    /**
     * Above API 25 (N_MR1) the overlay uses the application-overlay window type, and below that
     * the older system-alert type. The view is anchored top-left, so any x/y in these params are
     * offsets from the screen's top-left corner. It wraps its content, and RGBA_8888 keeps
     * translucent pixels.
     */
    public WindowManager.LayoutParams initLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 系统提示类型,重要
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // These flags are OR'd onto the defaults. Not focusable and not touch-modal means key
        // input and touches outside the view reach the windows underneath.
        params.flags = params.flags
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // 设置悬浮窗的长和宽
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        return params;
    }

    /**
     * Overlay permission is checked at runtime only from API 23 (M), and on older versions this
     * always returns true. It reads mContext, so initManager must have run first.
     */
    public boolean hasFloatPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(getContext());
        } else {
            // 6.0之前的可以不需要处理
            return true;
        }
    }

    /**
     * Kept in a field so the settings button's handler can dismiss it. Each request that lacks
     * permission replaces it.
     */
    private RoundCornerAlertDialog floatPermissionDialog = null;

    /**
     * 悬浮框权限检查结果的回调接口，允许外部根据检查结果进行相应页面逻辑
     */
    public interface AfterPermissionAction {
        void doAsHavePermission();

        void doAfterIgnore();
    }

    /**
     * With permission already granted, or below API 23, doAsHavePermission runs at once. Otherwise
     * an NBCcActionParam with callEvent 3 is sent through HyUtils and a dialog is shown. Its
     * ignore button runs doAfterIgnore, and its settings button opens this package's
     * overlay-permission screen with request code 100. Neither callback runs on the settings path,
     * so the permission result must be checked once the activity gets code 100 back.
     */
    public void askForFloatPermission(final Activity activity, final AfterPermissionAction action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                action.doAsHavePermission();
            } else {
                NBCcActionParam param = new NBCcActionParam();
                param.callEvent = 3;
                HyUtils.sendCCActionToHy(param);
                floatPermissionDialog = new RoundCornerAlertDialog.Builder(activity)
                        .setBtn(RoundCornerAlertDialog.ButtonType.LeftBtnType, "忽略", new RoundCornerAlertDialog.OnDialogBtnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                action.doAfterIgnore();
                                dialog.dismiss();
                            }
                        }, 0).setBtn(RoundCornerAlertDialog.ButtonType.RightBtnType, "去设置", new RoundCornerAlertDialog.OnDialogBtnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + mContext.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivityForResult(intent, 100);
                                floatPermissionDialog.dismiss();
                            }
                        }, 0).setContent("使用该功能需要手动开启悬浮窗权限，是否前往设置？").setCancelable(true)
                        .setTitle("悬浮窗权限").create();
                floatPermissionDialog.show();
            }
        } else {
            action.doAsHavePermission();
        }
    }

    /**
     * Casts the view to FloatView2 and hands it one of the STATE_* values, then returns the
     * singleton so calls can be chained. The view exists only after initManager.
     */
    public FloatWindowManager setPhoneViewState(int state) {
        ((FloatView2) getFloatingView()).setPhoneState(state);
        return mSingleInstance;
    }

    private WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    private Context getContext() {
        return mContext;
    }

    private WindowManager getWindowManager() {
        return mWindowManager;
    }

    /**
     * The first call builds the instance without checking mContext, which is what lets initManager
     * be called on it. Every later call throws RuntimeException while mContext is still null.
     */
    public static FloatWindowManager getInstance() {
        if (mSingleInstance == null) {
            synchronized (FloatWindowManager.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new FloatWindowManager();
                }
            }
        } else {
            if (mSingleInstance.mContext == null) {
                throw new RuntimeException("FloatWindowManager未初始化，请调用initManager进行初始化后使用");
            }
        }
        return mSingleInstance;
    }


    /**
     * Only show reads this flag, so setting it true does not remove a ball that is already
     * displayed.
     */
    public void setIsCallControlPadShowing(boolean value) {
        mIsShowingControlPad.set(value);
    }


    public boolean isCallControlPadShowing() {
        return mIsShowingControlPad.get();
    }

    /**
     * 在使用其他方法前，务必执行初始化
     */
    public void initManager() {
        // mContext doubles as the initialised marker, so a second call throws, and getInstance
        // relies on the same field.
        if (mContext != null) {
            throw new RuntimeException("FloatWindowManager不允许多次初始化");
        }
        // Uses the application context, which lasts as long as the process, so the long-lived
        // singleton holds no activity.
        mContext = QApplication.getContext().getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = initLayoutParams();
        // This must come after initLayoutParams, because the view is built with mLayoutParams.
        setFloatingView();
    }


    private FloatWindowManager setFloatingView() {
        // The view receives the same params object that show later passes to addView.
        mFloatingView = new FloatView2(getContext(), getLayoutParams());
        return this;
    }

    private void clearView() {
        if (getFloatingView() != null) {
            mFloatingView = null;
        }
    }

    public View getFloatingView() {
        return mFloatingView;
    }

    public boolean isFloatBallShowing() {
        return mIsFloatBallShowing;
    }

    /**
     * Adds the view only when it exists, is not already attached, overlay permission is granted
     * and the control pad is not showing. Any Throwable, for example addView failing after
     * permission is revoked, is logged, and the flag stays false.
     */
    public void show() {
        try {
            if (getFloatingView() != null && !isFloatBallShowing()) {
                if (hasFloatPermission() && !isCallControlPadShowing()) {
                    getWindowManager().addView(mFloatingView, getLayoutParams());
                    mIsFloatBallShowing = true;
                }
            }
        } catch (Throwable th) {
            QLog.e(th);
        }
    }

    private DisplayMetrics getDisplayMetrics() {
        if (mDisplayMetrics == null) {
            mDisplayMetrics = getContext().getResources().getDisplayMetrics();
        }
        return mDisplayMetrics;
    }

    /**
     * After removal the main circle is reset to the default drawable, so the next show starts from
     * that appearance. Failures are logged and the flag is left unchanged.
     */
    public void dismiss() {
        try {
            if (getFloatingView() != null && isFloatBallShowing()) {
                getWindowManager().removeView(mFloatingView);
                mIsFloatBallShowing = false;
                ((FloatView2) getFloatingView()).setMainCircleColor(R.drawable.atom_nbmphome_satellite_item_bg);
            }
        } catch (Throwable th) {
            QLog.e(th);
        }

    }


    /**
     * Turns seconds into text: hours unpadded and left out when zero, minutes and seconds always
     * two digits. For example, 3725 gives hour 1, minute 62-60=2 and second 3725-3600-120=5, so
     * "1:02:05". 59 gives "00:59".
     */
    public void updateTick(long tickNum) {
        //时间秒格式化
        int hour = (int) (tickNum / 3600L);
        int minute = (int) (tickNum / 60L) - hour * 60;
        int second = (int) (tickNum - hour * 3600 - minute * 60);
        StringBuilder sb = new StringBuilder();
        if (hour != 0) {
            sb.append(hour).append(":");
        }
        if (minute != 0) {
            if (minute < 10) {
                sb.append("0");
            }
            sb.append(minute).append(":");
        } else {
            // Zero minutes still print as "00:", so the text is always at least mm:ss.
            sb.append("00:");
        }
        if (second < 10) {
            sb.append(0);
        }
        sb.append(second);
        String tickString = sb.toString();

        ((FloatView2) mFloatingView).updateTick(tickString);
    }


}
