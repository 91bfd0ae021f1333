// Stand-in for the map SDK (qunar.sdk.mapapi, a renderer that is not served): plain, with only the members the map screens call.
// It keeps the listeners that QunarMapView calls; markers and my-location data, which only a drawn
// map would use, are dropped.
package qunar.sdk.mapapi;

import qunar.sdk.location.QLocation;
import qunar.sdk.mapapi.listener.MapClickListener;
import qunar.sdk.mapapi.listener.MapLoadedCallback;
import qunar.sdk.mapapi.listener.MapLongClickListener;
import qunar.sdk.mapapi.listener.MarkerClickListener;

public class QunarMap {
    MapLoadedCallback loadedCallback;
    MapClickListener clickListener;
    MapLongClickListener longClickListener;

    public void setOnMapLoadedCallback(MapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapClickListener(MapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapLongClickListener(MapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMarkerClickListener(MarkerClickListener listener) {
    }

    public void addMyLocationData(QLocation location) {
    }

    public void clear() {
    }
}
