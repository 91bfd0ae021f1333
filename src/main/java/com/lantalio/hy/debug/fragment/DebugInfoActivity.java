package com.lantalio.hy.debug.fragment;

import android.os.Bundle;
import android.util.SparseArray;

/**
 * The debug screen of one kind of record (extra "type": 0 logs, 1 page messages), under the title
 * registered for it. Collecting the records is the debug screens' part (issue 6); the list is
 * empty yet.
 */
public class DebugInfoActivity extends DebugBaseActivity {

    private static final SparseArray<String> TITLES = new SparseArray<>();

    public static void setTitle(int type, String title) {
        TITLES.put(type, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(TITLES.get(getIntent().getIntExtra("type", 0)));
        setContentView(rootLinear);
    }
}
