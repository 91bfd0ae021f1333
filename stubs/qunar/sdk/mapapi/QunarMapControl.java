// Stand-in for the map SDK (qunar.sdk.mapapi, a renderer that is not served): plain, with only the members the map screens call.
package qunar.sdk.mapapi;

import qunar.sdk.location.QLocation;

public class QunarMapControl {
    private boolean myLocationEnabled;
    private QunarLocationConfigeration locationConfigeration;
    private boolean overlookingGestures = true;
    private boolean rotateGestures = true;
    private float zoom;
    QLocation center;

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(QunarLocationConfigeration configeration) {
        locationConfigeration = configeration;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void zoomTo(float level, boolean animate, int durationMs) {
        zoom = level;
    }

    public void setMapCenter(QLocation location, boolean animate, int durationMs) {
        center = location;
    }
}
