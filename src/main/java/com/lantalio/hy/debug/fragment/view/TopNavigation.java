/*
 * Builds one equal-width text tab per title. A click highlights that tab and then passes its index
 * to the listener, if one is set. setCurrentPosition can also be called directly to move the
 * highlight without notifying anyone.
 */
package com.lantalio.hy.debug.fragment.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs; the current one is highlighted.
 */
public class TopNavigation extends LinearLayout {

    public interface TopItemClickListener {
        void onTopItemClickListener(int item);
    }

    private TopItemClickListener listener;

    public TopNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Calling this again discards the old tabs and highlights the first new one. An empty array
     * leaves the row empty.
     */
    public void setViewTitle(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            // The loop variable is copied into a final local so each click listener keeps its own
            // index.
            final int item = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentPosition(item);
                    if (listener != null) {
                        listener.onTopItemClickListener(item);
                    }
                }
            });
            // A width of 0 with a weight of 1 shares the row equally: three titles get a third
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setCurrentPosition(0);
    }

    public void setOnTopItemClickListener(TopItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Every child is cast to TextView, so only this class's tabs may be added. A position outside
     * 0 to count-1 leaves every tab gray.
     */
    public void setCurrentPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? Color.parseColor("#1BA9BA") : Color.DKGRAY);
        }
    }
}
