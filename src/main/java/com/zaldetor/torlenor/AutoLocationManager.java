/*
 * Wraps the AMap location proxy so that a caller gets position fixes through one callback.
 * requestLocationUpdates obtains the proxy only when it has none and registers the inner listener.
 * Each fix that reaches onLocationChanged(AMapLocation) is passed on to the callback, and the
 * other listener methods ignore their events. removeUpdates unregisters the listener, destroys the
 * proxy and clears the field, so a later request gets a fresh instance.
 */
package com.zaldetor.torlenor;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class AutoLocationManager {

    // location
    private LocationManagerProxy aMapLocManager = null;

    // location callback function
    private LocationCallBack mLocationCallBack;
    private Context mContext;

    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onLocationChanged(AMapLocation aLocation) {
            // update location infomation
            if (mLocationCallBack != null) {
                // With a null callback the fix is dropped without notice.
                mLocationCallBack.onLocationUpdate(aLocation);
            }
        }
    };

    public interface LocationCallBack {

        void onLocationUpdate(AMapLocation location);
    }

    public AutoLocationManager(Context context, LocationCallBack locationCallBack) {
        // Keeps the application context rather than the caller's, so the proxy is obtained from a
        // process-wide context.
        this.mContext = context.getApplicationContext();
        this.mLocationCallBack = locationCallBack;
    }

    public void requestLocationUpdates() {
        if (aMapLocManager == null) {
            aMapLocManager = LocationManagerProxy.getInstance(mContext);
        }
        // Asks the "lbs" provider for fixes at most every 1000 * 60 = 60,000 ms with a minimum
        // distance of 10, and uses the same listener object each time.
        aMapLocManager.requestLocationUpdates("lbs", 1000 * 60, 10,
                mAMapLocationListener);
    }

    /**
     * remove listener
     */
    public void removeUpdates() {
        // The null check makes repeat calls do nothing, and clearing the field lets
        // requestLocationUpdates create a new proxy afterwards.
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(mAMapLocationListener);
            aMapLocManager.destory();
            aMapLocManager = null;
        }

    }

}
