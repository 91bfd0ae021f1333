// Stand-in for the map SDK (qunar.sdk.mapapi, a renderer that is not served): plain, with only the members the map screens call.
package qunar.sdk.mapapi;

import android.app.Application;

public class SDKInitializer {
    public static void initialize(Application application, QunarMapType type) {
    }
}
