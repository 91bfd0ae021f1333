// Stand-in for the map SDK (qunar.sdk.mapapi, a renderer that is not served): plain, with only the members the map screens call.
package qunar.sdk.mapapi;

import qunar.sdk.mapapi.listener.QunarGeoCoderResultListener;

public class QunarGeoCoder {
    private QunarGeoCoderResultListener listener;

    public void setOnGetGeoCodeResultListener(QunarGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void destory() {
        listener = null;
    }
}
