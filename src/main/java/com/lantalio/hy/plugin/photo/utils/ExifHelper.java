package com.lantalio.hy.plugin.photo.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * The orientation a camera wrote into a JPEG's EXIF data.
 */
public class ExifHelper {

    private ExifInterface exif;

    private int orientation = ExifInterface.ORIENTATION_NORMAL;

    public void createInFile(String path) throws IOException {
        exif = new ExifInterface(path);
    }

    public void readExifData() {
        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * The clockwise rotation, in degrees, that shows the image upright.
     */
    public int getOrientation() {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Marks the image upright, once its pixels have been rotated.
     */
    public void resetOrientation() {
        orientation = ExifInterface.ORIENTATION_NORMAL;
    }
}
