/*
 * Opens the map base screens under Robolectric with a layout that is only a map view carrying the
 * pub_pat_mapView id. RouteScreen overrides the route activity's hooks to log events in order. One
 * test drives it through map load, a click, a simulated GPS fix, the routing progress fragment, a
 * successful and a failed route plan, and the timeout dialog's retry. MapPart checks that the map
 * fragment reports its map as loaded once it is attached.
 */
package com.lantalio.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import qunar.sdk.location.QLocation;
import qunar.sdk.mapapi.QunarMapView;
import qunar.sdk.mapapi.QunarRouteType;
import qunar.sdk.mapapi.entity.QunarRouteNode;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    public static class RouteScreen extends BaseRouteActivity {
        /**
         * Hook calls in the order they arrive; the tests compare the whole list as a string.
         */
        final List<String> events = new ArrayList<String>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(map(this));
        }

        @Override
        protected void onMapLoadFinish() {
            events.add("loaded");
        }

        @Override
        public void onMapClick(QLocation location) {
            events.add("map click");
        }

        @Override
        public void onReceiveLocation(QLocation location) {
            super.onReceiveLocation(location);
            // Calls super first so the base class still handles the fix before the event is
            // logged.
            events.add("location " + location.latitude);
        }

        @Override
        protected void retryRoutePlane(QunarRouteType routeType, String cityName) {
            events.add("retry " + cityName);
        }

        @Override
        public void onRouteItemClick(int position) {
        }

        @Override
        public void onClick(View v) {
            events.add("title item");
        }
    }

    public static class MapPart extends BaseMapFragment {
        boolean loaded;

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // initMapView gets an inflater whose inflate ignores the layout id (0 here) and
            // returns a FrameLayout holding the map view. cloneInContext returns this same
            // inflater, so any copy keeps that behaviour.
            return initMapView(new LayoutInflater(inflater, inflater.getContext()) {
                public LayoutInflater cloneInContext(Context context) {
                    return this;
                }

                public View inflate(int layoutId, ViewGroup root, boolean attach) {
                    FrameLayout layout = new FrameLayout(getContext());
                    layout.addView(map(getContext()));
                    return layout;
                }
            }, 0, container);
        }

        @Override
        protected void onMapLoadFinish() {
            loaded = true;
        }
    }

    /** What a screen's layout holds: the map view under its id. */
    static View map(Context context) {
        QunarMapView map = new QunarMapView(context, null);
        map.setId(R.id.pub_pat_mapView);
        return map;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void routeScreenOpensAndTakesClicksLocationAndRouteCallbacks() {
        // Location permission is granted before the screen is built, because the test later
        // expects the simulated GPS fix to reach onReceiveLocation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RouteScreen screen = Robolectric.buildActivity(RouteScreen.class).setup().get();
        idle();
        screen.mapView.performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        // The fix goes through the shadow LocationManager; after idling, the screen logs "location
        // 39.9".
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals("[loaded, map click, location 39.9]", screen.events.toString());

        // The routing progress shows as a fragment tagged with this string, so its presence and
        // absence are checked by that tag.
        String routing = screen.getString(R.string.pub_pat_qmap_routing);
        screen.routeAnalysisStartCallback();
        idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(routing));
        // A successful plan with no nodes and a distance of 1200 should remove that fragment,
        // store the distance and show itemMap2List. Clicking itemMap2List then logs "title item"
        // through onClick.
        screen.onRoutePlanCallback(true, null, new ArrayList<QunarRouteNode>(), 1200);
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(routing));
        assertEquals(1200, screen.distance);
        assertTrue(screen.itemMap2List.isShown());
        screen.itemMap2List.performClick();
        // A failed plan shows its message as a toast.
        screen.onRoutePlanCallback(false, "无路线", null, 0);
        assertEquals("无路线", ShadowToast.getTextOfLatestToast());

        // A timeout opens a dialog. Pressing its positive button calls retryRoutePlane with the
        // same city name, which is logged after "title item".
        screen.onRouteTimeOut(null, "北京");
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[loaded, map click, location 39.9, title item, retry 北京]", screen.events.toString());
    }

    @Test
    public void mapFragmentOpens() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MapPart part = new MapPart();
        // commitNow attaches the fragment synchronously, so its view exists before idling lets the
        // map finish loading.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, part).commitNow();
        idle();
        assertTrue(part.loaded);
    }
}
