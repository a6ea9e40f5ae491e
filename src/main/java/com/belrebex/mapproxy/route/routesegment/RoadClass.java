/*
 * Wraps one integer road-class code set by the constructor or setRoadClass, and the no-argument
 * constructor leaves it at 0, which matches none of the named constants.
 */
package com.belrebex.mapproxy.route.routesegment;

public class RoadClass {
	public static final int ROAD_CLASS_STATE_HIGHWAY = 1;
    public static final int ROAD_CLASS_EXPRESSWAY = 2;
    public static final int ROAD_CLASS_COUNTY_ROAD = 3;
    public static final int ROAD_CLASS_NOT_SPECIAL = -1;
    
	private int roadClass;
	
	public RoadClass() {
		super();
	}

	public RoadClass(final int pRoadClass) {
		super();
        setRoadClass(pRoadClass);
	}

    public void setRoadClass(final int pRoadClass) {
		this.roadClass = pRoadClass;
    }

	public int getRoadClass() {
		return roadClass;
	}

}
