/*
 * Tests geolocation.getCurrentPosition through the JavaScript bridge of a page opened without a
 * navigation bar, with both location permissions granted in setUp. Each test sends a request, then
 * either feeds the shadow location manager a fix or advances the main looper. It then reads the
 * answer the plugin wrote back into the web view. The cases are answering and reusing a fix within
 * maximumAge, a call with no data key, two pages waiting on one fix, and the timeout path.
 */
package com.lantalio.hy.browser.plugin.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.hy.HyTestSupport;
import com.lantalio.hy.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    private WebView webView;

    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, so none of these tests has to answer a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        webView = HyTestSupport.webView(HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-none")));
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The fix is stamped with the current wall-clock time, so it counts as fresh when its age is
     * checked against now.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void theDevicesFixIsAnsweredAndReusedWithinMaximumAge() throws Exception {
        // an earlier run of the app stored the time of its last fix, but no fix is held now
        StorageManager.getInstance().getStorage("hy_location_info").putLong("location_time", System.currentTimeMillis());
        // The same request goes out twice with different ids. A maximumAge of 60000 ms lets the
        // second be answered from the first fix while that fix is under a minute old.
        String call = "{\"handlerName\":\"geolocation.getCurrentPosition\",\"data\":{\"enableHighAccuracy\":true,\"maximumAge\":60000},\"id\":\"%s\"}";
        HyTestSupport.js2android(webView, String.format(call, "p1"));
        // The fix is simulated only after the request, so the first answer cannot come from a fix
        // held before the call.
        shadowOf(locationManager).simulateLocation(fix(39.9, 116.4));
        // Running the main looper delivers the location update and the plugin's answer.
        HyTestSupport.idle();
        JSONObject answer = HyTestSupport.answer(webView);
        assertEquals("p1", answer.getString("id"));
        assertTrue(answer.getBooleanValue("ret"));
        JSONObject coords = answer.getJSONObject("data").getJSONObject("coords");
        assertEquals(39.9, coords.getDoubleValue("latitude"), 1e-9);
        assertEquals(116.4, coords.getDoubleValue("longitude"), 1e-9);

        // the device moves, but within maximumAge the last fix is answered without asking again
        shadowOf(locationManager).simulateLocation(fix(31.2, 121.5));
        // There is no idle here, so the answer must be written at once, from the cached 39.9 fix
        // rather than the new 31.2 one.
        HyTestSupport.js2android(webView, String.format(call, "p2"));
        answer = HyTestSupport.answer(webView);
        assertEquals("p2", answer.getString("id"));
        assertEquals(39.9, answer.getJSONObject("data").getJSONObject("coords").getDoubleValue("latitude"), 1e-9);
    }

    @Test
    public void aCallWithoutOptionsIsAnswered() throws Exception {
        // This message has no data key at all, unlike an empty data object, and the plugin must
        // still answer it with success.
        HyTestSupport.js2android(webView, "{\"handlerName\":\"geolocation.getCurrentPosition\",\"id\":\"p4\"}");
        shadowOf(locationManager).simulateLocation(fix(39.9, 116.4));
        HyTestSupport.idle();
        assertTrue(HyTestSupport.answer(webView, "p4").getBooleanValue("ret"));
    }

    @Test
    public void twoPagesAskingBeforeTheFixAreBothAnswered() throws Exception {
        // A second page with its own web view, so each answer can be checked in the web view that
        // asked for it.
        WebView other = HyTestSupport.webView(HyTestSupport.open(HyTestSupport.scheme(HyTestSupport.PAGE, "navibar-none")));
        HyTestSupport.js2android(webView, "{\"handlerName\":\"geolocation.getCurrentPosition\",\"data\":{},\"id\":\"p5\"}");
        HyTestSupport.js2android(other, "{\"handlerName\":\"geolocation.getCurrentPosition\",\"data\":{},\"id\":\"p6\"}");
        // One simulated fix has to reach both pending requests.
        shadowOf(locationManager).simulateLocation(fix(39.9, 116.4));
        HyTestSupport.idle();
        assertEquals("p5", HyTestSupport.answer(webView).getString("id"));
        assertEquals("p6", HyTestSupport.answer(other).getString("id"));
        // the first request's client was stopped when the second one started
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void noFixAnswersTimeout() throws Exception {
        // The timeout is 2000 ms, and no fix is ever simulated in this test.
        HyTestSupport.js2android(webView, "{\"handlerName\":\"geolocation.getCurrentPosition\",\"data\":{\"timeout\":2000},\"id\":\"p3\"}");
        // Right after the call nothing for p3 has been written, so the answer read later can only
        // come from the timer.
        assertFalse(HyTestSupport.lastJs(webView).contains("p3"));
        // Advancing the main looper's clock by exactly the timeout fires it, and the answer is a
        // failure with errcode 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        JSONObject answer = HyTestSupport.answer(webView);
        assertEquals("p3", answer.getString("id"));
        assertFalse(answer.getBooleanValue("ret"));
        assertEquals(1, answer.getIntValue("errcode"));
        assertEquals("location timeout", answer.getString("errmsg"));
    }
}
