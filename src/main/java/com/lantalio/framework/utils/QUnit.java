package com.lantalio.framework.utils;

public class QUnit {

    /** A size from the design draft in px on this screen; see BitmapHelper.iPXToPXF. */
    public static float iPxToPx(float ipx) {
        return BitmapHelper.iPXToPXF(ipx);
    }
}
