/*
 * Shows the restart prompt on any broadcast it receives; the intent's contents are not read.
 */
package com.lantalio.atom.nbmphome.receivers;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantalio.atom.nbmphome.utils.DialogUtil;
import com.lantalio.atom.nbmphome.utils.SystemUtils;
import com.lantalio.atom.nbmphome.view.dialog.RoundCornerAlertDialog;

/**
 * 组件下载完成：新版本在重启后生效，询问是否立即重启
 */
public class AtomDowloadedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the restart button gets a listener. Choosing later leaves the app on its current
        // version until its next start.
        DialogUtil.showConfirmDialog("更新", "新版本已下载完成，重启后生效，是否立即重启？", "稍后", "立即重启",
                new RoundCornerAlertDialog.OnDialogBtnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        SystemUtils.restartApp();
                    }
                });
    }
}
