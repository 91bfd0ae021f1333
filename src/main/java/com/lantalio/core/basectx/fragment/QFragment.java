package com.lantalio.core.basectx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base fragment: myBundle holds the arguments it was started with, and the host activity asks it
 * first when back is pressed.
 */
public class QFragment extends Fragment {

    protected Bundle myBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myBundle = getArguments() != null ? getArguments() : new Bundle();
    }

    /** True if the fragment has handled back itself. */
    public boolean onBackPressed() {
        return false;
    }
}
