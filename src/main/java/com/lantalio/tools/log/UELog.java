package com.lantalio.tools.log;

import android.content.Context;
import android.view.View;

import com.nb.zyt.R;

/**
 * User-experience log: what the user did, on which screen. A view tagged with setUELogtoTag is
 * logged when it is clicked through a QOnClickListener.
 */
public class UELog {

    private static final String TAG = "UELog";

    private final Context context;

    public UELog(Context context) {
        this.context = context;
    }

    public void log(String page, String action) {
        QLog.i(TAG, "%s %s: %s", context.getClass().getSimpleName(), page, action);
    }

    public void setUELogtoTag(View view, String action) {
        view.setTag(R.id.pub_fw_uelog, action);
    }
}
