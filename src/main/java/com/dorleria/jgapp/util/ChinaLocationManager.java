/*
 * Gets device location through Android's own LocationManager: permission and provider checks, a
 * one-shot pick among the providers' last fixes, and continuous updates from GPS and network.
 * Continuous updates share one listener that forwards non-null fixes to the single stored callback
 * on the main looper. The updating flag records whether that listener is registered. Calls are
 * expected in the order startLocationUpdates, then stopLocationUpdates or destroy. Start first
 * removes any earlier registration, and destroy also drops the callback so late events are
 * ignored.
 */
package com.dorleria.jgapp.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * 系统定位 (不依赖谷歌服务): GPS and network providers of Android's LocationManager.
 * Locations are WGS-84; use CoordinateConverter for Baidu maps.
 */
public class ChinaLocationManager {

    public interface LocationCallback {
        void onLocationSuccess(Location location);

        void onLocationFailed(String errorMessage);

        void onPermissionDenied();
    }

    /**
     * A window of 120,000 ms used by isBetter; fixes farther apart than this are judged by age
     * alone.
     */
    private static final long TWO_MINUTES = 2 * 60 * 1000;

    private final Context context;
    private final LocationManager locationManager;
    private LocationCallback callback;
    /**
     * Set only after requestLocationUpdates succeeds for at least one provider.
     * stopLocationUpdates uses it to skip removeUpdates when nothing was registered.
     */
    private boolean updating = false;
    // 定位参数: 最小时间间隔(毫秒), 最小距离(米)
    private long minTime = 10000;
    private float minDistance = 10f;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Null fixes are dropped, and so are fixes arriving after destroy, when callback is
            // null.
            if (callback != null && location != null) {
                callback.onLocationSuccess(location);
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
            // Reports failure only when GPS and network are both off; turning off just one
            // provider is silent, since the other can still deliver fixes.
            if (callback != null && !isLocationEnabled()) {
                callback.onLocationFailed("定位服务已关闭");
            }
        }
    };

    public ChinaLocationManager(Context context) {
        // Keeps the application context when there is one, so the manager does not hold on to an
        // Activity passed in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean hasLocationPermission() {
        // Either fine or coarse permission counts as enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Android 10 以下没有单独的后台定位权限
     */
    public boolean hasBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public boolean isLocationEnabled() {
        // The passive provider is not counted, and a null manager means location is unavailable.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * 最后一次位置: the best of what the providers hold (a clearly newer fix wins, else the more
     * accurate one), or null.
     */
    public Location getLastKnownLocation() {
        if (locationManager == null || !hasLocationPermission()) {
            return null;
        }
        Location best = null;
        // The passive provider is asked here too. A provider that is absent or not permitted
        // throws and is skipped, so the others are still compared.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && isBetter(location, best)) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // provider missing or not allowed: skip it
            }
        }
        return best;
    }

    /**
     * Smaller accuracy values, in meters, are better. With TWO_MINUTES at 120,000 ms, a fix
     * 180,000 ms newer wins outright and one 180,000 ms older loses outright. Within the window,
     * 20 m beats 50 m whatever the age, and at equal accuracy only a strictly newer fix wins.
     */
    private boolean isBetter(Location location, Location current) {
        if (current == null) {
            return true;
        }
        long delta = location.getTime() - current.getTime();
        if (delta > TWO_MINUTES) {
            return true;
        }
        if (delta < -TWO_MINUTES) {
            return false;
        }
        return location.getAccuracy() < current.getAccuracy()
                || (location.getAccuracy() == current.getAccuracy() && delta > 0);
    }

    /**
     * Both values are read only when startLocationUpdates registers the listener, so a change
     * applies from the next start.
     */
    public void setLocationParameters(long minTime, float minDistance) {
        this.minTime = minTime;
        this.minDistance = minDistance;
    }

    /**
     * 开始实时定位: every enabled provider reports to the callback on the main thread until
     * stopLocationUpdates.
     */
    public void startLocationUpdates(LocationCallback callback) {
        // Failures found by the checks below are reported to the passed callback, and nothing is
        // registered.
        this.callback = callback;
        if (!hasLocationPermission()) {
            callback.onPermissionDenied();
            return;
        }
        if (!isLocationEnabled()) {
            callback.onLocationFailed("定位服务未开启");
            return;
        }
        // Clears any earlier registration first, so a repeated start leaves only one set of
        // updates.
        stopLocationUpdates();
        this.callback = callback;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Both enabled providers feed the same listener, so the callback can receive
                    // fixes from GPS and network alike. Passing the main looper delivers them on
                    // the main thread, whatever thread called start.
                    locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener, Looper.getMainLooper());
                    updating = true;
                }
            }
        } catch (SecurityException e) {
            // Thrown if permission is gone at request time. A provider registered earlier in the
            // loop stays registered, and updating stays true.
            callback.onPermissionDenied();
        } catch (IllegalArgumentException e) {
            callback.onLocationFailed(e.getMessage());
        }
    }

    public void stopLocationUpdates() {
        if (updating && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        updating = false;
    }

    /**
     * Afterwards the listener is removed and callback is null, so any late event does nothing;
     * calling start again with a callback resumes updates.
     */
    public void destroy() {
        stopLocationUpdates();
        callback = null;
    }
}
