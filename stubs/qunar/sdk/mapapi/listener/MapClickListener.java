// Stand-in for the map SDK (qunar.sdk.mapapi, a renderer that is not served): plain, with only the members the map screens call.
package qunar.sdk.mapapi.listener;

import qunar.sdk.location.QLocation;

public interface MapClickListener {
    void onMapClick(QLocation location);
}
