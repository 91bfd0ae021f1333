/*
 * Shows RoundCornerAlertDialog dialogs on the activity that ActivityUtils reports as top, building
 * them inside that activity's runOnUiThread so callers may invoke from any thread. When no added
 * top activity is found, nothing is shown and the call returns silently.
 */
package com.lantalio.atom.nbmphome.utils;

import android.app.Activity;
import android.app.Dialog;

import com.lantalio.atom.nbmphome.view.dialog.RoundCornerAlertDialog;

public class DialogUtil {
    /**
     * 在当前顶部Activity上显示单按钮提示框，无顶部Activity时不显示
     */
    public static void showAlertDialog(final String title, final String btnText, final String contentText, final boolean cancelable){
        // Captured as final so the Runnable can build the dialog with it later on the UI thread.
        final Activity context = ActivityUtils.getTopActivity();
        if(context == null) return;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RoundCornerAlertDialog.Builder(context)
                        .setTitle(title)
                        .setBtn(RoundCornerAlertDialog.ButtonType.SingleBtnType, btnText, new RoundCornerAlertDialog.OnDialogBtnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // The single button only closes the dialog; callers get no notice
                                // of the click.
                                dialog.dismiss();
                            }
                        }, 0)
                        .setContent(contentText)
                        .setCancelable(cancelable)
                        .create()
                        .show();
            }
        });
    }

    /**
     * The left button hides the dialog, and the right one hands the click to confirmCallback,
     * which receives the dialog and decides whether to close it. Cancelable is not set here, so
     * the builder's default applies.
     */
    public static void showConfirmDialog(final String title, final String content, final String cancelBtnText, final String confirmBtnText, final RoundCornerAlertDialog.OnDialogBtnClickListener confirmCallback) {
        final Activity context = ActivityUtils.getTopActivity();
        if(context == null) return;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RoundCornerAlertDialog.Builder(context)
                        .setTitle(title)
                        .setBtn(RoundCornerAlertDialog.ButtonType.LeftBtnType, cancelBtnText, new RoundCornerAlertDialog.OnDialogBtnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // hide() only makes the dialog invisible; unlike the single-button
                                // dialog, it is not dismissed.
                                dialog.hide();
                            }
                        }, 0)
                        .setBtn(RoundCornerAlertDialog.ButtonType.RightBtnType, confirmBtnText, confirmCallback, 0)
                        .setContent(content)
                        .create()
                        .show();
            }
        });
    }
}
