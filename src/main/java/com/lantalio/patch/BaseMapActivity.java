/*
 * Base activity that wires a map view and geocoder into a location-aware activity. onCreate
 * initializes the map SDK. Either setContentView overload then finds the map view in the layout,
 * turns on the my-location layer, creates the geocoder and registers this activity for map, marker
 * and geocoder events. Location fixes reach onReceiveLocation and are drawn on the map, while
 * onMapLoaded sets mapLoadFinish and hands control to the subclass hook onMapLoadFinish. The
 * lifecycle callbacks forward to the map view and stop location and the geocoder on stop and
 * destroy.
 */
package com.lantalio.patch;

import android.os.Bundle;
import android.view.View;

import com.lantalio.tools.log.QLog;

import qunar.sdk.location.QLocation;
import qunar.sdk.mapapi.QunarGeoCoder;
import qunar.sdk.mapapi.QunarLocationConfigeration;
import qunar.sdk.mapapi.QunarMap;
import qunar.sdk.mapapi.QunarMapControl;
import qunar.sdk.mapapi.QunarMapFacade;
import qunar.sdk.mapapi.QunarMapType;
import qunar.sdk.mapapi.QunarMapView;
import qunar.sdk.mapapi.SDKInitializer;
import qunar.sdk.mapapi.entity.QMarker;
import qunar.sdk.mapapi.listener.MapClickListener;
import qunar.sdk.mapapi.listener.MapLoadedCallback;
import qunar.sdk.mapapi.listener.MapLongClickListener;
import qunar.sdk.mapapi.listener.MarkerClickListener;
import qunar.sdk.mapapi.listener.QunarGeoCoderResultListener;
import qunar.sdk.mapapi.listener.QunarInfoWindowClickListener;

public abstract class BaseMapActivity extends BaseLocationActivity implements MapClickListener, MapLongClickListener, MapLoadedCallback, MarkerClickListener, QunarInfoWindowClickListener, QunarGeoCoderResultListener {
    protected QunarMap qunarMap;
    protected QunarMapView mapView;
    protected QunarMapControl qunarMapControl;
    protected QunarGeoCoder qunarGeoCoder;
    protected QLocation mapLocation;
    protected boolean mapLoadFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on every creation so a recreated activity does not report the map as loaded before
        // its own onMapLoaded arrives.
        mapLoadFinish = false;

        // The SDK is initialized here, before a subclass that calls setContentView after
        // super.onCreate builds the map view from its layout.
        SDKInitializer.initialize(getApplication(), QunarMapType.BAIDU);
        locationFacade.stopAfterLocationChanged(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initMapView must run before initListener, which dereferences qunarMap and qunarGeoCoder.
        // Both overloads need a layout that contains R.id.pub_pat_mapView; without it mapView is
        // null and getQunarMap throws.
        initMapView();
        initListener();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initMapView();
        initListener();
    }

    public void initMapView() {
        mapView = findViewById(R.id.pub_pat_mapView);
        qunarMap = mapView.getQunarMap();
        qunarMapControl = mapView.getQunarMapControl();
        qunarMapControl.setMyLocationEnabled(true);
        qunarMapControl.setMyLocationConfigeration(QunarLocationConfigeration.NORMAL);
        qunarGeoCoder = QunarMapFacade.initQunarGeoCoder();
    }

    public void initListener() {
        qunarMap.setOnMapLoadedCallback(this);
        qunarMap.setOnMapClickListener(this);
        qunarMap.setOnMapLongClickListener(this);
        qunarMap.setOnMarkerClickListener(this);
        qunarGeoCoder.setOnGetGeoCodeResultListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            // Any Throwable from the map view is caught and dropped so a failure inside the map
            // does not escape the lifecycle callback; onPause does the same.
            try {
                mapView.onResume();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            try {
                mapView.onPause();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // locationFacade comes from the base class and is null-checked; location updates stop
        // whenever the activity is stopped.
        if (locationFacade != null) {
            locationFacade.stopLoc();
        }
    }

    @Override
    protected void onDestroy() {

        // Cleared before teardown, so anything that reads mapLoadFinish from here on treats the
        // map as unusable.
        mapLoadFinish = false;

        super.onDestroy();
        if (locationFacade != null) {
            locationFacade.stopLoc();
        }
        if (qunarGeoCoder != null) {
            qunarGeoCoder.destory();
        }
        if (mapView != null) {
            try {
                mapView.onDestroy();
            } catch (Throwable e) {
                QLog.e(e, "statistics_bmap=MapView.onDestroy");
            }
        }
    }

    @Override
    public void onMapLoaded() {
        // Set before the hook runs, so onMapLoadFinish and anything it calls already see
        // mapLoadFinish as true.
        mapLoadFinish = true;
        onMapLoadFinish();
    }

    @Override
    public void onMapClick(QLocation qLatLng) {

    }

    @Override
    public void onMapLongClick(QLocation qLatLng) {

    }

    @Override
    public void onMarkerClick(QMarker marker) {

    }

    @Override
    public void onReceiveLocation(QLocation location) {
        // Null fixes are ignored, and because qunarMap stays null until setContentView has run,
        // any earlier fixes are dropped too.
        if (location == null) {
            return;
        }
        if (qunarMap != null) {
            qunarMap.addMyLocationData(location);
        }
    }

    @Override
    public void onInfoWindowClick(Object marker) {

    }

    @Override
    public void onGetReverseGeoCodeResult(boolean status, QLocation latLng, String address) {

    }

    /**
     * Subclasses put work that needs the loaded map here; it runs each time qunarMap reports
     * onMapLoaded.
     */
    protected abstract void onMapLoadFinish();

}
