// Stand-in for the map SDK (qunar.sdk.mapapi, a renderer that is not served): plain, with only the members the map screens call.
package qunar.sdk.mapapi.listener;

import java.util.ArrayList;
import java.util.List;

import qunar.sdk.mapapi.QunarRouteType;
import qunar.sdk.mapapi.entity.QunarRouteNode;

public interface QunarRoutePlanCallback {
    void onRoutePlanCallback(boolean result, String msg, ArrayList<QunarRouteNode> routeNodes, int distance);

    void onRouteTimeOut(QunarRouteType routeType, String cityName);

    void onStartEndNodeAmbiguityCallback(QunarRouteType routeType, List<QunarRouteNode> startNodes, List<QunarRouteNode> endNodes);

    void routeAnalysisStartCallback();

    void routeAnalysisEndCallback(RoutePlaneResultType type);
}
