/*
 * Wraps one speed value as a serializable double; the no-argument constructor sets it to
 * NOT_VALID. findSpeedLimit decodes one-character speed limit codes into km/h. dist2Time and
 * time2Dist turn a distance into a travel time and back, using this speed and the two Unit
 * factors. isValid separates real values from the negative marker.
 */
package com.belrebex.mapproxy.datatypes;

import java.io.Serializable;

public class Speed implements Serializable {

	private static final long serialVersionUID = 389900659723934457L;
	
	private double dSpeed;
	
	/**
	 * These are the targets of the digit codes '0' to '9' in findSpeedLimit.
	 */
	public final static double SPEED_5_MPH_IN_KPH = 8.046735;
	public final static double SPEED_15_MPH_IN_KPH = 24.140205;
	public final static double SPEED_25_MPH_IN_KPH = 40.233675000000005;	
	public final static double SPEED_35_MPH_IN_KPH = 56.327145;
	public final static double SPEED_45_MPH_IN_KPH = 72.420615;
	public final static double SPEED_55_MPH_IN_KPH = 88.51408500000001;	
	public final static double SPEED_65_MPH_IN_KPH = 104.607555;
	public final static double SPEED_75_MPH_IN_KPH = 120.701025;	
	public final static double SPEED_85_MPH_IN_KPH = 136.794495;
	public final static double SPEED_95_MPH_IN_KPH = 152.887965;		

	/**
	 * These are the targets of the letter codes 'A' to 'Z'. Each letter is 10 km/h above the
	 * previous one, so 'K', the eleventh letter, gives 5 + 10 × 10 = 105.
	 */
	public final static double SPEED_5_KPH		= 5;
	public final static double SPEED_15_KPH		= 15;
	public final static double SPEED_25_KPH		= 25;
	public final static double SPEED_35_KPH		= 35;
	public final static double SPEED_45_KPH		= 45;
	public final static double SPEED_55_KPH		= 55;
	public final static double SPEED_65_KPH		= 65;
	public final static double SPEED_75_KPH		= 75;
	public final static double SPEED_85_KPH		= 85;
	public final static double SPEED_95_KPH		= 95;
	public final static double SPEED_105_KPH	= 105;
	public final static double SPEED_115_KPH	= 115;
	public final static double SPEED_125_KPH	= 125;
	public final static double SPEED_135_KPH	= 135;
	public final static double SPEED_145_KPH	= 145;
	public final static double SPEED_155_KPH	= 155;
	public final static double SPEED_165_KPH	= 165;
	public final static double SPEED_175_KPH	= 175;
	public final static double SPEED_185_KPH	= 185;
	public final static double SPEED_195_KPH	= 195;
	public final static double SPEED_205_KPH	= 205;
	public final static double SPEED_215_KPH	= 215;
	public final static double SPEED_225_KPH	= 225;
	public final static double SPEED_235_KPH	= 235;
	public final static double SPEED_245_KPH	= 245;
	public final static double SPEED_255_KPH	= 255;
	
	/**
	 * The float literal -1.0f widens exactly to -1.0, the value the no-argument constructor uses
	 * to mark an unset speed.
	 */
	public final static double NOT_VALID = -1.0f;
	
	public Speed(double dSpeed) {
		this.dSpeed = dSpeed;
	}
	
	public Speed() {
		dSpeed = Speed.NOT_VALID;
	}

	// convert engine internal encoded speed value
	public Speed(char id) {
		// An unmatched code gives 0.0, which isValid still accepts.
		dSpeed = findSpeedLimit(id);
	}

	public double get() {
		return dSpeed;
	}
	
	/**
	 * Returns the same field as get.
	 */
	public double valueOf() {
		return dSpeed;
	}
	
	/**
	 * Zero counts as valid; only negative values such as NOT_VALID fail.
	 */
	public boolean isValid() {
		return dSpeed >= 0;
	}
	
	/**
	 * Returns this so calls can be chained; new Speed().set(40).get() gives 40.
	 */
	public Speed set(double dSpeed) {
		this.dSpeed = dSpeed;
		return this; 
	}
	
    /**
     * Divides by the speed. Under double arithmetic a speed of 0 yields Infinity (or NaN for a
     * zero distance), and NOT_VALID yields a negative time.
     */
    public double dist2Time(double dist) {
    		return dist / dSpeed /Unit.KPH2MSEC /  Unit.METER2DEGREE;
    }

    /**
     * Multiplies by the same factors dist2Time divides by, so for a non-zero speed,
     * time2Dist(dist2Time(d)) returns d up to rounding.
     */
    public double time2Dist(double time) {
    	return time * dSpeed * Unit.KPH2MSEC *  Unit.METER2DEGREE;
    }
	
	/**
	 * Find the speed limit for an encoded speed limit character:
	 * '0'-'9' are mph values converted to km/h, 'A'-'Z' are km/h values.
	 */
	public double findSpeedLimit (char id) {
		
		// Stays 0.0 for any character without a case, including lowercase letters, so 'c' does not
		// give 25 the way 'C' does.
		double dSpeed = 0.0d;
		
		switch (id) {
		
		case '0':
			dSpeed = SPEED_5_MPH_IN_KPH;
			break;
		case '1':	
			dSpeed = SPEED_15_MPH_IN_KPH;
			break;
		case '2':
			dSpeed = SPEED_25_MPH_IN_KPH;
			break;
		case '3':
			dSpeed = SPEED_35_MPH_IN_KPH;
			break;
		case '4':
			dSpeed = SPEED_45_MPH_IN_KPH;
			break;
		case '5':
			dSpeed = SPEED_55_MPH_IN_KPH;
			break;
		case '6':
			dSpeed = SPEED_65_MPH_IN_KPH;
			break;
		case '7':
			dSpeed = SPEED_75_MPH_IN_KPH;
			break;
		case '8':
			dSpeed = SPEED_85_MPH_IN_KPH;
			break;
		case '9':
			dSpeed = SPEED_95_MPH_IN_KPH;
			break;
		case 'A':
			dSpeed = SPEED_5_KPH;		
			break;
		case 'B':
			dSpeed = SPEED_15_KPH;		
			break;
		case 'C':
			dSpeed = SPEED_25_KPH;
			break;
		case 'D':
			dSpeed = SPEED_35_KPH;
			break;
		case 'E':
			dSpeed = SPEED_45_KPH;
			break;
		case 'F':
			dSpeed = SPEED_55_KPH;
			break;
		case 'G':
			dSpeed = SPEED_65_KPH;
			break;
		case 'H':
			dSpeed = SPEED_75_KPH;
			break;
		case 'I':
			dSpeed = SPEED_85_KPH;
			break;
		case 'J':
			dSpeed = SPEED_95_KPH;
			break;
		case 'K':
			dSpeed = SPEED_105_KPH;		
			break;
		case 'L':
			dSpeed = SPEED_115_KPH;		
			break;
		case 'M':
			dSpeed = SPEED_125_KPH;
			break;
		case 'N':
			dSpeed = SPEED_135_KPH;
			break;
		case 'O':
			dSpeed = SPEED_145_KPH;
			break;
		case 'P':
			dSpeed = SPEED_155_KPH;
			break;
		case 'Q':
			dSpeed = SPEED_165_KPH;
			break;
		case 'R':
			dSpeed = SPEED_175_KPH;
			break;
		case 'S':
			dSpeed = SPEED_185_KPH;
			break;
		case 'T':
			dSpeed = SPEED_195_KPH;
			break;
		case 'U':
			dSpeed = SPEED_205_KPH;
			break;
		case 'V':
			dSpeed = SPEED_215_KPH;
			break;
		case 'W':
			dSpeed = SPEED_225_KPH;
			break;
		case 'X':
			dSpeed = SPEED_235_KPH;		
			break;
		case 'Y':
			dSpeed = SPEED_245_KPH;		
			break;
		case 'Z':
			dSpeed = SPEED_255_KPH;		
			break;
		}

		return  dSpeed;
	}
	
}
