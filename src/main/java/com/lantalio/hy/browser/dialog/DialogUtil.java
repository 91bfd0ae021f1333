/*
 * Provides one-call shortcuts that build, show, and return a CommonDialog. The shorter overloads
 * fill in the default title "提示", cancel text "取消", and confirm text "确定", and allow cancelling by
 * tapping outside.
 */
package com.lantalio.hy.browser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * 弹窗工具类
 */
public class DialogUtil {

    public static IDialog show(Context context, String content, OnDialogClickListener listener) {
        return show(context, "提示", content, listener);
    }

    public static IDialog show(Context context, String title, String content, OnDialogClickListener listener) {
        return show(context, title, content, "取消", listener);
    }

    public static IDialog show(Context context, String title, String content, String cancel, OnDialogClickListener listener) {
        return show(context, title, content, cancel, "确定", true, listener);
    }

    /**
     * 弹窗
     */
    public static IDialog show(Context context, String title, String content, String cancel, String confirm, boolean outsideCancel, OnDialogClickListener onDialogClickListener) {
        IDialog iDialog = new CommonDialog();
        iDialog.setContext(context);
        iDialog.setTitle(title);
        iDialog.setContent(content);
        iDialog.setCancel(cancel);
        iDialog.setConfirm(confirm);
        // A null or empty title hides the title row, and a null or empty cancel text removes the
        // cancel button, leaving confirm as the only button.
        iDialog.showTitle(!TextUtils.isEmpty(title));
        iDialog.showCancel(!TextUtils.isEmpty(cancel));
        iDialog.setOutsideCancel(outsideCancel);
        iDialog.setOnDialogClickListener(onDialogClickListener);
        Dialog dialog = iDialog.create();
        // The dialog is already showing when it is returned, and the returned IDialog is what
        // callers use to dismiss it.
        dialog.show();
        return iDialog;
    }

}
