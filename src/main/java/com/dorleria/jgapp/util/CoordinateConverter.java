/*
 * Converts GPS coordinates to the Baidu system in two steps: wgs84ToBd09 applies a GCJ-02 offset
 * and then a BD-09 offset. Only that public method checks the China bounding box. The helpers take
 * and return {longitude, latitude} in degrees and share the ellipsoid constants.
 */
package com.dorleria.jgapp.util;

/**
 * 坐标转换工具类: WGS-84 (GPS) -> GCJ-02 (国测局) -> BD-09 (百度).
 * Points outside China are not shifted, as in the maps that use these systems.
 */
public class CoordinateConverter {

    private static final double PI = Math.PI;
    /**
     * π scaled by 3000/180, used only by the BD-09 step.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    // Krasovsky 1940 ellipsoid
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * WGS-84 转 BD-09
     *
     * @return {longitude, latitude}, the same order as the arguments
     */
    public static double[] wgs84ToBd09(double longitude, double latitude) {
        // A plain rectangle test. For (2.35, 48.85) the longitude is below 72.004, so the input
        // comes back unchanged in a new array.
        if (outOfChina(longitude, latitude)) {
            return new double[]{longitude, latitude};
        }
        double[] gcj = wgs84ToGcj02(longitude, latitude);
        return gcj02ToBd09(gcj[0], gcj[1]);
    }

    private static double[] wgs84ToGcj02(double lng, double lat) {
        // The offsets are polynomial-plus-sine terms of the position relative to 105°E, 35°N. They
        // are then turned into degrees using the ellipsoid's radii at this latitude.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{lng + dLng, lat + dLat};
    }

    private static double[] gcj02ToBd09(double lng, double lat) {
        // Treats the point as polar (z, theta), nudges the radius and angle slightly, then
        // converts back and adds a fixed shift.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    private static boolean outOfChina(double lng, double lat) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
