package com.lantalio.framework.view.stateview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The loading state of a page: a container whose background colour the page can set, as "#rrggbb".
 */
public class LoadingContainer extends LinearLayout {

    private String loadingBackgroundColor;

    public LoadingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingBackgroundColor(String color) {
        setBackgroundColor(Color.parseColor(color));
        loadingBackgroundColor = color;
    }

    public String getLoadingBackgroundColor() {
        return loadingBackgroundColor;
    }
}
