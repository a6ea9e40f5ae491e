package com.belrebex.mapproxy.datatypes;

import com.belrebex.proxycommon.LatLonPoint;

import java.util.Vector;

/**
 * This class is a parameter used in tile query.
 * It has either the start node/edge id or lat/lon route points.
 * Levels and priorities are bitwise flags.
 */
public class ContentQuery
{
	/**
	 * -1 means no start node is given; the bounding-box constructors leave both IDs at -1 and
	 * describe the area through routePoints instead.
	 */
	public int startNodeID = -1;
	public int startEdgeID = -1;
	public Vector routePoints = new Vector();//LatLonPoint vector
	public double width = 0; // in TVG m
	public double headMargin = 0; // in TVG m
	public double tailMargin = 0; // in TVG m
	
	public boolean get2D = false;	
	public int levels = 0;
	public int[] priorities = null; // bitwise
	public RoadType[] roadTypes = null; // bitwise
	public String trafficInfoType;
	public boolean useTraffic = false;
	public boolean standard = false; // WM projection flag
	public boolean tmcOnly = false; // only return edges with tmc data
	public boolean profile = false;
	public boolean bEdge = false;
		
	/**
	 * Default constructor
	 */
	public ContentQuery()
	{	
	}
	
	/**
	 * Constructor: Full featured
	 * @param minLat
	 * @param minLon
	 * @param maxLat
	 * @param maxLon
	 * @param get2D
	 * @param priorities
	 * @param roadTypes
	 * @param useTraffic
	 * @param tmcOnly
	 */

	public ContentQuery(double minLat, double minLon, double maxLat, double maxLon, boolean get2D,
			int[] priorities, RoadType[] roadTypes, boolean useTraffic, boolean tmcOnly)
	{
		// The box is reduced to one centre point plus width and head/tail margins, so its corners
		// are not kept.
		InitPoints(minLat, minLon, maxLat, maxLon);
		this.get2D = get2D;
		this.priorities = priorities;
		this.roadTypes = roadTypes;
		this.useTraffic = useTraffic;
		this.tmcOnly = tmcOnly;
	}
	
	/**
	 * Constructor: No traffic
	 * @param minLat
	 * @param minLon
	 * @param maxLat
	 * @param maxLon
	 * @param get2D
	 * @param priorities
	 * @param roadTypes
	 */

	public ContentQuery(double minLat, double minLon, double maxLat, double maxLon, boolean get2D,
			int[] priorities, RoadType[] roadTypes)
	{
		InitPoints(minLat, minLon, maxLat, maxLon);
		this.get2D = get2D;
		this.priorities = priorities;
		this.roadTypes = roadTypes;
	}

	private void InitPoints(double minLat, double minLon,
                            double maxLat, double maxLon)
	{
		// The single route point is the box centre, e.g. lat 37.0..37.2 gives 37.1.
		routePoints.add(new LatLonPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));

		// scale from degrees to TVG units
		final double LAT_LON_SCALE = 0.0011132000061849392;

		// The scale works out to about 111320 TVG units per degree, so a 0.01 degree span gives a
		// width of about 1113.2.
		width = Math.abs(maxLon - minLon) * LAT_LON_SCALE * 1000 * 100000;

		// half the height ahead of and behind the center
		double height = Math.abs(maxLat - minLat) * LAT_LON_SCALE * 1000 * 100000;
		// Half of the latitude span goes ahead of the centre and half behind it, so together they
		// cover the whole box height.
		headMargin = height / 2;
		tailMargin = height / 2;
	}
}
