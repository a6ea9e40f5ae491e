/*
 * Holds a heading in degrees and offers static conversions between standard (compass-style) and
 * cartesian angles, reversal, and an estimate of turning time. calcHeading turns a pair of offsets
 * into a standard heading through atan2 and toStandard. The U-turn time is a single static value
 * that every toTurnTime call shares.
 */
package com.belrebex.mapproxy.datatypes;

import com.belrebex.proxycommon.LatLonPoint;

import java.io.Serializable;

/**
 * This class represents a heading with convenience functions.
 *
 */
public class Heading implements Serializable
{
	private static final long serialVersionUID = 347231067868934457L;
	public static final double NOT_AVAILABLE = -999;
    public static final double INVALID_CLIENT_HEADING = -1.0;

	/**
	 * Static and mutable, so setTimeOfUTurn changes the result of every later toTurnTime call in
	 * the process.
	 */
	private static double TIME_TO_U_TURN = 5.0; // sec
	private double dHeading;
	
	
	public Heading(double d)
	{
		dHeading = d;
	}

	public Heading()
	{
		dHeading = 0;
	}

	public Heading(double lon, double lat)
	{
		dHeading = calcHeading(lon, lat);
	}

	
	
	public Heading(LatLonPoint diffPoint)
	{
		this(diffPoint.getLat(), diffPoint.getLon());
	}

	
	public static double getTimeOfUTurn(){return TIME_TO_U_TURN;}
	
	public static void setTimeOfUTurn( double dSecToDestination ){TIME_TO_U_TURN = dSecToDestination;}

	
	/**
	 * Takes atan2 of the first argument over the second and converts it: (1.732, 1.0) gives about
	 * 60, then 90 - 60 = 30; (1.732, -1.0) gives about 120, then -30, wrapped to 330.
	 */
	public static double calcHeading(double lon, double lat)
	{
		return toStandard(Math.toDegrees(Math.atan2(lon, lat)));
	}


	public double get()
	{
		return dHeading;
	}

	public double valueOf()
	{
		return dHeading;
	}

	public Heading set(double d)
	{
		dHeading = d;
		return this;
	}

	/**
	 * Plain subtraction with no wrap-around, so h1 = 350 and h2 = 10 give -340.
	 */
	public static double diff(Heading h1, Heading h2)
	{
		return h2.valueOf() - h1.valueOf();
	}

	public static double toCartesian(double dHeading)
	{
		double retVal = 90 - dHeading;
		// Wraps only results below -180, so 300 gives -210 and then 150.
		if (retVal < -180)
		{
			retVal = retVal + 360;
		}
		return retVal;
	}

	public static double toStandard(double dHeading)
	{
		double retVal = 90 - dHeading;
		// Wraps negative results by 360, so 120 gives -30 and then 330.
		if (retVal < 0)
		{
			retVal = retVal + 360;
		}
		return retVal;
	}
	
	public static double reverse(double dHeading)
	{
		// Flips by 180 degrees, so 90 gives 270 and 270 gives 90.
		return (dHeading > 180)? dHeading - 180 : dHeading + 180;
	}
	
	public static double toTurnTime(double dHeadingDiff) 
	{	
		// Scales by (1 - cos)/2, so with the default of 5 s a difference of 0 gives 0, 90 gives
		// 2.5 s and 180 gives 5 s.
		return TIME_TO_U_TURN / 2 * (1 - Math.cos(Math.toRadians(dHeadingDiff)));
	}

	public static void main(String[] args)
	{
		
		Heading h30N  = new Heading(1.732, 1.0);
		System.out.println("sqrt3, 1, hdg = " + h30N.get() + " ?= 30");
		System.out.println("          Math = " + Math.toDegrees(Math.atan2(1.732, 1.0)));
		
		Heading h30S  = new Heading(1.732, -1.0);
		System.out.println("sqrt3, -1, hdg = " + h30S.get() + " ?= 330");
		
		Heading h150N  = new Heading(-1.732, 1.0);
		System.out.println("-sqrt3, 1, hdg = " + h150N.get() + " ?= 150");

		Heading h150S  = new Heading(-1.732, -1.0);
		System.out.println("-sqrt3, -1, hdg = " + h150S.get() + " ?= 210");
		
	}
}
