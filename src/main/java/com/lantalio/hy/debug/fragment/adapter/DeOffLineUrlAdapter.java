/*
 * Binds DebugDefaultFilter.mOfflineUrlList itself, not a copy, to two-line rows: the url on the
 * first line and the time the url was served on the second.
 */
package com.lantalio.hy.debug.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lantalio.hy.debug.DebugDefaultFilter;
import com.lantalio.hy.debug.fragment.bean.OffLineUrlBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The urls lately served from offline packages (DebugDefaultFilter), with their time.
 */
public class DeOffLineUrlAdapter extends ArrayAdapter<OffLineUrlBean> {

    public DeOffLineUrlAdapter(Context context) {
        // text1 tells ArrayAdapter which view receives the item's toString. getView then
        // overwrites it with the url.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, DebugDefaultFilter.mOfflineUrlList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        OffLineUrlBean bean = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(bean.url);
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date(bean.time)));
        return view;
    }
}
