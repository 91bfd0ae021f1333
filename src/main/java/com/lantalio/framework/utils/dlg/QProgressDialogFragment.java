/*
 * Keeps the dialog's message in the fragment's arguments, so it is still there whenever
 * onCreateDialog builds the dialog again, while the cancel listener lives only in a field of this
 * instance and can be supplied again through setCancelListener.
 */
package com.lantalio.framework.utils.dlg;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A progress dialog with a message; cancelling it (when cancelable) calls the cancel listener.
 */
public class QProgressDialogFragment extends DialogFragment {

    private static final String KEY_MESSAGE = "message";

    private DialogInterface.OnCancelListener cancelListener;

    public static QProgressDialogFragment newInstance(String message, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        QProgressDialogFragment fragment = new QProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        // The fragment passes this flag to the dialog it shows; when false, back or an outside
        // touch does not cancel it, so onCancel and the listener are not reached that way.
        fragment.setCancelable(cancelable);
        fragment.cancelListener = cancelListener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString(KEY_MESSAGE));
        return dialog;
    }

    public void setMessage(String message) {
        // Writing the arguments first makes any dialog built later show the new text; a dialog
        // already shown is updated as well.
        getArguments().putString(KEY_MESSAGE, message);
        if (getDialog() != null) {
            ((ProgressDialog) getDialog()).setMessage(message);
        }
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
