// Stand-in for the map SDK (qunar.sdk.mapapi, a renderer that is not served): plain, with only the members the map screens call.
package qunar.sdk.mapapi;

import qunar.sdk.mapapi.listener.QunarRoutePlanCallback;

public class QunarRoutePlanSearch {
    public void setRotePlanCallback(QunarRoutePlanCallback callback) {
    }

    public void cancelRoutePlane() {
    }

    public void destory() {
    }
}
