package com.lantalio.atom.nbmphome.utils;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lantalio.atom.nbmphome.view.dialog.RoundCornerAlertDialog;

/**
 * 权限引导
 */
public class PermissionUtils {

    /**
     * Explains a refused permission; the setting button opens the app's page in the system
     * settings.
     */
    public static void startPermissionDialog(String title, String cancelBtnText, String settingBtnText, String content) {
        DialogUtil.showConfirmDialog(title, content, cancelBtnText, settingBtnText,
                new RoundCornerAlertDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", dialog.getContext().getPackageName(), null));
                        dialog.getContext().startActivity(intent);
                    }
                });
    }
}
