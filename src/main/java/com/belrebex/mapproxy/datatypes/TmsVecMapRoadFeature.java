/*
 * Holds one road feature of a vector map and writes it out as a semicolon-separated text record.
 * Orientation, subtype, TMC direction and TMC ID are kept here. toTxdString combines the
 * orientation and subtype with fields inherited from TmsVecMapFeature: the point list, priority,
 * type, name tokens and uncommon tokens.
 */
package com.belrebex.mapproxy.datatypes;

import com.belrebex.proxycommon.LatLonPoint;

/**
 * Road feature carrying orientation, subtype and TMC data in addition to
 * the common feature fields.
 **/

public class TmsVecMapRoadFeature extends TmsVecMapFeature
{
	public final static int ROAD_TYPE_HIGHWAY = 0;
	public final static int ROAD_TYPE_URBAN_HIGHWAY = 1;
	public final static int ROAD_TYPE_NATIONAL_ROAD = 2;
	public final static int ROAD_TYPE_MAIN_DISTRICT_ROAD = 3;
	public final static int ROAD_TYPE_LOCAL_ROAD = 4;
	public final static int ROAD_TYPE_FRONTAGE = 5;
	public final static int ROAD_TYPE_LOW_SPEED_ROAD = 6;
	public final static int ROAD_TYPE_PRIVATE_ROAD  = 7;
	public final static int ROAD_TYPE_WALKWAY  = 8;
	public final static int ROAD_TYPE_NON_NAVIGABLE = 9;
	public final static int ROAD_TYPE_SHIP_FERRY = 10;
	public final static int ROAD_TYPE_TRAIN_FERRY = 11;
	public final static int ROAD_TYPE_PUBLIC_VEHICLE = 12;
	public final static int ROAD_TYPE_CARPOOL_LANE = 13;
	public final static int ROAD_TYPE_LAYOUT = 14;
	public final static int ROAD_TYPE_RESERVED_ROAD =15;
		
	/**
	 * Subtype codes passed to setSubtype; 8 is not assigned, and ROAD_SUB_TYPE_DEFAULT below has
	 * the same value 1 as ROAD_SUB_TYPE_MAIN_ROAD_NO_SEP.
	 */
	public final static int ROAD_SUB_TYPE_TRAFFIC_CIRCLE = 0;
	public final static int ROAD_SUB_TYPE_MAIN_ROAD_NO_SEP = 1;
	public final static int ROAD_SUB_TYPE_MAIN_ROAD_SEP = 2;
	public final static int ROAD_SUB_TYPE_CONNECTION_ROAD= 3;
	public final static int ROAD_SUB_TYPE_LINK_WITHIN_INTERSECTION = 4;
	public final static int ROAD_SUB_TYPE_RAMP =5;
	public final static int ROAD_SUB_TYPE_SERVICE_ROAD = 6;
	public final static int ROAD_SUB_TYPE_SA_SERVICE_ROAD_LINK = 7;
	public final static int ROAD_SUB_TYPE_OVER_BRIDGE = 9;
	public final static int ROAD_SUB_TYPE_UNDERPASS = 10;
	public final static int ROAD_SUB_TYPE_TUNNEL = 11;
	public final static int ROAD_SUB_TYPE_BRIDGE = 12;
	
	public final static int ROAD_SUB_TYPE_DEFAULT = 1;
	
	private int orientation;
	private int subtype;
	private int tmcdir;
	private String tmcid;
	
	/**
	 * Orientation and subtype start at -1, so an unset value appears as -1 in toTxdString; the raw
	 * TMC direction also starts at -1, which getTMCDirection reports as 0.
	 */
	public TmsVecMapRoadFeature()
	{
		subtype=-1;
		orientation=-1;
		tmcdir = -1;
		tmcid = "";
	}
	
	public int getOrientation()
	{
		return orientation;
	}
	public void setOrientation(int v)
	{
		orientation = v;
	}
	
	public int getSubtype()
	{
		return subtype;
	}
	
	public void setSubtype(int v)
	{
		subtype = v;
	}
	
	/**
	 * Builds RF;1;points;prio;orientation;type;subtype;names;uncommon. For example, points (10.7,
	 * 20.2) and (-3.9, 4.0), prio 2, orientation 1, type 4, subtype 1, one name token N=Main and a
	 * null uncommon list give RF;1;10,20,-3,4;2;1;4;1;N=Main|;
	 */
	public String toTxdString()
    {
		StringBuffer r=new StringBuffer();
		r.append("RF;1;");
		if (null != pointList)
		{
			LatLonPoint pt;
			for(int i=0;i<pointList.size();i++)
			{
				if (i>0)
				{
					r.append(",");
				}
				pt=(LatLonPoint)pointList.get(i);
				// The int cast drops the fraction toward zero, so 10.7 becomes 10 and -3.9 becomes
				// -3.
				r.append((int)(pt.getLat()));
				r.append(",");
				r.append((int)(pt.getLon()));
			}
		}
		r.append(";");
		r.append(prio);
		r.append(";");
		r.append(orientation);
		r.append(";");
		r.append(type);
		r.append(";");
		r.append(subtype);
		r.append(";");
		// cat0=var0|cat1=var1|...
		if (null != namelist)
		{
			TmsVecMapFeatNameToken tok;
			// Each token gets its own trailing pipe, so a non-empty section ends in a pipe; a null
			// list leaves the section empty.
			for(int i=0;i<namelist.size();i++)
			{
				tok=(TmsVecMapFeatNameToken)namelist.get(i);
				r.append(tok.tag);
				r.append("=");
				r.append(tok.raw);
				r.append("|");
			}
		}
		r.append(";");
		// cat0=var0|cat1=var1|...
		if (null != uncommonList)
		{
			TmsVecMapUncommonToken tok;
			for(int i=0;i<uncommonList.size();i++)
			{
				tok=(TmsVecMapUncommonToken)uncommonList.get(i);
				r.append(tok.key);
				r.append("=");
				r.append(tok.value);
				r.append("|");
			}
		}
		return r.toString();
    }

	public String getTMCID() {
		return tmcid;
	}

	/**
	 * Maps a stored 1 to 1 and a stored 0 to -1; any other value gives 0.
	 */
	public int getTMCDirection() {
		int dir = 0;
		if (tmcdir == 1) {
			dir = 1;
		}
		else if (tmcdir == 0) {
			dir = -1;
		}
		return dir;
	}
	
	public void setTMCDirection(int direction) {
		tmcdir = direction;
	}
	
	public void setTMCID(String id) {
		tmcid = id;
	}
}
