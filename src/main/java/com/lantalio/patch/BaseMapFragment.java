/*
 * Fragment counterpart of the map activity base. initMapView initializes the map SDK, inflates the
 * given layout and finds the map view in it. It then turns on the my-location layer, creates the
 * geocoder, registers this fragment for map, marker and geocoder events and returns the root view.
 * Location fixes are added to the map in onReceiveLocation, and onMapLoaded sets mapLoadFinish
 * before calling the subclass hook onMapLoadFinish. The lifecycle callbacks forward resume, pause
 * and destroy to the map view and stop location and the geocoder.
 */
package com.lantalio.patch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public abstract class BaseMapFragment extends BaseLocationFragment implements MapClickListener, MapLongClickListener, MapLoadedCallback, MarkerClickListener, QunarInfoWindowClickListener, QunarGeoCoderResultListener {
    protected QunarMap qunarMap;
    protected QunarMapView mapView;
    protected QunarMapControl qunarMapControl;
    protected QunarGeoCoder qunarGeoCoder;
    protected QLocation mapLocation;
    protected boolean mapLoadFinish = false;

    /**
     * The SDK is initialized before inflation, so the map view in the layout is created after it.
     * The layout must contain R.id.pub_pat_mapView, or getQunarMap throws on a null view.
     * Inflating with attachToRoot false leaves adding the returned view to the caller.
     */
    public View initMapView(LayoutInflater inflater, int layoutId, ViewGroup container) {
        SDKInitializer.initialize(getContext().getApplication(), QunarMapType.BAIDU);
        View rootView = inflater.inflate(layoutId, container, false);

        mapView = rootView.findViewById(R.id.pub_pat_mapView);
        qunarMap = mapView.getQunarMap();
        qunarMapControl = mapView.getQunarMapControl();
        qunarMapControl.setMyLocationEnabled(true);
        qunarMapControl.setMyLocationConfigeration(QunarLocationConfigeration.NORMAL);
        qunarGeoCoder = QunarMapFacade.initQunarGeoCoder();

        // Reset each time a view is built, so a fresh map view starts as not loaded.
        mapLoadFinish = false;
        if (locationFacade != null) {
            locationFacade.stopAfterLocationChanged(false);
        }

        // Listeners are registered last because initListener dereferences qunarMap and
        // qunarGeoCoder, which are set above.
        initListener();
        return rootView;
    }

    public void initListener() {
        qunarMap.setOnMapLoadedCallback(this);
        qunarMap.setOnMapClickListener(this);
        qunarMap.setOnMapLongClickListener(this);
        qunarMap.setOnMarkerClickListener(this);
        qunarGeoCoder.setOnGetGeoCodeResultListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            // Throwables from the map view are caught and dropped so forwarding cannot break the
            // fragment lifecycle; pause and destroy do the same, and here the destroy failure is
            // not logged either.
            try {
                mapView.onResume();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            try {
                mapView.onPause();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationFacade != null) {
            locationFacade.stopLoc();
        }
    }

    @Override
    public void onDestroy() {

        // Cleared before teardown so mapLoadFinish reads false from the start of destruction.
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
            }
        }
    }

    @Override
    public void onMapLoaded() {
        // Set before the hook so onMapLoadFinish already sees the map as loaded.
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
        // Null fixes are dropped, and so are fixes that arrive before initMapView has set
        // qunarMap.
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

    protected abstract void onMapLoadFinish();
}
