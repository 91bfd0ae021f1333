/*
 * Assembles a confirm/cancel dialog through the IDialog interface. The setters only store values
 * in fields, and create() then inflates the layout, applies those values, and wires both buttons
 * to the listener. Setters must therefore be called before create(). Calls to show() and dismiss()
 * do nothing until create() has built the dialog.
 */
package com.lantalio.hy.browser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantalio.hy.browser.base.R;

public class CommonDialog implements IDialog {
    /**
     * Button codes passed to the listener, so one callback can tell which of the two buttons was
     * tapped.
     */
    public static final int BUTTON_CANCEL = 200;
    public static final int BUTTON_CONFIRM = 400;

    private Context context;
    /**
     * 标题
     */
    private String title;
    /**
     * 内容
     */
    private String content;
    /**
     * 取消按钮内容
     */
    private String cancel;
    /**
     * 确认按钮内容
     */
    private String confirm;
    /**
     * 点击回调
     */
    private OnDialogClickListener onDialogClickListener;
    /**
     * 是否显示标题
     */
    private boolean showTitle;
    /**
     * 是否展示取消按钮
     */
    private boolean showCancel;
    /**
     * 点击空白处是否支持取消
     */
    private boolean outsideCancel;

    /**
     * 弹窗
     */
    private Dialog dialog;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    @Override
    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    @Override
    public void showTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public void showCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    @Override
    public void setOutsideCancel(boolean outsideCancel) {
        this.outsideCancel = outsideCancel;
    }

    @Override
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    /**
     * 创建弹窗
     */
    @Override
    public Dialog create() {
        // Each call builds a new Dialog and replaces the stored one. show and dismiss then act
        // only on the most recent dialog.
        dialog = new Dialog(context, R.style.loading_dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_style, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(outsideCancel);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // Sets the dialog's width to 80% of the physical screen width, truncated to an int.
            // For example, a 1080-pixel screen gives 864.
            layoutParams.width = (int) (0.8 * getScreenWidth(context));
        }

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_common_title);
        TextView tvContent = (TextView) dialogView.findViewById(R.id.tv_common_content);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_common_cancel);
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tv_common_confirm);
        // 展示标题
        if (showTitle) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        tvContent.setText(content);
        // 提供取消
        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setText(cancel);
        } else {
            tvCancel.setVisibility(View.GONE);
        }
        tvConfirm.setText(confirm);
        // 点击取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(CommonDialog.this, BUTTON_CANCEL);
                }
            }
        });
        // 点击确认
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(CommonDialog.this, BUTTON_CONFIRM);
                }
            }
        });
        return dialog;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // On API 17 and later, getRealSize measures the full display including system bars; older
        // versions fall back to getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(size);
        } else {
            windowManager.getDefaultDisplay().getSize(size);
        }
        return size.x;
    }

    @Override
    public void show() {
        // The isShowing checks make repeated show or dismiss calls do nothing instead of acting
        // twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
