/*
 * Base for the debug screens. onCreate builds a vertical rootLinear with a title bar (back button
 * and title text) on top; subclasses add their content to it and set it as the content view. A
 * back click finishes the activity, and the status bar is tinted with the main green colour.
 */
package com.lantalio.hy.debug.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantalio.hy.base.R;
import com.lantalio.hy.platform.HyBaseActivity;
import com.lantalio.tools.ImmersiveStatusBarUtils;

public class DebugBaseActivity extends HyBaseActivity implements View.OnClickListener {
    private LinearLayout mLinearTitle;
    private ImageView mIvBack;
    private TextView mTextTitle;
    protected LinearLayout rootLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before they use rootLinear or setTitleText, since
        // both are set up here.
        rootLinear = new LinearLayout(this);
        rootLinear.setOrientation(LinearLayout.VERTICAL);
        mLinearTitle = (LinearLayout) getLayoutInflater().inflate(R.layout.pub_hy_debug_title, null);
        rootLinear.addView(mLinearTitle);
        mIvBack = (ImageView) mLinearTitle.findViewById(R.id.pub_hy_debug_title_back);
        mTextTitle = (TextView) mLinearTitle.findViewById(R.id.pub_hy_debug_title_name);
        mIvBack.setOnClickListener(this);
        //沉浸式状态栏
        ImmersiveStatusBarUtils.setStatusBarBgColorAndOffset(this, getResources().getColor(R.color.pub_hy_main_green));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.pub_hy_debug_title_back) {
            finish();
        }
    }

    /**
     * mTextTitle stays null until onCreate runs, so calling this earlier fails.
     */
    public void setTitleText(String text) {
        mTextTitle.setText(text);
    }

}
