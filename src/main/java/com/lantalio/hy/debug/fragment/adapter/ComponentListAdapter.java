/*
 * Shows one line of text per component, backed directly by the list passed in.
 */
package com.lantalio.hy.debug.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lantalio.hy.debug.fragment.bean.ComponetListInfo;

import java.util.List;

/**
 * The app's native components: package, version, and whether a downloaded package replaces it.
 */
public class ComponentListAdapter extends ArrayAdapter<ComponetListInfo> {

    public ComponentListAdapter(Context context, List<ComponetListInfo> components) {
        super(context, android.R.layout.simple_list_item_1, components);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        ComponetListInfo info = getItem(position);
        // The text is the package and version separated by two spaces, plus a label when the
        // component is online. For example, package a.b, version 3 and not online shows "a.b  3".
        view.setText(info.getPackageName() + "  " + info.getVersion() + (info.isOnLine() ? "  线上包" : ""));
        return view;
    }
}
