/*
 * Line and area background features that add an orientation and a background type to the base
 * feature and render themselves as text records. toTxdString picks the layout by dimension: 1
 * produces an LF record and any other value an AF record. The two layouts differ in field order,
 * since lines put orientation before type and areas put type before orientation. Unset orientation
 * and bktype render as -1.
 */
package com.belrebex.mapproxy.datatypes;

import com.belrebex.proxycommon.LatLonPoint;

public class TmsVecMapBGFeature extends TmsVecMapFeature {
	/**
	 * LINE_TYPE_RIVER and AREA_TYPE_WATER share the value 4310, so the type code alone does not
	 * separate them without the dimension.
	 */
	public static final int LINE_TYPE_RIVER = 4310;
	public static final int LINE_TYPE_RAILWAY = 4210;
	public static final int LINE_TYPE_FERRY_CONNECTION = 4130;
	public static final int LINE_TYPE_STATE_BOUNDARY = 9059;
	
	public static final int AREA_TYPE_WATER = 4310;
	public static final int AREA_TYPE_BUILDING = 7110;
	public static final int AREA_TYPE_WOOD_LAND = 7120;
	public static final int AREA_TYPE_PARK_MOUNTAIN = 7170;
	public static final int AREA_TYPE_AIRPORT = 9050;
	public static final int AREA_TYPE_AIRPORT_ROAD = 9051;
	public static final int AREA_TYPE_MILITARYBASE = 9053;
	public static final int AREA_TYPE_CITY_BOUNDARY = 9055;
	public static final int AREA_TYPE_COUNTY_BOUNDARY = 9056;
	
	private int orientation = -1;
	private int bktype = -1;
	
	public int getBktype() {
		return bktype;
	}
	public void setBktype(int bktype) {
		this.bktype = bktype;
	}
	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	public String toTxdString() {
        StringBuffer buf = new StringBuffer();
	    // Dimension 1 selects the line layout; the default -1 and every other value fall through
	    // to the area layout.
	    if(this.dimension==1) {
	        // String format: LF;1;<coordlist>;<prio>;<orientation>;<type>;<bktype>;<toktag1>=<tokraw1>|...;<uncommontag1>=<uncommontokvalue1>|...
	        buf.append("LF;1;");
	        if(pointList != null) {
	            for(int i = 0; i < pointList.size(); i++) {
	                LatLonPoint pt = (LatLonPoint)pointList.get(i); 
	                if(i > 0) {
	                    buf.append(",");
	                }
	                // Coordinates are truncated to int, so lat 37.9 and lon -122.4 append 37,-122;
	                // a null point list leaves the coordinate field empty, giving LF;1;;prio;...
	                buf.append((int)pt.getLat());
	                buf.append(",");
	                buf.append((int)pt.getLon());
	            }
	        }
	        buf.append(";");
	        buf.append(this.prio);
	        buf.append(";");
	        // Line records put orientation before type, while the area branch swaps them, so a
	        // field's position depends on the record prefix.
	        buf.append(this.orientation);
	        buf.append(";");
	        buf.append(this.type);
	        buf.append(";");
	        buf.append(this.bktype);
	        buf.append(";");
	        // Each token, including the last, is followed by |, and a null list leaves an empty
	        // field between the semicolons.
	        if(namelist != null) {
	            for(int i = 0; i < namelist.size(); i++) {
	                TmsVecMapFeatNameToken tok = (TmsVecMapFeatNameToken)namelist.get(i);
	                buf.append(tok.tag);
	                buf.append("=");
	                buf.append(tok.raw);
	                buf.append("|");
	            }
	        }
	        buf.append(";");
	        if(uncommonList != null) {
	            for(int i = 0; i < uncommonList.size(); i++) {
	                TmsVecMapUncommonToken tok = (TmsVecMapUncommonToken)uncommonList.get(i);
	                buf.append(tok.key);
	                buf.append("=");
	                buf.append(tok.value);
	                buf.append("|");
	            }
	        }
	    }
	    else {
	        // String format: AF;1;<coordlist>;<prio>;<type>;<orientation>;<bktype>;<toktag1>=<tokraw1>|...;<uncommontag1>=<uncommontokvalue1>|...
	        buf.append("AF;1;");
	        // pointList must be set before an area feature is rendered, because this loop reads it
	        // without a null check.
	        for(int i = 0; i < pointList.size(); i++) {
                LatLonPoint pt = (LatLonPoint)pointList.get(i); 
                if(i > 0) {
                    buf.append(",");
                }
                buf.append((int)pt.getLat());
                buf.append(",");
                buf.append((int)pt.getLon());
            }
	        buf.append(";");
            buf.append(this.prio);
            buf.append(";");
            // The area layout writes type and then orientation; prio 3, type 7110, orientation -1
            // and bktype 5 produce ;3;7110;-1;5; after the coordinates.
            buf.append(this.type);
            buf.append(";");
            buf.append(this.orientation);
            buf.append(";");
            buf.append(this.bktype);
            buf.append(";");
            if(namelist != null) {
                for(int i = 0; i < namelist.size(); i++) {
                    TmsVecMapFeatNameToken tok = (TmsVecMapFeatNameToken)namelist.get(i);
                    buf.append(tok.tag);
                    buf.append("=");
                    buf.append(tok.raw);
                    buf.append("|");
                }
            }
            buf.append(";");
            if(uncommonList != null) {
                for(int i = 0; i < uncommonList.size(); i++) {
                    TmsVecMapUncommonToken tok = (TmsVecMapUncommonToken)uncommonList.get(i);
                    buf.append(tok.key);
                    buf.append("=");
                    buf.append(tok.value);
                    buf.append("|");
                }
            }
	    }
	    return buf.toString();
	}
}
