/*
 * Wraps one integer road-type code set by the constructor or setRoadType, and the no-argument
 * constructor leaves it at 0, which matches none of the constants.
 */
package com.belrebex.mapproxy.route.routesegment;

public class RoadType {
	/**
	 * Callers compare these codes by size. SimpleInstruction treats any type above 1 as not
	 * limited access, so codes 2, 3 and 9 all take the same ramp branch there.
	 */
	public static final int ROAD_LIMITED_ACCESS = 1;
	public static final int ROAD_ARTERIAL       = 2;
	public static final int ROAD_LOCAL_STREET   = 3;
	public static final int ROAD_TERMINAL       = 4;
	public static final int ROAD_ROTARY         = 8;
	public static final int ROAD_RAMP           = 9;
	public static final int ROAD_VIA            = 10; 
	public static final int ROAD_SIGN           = 99; 
	public static final int ROAD_JUNCTION       = 20;

	public static final int ROAD_UNKNOWN        = 200;    // Unknown to anything.
	
	private int roadType;
	
	public RoadType() {
		super();
	}

	public RoadType(final int pRoadType) {
		super();
		setRoadType(pRoadType);
	}

	public void setRoadType(final int pRoadType) {
		this.roadType = pRoadType;
    }

	public int getRoadType() {
		return roadType;
	}

}
