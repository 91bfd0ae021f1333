package com.lantalio.hy.debug.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lantalio.hy.debug.DebugSettingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug screen of one kind of record (extra "type": 0 the container's logs, 1 the messages
 * pages send to the bridge), under the title registered for it, newest first. Records are kept
 * (the latest 100 of each) while the debug settings print that kind.
 */
public class DebugInfoActivity extends DebugBaseActivity {

    private static final SparseArray<String> TITLES = new SparseArray<>();

    private static final SparseArray<List<String>> RECORDS = new SparseArray<>();

    public static void setTitle(int type, String title) {
        TITLES.put(type, title);
    }

    public static void add(int type, String text) {
        if (type == 0 ? DebugSettingHelper.isPrintLog() : DebugSettingHelper.isPrintMsg()) {
            synchronized (RECORDS) {
                if (RECORDS.get(type) == null) {
                    RECORDS.put(type, new ArrayList<String>());
                }
                List<String> records = RECORDS.get(type);
                records.add(0, text);
                if (records.size() > 100) {
                    records.remove(100);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", 0);
        setTitleText(TITLES.get(type));
        List<String> records = new ArrayList<>();
        synchronized (RECORDS) {
            if (RECORDS.get(type) != null) {
                records.addAll(RECORDS.get(type));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, records));
        rootLinear.addView(list, -1, -1);
        setContentView(rootLinear);
    }
}
