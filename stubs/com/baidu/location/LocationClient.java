// Stand-in for the Baidu location SDK's client (not served): it reports the device's fixes from
// Android's LocationManager, from the providers that the option's mode allows, and none when the
// device has none. Coordinates are the platform's (WGS84), whatever coordinate type is asked.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final LocationManager manager;

    private LocationClientOption option = new LocationClientOption();

    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation fix = new BDLocation(location);
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(fix);
            }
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
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listens to every enabled provider; GPS only in high accuracy mode.
     */
    public void start() {
        for (String provider : manager.getProviders(true)) {
            if (option.mode == LocationClientOption.LocationMode.Hight_Accuracy
                    || !LocationManager.GPS_PROVIDER.equals(provider)) {
                try {
                    manager.requestLocationUpdates(provider, 0, 0, platformListener, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // no location permission: no fix
                }
            }
        }
    }

    public void stop() {
        manager.removeUpdates(platformListener);
    }
}
