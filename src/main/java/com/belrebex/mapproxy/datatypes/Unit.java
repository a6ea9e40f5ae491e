package com.belrebex.mapproxy.datatypes;

import java.io.Serializable;

/**
 * This class contains tools for measurement conversion and defines a set of constants
 * used in other proxy classes.
 * 
 * <br><br><code><pre>
 * Typical usage:  
 * <br><br>
 * Unit unit = new Unit();
 * unit.setUnitSystem(Unit.UNIT_IN_METRIC);
 * System.out.println("Speed = "+speed+" in "+(unit.isInMetric()?"metric":"english")+" units");
 * </pre></code>
 */
public class Unit implements Serializable {
	private static final long serialVersionUID = 3472310652393434127L;
	/**
	 * 1000 m / 3600 s.
	 */
	public static final double KPH2MSEC = 0.277778;// in m/s per km/hr
	public static final double MPH2MSEC = 0.44704;// in m/s per mile/hr
	public static final double MILE2METER = 1609.347; 	// in m
	public static final double MILE2KM = 1.609347;		// in km
	public static final double HOUR2SEC = 3600.0;		// in s
	public static final double METER2DEGREE = 1.0E-05; 	// in degree
	public static final double KM2METER = 1000.0;		// in m
	/**
	 * The inverse of METER2DEGREE: 1 / 1.0E-05 = 100000 m, which is 100 km.
	 */
	public static final double DEGREE2KM = 99.99999999999999; // in km
	public static final double SAFETY_FACTOR = 3.0;
	public static final double SEARCH_AREA_EXPANSION_FACTOR = 1.5;
	
	/**
	 * @see Unit#setUnitSystem(int)
	 */
	public static final int UNIT_IN_METRIC = 0;
	/**
	 * @see Unit#setUnitSystem(int)
	 */
	public static final int UNIT_IN_ENGLISH = 1;
	
	/**
	 * Defaults to <code>UNIT_IN_ENGLISH</code>
	 * @uml.property  name="bUnitInMetric"
	 */
	private boolean bUnitInMetric = false;
	
	/**
	 * Any value other than UNIT_IN_METRIC selects English units.
	 */
	public void setUnitSystem(int unitSystem){
		if (unitSystem==UNIT_IN_METRIC)
			bUnitInMetric = true;
		else
			bUnitInMetric = false;		
	}
	
	public boolean isInMetric(){
		return bUnitInMetric;
	}
	
}
