// Stand-in for the map SDK (qunar.sdk.mapapi, a renderer that is not served): plain, with only the members the map screens call.
package qunar.sdk.mapapi;

import qunar.sdk.mapapi.listener.QunarGeoCoderResultListener;

public class QunarGeoCoder {
    public void setOnGetGeoCodeResultListener(QunarGeoCoderResultListener listener) {
    }

    public void destory() {
    }
}
