// Stand-in for the location SDK (qunar.sdk.location, not served): plain, with only the members the map screens call.
package qunar.sdk.location;

public interface QunarLocationListener {
    void onReceiveLocation(QLocation location);
}
