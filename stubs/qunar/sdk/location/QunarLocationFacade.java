// Stand-in for the location SDK (qunar.sdk.location, not served): plain, with only the members the map screens call.
// Fixes come from Android's GPS provider; without the permission or a provider, none come.
package qunar.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class QunarLocationFacade implements LocationListener {
    private final LocationManager manager;
    private final QunarLocationListener listener;
    private boolean stopAfterChanged = true;

    public QunarLocationFacade(Context context, QunarLocationListener listener) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
    }

    /** With true (the default), location stops after the first fix. */
    public void stopAfterLocationChanged(boolean stop) {
        stopAfterChanged = stop;
    }

    public void startLoc() {
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // no permission or no GPS provider: no fixes
        }
    }

    public void stopLoc() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (stopAfterChanged) {
            stopLoc();
        }
        listener.onReceiveLocation(new QLocation(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
