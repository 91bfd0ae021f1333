package com.lantalio.framework.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.lantalio.core.basectx.application.QApplication;

public class BitmapHelper {

    /** Width of the design drafts that "iPX" sizes are taken from. */
    private static final float DESIGN_WIDTH = 750f;

    private static DisplayMetrics metrics() {
        return QApplication.getContext().getResources().getDisplayMetrics();
    }

    public static int dip2px(float dip) {
        return (int) (dip * metrics().density + 0.5f);
    }

    /** A size from the design draft, scaled to this screen's width. */
    public static float iPXToPXF(float ipx) {
        return ipx * metrics().widthPixels / DESIGN_WIDTH;
    }

    public static int iPXToPX(float ipx) {
        return Math.round(iPXToPXF(ipx));
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
