/*
 * Holds a segment's backslash-joined raw name and picks the alias to display. preprocSegmentName
 * splits the name into aliases once and sets the road class to 1, 2 or 3 (state highway,
 * expressway, county road) or -1, filling the matching alias field. reduceSegmentNameAlias then
 * chooses by keyword, road type, speed and that class. Road type, speed and road class come from
 * RouteSegment, which passes its own RoadClass object so the class written here is visible there.
 */
package com.belrebex.mapproxy.route.routesegment;

import java.util.StringTokenizer;
import java.util.Vector;

public class SegmentName{
	
	public static final String STREET_INTERSECTION = "STREET INTERSECTION";
	public static final String ROUND_ABOUT = "ROUND-ABOUT";
	
	private String segmentName;
	private Vector segmentAliases = new Vector();
	private RoadClass roadClass = new RoadClass();
	private String strStateHighwayAlias;
	private String strExpresswayAlias;
	private String strCountyRoadAlias;
	private Speed speed = new Speed();
	private RoadType roadType = new RoadType();
	private boolean hasAddressRange;
	
	public SegmentName(){
	}	
	public SegmentName(String segmentName){
		this.segmentName  = segmentName;
	}
	public boolean isStreetIntersection(){ 
		if(getRawSegmentName().equals(STREET_INTERSECTION))
			return true;
		return false;			
	}
	/**
	 * True for the fixed round-about name or for road type 8.
	 */
	public boolean isRoundAbout(){
		if(getRawSegmentName().equals(ROUND_ABOUT) || roadType.getRoadType() == 8)
			return true;
		return false;		
	}

	public int getRoadClass(){
		return roadClass.getRoadClass() ;
	}

	public void setRoadClass(RoadClass roadClass){
		this.roadClass = roadClass;
	}

	public RoadType getRoadType(){
		return roadType;
	}

	public void setRoadType(RoadType roadType){
		this.roadType= roadType;		
	}
	
	public void setHasAddressRange(boolean hasAddressRange){
		this.hasAddressRange = hasAddressRange;
	}
	
	public boolean hasAddressRange(){
		return hasAddressRange;
	}
	
	public void setSpeed(Speed speed){
		this.speed= speed;		
	}
	
	public String getRawSegmentName(){
		return segmentName;
	}
	 
	/**
	 * Returns sRmn unchanged when it occurs in the joined name, e.g. "MAIN ST" in "MAIN ST\US-1";
	 * otherwise it returns the reduced alias.
	 */
	public String toString(String sRmn){
		if(sRmn == null)
			return toString();
		preprocSegmentName();
		return reduceSegmentNameAlias(sRmn, segmentName,segmentAliases);
	}
	
	public String toString(){
		preprocSegmentName();
		return reduceSegmentNameAlias(segmentName, segmentAliases); 
	}
	
	public String reduceSegmentNameAlias(String sRmn/*rawMapSegmentName*/, String segmentName, Vector vSegmentAliases) {
		if ( segmentName.indexOf(sRmn) >=0){
			return sRmn;
		} else {
			return reduceSegmentNameAlias(segmentName, vSegmentAliases);			
		}
	}
	
	
	/**
	 * The first matching branch wins: interstate, US, HWY, then road class. preprocSegmentName
	 * must have run, because the class branches read the alias fields it fills. The last branch
	 * gives the name itself on an empty alias list, as for an unnamed road.
	 */
	public String reduceSegmentNameAlias(String segmentName, Vector segmentAliases) {
		String returnString = segmentName;
		// Example: for "MAIN ST\US-1", road type 2 or more gives the first alias "MAIN ST", and
		// road type 1 gives every alias containing "US-", here "US-1".
		if (segmentName.indexOf("I-") >= 0) {
			if (segmentName.indexOf("TPKE") >= 0) {
				returnString = getAliasWithKeyword (segmentAliases, "TPKE");
			}
			else {
				returnString = getAliasWithKeyword (segmentAliases, "I-");
			}
		} else if (segmentName.indexOf("US-") >= 0) {
			if(roadType.getRoadType() >= 2){
				returnString = (String)segmentAliases.elementAt(0);
			} else {
				returnString = getAliasWithKeyword (segmentAliases, "US-");
			}

		}  else if (segmentName.indexOf("HWY-") >= 0) {
			// HWY names of road type 2 or more take the last alias instead of the first.
			if(roadType.getRoadType() >= 2){
				returnString = (String)segmentAliases.lastElement();
			} else {
				returnString = getAliasWithKeyword(segmentAliases, "HWY-");
			}
		} else if (roadClass.getRoadClass() == 1){
			returnString = getStateHighwayAlias(segmentAliases); 
		} else if (roadClass.getRoadClass() == 2) {
			returnString = getExpresswayAlias(); 
		}  else if (roadClass.getRoadClass() == 3){
			returnString = getCountyRoadAlias (segmentAliases); 
		}	else if(segmentName.indexOf("MO-PAC") >= 0){
			returnString = "MO-PAC EXPRESSWAY";		
 		} else {
 			returnString = segmentAliases.isEmpty() ? segmentName : (String)segmentAliases.elementAt(0);
 		}
		return returnString;
	}

	/**
	 * Joins every alias containing the keyword with a backslash, e.g. "I-35", "I-35E" and "MAIN"
	 * with "I-" give "I-35\I-35E"; it gives "" when none match.
	 */
	public String getAliasWithKeyword (Vector segmentAliases, String keyword) {
		String returnString = "";
		for (int j=0; j < segmentAliases.size(); j++) {
			String alias = (String)segmentAliases.elementAt(j);
			if ( alias.indexOf(keyword) >= 0) {
				if (returnString == "")
					returnString = alias;
				else 
					returnString += "\\" + alias;
			}
			
		}
		return returnString;
	}
	
	
	/**
	 * Counts an alias as a state route when the part before the first dash has two characters and
	 * the part after starts with a digit, e.g. "TX-71" matches and "HWY-71" does not. All matches
	 * are joined into strStateHighwayAlias.
	 */
	public boolean isStateHighway(Vector segmentAliases,String segmentName){
		boolean returnFlag = false;
		strStateHighwayAlias = "";
		// do not check state highway flag if this segment contains US or CR
		if ( segmentName.indexOf("US-") >= 0 || segmentName.indexOf("CR-") >= 0) {
			strStateHighwayAlias = "";
			return false;
		}
		
		for(int i =0; i<segmentAliases.size(); i++){
			String alias = (String)segmentAliases.elementAt(i);
			if(alias.indexOf("-") >= 0){
				StringTokenizer token = new StringTokenizer(alias,"-");
				String prefix = token.nextToken();
				// a two-letter prefix followed by a number, e.g. a state route
				if(Character.isDigit(token.nextToken().charAt(0)) && prefix.length() == 2){
					returnFlag = true;
					if (strStateHighwayAlias == "")
						strStateHighwayAlias = alias;
					else 
						strStateHighwayAlias += "\\" + alias;
				}
			} 
		}
		return returnFlag;
	}
	
	/**
	 * Keeps only the first alias containing EXPY or EXPWY.
	 */
	public boolean isExpressway(Vector segmentAliases){
		boolean returnFlag = false;
		strExpresswayAlias = "";
		for(int i =0; i<segmentAliases.size(); i++){
			String alias = (String)segmentAliases.elementAt(i);
			if(alias.indexOf("EXPY") >= 0 || alias.indexOf("EXPWY") >= 0){
				strExpresswayAlias = alias;
				returnFlag = true;
				break;
			}						
		}
		return returnFlag;
	}
	
	public boolean isCountyRoad(Vector segmentAliases){
		boolean returnFlag = false;
		strCountyRoadAlias = "";
		for(int i = 0; i<segmentAliases.size(); i++){
			String alias = (String)segmentAliases.elementAt(i);
			if(alias.indexOf("CR-") >= 0){
				strCountyRoadAlias = alias;
				returnFlag = true;
				break;
			}						
		}
		return returnFlag;
	}
	public String getStateHighwayAlias(Vector segmentAliases){
		StringBuffer result = new StringBuffer(50);
		// On slower (at most 45 mph) non-limited roads, the first alias without a dash is put
		// before the route numbers, e.g. "LAMAR BLVD\TX-343"; otherwise only the route aliases are
		// returned.
		if (roadType.getRoadType() >= 2  && speed.get() <= Speed.SPEED_45_MPH_IN_KPH  ) {   //45mph
			for(int i = 0; i<segmentAliases.size(); i++){
				String alias = (String)segmentAliases.elementAt(i);
				if(alias.indexOf("-") < 0){
					result.append (alias);
					result.append("\\");
					break;
				}
			}
			result.append(strStateHighwayAlias);
		}
		else {
			result.append(strStateHighwayAlias);
		}
		
		return result.toString();
	}
	
	public String getExpresswayAlias(){
		return strExpresswayAlias;
	}

	public String getCountyRoadAlias (Vector segmentAliases) {
		StringBuffer result = new StringBuffer(50);
		// The inline note says this limit is 35 mph in kph; the layout otherwise matches
		// getStateHighwayAlias.
		if (roadType.getRoadType() >= 2  && speed.get() <= 56.327145  ) {  //35 mph
			for(int i = 0; i<segmentAliases.size(); i++){
				String alias = (String)segmentAliases.elementAt(i);
				if(alias.indexOf("-") < 0){
					result.append (alias);
					result.append("\\");
					break;
				}
			}
			result.append(strCountyRoadAlias);
		}
		else {
			result.append(strCountyRoadAlias);
		}
			
		return result.toString();
	}
	
	/**
	 * Runs once per instance: a non-empty alias list returns early. A name with no tokens leaves
	 * the list empty, so the split is retried on every call.
	 */
	public void preprocSegmentName(){
		
		if(!segmentAliases.isEmpty())
			return;
			
		StringTokenizer segmentAliasesTokenizer = new StringTokenizer(segmentName,"\\");
		while (segmentAliasesTokenizer.hasMoreTokens()) {
			String alias = segmentAliasesTokenizer.nextToken();
			segmentAliases.addElement(alias);
		}

		roadClass.setRoadClass(preprocSegmentClass(segmentAliases,segmentName));
	}
	
	/**
	 * Checks stop at the first match, so only the alias fields up to that check are refreshed;
	 * reduceSegmentNameAlias reads only the field for the class returned.
	 */
	public int preprocSegmentClass(Vector segmentAliases, String segmentName){
		int cls = -1;
		if(isStateHighway(segmentAliases,segmentName)) 
			cls = 1;
		else if(isExpressway(segmentAliases))
			cls = 2;
		else if(isCountyRoad(segmentAliases))
			cls = 3;
		return cls;
	}
}
