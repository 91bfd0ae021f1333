package com.lantalio.hy.browser.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 弹窗接口
 */
public interface IDialog {

    /**
     * 设置上下文
     */
    void setContext(Context context);

    /**
     * 设置标题
     */
    void setTitle(String title);

    /**
     * 设置内容
     */
    void setContent(String content);

    /**
     * 设置取消按钮文字
     */
    void setCancel(String cancel);

    /**
     * 设置确认按钮文字
     */
    void setConfirm(String confirm);

    /**
     * 是否显示标题
     */
    void showTitle(boolean showTitle);

    /**
     * 是否显示取消按钮
     */
    void showCancel(boolean showCancel);

    /**
     * 设置点击外面区域是否可以取消
     */
    void setOutsideCancel(boolean outsideCancel);

    /**
     * 设置点击事件
     */
    void setOnDialogClickListener(OnDialogClickListener dialogClickListener);

    /**
     * 创建弹窗
     */
    Dialog create();

    /**
     * 弹窗
     */
    void show();

    /**
     * 弹窗消失
     */
    void dismiss();

}
