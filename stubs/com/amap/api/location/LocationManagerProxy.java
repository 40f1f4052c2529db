// Stand-in for the AMap location SDK's manager: hands the requests on to Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    // AMap's mixed positioning; here it listens to the platform's gps and network providers.
    private static final String LBS = "lbs";

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler();
    private final Map<AMapLocationListener, LocationListener> mListeners =
            new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context.getApplicationContext());
    }

    /**
     * Registers the listener with the platform provider(s) and hands it the newest last known
     * position at once, as AMap gives a first fix quickly.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        LocationListener platformListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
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
        mListeners.put(listener, platformListener);

        Location last = null;
        for (String p : toPlatformProviders(provider)) {
            mLocationManager.requestLocationUpdates(p, minTime, minDistance, platformListener);
            Location known = mLocationManager.getLastKnownLocation(p);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        if (last != null) {
            final AMapLocation first = new AMapLocation(last);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mListeners.containsKey(listener)) {
                        listener.onLocationChanged(first);
                    }
                }
            });
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener platformListener = mListeners.remove(listener);
        if (platformListener != null) {
            mLocationManager.removeUpdates(platformListener);
        }
    }

    public void destory() {
        for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(mListeners.keySet())) {
            removeUpdates(listener);
        }
    }

    private List<String> toPlatformProviders(String provider) {
        List<String> providers = new ArrayList<String>();
        List<String> all = mLocationManager.getAllProviders();
        if (LBS.equals(provider)) {
            if (all.contains(LocationManager.GPS_PROVIDER)) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            if (all.contains(LocationManager.NETWORK_PROVIDER)) {
                providers.add(LocationManager.NETWORK_PROVIDER);
            }
        } else if (all.contains(provider)) {
            providers.add(provider);
        }
        return providers;
    }
}
