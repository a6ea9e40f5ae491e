/*
 * Fixed set of road type constants, each pairing a numeric code with its name, made through a
 * private constructor so no other instances are built in code. Two factories map an int code or a
 * single character to a constant, falling back to NOT_INITIALIZED.
 */
package com.belrebex.mapproxy.datatypes;

import java.io.Serializable;

public class RoadType implements Serializable {
	private static final long serialVersionUID = 34747919723934457L;
	private String sVal;
	private int nVal;

	private RoadType(int val, String strVal) {
		nVal = val;
		sVal = strVal;
	}

	public static final RoadType NOT_INITIALIZED = new RoadType(0,"NOT_INITIALIZED");
	public static final RoadType ROAD_LIMITED_ACCESS = new RoadType(1, "ROAD_LIMITED_ACCESS");
	public static final RoadType ROAD_ARTERIAL = new RoadType(2, "ROAD_ARTERIAL");
	public static final RoadType ROAD_LOCAL_STREET = new RoadType(3, "ROAD_LOCAL_STREET");
	public static final RoadType ROAD_TERMINAL = new RoadType(4, "ROAD_TERMINAL");
	public static final RoadType ROAD_TUNNEL = new RoadType(5, "ROAD_TUNNEL");
	public static final RoadType ROAD_ROTARY = new RoadType(8, "ROAD_ROTARY");
	public static final RoadType ROAD_RAMP = new RoadType(9, "ROAD_RAMP");
	public static final RoadType ROAD_VIA = new RoadType(10, "ROAD_VIA");
	public static final RoadType ROAD_SIGN = new RoadType(99, "ROAD_SIGN");
	public static final RoadType ROAD_INTERSECTION = new RoadType(101, "ROAD_INTERSECTION");

	public String toString() {
		return sVal;
	}

	public int intVal() {
		return nVal;
	}

	/**
	 * Compares by numeric code; being an overload, it is not what Object-typed calls or
	 * collections use, and those keep identity.
	 */
	public boolean equals(RoadType r) {
		if (null == r)
			return false;

		return (intVal() == r.intVal());
	}
	
	public static RoadType getType(int nVal) {
		// Codes 11 through 19 all map to ROAD_INTERSECTION before the switch; 10 is outside that
		// range and gives ROAD_VIA, and unlisted codes such as 6 or 7 give NOT_INITIALIZED.
		if ( (nVal>10)&(nVal<20) )
			return ROAD_INTERSECTION;
		
		switch (nVal)
		{
		case 1:	return ROAD_LIMITED_ACCESS;
		case 2:	return ROAD_ARTERIAL;
		case 3:	return ROAD_LOCAL_STREET;
		case 4: return ROAD_TERMINAL;
		case 5:	return ROAD_TUNNEL;
		case 8: return ROAD_ROTARY;
		case 9:	return ROAD_RAMP;
		case 10: return ROAD_VIA;
		case 99: return ROAD_SIGN;
		case 101: return ROAD_INTERSECTION;
		}

		return NOT_INITIALIZED;
	}
	
	/**
	 * Characters have no entry for ROAD_SIGN; 'J' gives ROAD_INTERSECTION and 'V' gives ROAD_VIA.
	 */
	public static RoadType getType(char c) {
		switch (c)
		{
		case '1':	return ROAD_LIMITED_ACCESS;
		case '2':	return ROAD_ARTERIAL;
		case '3':	return ROAD_LOCAL_STREET;
		case '4': return ROAD_TERMINAL;
		case '5':	return ROAD_TUNNEL;
		case '8': return ROAD_ROTARY;
		case '9':	return ROAD_RAMP;
		case 'J': return ROAD_INTERSECTION;
		case 'V': return ROAD_VIA;
		}

		return NOT_INITIALIZED;
	}
}
