/*
 * Caps a LinearLayout's measured size at a maximum width and height read from XML attributes.
 * After the normal measure pass, any dimension over its cap is forced to the cap with an exact
 * measure spec, and the layout is measured again so its children fit the capped box.
 */
package com.lantalio.atom.share.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lantalio.atom.share.R;

/**
 * LinearLayout that caps its measured size at a maximum width and height.
 */
public class LimitedSizeLinearLayout extends LinearLayout {

    public LimitedSizeLinearLayout(Context context) {
        this(context, null);
    }

    public LimitedSizeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitedSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.atom_share_LimitedSizeLinearLayout);

        // index 0: maximum height, index 1: maximum width
        mMaxHeight = a.getDimensionPixelSize(0, Integer.MAX_VALUE);
        mMaxWidth = a.getDimensionPixelSize(1, Integer.MAX_VALUE);

        a.recycle();
    }

    /**
     * Integer.MAX_VALUE means no cap and is also the attribute default, so an unset attribute
     * leaves that dimension unlimited.
     */
    int mMaxHeight = Integer.MAX_VALUE, mMaxWidth = Integer.MAX_VALUE;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        boolean mesureNeeded = false;
        // Example: content measuring 500px wide against a 300px cap gets an EXACTLY 300 spec,
        // while the untouched height spec keeps its original constraint.
        if (width > mMaxWidth) {
            mesureNeeded = true;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
        }

        if (height > mMaxHeight) {
            mesureNeeded = true;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
        }

        // The second pass updates the measured size and remeasures the children at the capped
        // size; it is skipped when neither dimension went over its cap.
        if (mesureNeeded) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
