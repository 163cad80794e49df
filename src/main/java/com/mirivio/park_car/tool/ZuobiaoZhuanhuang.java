/*
 * Static helpers converting longitude and latitude between three datums: WGS-84 to the Chinese
 * GCJ-02 grid, GCJ-02 to Baidu BD-09, and BD-09 back to GCJ-02. The WGS-84 path adds an offset
 * from transformLat/transformLon, turned from a length into degrees with the ellipsoid constants.
 * The BD-09 steps are a polar rotation and scaling plus a fixed shift. Each method returns one
 * coordinate, so callers make two calls per point.
 */
package com.mirivio.park_car.tool;

import com.baidu.location.BDLocation;

public class ZuobiaoZhuanhuang {

    private static final double pi = Math.PI;
    /**
     * Ellipsoid semi-major axis and squared eccentricity, used to build the curvature radii that
     * turn the offset into degrees.
     */
    public static double a = 6378245.0d;
    public static double ee = 0.006693421622965943d;

    public static float getGcj02lon(BDLocation location) {
        double x;
        double y;
        double z;
        float ggLon;
        // Removes the BD-09 shift, then undoes the polar tweaks; a point at BD-09 (0.0065, 0.006)
        // gives x=y=0 and z=0, and returns 0.
        x = location.getLongitude() - 0.0065d;
        y = location.getLatitude() - 0.006d;
        z = Math.sqrt((x * x) + (y * y)) - (Math.sin(pi * y) * 2.0E-5d);
        ggLon = (float) ((Math.cos(Math.atan2(y, x) - (Math.cos(pi * x) * 3.0E-6d)) * z));
        return ggLon;
    }

    public static float getGcj02lat(BDLocation location) {
        double x;
        double y;
        double z;
        float ggLat;
        x = location.getLongitude() - 0.0065d;
        y = location.getLatitude() - 0.006d;
        z = Math.sqrt((x * x) + (y * y)) - (Math.sin(pi * y) * 2.0E-5d);
        ggLat = (float) ((Math.sin(Math.atan2(y, x) - (Math.cos(pi * x) * 3.0E-6d)) * z));
        return ggLat;
    }

    public static float getGcj02lon(double lng, double lat) {
        double x;
        double y;
        double z;
        float ggLon;
        // Converts the given GCJ-02 pair to BD-09 first, then runs the same inverse steps as the
        // BDLocation overload and returns a float.
        x = ZuobiaoZhuanhuang.gcj02_To_Bd09Lon(lat, lng) - 0.0065d;
        y = ZuobiaoZhuanhuang.gcj02_To_Bd09Lat(lat, lng) - 0.006d;
        z = Math.sqrt((x * x) + (y * y)) - (Math.sin(pi * y) * 2.0E-5d);
        ggLon = (float) ((Math.cos(Math.atan2(y, x) - (Math.cos(pi * x) * 3.0E-6d)) * z));
        return ggLon;
    }

    public static float getGcj02lat(double lng, double lat) {
        double x;
        double y;
        double z;
        float ggLat;
        x = ZuobiaoZhuanhuang.gcj02_To_Bd09Lon(lat, lng) - 0.0065d;
        y = ZuobiaoZhuanhuang.gcj02_To_Bd09Lat(lat, lng) - 0.006d;
        z = Math.sqrt((x * x) + (y * y)) - (Math.sin(pi * y) * 2.0E-5d);
        ggLat = (float) ((Math.sin(Math.atan2(y, x) - (Math.cos(pi * x) * 3.0E-6d)) * z));
        return ggLat;
    }

    /*
    * WGS-84 坐标转换成国测局坐标
    */
    public static double gps84_To_Gcj02Lat(double lat, double lon) {
        double dLat;
        double dLon;
        double radLat;
        double magic;
        // Offsets are computed relative to longitude 105 and latitude 35, e.g. WGS-84 (108.9,
        // 34.3) feeds x=3.9 and y=-0.7.
        dLat = ZuobiaoZhuanhuang.transformLat(lon - 105.0d, lat - 35.0d);
        dLon = ZuobiaoZhuanhuang.transformLon(lon - 105.0d, lat - 35.0d);
        radLat = (lat / 180.0d) * pi;
        // magic is 1 - ee·sin²(lat); at the equator sin is 0, so magic is 1 and the divisors
        // reduce to a(1-ee)·π/180 and a·π/180.
        magic = 1 - (ee * Math.sin(radLat) * Math.sin(radLat));
        dLat = (180.0d * dLat) / ((a * (1 - ee)) / (magic * Math
                .sqrt(magic)) * pi);
        dLon = (180.0d * dLon) / ((pi * ((a / Math.sqrt(magic)) * Math.cos(radLat))));
        return lat + dLat;
    }

    public static double gps84_To_Gcj02Lon(double lat, double lon) {
        double dLat;
        double dLon;
        double radLat;
        double magic;
        dLat = ZuobiaoZhuanhuang.transformLat(lon - 105.0d, lat - 35.0d);
        dLon = ZuobiaoZhuanhuang.transformLon(lon - 105.0d, lat - 35.0d);
        radLat = (lat / 180.0d) * pi;
        magic = 1 - (ee * Math.sin(radLat) * Math.sin(radLat));
        dLat = (180.0d * dLat) / ((a * (1 - ee)) / (magic * Math
                .sqrt(magic)) * pi);
        dLon = (180.0d * dLon) / ((pi * ((a / Math.sqrt(magic)) * Math.cos(radLat))));
        return lon + dLon;
    }

    // 国测局坐标转换成百度坐标
    public static double gcj02_To_Bd09Lat(double gg_lat, double gg_lon) {
        double x;
        double y;
        double z;
        double bdLat;
        x = gg_lon;
        y = gg_lat;
        // Adds the small latitude-dependent scale and angle tweaks, then the fixed shift; input
        // (0, 0) gives z=0, so this returns exactly 0.006 and the longitude version 0.0065.
        z = Math.sqrt((x * x) + (y * y)) + (Math.sin(pi * y) * 2.0E-5d);
        bdLat = Math.sin(Math.atan2(y, x) + (Math.cos(pi * x) * 3.0E-6d)) * z + 0.006d;
        return bdLat;
    }

    public static double gcj02_To_Bd09Lon(double gg_lat, double gg_lon) {
        double x;
        double y;
        double z;
        double bdLon;
        x = gg_lon;
        y = gg_lat;
        z = Math.sqrt((x * x) + (y * y)) + (Math.sin(pi * y) * 2.0E-5d);
        bdLon = Math.cos(Math.atan2(y, x) + (Math.cos(pi * x) * 3.0E-6d)) * z + 0.0065d;
        return bdLon;
    }

    public static double transformLat(double x, double y) {
        double d = -100.0d + (2.0d * x) + (3.0d * y) + (0.2d * y * y) + (0.1d * x * y) +
                (0.2d * Math.sqrt(Math.abs(x)));
        // The whole sum is already a double before *2/3, so the factor is applied without integer
        // truncation.
        d = d + (((20.0 * Math.sin((6.0 * x * pi))) + (20.0 * Math.sin((2.0 * x * pi)))) * 2 / 3);
        d = d + (((20.0 * Math.sin(pi * y)) + (40.0 * Math.sin((y / 3.0 * pi)))) * 2 / 3);
        return d + (((160.0 * Math.sin((y / 12.0 * pi))) + (320.0 * Math.sin(pi * y / 30.0)))
                * 2.0 / 3.0);
    }

    public static double transformLon(double x, double y) {
        // The longitude offset uses x in every periodic term, while the latitude version uses y in
        // its second and third groups.
        double d = 300.0d + x + (2.0 * y) + (0.1 * x * x) + (0.1 * x * y) + (0.1 * Math.sqrt
                (Math.abs(x)));
        d = d + (((20.0 * Math.sin(6.0 * x * pi)) + (20.0 * Math.sin(2.0 * x * pi))) * 2 / 3);
        d = d + (((20.0 * Math.sin(pi * x)) + (40.0 * Math.sin((x / 3.0 * pi)))) * 2 / 3);
        return d + (((150.0 * Math.sin(x / 12.0 * pi)) + (300.0 * Math.sin(x / 30.0 * pi))) * 2 /
                3);
    }
}
