/*
 * Rounded alert dialog, built only through Builder, which collects a title, content, cancelability
 * and up to one button per ButtonType. create inflates a fixed layout, hides any text view whose
 * text is empty and any button that was never set, and wires each set button to its listener.
 * Clicking a button does not dismiss the dialog; the listener receives the dialog and decides.
 */
package com.lantalio.atom.nbmphome.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nb.zyt.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * 圆角提示框：标题、内容，以及单个按钮或左右两个按钮
 */
public class RoundCornerAlertDialog extends Dialog {

    /**
     * Each type maps to its own view in the layout, so the single button and the left/right pair
     * are separate views that may be set independently.
     */
    public enum ButtonType {
        SingleBtnType, LeftBtnType, RightBtnType
    }

    public interface OnDialogBtnClickListener {
        void onClick(Dialog dialog);
    }

    /**
     * Private, so instances come only from Builder.create.
     */
    private RoundCornerAlertDialog(Context context) {
        super(context);
    }

    private static class Btn {
        String text;
        OnDialogBtnClickListener listener;
        int textColor;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String content;
        private boolean cancelable = true;
        /**
         * Holds at most one button per type; calling setBtn again for a type replaces the earlier
         * one.
         */
        private final Map<ButtonType, Btn> buttons = new EnumMap<>(ButtonType.class);

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * textColor 0 keeps the layout's colour.
         */
        public Builder setBtn(ButtonType type, String text, OnDialogBtnClickListener listener, int textColor) {
            Btn btn = new Btn();
            btn.text = text;
            btn.listener = listener;
            btn.textColor = textColor;
            buttons.put(type, btn);
            return this;
        }

        public RoundCornerAlertDialog create() {
            final RoundCornerAlertDialog dialog = new RoundCornerAlertDialog(context);
            // The no-title feature is requested before setContentView, because Android rejects
            // window features once content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.atom_nbmphome_dialog_round_corner);
            // The transparent window background lets the layout's rounded corners show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setText((TextView) dialog.findViewById(R.id.atom_nbmphome_dialog_title), title);
            setText((TextView) dialog.findViewById(R.id.atom_nbmphome_dialog_content), content);
            bindButton(dialog, ButtonType.SingleBtnType, R.id.atom_nbmphome_dialog_btn_single);
            bindButton(dialog, ButtonType.LeftBtnType, R.id.atom_nbmphome_dialog_btn_left);
            bindButton(dialog, ButtonType.RightBtnType, R.id.atom_nbmphome_dialog_btn_right);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private static void setText(TextView view, String text) {
            view.setText(text);
            // Null or empty text hides the view, so a dialog without a title shows no title row.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        private void bindButton(final Dialog dialog, ButtonType type, int id) {
            TextView button = (TextView) dialog.findViewById(id);
            final Btn btn = buttons.get(type);
            // A type that was never set leaves its button hidden.
            if (btn == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(btn.text);
            // A colour of 0 leaves the layout's own text colour in place.
            if (btn.textColor != 0) {
                button.setTextColor(btn.textColor);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button set with a null listener still shows but does nothing, and the
                    // dialog stays open.
                    if (btn.listener != null) {
                        btn.listener.onClick(dialog);
                    }
                }
            });
        }
    }
}
