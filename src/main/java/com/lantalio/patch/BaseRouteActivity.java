/*
 * Adds route planning on top of the map activity base. After the inherited setContentView has
 * found the map view, a route plan search is bound to it with this activity as callback. The same
 * step limits gestures, zooms the map and builds two title bar items for switching between map and
 * list. The search reports back in order: routeAnalysisStartCallback shows a cancelable progress
 * dialog. Then a result, timeout or end callback closes the dialog and either stores the route,
 * clears the map or offers a retry that subclasses carry out in retryRoutePlane. Stopping cancels
 * a running plan, and destroying releases the search.
 */
package com.lantalio.patch;

import android.content.DialogInterface;
import android.view.View;

import com.lantalio.framework.utils.dlg.QProgressDialogFragment;
import com.lantalio.framework.view.AlertDialog;
import com.lantalio.framework.view.listener.QOnClickListener;
import com.lantalio.patch.view.TitleBarItem;

import java.util.ArrayList;
import java.util.List;

import qunar.sdk.mapapi.QunarMapFacade;
import qunar.sdk.mapapi.QunarRoutePlanSearch;
import qunar.sdk.mapapi.QunarRouteType;
import qunar.sdk.mapapi.entity.QunarRouteNode;
import qunar.sdk.mapapi.listener.QunarRoutePlanCallback;
import qunar.sdk.mapapi.listener.RoutePlaneResultType;

public abstract class BaseRouteActivity extends BaseMapActivity implements QunarRoutePlanCallback {
    protected QunarRoutePlanSearch routePlanSearch;
    public int distance;
    public ArrayList<QunarRouteNode> routeNodes;
    public QunarRouteNode startNode;
    public QunarRouteNode endNode;
    protected TitleBarItem itemList2Map;
    protected TitleBarItem itemMap2List;
    protected boolean showRouteLine = false;

    @Override
    public void setContentView(int layoutResID) {
        // super.setContentView must run first: it sets mapView and qunarMapControl, which
        // initRoutePlane and initMapInfo dereference.
        super.setContentView(layoutResID);
        initRoutePlane();
        initMapInfo();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initRoutePlane();
        initMapInfo();
    }
    public static enum AddrType{ MYLOCATION, HOTEL, AROUND, OTHER }
    public static enum AroundType{ AROUND_HOTEL, AROUND_ENT, AROUND_PARK, AROUND_REST, AROUND_TRAFFIC, AROUND_SIGHT }

    protected void initMapInfo() { 
        // Tilt and rotation gestures are turned off so the map stays flat and unrotated.
        qunarMapControl.setOverlookingGesturesEnabled(false);
        qunarMapControl.setRotateGesturesEnabled(false);
        qunarMapControl.zoomTo(15.0f, true, 300);

        // itemMap2List is the item placed in the title bar once a route is found.
        itemList2Map = new TitleBarItem(this);
        itemList2Map.setTextTypeItem(R.string.pub_pat_map);
        itemList2Map.setOnClickListener(new QOnClickListener(this));
        itemMap2List = new TitleBarItem(this);
        itemMap2List.setTextTypeItem(R.string.pub_pat_list);
        itemMap2List.setOnClickListener(new QOnClickListener(this));
    }

    private void initRoutePlane() {
        routePlanSearch = QunarMapFacade.initRoutePlan(mapView);
        routePlanSearch.setRotePlanCallback(this);
    }

    /*************************************************
     ***********路线规划回调START
     *************************************************/
    /**
     * 路线规划完成
     *
     * @param result
     * @param msg
     */
    @Override
    public void onRoutePlanCallback(boolean result, String msg, ArrayList<QunarRouteNode> routeNodes, int distance) {
        // Closes with the same string that routeAnalysisStartCallback shows the dialog with;
        // onShowProgress also uses that string as the fragment tag.
        onCloseProgress(getString(R.string.pub_pat_qmap_routing));
        if (result) {
            // On success the route is kept in distance and routeNodes for subclasses,
            // showRouteLine is set and the title switches to the route title with the map-to-list
            // item; on failure only the callback's message is shown.
            showRouteLine = true;
            this.distance = distance;
            this.routeNodes = routeNodes;

            setTitleBar(getString(R.string.pub_pat_route), true, itemMap2List);
        } else {
            showToast(msg);
        }
    }

    @Override
    public void onRouteTimeOut(final QunarRouteType routeType, final String cityName) {
        // The running search is cancelled first, then the dialog work is posted with runOnUiThread
        // so it runs on the main thread whichever thread delivers the timeout.
        routePlanSearch.cancelRoutePlane();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCloseProgress(getString(R.string.pub_pat_qmap_routing));
                new AlertDialog.Builder(BaseRouteActivity.this)
                        .setTitle(R.string.pub_pat_notice)
                        .setMessage("获取路线失败，请重试")
                        .setPositiveButton(R.string.pub_pat_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Retry passes the same route type and city name, captured as
                                // final parameters, to the subclass.
                                retryRoutePlane(routeType, cityName);
                            }
                        })
                        .setNegativeButton(R.string.pub_pat_cancel, null)
                        .show();
            }
        });
    }

    /**
     * 多匹配点（出发点或到达点）
     * @param routeType
     * @param startNodes
     * @param endNodes
     */
    @Override
    public void onStartEndNodeAmbiguityCallback(QunarRouteType routeType, List<QunarRouteNode> startNodes, List<QunarRouteNode> endNodes) {

    }

    /**
     * Subclasses restart the search here; in this class it is called only from the timeout
     * dialog's retry button.
     */
    protected abstract void retryRoutePlane(QunarRouteType routeType, String cityName);

    /**
     * 路线搜索开始时回调
     */
    @Override
    public void routeAnalysisStartCallback() {
        // Cancelling the progress dialog also cancels the route search before the dialog is
        // dismissed.
        onShowProgress(getString(R.string.pub_pat_qmap_routing), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                routePlanSearch.cancelRoutePlane();
                dialogInterface.dismiss();
            }
        });
    }

    public void onShowProgress(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // The message doubles as the fragment tag, so two dialogs with the same message share a
        // tag.
        QProgressDialogFragment.newInstance(message, cancelable, cancelListener).show(getSupportFragmentManager(), message);
    }

    /**
     * 路线搜索结束
     *
     * @param type
     */
    @Override
    public void routeAnalysisEndCallback(RoutePlaneResultType type) {
        onCloseProgress(getString(R.string.pub_pat_qmap_routing));
        // Only SUCCESS clears the map; other result types just close the progress dialog.
        switch (type) {
            case SUCCESS:
                qunarMap.clear();
                break;
        }
    }
    /*************************************************
     ***********路线规划回调END
     *************************************************/

    public abstract void onRouteItemClick(int position);

    public void onRouteNodeClick(QunarRouteNode routeNode) {
        if (routeNode != null) {
            // Null nodes are ignored; otherwise the map recenters on the node's location.
            qunarMapControl.setMapCenter(routeNode.nodeLocation, true, 300);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A plan still running when the activity stops is cancelled, in addition to the location
        // stop done by the base class.
        if (routePlanSearch != null) {
            routePlanSearch.cancelRoutePlane();
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first and tears down location, the geocoder and the map view before
        // the route search is released.
        super.onDestroy();
        if (routePlanSearch != null) {
            routePlanSearch.destory();
        }
    }
}
