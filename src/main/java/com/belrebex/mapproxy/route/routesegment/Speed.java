/*
 * Holds one mutable double speed and converts between distance and time with it. Both directions
 * use the factor 0.277778 and the scale 1.0E-5, so time2Dist undoes dist2Time. The speed is set by
 * a constructor, by set, or by a one-character code that findSpeedLimit maps onto the constant
 * table, and get and valueOf both read that same field. A speed of zero comes from the no-argument
 * constructor and from any unknown code, and with it dist2Time returns Infinity for a positive
 * distance or NaN for a zero one.
 */
package com.belrebex.mapproxy.route.routesegment;

import java.io.Serializable;

/**
 * This class is a wrapper class for the speed value.  It contains all
 * the conversion utilities needed to convert between speed to time/dist
 */
public class Speed implements Serializable
{
    private static final long serialVersionUID = 3472310659954784457L;
    /**
     * The only instance field, so it is all that serialization carries; the constants are static
     * and are not written.
     */
    private double dSpeed;
    
    /**
     * Each MPH constant is the mile figure times 1.609347, e.g. 5 × 1.609347 = 8.046735 and 15 ×
     * 1.609347 = 24.140205.
     */
    public static final double SPEED_5_MPH_IN_KPH = 8.046735;
    public static final double SPEED_15_MPH_IN_KPH = 24.140205;
    public static final double SPEED_25_MPH_IN_KPH = 40.233675000000005;
    public static final double SPEED_35_MPH_IN_KPH = 56.327145;
    public static final double SPEED_45_MPH_IN_KPH = 72.420615;
    public static final double SPEED_55_MPH_IN_KPH = 88.51408500000001;
    public static final double SPEED_65_MPH_IN_KPH = 104.607555;
    public static final double SPEED_75_MPH_IN_KPH = 120.701025;
    public static final double SPEED_85_MPH_IN_KPH = 136.794495;
    public static final double SPEED_95_MPH_IN_KPH = 152.887965;
    public static final double SPEED_105_MPH_IN_KPH = 168.981435;
    /**
     * The kilometre constants run from 5 to 115 in steps of 10, one per letter code in
     * findSpeedLimit.
     */
    public static final double SPEED_5_KPH = 5;
    public static final double SPEED_15_KPH = 15;
    public static final double SPEED_25_KPH = 25;
    public static final double SPEED_35_KPH = 35;
    public static final double SPEED_45_KPH = 45;
    public static final double SPEED_55_KPH = 55;
    public static final double SPEED_65_KPH = 65;
    public static final double SPEED_75_KPH = 75;
    public static final double SPEED_85_KPH = 85;
    public static final double SPEED_95_KPH = 95;
    public static final double SPEED_105_KPH = 105;
    public static final double SPEED_115_KPH = 115;
    
    public Speed(double dSpeed)
    {
        this.dSpeed = dSpeed;
    }
    
    public Speed()
    {
        dSpeed = 0.0;
    }
    public Speed(char cSpeed)
    {
        // The code is resolved through findSpeedLimit, so an unrecognised character leaves the
        // speed at 0.
        dSpeed = findSpeedLimit(cSpeed);
    }
    public double get() { return dSpeed; }

    public double valueOf() { return dSpeed; }

    /**
     * Returns this so calls can be chained, e.g. new Speed().set(50).get() yields 50.
     */
    public Speed set(double inValue) { dSpeed = inValue; return this; }
    
    /** Convert distance to time.
     * 0.277778 is the KPH to MPS conversion
     * **/
    public double dist2Time(double dist)
    {
        // Worked example: speed 10 and dist 1 give 1 / 10 = 0.1, then 0.1 / 0.277778 ≈ 0.36, then
        // 0.36 / 1.0E-5 ≈ 36000.
        return (dist / dSpeed) / 0.277778 / 1.0E-5;
    }
    /** Convert time to distance.
     * **/
    public double time2Dist(double time)
    {
        // Multiplies by the same factors that dist2Time divides by, so time 36000 at speed 10
        // gives back about 1.0.
        return time * dSpeed * 0.277778 * 1.0E-5;
    }

    /**
     * Codes are case-sensitive: uppercase 'A' to 'L' give 5 to 115 in steps of 10 ('D' gives 35),
     * digits '0' to '9' give the 5 to 95 MPH values in kilometres ('3' gives 56.327145), and
     * anything else, lowercase included, gives 0. It reads no instance state, so the constructor
     * can call it before dSpeed is set.
     */
    public double findSpeedLimit(char cSpeedLimit)
    {
        double dSpeedLimit = 0.0;
        switch(cSpeedLimit)
        {
            case 'A':
                dSpeedLimit = SPEED_5_KPH;
                break;
            case 'B':
                dSpeedLimit = SPEED_15_KPH;
                break;
            case 'C':
                dSpeedLimit = SPEED_25_KPH;
                break;
            case 'D':
                dSpeedLimit = SPEED_35_KPH;
                break;
            case 'E':
                dSpeedLimit = SPEED_45_KPH;
                break;
            case 'F':
                dSpeedLimit = SPEED_55_KPH;
                break;
            case 'G':
                dSpeedLimit = SPEED_65_KPH;
                break;
            case 'H':
                dSpeedLimit = SPEED_75_KPH;
                break;
            case 'I':
                dSpeedLimit = SPEED_85_KPH;
                break;
            case 'J':
                dSpeedLimit = SPEED_95_KPH;
                break;
            case 'K':
                dSpeedLimit = SPEED_105_KPH;
                break;
            case 'L':
                dSpeedLimit = SPEED_115_KPH;
                break;
            case '0':
                dSpeedLimit = SPEED_5_MPH_IN_KPH;
                break;
            case '1':
                dSpeedLimit = SPEED_15_MPH_IN_KPH;
                break;
            case '2':
                dSpeedLimit = SPEED_25_MPH_IN_KPH;
                break;
            case '3':
                dSpeedLimit = SPEED_35_MPH_IN_KPH;
                break;
            case '4':
                dSpeedLimit = SPEED_45_MPH_IN_KPH;
                break;
            case '5':
                dSpeedLimit = SPEED_55_MPH_IN_KPH;
                break;
            case '6':
                dSpeedLimit = SPEED_65_MPH_IN_KPH;
                break;
            case '7':
                dSpeedLimit = SPEED_75_MPH_IN_KPH;
                break;
            case '8':
                dSpeedLimit = SPEED_85_MPH_IN_KPH;
                break;
            case '9':
                dSpeedLimit = SPEED_95_MPH_IN_KPH;
                break;
            default:
                dSpeedLimit = 0;
        }
        return dSpeedLimit;
    }
}
