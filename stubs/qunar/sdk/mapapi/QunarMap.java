// Stand-in for the map SDK (qunar.sdk.mapapi, a renderer that is not served): plain, with only the members the map screens call.
// It keeps the listeners and the my-location data that a real map would draw.
package qunar.sdk.mapapi;

import java.util.ArrayList;
import java.util.List;

import qunar.sdk.location.QLocation;
import qunar.sdk.mapapi.listener.MapClickListener;
import qunar.sdk.mapapi.listener.MapLoadedCallback;
import qunar.sdk.mapapi.listener.MapLongClickListener;
import qunar.sdk.mapapi.listener.MarkerClickListener;

public class QunarMap {
    MapLoadedCallback loadedCallback;
    MapClickListener clickListener;
    MapLongClickListener longClickListener;
    private MarkerClickListener markerClickListener;
    private final List<QLocation> myLocations = new ArrayList<QLocation>();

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
        markerClickListener = listener;
    }

    public void addMyLocationData(QLocation location) {
        myLocations.add(location);
    }

    public void clear() {
        myLocations.clear();
    }
}
