// Stand-in for Baidu location LocationClient: locates with Android's LocationManager and Geocoder, and reports to its listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * start() asks the providers the option allows (gps, network) for updates; each fix is looked up
 * with Geocoder (when the option needs the address; off the main thread) and reported on the main
 * thread: province = admin area, city = locality (else sub-admin area), district = sub-locality.
 * locType: 61 GPS, 161 network, 167 when the address lookup fails, 62 when no provider can be used.
 */
public class LocationClient {
    private final LocationManager locationManager;
    /** One Geocoder per client (a Robolectric test can reach it to give it addresses). */
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.scanSpan < 1000) {
                locationManager.removeUpdates(this);
            }
            report(location);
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
        Context app = context.getApplicationContext();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(app, Locale.getDefault());
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = new LocationClientOption(option);
    }

    public LocationClientOption getLocOption() {
        return new LocationClientOption(option);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>();
        boolean gps = option.openGps && option.locationMode != LocationClientOption.LocationMode.Battery_Saving;
        if (gps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        try {
            for (String provider : providers) {
                // Fixes come from Android's LocationManager, with scanSpan as the minimum time
                // between updates. The Baidu SDK instead runs its own location service.
                locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, systemListener,
                        Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            providers.clear();
        }
        if (providers.isEmpty()) {
            dispatch(new BDLocation(BDLocation.TypeCriteriaException, null, null, null));
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(systemListener);
    }

    private void report(final Location location) {
        final int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        if (!option.isNeedAddress) {
            dispatch(new BDLocation(type, null, null, null));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BDLocation result;
                try {
                    List<Address> found = Geocoder.isPresent()
                            ? geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1)
                            : null;
                    if (found == null || found.isEmpty()) {
                        result = new BDLocation(BDLocation.TypeServerError, null, null, null);
                    } else {
                        Address a = found.get(0);
                        String city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                        result = new BDLocation(type, a.getAdminArea(), city, a.getSubLocality());
                    }
                } catch (IOException | IllegalArgumentException e) {
                    result = new BDLocation(BDLocation.TypeServerError, null, null, null);
                }
                dispatch(result);
            }
        }).start();
    }

    private void dispatch(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
