/*
 * Carries the options for one routing request, including route style, heading, country, fan and
 * route versions, waypoints, via points, map settings, avoided edge ids and int codes for output
 * and filters. One constructor family sets heading, style and static flag; the other sets map
 * length, depth, edge id bits and origin section, and each leaves the other family's fields at
 * their defaults. The traffic options are coupled: setRouteOutput, setUseTraffic and
 * setRouteFilters each change the output code, the filter bits or the route version as side
 * effects, so the order of these calls decides the final state.
 */
package com.belrebex.mapproxy.datatypes;

import com.belrebex.mapproxy.ViaPointSet;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class RouteSetting implements Serializable {
	private static final long serialVersionUID = -5180856589828801267L;

	private static final int OLD_FANVERSION = 1;
	private static final int OLD_ROUTEVERSION = 1;

	public static final int STATIC_NO_MFID = 0;
    public static final int STATIC_MFID = 1;

    /**
     * Value for nRouteOutput, not a filter bit; it equals PREFER_HOV only by number, and the two
     * are stored in different fields.
     */
    public static final int TRAFFIC = 2;

    /**
     * Filter bits for nRouteFilters: 8, 4 and 2 each occupy one bit, so they combine, e.g. 8|4 =
     * 12.
     */
    public static final int AVOID_TRAFFIC = 8;

    public static final int MINIMIZE_TOLLS = 4;
    public static final int PREFER_HOV = 2;
        
	private int nRouteStyle;
	private double dOrigHeading;
	private boolean bStaticRoute;
	private double fMapLength;
	private int nMapDepth;
	private int nEdgeIDBits;
	private int nFanVersion;
	/**
	 * Starts at 1, but every constructor overwrites it through Init.
	 */
	private int nRouteVersion = 1;
	private int nRouteOutput = 0;
	private int nRouteFilters = 0;
	private boolean bOriginSection;
	private Country country;
	
	private HashSet avoidIDs = null;
	
	private boolean useTraffic = false;
	
	private Vector wayPoints;
	private int wayPointBandWidth;
	
	private ViaPointSet viaPoints = null;
	
	/**
	 * Used by the heading-based constructors; map length, depth, edge id bits and origin section
	 * stay at 0 or false.
	 */
	private void Init(double origHeading, int routeStyle, boolean staticRoute, Country country, 
			  		  int nFanVersion, int nRouteVersion, Vector vecWayPoints, int wayPointBandWidth) {
		setOrigHeading(origHeading);
		setRouteStyle(routeStyle);
		setStaticRoute(staticRoute);
		setCountry(country);
		this.nFanVersion = nFanVersion;
		this.nRouteVersion = nRouteVersion;
		this.wayPointBandWidth = wayPointBandWidth;
		this.wayPoints = vecWayPoints;
	}

	/**
	 * Used by the map-based constructors, with route version 1; heading, static flag, waypoints
	 * and bandwidth stay at 0, false or null.
	 */
	private void Init(int nRouteStyle, double fMapLength, int nMapDepth, int nEdgeIDBits,
					  boolean bOriginSection, Country country) {
		Init(nRouteStyle, fMapLength, nMapDepth, nEdgeIDBits, bOriginSection, country, 1);
	}
	/**
	 * Fan version is set to 1 here whatever the caller passes elsewhere.
	 */
	private void Init(int nRouteStyle, double fMapLength, int nMapDepth, int nEdgeIDBits,
			  		  boolean bOriginSection, Country country, int nRouteVersion) {
		setRouteStyle(nRouteStyle);
		setMapLength(fMapLength);
		setMapDepth(nMapDepth);
		setCountry(country);
		this.bOriginSection = bOriginSection;
		this.nEdgeIDBits = nEdgeIDBits;
		this.nFanVersion = RouteSetting.OLD_FANVERSION;
		this.nRouteVersion = nRouteVersion;
	}

	public RouteSetting(double origHeading, int routeStyle, boolean staticRoute) {
		Init(origHeading, routeStyle, staticRoute, null, RouteSetting.OLD_FANVERSION,RouteSetting.OLD_ROUTEVERSION,null,0);
	}

	public RouteSetting(double origHeading, int routeStyle, boolean staticRoute,Vector vecWayPoints,int wayPointBW) {
		Init(origHeading, routeStyle, staticRoute,null,RouteSetting.OLD_FANVERSION,RouteSetting.OLD_ROUTEVERSION,vecWayPoints,wayPointBW);
	}
	
	public RouteSetting(double origHeading, int routeStyle, boolean staticRoute, int nFanVersion) {
		Init(origHeading, routeStyle, staticRoute, null, nFanVersion,RouteSetting.OLD_ROUTEVERSION,null,0);
	}

	public RouteSetting(double origHeading, int routeStyle, boolean staticRoute, int nFanVersion, 
			    int routeVersion) {
		Init(origHeading, routeStyle, staticRoute, null, nFanVersion,routeVersion,null,0);
	}

	public RouteSetting(double origHeading, int routeStyle, boolean staticRoute, Country country) {
		Init(origHeading, routeStyle, staticRoute, country,RouteSetting.OLD_FANVERSION,RouteSetting.OLD_ROUTEVERSION,null,0);
	}

	/**
	 * Here the int is the route version and fan version is 1; the next constructor takes country
	 * first and treats its int as the fan version, so argument order picks the meaning.
	 */
	public RouteSetting(double origHeading, int routeStyle, boolean staticRoute, int version, 
			    Country country) {
		Init(origHeading, routeStyle, staticRoute, country, RouteSetting.OLD_FANVERSION,version,null,0);
	}

	public RouteSetting(double origHeading, int routeStyle, boolean staticRoute, Country country, int version) {
		Init(origHeading, routeStyle, staticRoute, country, version,RouteSetting.OLD_ROUTEVERSION,null,0);
	}

	public RouteSetting(double origHeading, int routeStyle, boolean staticRoute, Country country, 
			    int fanVersion, int routeVersion) {
		Init(origHeading, routeStyle, staticRoute, country, fanVersion,routeVersion,null,0);
	}

	public RouteSetting(int nRouteStyle, double fMapLength, int nMapDepth, int nEdgeIDBits,
						boolean bOriginSection) {
		Init(nRouteStyle, fMapLength, nMapDepth, nEdgeIDBits, bOriginSection, (Country)null);
	}
	
	public RouteSetting(int routeStyle, double mapLength, int mapDepth, int edgeIDBits,
			boolean originSection, Country country) {
		Init(routeStyle, mapLength, mapDepth, edgeIDBits, originSection, country);
	}

	/**
	 * The int here is the route version, with country left null.
	 */
	public RouteSetting(int routeStyle, double mapLength, int mapDepth, int edgeIDBits,
						boolean originSection, int version) {
		Init(routeStyle, mapLength, mapDepth, edgeIDBits, originSection, null, version);
	}

	public static int getDeafultFanVer() {
		return 1;
	}
	
	public static int getDefaultRouteVer() {
		return 1;
	}
	
	public int getEdgeIDBits() {
		return nEdgeIDBits;
	}
	
	public boolean isOriginSection() {
		return bOriginSection;
	}

	public void setMapLength(double fMapLength) {
		this.fMapLength = fMapLength;
	}

	public double getMapLength() {
		return fMapLength;
	}
	
	public void setMapDepth(int nMapDepth) {
		this.nMapDepth = nMapDepth;
	}

	public double getMapDepth() {
		return nMapDepth;
	}
	
	public void setRouteStyle(int nRouteStyle) {
		this.nRouteStyle = nRouteStyle;
	}

	public int getRouteStyle() {
		return nRouteStyle;
	}
	
	public void setOrigHeading(double dOrigHeading) {
		this.dOrigHeading = dOrigHeading;
	}

	public double getOrigHeading() {
		return dOrigHeading;
	}

	public void setStaticRoute(boolean bStaticRoute) {
		this.bStaticRoute = bStaticRoute;
	}
	
	public boolean isStaticRoute() {
		return bStaticRoute;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public int getFanVersion() {
		return nFanVersion;
	}

	public void setFanVersion(int nFanVer) {
		this.nFanVersion = nFanVer;
	}

	public int getRouteOutput() {
		return nRouteOutput;
	}
		
	public void setRouteVersion(int nVer) {
		this.nRouteVersion = nVer;
	}

	public int getRouteVersion() {
		return nRouteVersion;
	}

	/**
	 * Only the TRAFFIC code has side effects: it also sets the AVOID_TRAFFIC bit and forces route
	 * version 2, e.g. filters 4 become 12. Any other code leaves filters and version as they were,
	 * so moving away from TRAFFIC does not clear them.
	 */
	public void setRouteOutput(int nRouteOutput) {
		this.nRouteOutput = nRouteOutput;
		
		//automatically turn on avoid-edge-IDs filter if they're attempting to use traffic
		if ( this.nRouteOutput == RouteSetting.TRAFFIC )
		{
			nRouteFilters |= RouteSetting.AVOID_TRAFFIC;
			nRouteVersion = 2;
		}
	}
	
	public void setAvoidIDs(TrafficEdgeID[] ids)
	{
		// A null array keeps the current set; a non-null one replaces it.
		if ( null == ids )
			return;
		
		avoidIDs = new HashSet();
		addAvoidIDs(ids);
	}

	public void addAvoidIDs(TrafficEdgeID[] ids)
	{
		if ( null == ids )
			return;

		// Ids go into a HashSet, so duplicates under TrafficEdgeID's equals and hashCode are kept
		// once.
		if (null == avoidIDs)
			avoidIDs = new HashSet();

		for (int i = 0;i<ids.length;i++)
			avoidIDs.add(ids[i]);
	}
	
	public TrafficEdgeID[] getAvoidIDs()
	{
		// Returns null, not an empty array, when no ids are held; otherwise a new array in HashSet
		// iteration order, which need not match insertion order.
		if ( null == avoidIDs || 0 == avoidIDs.size() )
			return null;
		
		TrafficEdgeID[] ret = new TrafficEdgeID[avoidIDs.size()];
		
		int i = 0;
		Iterator iter = avoidIDs.iterator();
		while ( iter.hasNext() )
			ret[i++] = (TrafficEdgeID)iter.next();
		
		return ret;
	}

	
	/**
	 * True sets the AVOID_TRAFFIC bit and the TRAFFIC output directly, without the route version
	 * change setRouteOutput makes; false clears only the bit, e.g. filters 12 become 4, and leaves
	 * the output code as it was.
	 */
	public void setUseTraffic(boolean useTraffic) 
	{
		this.useTraffic = useTraffic;
		
		//automatically turn on traffic routing
		if ( useTraffic )
		{
			nRouteFilters |= RouteSetting.AVOID_TRAFFIC;
			nRouteOutput = RouteSetting.TRAFFIC;
		}
		else
			nRouteFilters &= ~RouteSetting.AVOID_TRAFFIC;
	}
	
	/**
	 * Reports only the flag stored by setUseTraffic; setRouteFilters and setRouteOutput do not
	 * change it, so it can disagree with avoidTraffic().
	 */
	public boolean useTraffic()
	{
		return useTraffic;
	}

    public int getWayPointBandWidth()
    {
        return wayPointBandWidth;
    }
    
    public void setWayPointBandWidth(int wayPointBandWidth)
    {
        this.wayPointBandWidth = wayPointBandWidth;
    }
    
    public Vector getWayPoints()
    {
        return wayPoints;
    }
    
    public void setWayPoints(Vector wayPoints)
    {
        this.wayPoints = wayPoints;
    }
    
	public ViaPointSet getViaPoints()
	{
		return viaPoints;
	}
	public void setViaPoints(ViaPointSet set)
	{
		this.viaPoints = set;
	}
	
	/**
	 * Replaces the whole mask; if bit 8 is set, as in 10, it forces route version 2 and the
	 * TRAFFIC output, while masks without it, such as 6, leave both unchanged.
	 */
	public void setRouteFilters(int filters)
	{
		this.nRouteFilters = filters;
		
		if ( 0 < (nRouteFilters & RouteSetting.AVOID_TRAFFIC) )
		{
			nRouteVersion = 2;
			nRouteOutput = RouteSetting.TRAFFIC;
		}
	}
	
	public int getRouteFilters()
	{
		return nRouteFilters;
	}
	
	/**
	 * Each test masks one bit; with filters 12, avoidTraffic and minimizeTolls are true and
	 * preferHOV is false.
	 */
	public boolean avoidTraffic()
	{
		return ( (nRouteFilters & RouteSetting.AVOID_TRAFFIC) > 0 );
	}
	public boolean preferHOV()
	{
		return ( (nRouteFilters & RouteSetting.PREFER_HOV) > 0 );
	}
	public boolean minimizeTolls()
	{
		return ( (nRouteFilters & RouteSetting.MINIMIZE_TOLLS) > 0 );
	}
	
}
