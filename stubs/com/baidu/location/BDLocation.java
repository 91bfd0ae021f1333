// Stand-in for the Baidu location SDK's fix (not served): one fix of Android's LocationManager.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    /**
     * When the fix was taken, in milliseconds since the epoch.
     */
    public long getTime() {
        return location.getTime();
    }
}
