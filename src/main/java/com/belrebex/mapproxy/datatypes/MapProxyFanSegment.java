/*
 * Extends a fan angle with speed, navigability, restriction, edge role, street name, length, curve
 * and fork, built from typed values or from a colon-separated string. Both constructors split one
 * packed int into three bit fields: navigable in the low nibble, restriction in bits 4–11, edge
 * role in bits 12–15. In the string form, the token count decides which fields are read, and
 * missing fields take defaults.
 */
package com.belrebex.mapproxy.datatypes;

import java.io.Serializable;

public class MapProxyFanSegment extends MapProxyFanAngle implements Serializable {
	private static final long serialVersionUID = 1L;

	public MapProxyFanSegment(double dAngle, RoadType nRT, double dSpeedLimit, int nEval, String strStreet) {
		this.dAngle = dAngle;
		this.nRoadType = nRT.intVal();
		this.dRoadSpeed = dSpeedLimit;
		// Example: nEval 0x1011 gives navigable true, restriction 0x10 (one-way) and edge 0x1000
		// (from edge).
		this.bNavigable = (nEval&NAVI_MASK) != 0 ;
		this.nRestriction = nEval&CONN_MASK;
		this.nEdge = nEval&EDGE_MASK;
		this.sStreetName = strStreet;
	}
	
	public MapProxyFanSegment(String strFanSegment) {
		String[] toks = strFanSegment.split(":");
		dAngle = Double.parseDouble(toks[0]);
		nRoadType = Integer.parseInt(toks[1]);
		
		// Exactly two tokens (angle and type) take the else-branch defaults: navigable true, empty
		// street, all else zero.
		if (OLD_FAN_NUM_PARAMS < toks.length) {
			// Only the first character of the third token goes to Speed.
			dRoadSpeed = new Speed(toks[2].charAt(0)).get();
			int nEval = Integer.parseInt(toks[3]);
			
			bNavigable = (nEval&NAVI_MASK) != 0 ;
			nRestriction = nEval&CONN_MASK;
			nEdge = nEval&EDGE_MASK;
			// Seven or more tokens also carry the street, length and curve in tokens 4 to 6.
			if (TME_FAN_NUM_PARAMS <= toks.length) {
				sStreetName = toks[4];
				dLength = Double.parseDouble(toks[5]);
				dCurve = Double.parseDouble(toks[6]);
			} else {
				// Five or six tokens carry a street name only; four give an empty name.
				if (RME_FAN_NUM_PARAMS > toks.length) {
					sStreetName = "" ;
				} else {
					sStreetName = toks[4] ;
				}
				dLength = 0 ;
				dCurve = 0 ;
			}
		} else {
			dRoadSpeed = 0 ;
			bNavigable = true ;
			nRestriction = 0 ;
			nEdge = 0 ;
			sStreetName = "" ;
			dLength = 0 ;
			dCurve = 0 ;
		}
	}
	
	@Override
	public double getAngle() {
		return super.getAngle();
	}
	
	@Override
	public int getRoadType() {
		return super.getRoadType();
	}
	
	public double getSpeedLimit() {
		return dRoadSpeed;
	}
	
	public String getStreetName() {
		return sStreetName;
	}
	
	public int getRestriction() {
		return nRestriction;
	}
	
	/**
	 * nEdge keeps the whole top nibble, so a value such as 0x3000 is neither a from nor a to edge.
	 */
	public boolean isFromEdge() {
		return nEdge == FROM_EDGE;
	}
	
	public boolean isToEdge() {
		return nEdge == TO_EDGE;
	}
	
	public boolean isNavigable() {
		return bNavigable;
	}
	
	/**
	 * The restriction checks compare the whole 0x0FF0 field, so a combined value such as 0x30
	 * matches none of them.
	 */
	public boolean hasOneWayRestriction() {
		return ONE_WAY_RESTRICT == nRestriction;
	}
	
	public boolean hasPipeRestriction() {
		return PIPE_RESTRICT == nRestriction;
	}
	
	public boolean hasTerminalRestriction() {
		return TERMINAL_RESTRICT == nRestriction;
	}
	
	public boolean hasTurnRestriction() {
		return TURN_RESTRICT == nRestriction;
	}
	
	
	public double getLength() {
		return dLength;
	}
	public double getCurve() {
		return dCurve;
	}
	
	public void setCurve(double dCurve){
		this.dCurve = dCurve;
	}
	
	public void setLength(double dLength){
		this.dLength = dLength;
	}

	public void setFork(int nBifurcation) {
		this.nBifurcation = nBifurcation;
	}

	public int getFork() {
		return nBifurcation;
	}
	
	private static final int OLD_FAN_NUM_PARAMS = 2;
	private static final int TME_FAN_NUM_PARAMS = 7;
	private static final int RME_FAN_NUM_PARAMS = 5;
	private static final int EDGE_MASK = 0xF000;
	private static final int CONN_MASK = 0x0FF0;
	private static final int NAVI_MASK = 0x000F;
	private static final int FROM_EDGE = 0x1000;
	private static final int TO_EDGE   = 0x2000;
	private static final int ONE_WAY_RESTRICT = 0x00000010;
	private static final int TURN_RESTRICT = 0x00000020;
	private static final int TERMINAL_RESTRICT = 0x00000040;
	private static final int PIPE_RESTRICT = 0x00000080;
	
	private boolean bNavigable;
	private int nEdge;
	private int nRestriction;
    private double dRoadSpeed;
	private String sStreetName;
	private double dLength;
	private double dCurve;
	private int nBifurcation;
}
