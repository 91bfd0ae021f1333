package com.lantalio.framework.view.stateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nb.zyt.R;

/**
 * The network-failed state of a page, with its retry button.
 */
public class NetworkFailedContainer extends LinearLayout {

    private final Button btnNetworkFailed;

    public NetworkFailedContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pub_fw_state_network_failed, this);
        btnNetworkFailed = (Button) findViewById(R.id.pub_fw_btn_retry);
    }

    public Button getBtnNetworkFailed() {
        return btnNetworkFailed;
    }
}
