/*
 * Builds its list once, at construction, from the regular files directly inside the container's
 * directory, and shows each file by name.
 */
package com.lantalio.hy.debug.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lantalio.hy.debug.fragment.bean.HyBridNameInfo;
import com.lantalio.hy.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The offline package files in the container's directory.
 */
public class DeHyNameAdapter extends ArrayAdapter<HyBridNameInfo> {

    private final List<HyBridNameInfo> infos;

    public DeHyNameAdapter(Context context) {
        this(context, list());
    }

    private DeHyNameAdapter(Context context, List<HyBridNameInfo> infos) {
        super(context, android.R.layout.simple_list_item_1, infos);
        this.infos = infos;
    }

    /**
     * listFiles returns null when the directory is missing or cannot be read, and then the list
     * stays empty. Subdirectories, such as the dev and HyPhoto folders, are skipped. The order
     * follows listFiles and is not sorted.
     */
    private static List<HyBridNameInfo> list() {
        List<HyBridNameInfo> infos = new ArrayList<>();
        File[] files = PathUtil.getInstance().getHyPath().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    HyBridNameInfo info = new HyBridNameInfo();
                    info.filePath = file.getAbsolutePath();
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    /**
     * Returns the same list that backs the adapter, so changes to it show on the next redraw.
     */
    public List<HyBridNameInfo> getHyBridNameInfoList() {
        return infos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Only the last path segment is shown: a file at /x/y/a.qp displays as a.qp.
        view.setText(new File(getItem(position).filePath).getName());
        return view;
    }
}
