package com.lantalio.framework.view.listener;

import android.view.View;

import com.lantalio.tools.log.UELog;
import com.nb.zyt.R;

/**
 * Hands the click on, after logging the view's UE tag (UELog.setUELogtoTag) if it has one.
 */
public class QOnClickListener implements View.OnClickListener {

    private final View.OnClickListener listener;

    public QOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Object action = v.getTag(R.id.pub_fw_uelog);
        if (action != null) {
            new UELog(v.getContext()).log("click", action.toString());
        }
        listener.onClick(v);
    }
}
