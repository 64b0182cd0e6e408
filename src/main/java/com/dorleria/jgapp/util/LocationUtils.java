/*
 * Reports whether location is turned on. The device counts as enabled when either the GPS or the
 * network provider is active, so turning off just one of them still returns true.
 */
package com.dorleria.jgapp.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位工具类
 */
public class LocationUtils {
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(
                      Context.LOCATION_SERVICE);

        boolean gpsLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsLocationEnabled || networkLocationEnabled;
    }

}
