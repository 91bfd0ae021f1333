package com.lantalio.patch.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** An item of a screen's title bar; a text item shows a word. */
public class TitleBarItem extends TextView {

    public TitleBarItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setTextTypeItem(int textRes) {
        setText(textRes);
    }
}
