/*
 * Pager adapter that, when looping is on and there are at least two items, adds one extra page at
 * each end that shows a copy of the item at the other end. getRealPosition maps pager positions
 * back to data indices, and newItem builds one fragment per item.
 */
package com.lantalio.patch;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * FragmentStatePagerAdapter的升级版，主要功能是支持循环轮播
 */
public abstract class QLoopPagerAdapter<T> extends FragmentStatePagerAdapter {
    protected final ArrayList<T> datas;// 放需要加入的Item数据
    protected boolean loopAble;// 是否循环

    public QLoopPagerAdapter(FragmentManager fm, ArrayList<T> datas, boolean loop) {
        super(fm);
        this.datas = datas;
        this.loopAble = loop;
    }

    // 获取是否可以轮播
    public boolean loopAble() {
        return loopAble;
    }

    @Override
    public Fragment getItem(int position) {
        return newItem(datas.get(getRealPosition(position)));
    }

    /**
     * With 3 items and looping, getCount is 5 and positions 0, 1, 2, 3, 4 map to indices 2, 0, 1,
     * 2, 0; without looping, or with fewer than two items, positions pass through unchanged.
     */
    public int getRealPosition(int position) {
        if (loopAble && getRealCount() > 1) {// 支持无限轮播，并且item数量大于1时
            if (position == 0) {
                return datas.size() - 1;
            } else if (position == datas.size() + 1) {
                return 0;
            }
            return position - 1;
        }
        return position;
    }

    public abstract Fragment newItem(T data);

    @Override
    public int getCount() {
        final int realCount = getRealCount();
        return loopAble && realCount > 1 ? realCount + 2 : realCount;
    }

    public int getRealCount() {
        // A null list counts as empty, so getCount returns 0 and no pages are requested.
        return datas == null ? 0 : datas.size();
    }
}
