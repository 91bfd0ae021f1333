// Stand-in for the location SDK (qunar.sdk.location, not served): plain, with only the members the map screens call.
package qunar.sdk.location;

public class QLocation {
    public final double latitude;
    public final double longitude;

    public QLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
