package com.belrebex.mapproxy.route;

import com.belrebex.util.Global;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * RouteSummary encapsulates calculated route distance and time.
 */
public class RouteSummary implements Serializable
{
    // version serial id
    private static final long serialVersionUID = 3472732569723934457L;

    /** Summary time of the current computed route */
    private double summaryTime;

    /** Summary distance of the current computed route */
    private double summaryDistance;

    /** Measurement unit used for calculating distance */
    private Unit unit;

    /**
     * The distance getters dereference unit, so it must be non-null before any distance or string
     * is requested.
     */
    public RouteSummary(Unit unit)
    {
        this.unit = unit;
    }

    /**
     * Set measurement unit for computing distance.
     * @param unit measurement unit
     */
    public void setUnit(Unit unit)
    {
        this.unit = unit;
    }

    /**
     * Set measurement unit system to be used for computing distance
     * @param unitSystem unit system
     */
    public void setUnitSystem(int unitSystem)
    {
        // This changes the Unit object itself, which other holders may share.
        unit.setUnitSystem(unitSystem);
    }

    /**
     * Set summary time in seconds, converts it into minutes and set it to be summaryTime
     * @param summaryTime
     */
    public void setSummaryTime(double summaryTime)
    {
        // Input is in seconds and is stored in minutes, with half a second added first. For
        // example, 150 s becomes 150.5 / 60, about 2.51 min.
        this.summaryTime = (summaryTime + 0.5) / 60.0;
    }

    /**
     * Get route time
     * @return summary time in minutes
     */
    public double getSummaryTime()
    {
        return summaryTime;
    }

    /**
     * Set absolute summary time
     * @param summaryTime
     */
    public void setSummaryTimeAbsolute(double summaryTime)
    {
        // The value is stored as given, so the caller supplies minutes.
        this.summaryTime = summaryTime;
    }


    /**
     * Set absolute summary distance
     * @param summaryDistance summary distance in kilometers
     */
    public void setSummaryDistanceAbsolute(double summaryDistance)
    {
        this.summaryDistance = summaryDistance;
    }

    /**
     * Get route time string
     * @return string e.g. "4 min"
     */
    public String getSummaryTimeString()
    {
        Global.P(3, "RouteSEummary::INSIDE getSummaryTimeString() ");
        // No fraction digits are shown, and rounding follows the DecimalFormat default.
        NumberFormat nf = NumberFormat.getInstance();
        ((DecimalFormat)nf).applyPattern("0");
        return nf.format(summaryTime) + " min";
    }

    /**
     * The limit applies after unit conversion: 600 km in metric, otherwise 600 miles, about 966
     * km.
     */
    public boolean isTooLong()
    {
        // Routes longer than 600 (in the current unit) are considered too long
        if (getSummaryDistance() > 600)
            return true;
        else
            return false;
    }

    /**
     * Set computed summary distance
     * @param summaryDistance summary distance in kilometers
     */
    public void setSummaryDistance(double summaryDistance)
    {
        this.summaryDistance = summaryDistance;
    }

    /**
     * Get route distance
     * @return summary distance in either Miles or Kilometer
     */
    public double getSummaryDistance()
    {
        // Distance is stored in km, and miles are km / 1.609347. For example, 77.4 km gives 48.1
        // miles.
        if (unit.isInMetric())
            return summaryDistance;
        else
            return summaryDistance / Unit.MILE2KM;
    }

    /**
     * Get measurement unit use for calculating distance
     * @return unit i.e. either Km or miles
     */
    public String getSummaryDistanceUnit()
    {
        if (unit.isInMetric())
            return "Km";
        else
            return "Miles";
    }

    /**
     * Get route distance
     * @return string e.g. "48.1 Miles"
     */
    public String getSummaryDistanceString()
    {
        NumberFormat nf = NumberFormat.getInstance();
        ((DecimalFormat)nf).applyPattern("0.0");

        String sVal = "";

        if (unit.isInMetric())
            sVal = nf.format(summaryDistance);
        else
            sVal = nf.format(summaryDistance / Unit.MILE2KM);

        return sVal + " " + getSummaryDistanceUnit();
    }

    static final double ROUNDOFF_EPSILON = 0.01;


    /**
     * Check if origin/destination very close
     * @return <code>true</code> if the orig dest are very close; otherwise <code>false</code>
     */
    public boolean isOrigDestTooClose()
    {
        // Both values must be under 0.01, in minutes and in the current distance unit.
        if (getSummaryTime() < ROUNDOFF_EPSILON && getSummaryDistance() < ROUNDOFF_EPSILON)
            return true;
        else
            return false;
    }

    /**
     * Route summary string
     * @return route summary string e.g. "17 min & 35.3 Km"
     */
    public String toString()
    {
        return " RouteSummary.toString(): " + getSummaryTimeString() + " & " +
        getSummaryDistanceString();
    }
}
