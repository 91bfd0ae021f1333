/*
 * Shows a confirm dialog that explains a refused permission, and sends the user to the app's
 * system settings page from its confirm action.
 */
package com.lantalio.atom.nbmphome.utils;

import android.app.Dialog;

import com.lantalio.atom.nbmphome.view.dialog.RoundCornerAlertDialog;
import com.lantalio.hy.browser.permission.PermissionUtil;

/**
 * 权限引导
 */
public class PermissionUtils {

    /**
     * Explains a refused permission; the setting button opens the app's page in the system
     * settings.
     */
    public static void startPermissionDialog(String title, String cancelBtnText, String settingBtnText, String content) {
        // DialogUtil takes the content before the two button texts, which is a different order
        // from this method's parameters.
        DialogUtil.showConfirmDialog(title, content, cancelBtnText, settingBtnText,
                new RoundCornerAlertDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // The dialog is dismissed before leaving for settings, so it is gone when
                        // the user returns.
                        dialog.dismiss();
                        PermissionUtil.gotoPermission(dialog.getContext());
                    }
                });
    }
}
