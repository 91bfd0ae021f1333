// Stand-in for the map SDK (qunar.sdk.mapapi, a renderer that is not served): plain, with only the members the map screens call.
package qunar.sdk.mapapi;

import qunar.sdk.location.QLocation;

public class QunarMapControl {
    QLocation center;

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationConfigeration(QunarLocationConfigeration configeration) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void zoomTo(float level, boolean animate, int durationMs) {
    }

    public void setMapCenter(QLocation location, boolean animate, int durationMs) {
        center = location;
    }
}
