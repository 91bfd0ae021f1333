package com.lantalio.atom.share;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the share screens: myBundle holds the extras the screen was started with, never null.
 */
public class BaseActivity extends FragmentActivity {

    protected Bundle myBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myBundle = getIntent().getExtras();
        if (myBundle == null) {
            myBundle = new Bundle();
        }
    }
}
