package com.belrebex.mapproxy.route;

import java.io.Serializable;

/**
 ----------------------------------------------------------------------------- 
 @file Unit.java

 @comments 

 This file implements the Metric and English system conversion factors
 
 -----------------------------------------------------------------------------
*/

public class Unit implements Serializable
{

	private static final long serialVersionUID = 347231894323989457L; 
    public final static double MPH2MSEC    = 0.44704;
    /**
     * MILE2KM equals MILE2METER divided by KM2METER, so the two must change together.
     */
    public final static double MILE2METER  = 1609.347; 
    public final static double MILE2KM = 1.609347; 
    public final static double KPH2MSEC    = 0.277778;
    public final static double HOUR2SEC    = 3600.0; 
    /**
     * One degree is taken as 100 km: 1 / METER2DEGREE is 100000 m, which matches DEGREE2KM and the
     * 100.0 factor in getLatLonInKms.
     */
    public final static double METER2DEGREE  = 0.00001;
    public final static double KM2METER = 1000.0; 
    public final static double DEGREE2KM = 99.99999999999999;
    public static final double SAFETY_FACTOR = 3.0;

    public static final int UNIT_IN_METRIC = 0;
    public static final int UNIT_IN_ENGLISH= 1;
    public static final boolean METRIC  = true;
    public static final boolean ENGLISH = false;
    
    private boolean bUnitInMetric;

	/**
	 * Constructs a Unit
	 */
	public Unit(){
	    bUnitInMetric   = false;
	} 

        /**
         * Constructs a Unit
         */
        public Unit(final int pSysNum){
            // Any code other than UNIT_IN_METRIC selects English, as does the no-arg constructor.
            setUnitSystem (pSysNum);
        }

        /**
	 * The distance between two GPS points
	 * unit is Kilometer
	 */
	public static double getLatLonInKms(final double deltaLat, final double deltaLon) {
	    // Flat distance on degree deltas, with no latitude correction. Example: deltas 0.03 and
	    // 0.04 give 0.05 degrees, so 5 km.
	    return Math.sqrt((Math.pow (deltaLat,2)) + (Math.pow(deltaLon, 2))) *
		    (100.0);
	}
	
	/**
	 * To change units
	 */
	public void setUnitSystem(final int pSysNum){
            
            if (pSysNum == UNIT_IN_METRIC){
		bUnitInMetric = METRIC;
            } else{
		bUnitInMetric = ENGLISH;
	    }
	} 
	
	/**
	 * Return if Metric system is used
	 */
	public boolean isInMetric(){
            
            return bUnitInMetric;
	
	}// isInMetric
        
}
