package com.lantalio.hy.debug.fragment.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The handler names the current page can call.
 */
public class DePluginAdapter extends ArrayAdapter<String> {

    public DePluginAdapter(Context context, List<String> names) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
