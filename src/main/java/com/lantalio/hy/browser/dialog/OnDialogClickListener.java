package com.lantalio.hy.browser.dialog;

/**
 * 点击事件回调接口
 */
public interface OnDialogClickListener {

    /**
     * 点击回调
     */
    void onDialogClick(IDialog idialog, int button);

}
