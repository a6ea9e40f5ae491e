/*
 * Holds unit conversion constants and computes a flat-earth distance between two coordinates given
 * in degrees. KM_TO_DM5 and DM5_TO_KM are reciprocals, as are KPH_TO_DM6 and DM6_TO_KPH (2.4953 ×
 * 0.4007534 ≈ 1).
 */
package com.belrebex.mapproxy.util;

/**
 * A class containing conversion utility methods.
 */
public class UnitConversion
{
    public static final double DEG_TO_RAD = Math.PI/180.0d;
    public static final double RAD_TO_DEG = 180.0d/Math.PI;
    public static final double KM_TO_DM5     = 898.31117;
    public static final double DM5_TO_KM     = 0.0011132000061849392;
    public static final double KM_TO_M       = 1000.0;
    public static final double M_TO_KM       = 0.001;
    public static final double INTPOINT_TO_DOUBLE = 1.0E-5;
    public static final double HR_TO_MIN      = 60.0;
    public static final double MIN_TO_SEC     = 60.0;
    public static final double HR_TO_SEC      = HR_TO_MIN * MIN_TO_SEC;
    public static final double KPH_TO_DM6    = 2.4953;
    public static final double DM6_TO_KPH    = 0.40075341642287504;




    /** Assumes latitude and longitude expressed in degrees.
     */
    public static double distance(double prevLat, double prevLon, double curLat, double curLon)
    {
        // LonRowNorm is the cosine of the first point's latitude, e.g. 0.5 at 60°, which halves
        // longitude differences.
        return distance(prevLat, prevLon, curLat, curLon, Math.cos(prevLat * DEG_TO_RAD));
    }

    /**
     * Scales the longitude difference by LonRowNorm, takes the Euclidean length in degrees and
     * multiplies it by 1.1E5; a latitude difference of one degree alone gives 110000.
     */
    public static double distance(double prevLat, double prevLon, double curLat, double curLon, double LonRowNorm)
    {
        return 1.1 * Math.pow(10.0, 5.0) * Math.sqrt(Math.pow( ((prevLon - curLon) * LonRowNorm), 2.0 ) + Math.pow( (prevLat - curLat), 2.0 ));
    }
}
