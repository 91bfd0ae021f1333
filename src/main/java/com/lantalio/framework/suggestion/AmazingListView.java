/*
 * ListView that paints a pinned section header over its top rows, driven by an AmazingAdapter. The
 * list measures and lays out the header view without adding it as a child. After each layout or
 * scroll, configureHeaderView asks the adapter for the pinned state, moves the header and sets a
 * visibility flag. dispatchDraw then paints the header over the rows. Both setPinnedHeaderView and
 * setAdapter must have been called for any of this to happen.
 */
package com.lantalio.framework.suggestion;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView {

    public static final String TAG = "AmazingListView";

    private View mHeaderView;
    /**
     * Set by configureHeaderView and read in dispatchDraw; it keeps its previous value when the
     * pushed-up case finds no child row.
     */
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private AmazingAdapter adapter;

    /**
     * Turns off fading edges so they do not paint over the pinned header; requestLayout leads to
     * the header measuring in onMeasure.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;

        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }

        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measures a view that is not a child, using the list's own size constraints.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position) {
        if (mHeaderView == null || adapter == null)
            return;
        // Converts a list position to an adapter position by dropping header rows.
        position -= getHeaderViewsCount();
        int state = adapter.getPinnedHeaderState(position);
        switch (state) {
            // 不显示HeaderView
            case AmazingAdapter.PINNED_HEADER_GONE: {
                mHeaderViewVisible = false;
                break;
            }
            // 总是显示HeaderView
            case AmazingAdapter.PINNED_HEADER_VISIBLE: {
                adapter.configurePinnedHeader(mHeaderView, position, 255);
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            }
            //滚动的时候根据情况显示HeaderView，部分遮挡还是完全显示
            case AmazingAdapter.PINNED_HEADER_PUSHED_UP: {
                View firstView = getChildAt(0);
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int headerHeight = mHeaderView.getHeight();
                    int y;
                    int alpha;
                    // When the first row's bottom rises above the header's height, the header
                    // slides up and fades. A 60 px header with bottom at 20 px gives y = -40 and
                    // alpha 255 * 20 / 60 = 85.
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                        alpha = 255 * (headerHeight + y) / headerHeight;
                    } else {
                        y = 0;
                        alpha = 255;
                    }
                    adapter.configurePinnedHeader(mHeaderView, position, alpha);
                    if (mHeaderView.getTop() != y) {
                        mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                    }
                    mHeaderViewVisible = true;
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows so it appears on top of them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is ignored and the current one stays.
        if (adapter == null) {
            return;
        }
        if (!(adapter instanceof AmazingAdapter)) {
            throw new IllegalArgumentException(AmazingListView.class.getSimpleName() + " must use adapter of type " + AmazingAdapter.class.getSimpleName());
        }
        this.adapter = (AmazingAdapter) adapter;
        // Replaces any scroll listener set earlier.
        setOnScrollListener(this.adapter);

        // Adding a footer before super.setAdapter makes ListView wrap the adapter with header and
        // footer support. The dummy footer is removed right away so no empty row appears.
        View dummy = new View(getContext());
        super.addFooterView(dummy);
        super.setAdapter(adapter);
        super.removeFooterView(dummy);

    }
}
