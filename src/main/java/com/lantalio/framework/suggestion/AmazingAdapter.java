/*
 * Base adapter for a sectioned list whose section title stays pinned above an AmazingListView.
 * Subclasses supply grouped data, the mapping between sections and positions, and row views.
 * getView pairs each row view with a flag for whether it starts a section. Scroll events drive the
 * list's pinned-header update through getPinnedHeaderState.
 */
package com.lantalio.framework.suggestion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.lantalio.tools.CheckUtils;

import java.util.List;

public abstract class AmazingAdapter<T> extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

    public static final String TAG = "AmazingAdapter";

    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * Each pair holds a section title and that section's items.
     */
    public abstract List<Pair<String, List<T>>> getData();

    public abstract void configurePinnedHeader(View header, int position, int alpha);

    public abstract int getPositionForSection(int section);

    public abstract int getSectionForPosition(int position);

    public abstract Object[] getSections();

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);


    /**
     * Returns PUSHED_UP for the last row of a section, e.g. position 4 when the next section
     * starts at 5. A -1 from getPositionForSection means there is no later section, so that case
     * stays VISIBLE.
     */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || getCount() == 0) {
            return PINNED_HEADER_GONE;
        }
        int realPosition = position;
        int section = getSectionForPosition(realPosition);
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // AmazingListView.setAdapter registers this as the scroll listener; the list subtracts its
        // own header rows from firstVisibleItem.
        if (view instanceof AmazingListView) {
            ((AmazingListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View amazingView = getAmazingView(position, convertView, parent);

        int section = getSectionForPosition(position);
        // True only for the first row of each section.
        boolean displaySectionHeader = (getPositionForSection(section) == position);

        bindSectionHeader(amazingView, position, displaySectionHeader);

        return amazingView;
    }

    /**
     * Searches for a SimpleCity with an equal cityName, skipping empty sections; the search ends
     * with false at the first item that is not a SimpleCity.
     */
    public boolean isExist(String cityName) {
        if (CheckUtils.isEmpty(getData()) || CheckUtils.isEmpty(cityName)) {
            return false;
        }
        for (Pair<String, List<T>> pair : getData()) {
            if (CheckUtils.isEmpty(pair.second)) {
                continue;
            }
            for (T item : pair.second) {
                if (item instanceof SimpleCity) {
                    if (cityName.equals(((SimpleCity) item).cityName)) {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
