package com.lantalio.framework.view.stateview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The network-failed state of a page, with its retry button: the hybrid browser's.
 */
public class NetworkFailedContainer extends com.lantalio.hy.browserfree.view.NetworkFailedContainer {

    public NetworkFailedContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
