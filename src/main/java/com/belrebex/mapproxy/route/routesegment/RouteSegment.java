/*
 * Holds one route segment read from a TON object: its priority, joined street names, country,
 * state, speed, road type and class, angles, length, door numbers, signs and shape points.
 * parseComponents fills these fields from named keys and throws when a mandatory key is missing.
 * It hands speed, road type and its own RoadClass object to the SegmentName, which later reads
 * them when choosing an alias. decideLimitedAccess reads values parseComponents sets, and toString
 * reads the end points that parseVRs sets from the SHAPE array.
 */
package com.belrebex.mapproxy.route.routesegment;

import com.belrebex.mapproxy.datatypes.AttributeMapping;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.mapproxy.protocol.ton.TonValue;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;
import com.belrebex.mapproxy.util.CommHelper;
import com.belrebex.proxycommon.LatLonPoint;

import java.io.Serializable;
import java.util.Vector;

public class RouteSegment implements Serializable{
	private static final long serialVersionUID = 3472367832723934457L;
	
	/**
	 * Stays null until parseComponents reads COUNTRY; getCountry().getISO2Code() in
	 * parseComponents relies on it being set first.
	 */
	private Country country;
	private String state;
	private String s1;
	private String attr;
	private int combineFlag;

	private int priority;
	
	private double distance;
	
	private Speed speed=null;
	private RoadType roadType=null;
	private RoadClass roadClass=null;
	private SegmentName segmentName=null;
	private Angles angles=null;
	private DoorNumber doorNumber=null;
	/**
	 * Package-visible index fields; nothing in this class changes idxXNext, and the constructor
	 * resets idxXPrev to 0.
	 */
	int idxXPrev=0;
	int idxXNext=0;
	private StreetCorner streetCorner=null;
	private Signage signage=null;

	private SegmentCrossStreet segmentCrossStreet=null;

	private LatLonPoint startingPt = null, endPt=null;
	/**
	 * LatLonPoint elements in SHAPE order; null until parseVRs sees at least one point.
	 */
	private Vector vShapePoints = null;
	private int idxSigns;
	private String sShapePointString;
	// shape point coordinates arrive scaled by this factor
	private double DDS_SCALE_FACTOR = 100000.0d; 
	
	public RouteSegment() {
		this(null);
		
	}	

	/**
	 * Builds empty parts so the getters return objects before parsing; road class -1 matches the
	 * value preprocSegmentClass uses when no class keyword is found.
	 */
	public RouteSegment(String pairedString) {
		speed = new Speed();
		roadType = new RoadType();
		roadClass = new RoadClass();
		segmentName = new SegmentName();
		angles = new Angles();
		doorNumber = new DoorNumber();
		segmentCrossStreet = new SegmentCrossStreet();
		streetCorner =  new StreetCorner();
		signage = new Signage();
		idxXPrev = 0; 
		priority = 0;
		segmentName.setHasAddressRange(false);
		combineFlag = -1;
		roadClass.setRoadClass(-1);
	}
	public Country getCountry(){
		return country;
	}
	public String getState(){
		return state;
	}
	public int getPriority(){
		return priority;
	}

	public double getIdxSigns(){
		return idxSigns;
	}
	public int getIdxXPrev(){
		return idxXPrev;
	}
	public int getIdxXNext(){
		return idxXNext;
	}
	public String getShapePointString(){
		return sShapePointString;
	}
	/**
	 * Adds to the stored length, e.g. 120.5 then 30.0 gives 150.5; parseComponents later
	 * overwrites the total with LEN.
	 */
	public void accumulateRawDistance(double rawDistance) {
		this.distance += rawDistance;
	}
	/**
	 * Runs name preprocessing first, because that step writes the road class into the RoadClass
	 * object shared with segmentName, and the test below reads it. A type 1 road stays 1. A class
	 * 1 or 2 road of type 2, priority 3 or more, speed at least 45 mph and no door numbers becomes
	 * type 1. Example: class 2, type 2, priority 4, 45 mph, no doors gives type 1; the same road
	 * with right door 100 stays type 2.
	 */
	public void decideLimitedAccess(){
		segmentName.preprocSegmentName();
		if(roadType.getRoadType() == 1 ||
		  ((roadClass.getRoadClass() == 1 || roadClass.getRoadClass() == 2) &&
		    roadType.getRoadType() == 2 &&
		    priority >= 3 &&
		    speed.get() >= Speed.SPEED_45_MPH_IN_KPH && // 45 mph
		    !segmentName.hasAddressRange())
		  ){
			roadType.setRoadType(1);
		}
	}

	public String getAttributeCode(){
		return attr;
	}
	
	public int getRoadClass(){
		return roadClass.getRoadClass();
	}
	public RoadType getRoadType(){
		return roadType;
	}
	
	public String getS1(){
		return s1;
	}
	
	public Angles getAngles(){
		return angles;
	}
	
	public SegmentName getSegmentName(){
		return segmentName;
	}

	public DoorNumber getDoorNumber() {
		return doorNumber;
	}
	
	/**
	 * Only sets the address-range flag, never clears it, so a later all-zero DoorNumber leaves an
	 * earlier true in place.
	 */
	public void setDoorNumber(DoorNumber doorNumber){
		this.doorNumber = doorNumber;
		if(this.doorNumber.getRightDoorNumber()!=0 || this.doorNumber.getLeftDoorNumber()!=0)
			segmentName.setHasAddressRange(true);
	}
	
	public double getSpeedLimit(){
		return speed.get();
	}
	public int getCombineFlag(){
		return combineFlag;
	}

	public StreetCorner getStreetCorner() {
		return streetCorner;
	}

	public Signage getSignage() {
		return signage;
	}
	
	public SegmentCrossStreet getSegmentCrossStreet() {
		return segmentCrossStreet;
	}
	public void setCombineFlag (int value) { combineFlag = value; }
	public double getRawDistance() { return distance; }
	public void setRawDistance (double value) { distance = value; }
	public int getNumSigns () { return signage.getNumSigns (); }
	/**
	 * Resolves the stored cross-street name through alias reduction and turns a null result into a
	 * single space, so callers can always concatenate the value.
	 */
	public String getXStreetPrev (int idx) { 
		String rtn = null;
		if (segmentCrossStreet.getXStreetPrev (idx) != null)
			rtn = segmentCrossStreet.getXStreetAlias (segmentCrossStreet.getXStreetPrev (idx));
		if (rtn == null) return " ";
		return rtn;
	} 
	public String getXStreetNext (int idx) { 
		String rtn = null;
		if (segmentCrossStreet.getXStreetNext (idx) != null)
			rtn = segmentCrossStreet.getXStreetAlias (segmentCrossStreet.getXStreetNext (idx));
		if (rtn == null) return " ";
		return rtn;
	} 
	
	/**
	 * Checks keys in order and throws at the first missing mandatory one, so fields read before
	 * that point keep their new values. A null argument returns at once and changes nothing.
	 */
	public void parseComponents (TonObject sg) throws Exception {
		if(null == sg) return;
		
		// FEATATTR
		// ---------
		TonObject ttObjFEATATTR = (TonObject)sg.getFirstValue("FEAATTR");
		if (null == ttObjFEATATTR) throw new Exception("FEATATTR[Mandatory] Needed.");
		priority = CommHelper.getInt(ttObjFEATATTR.getFirstValue("PRIO"));
		
		// FEATNAME
		// --------
		TonVarArray ttvArrFEATNAME = (TonVarArray)sg.getFirstValue("FEATNAME");
		if (null == ttvArrFEATNAME) throw new Exception("FEANAME[Mandatory] Needed.");
		
		//Select route/street name.
		if (ttvArrFEATNAME.getCount() > 0) {
			// Joins every RAW name with a backslash, e.g. "MAIN ST" and "US-1" become "MAIN
			// ST\US-1"; preprocSegmentName splits on the same character.
			String segmentName = ((TonString)((TonObject)ttvArrFEATNAME.at(0)).getFirstValue("RAW")).getString();
			for(int k = 1; k < ttvArrFEATNAME.getCount(); k++){
				segmentName+= "\\" + ((TonString)((TonObject)ttvArrFEATNAME.at(k)).getFirstValue("RAW")).getString();
			}
			// Replaces the constructor's SegmentName, so the address-range flag starts over on the
			// new object and is set again only by the door checks below.
			this.segmentName = new SegmentName(segmentName);
		}

		TonString ttsCOUNTRY = (TonString)sg.getFirstValue("COUNTRY");
		if (null == ttsCOUNTRY) throw new Exception("COUNTRY[Mandatory] Needed.");
		country = Country.valueOf(ttsCOUNTRY.getString());
		
		TonString ttsSTATE = (TonString)sg.getFirstValue("STATE");
		if (null == ttsSTATE) throw new Exception("STATE[Mandatory] Needed.");
		state = ttsSTATE.getString();

		//<<<ROADATTR
		TonObject ttObjROADATTR = (TonObject)sg.getFirstValue("ROADATTR");
		if (null == ttObjROADATTR) throw new Exception("ROADATTR[Mandatory] Needed.");

		AttributeMapping attrMap = AttributeMapping.getInstance();
		if( null == attrMap ) throw new Exception("Can't load 'AttributeMapping.xml");
		
		// RT and RST are the raw type codes; getProxyRoadType maps them, together with priority
		// and country, to the proxy road type.
		int roadType = CommHelper.getInt(ttObjROADATTR.getFirstValue("RT"));
		int roadSubType = CommHelper.getInt(ttObjROADATTR.getFirstValue("RST"));
		
		int SC = CommHelper.getInt(ttObjROADATTR.getValue("SC"));
		
		// Speed and road type come from the country's ISO2 code with SC, priority, RT and RST.
		// They are stored on the segment and on the SegmentName, which reads them when choosing aliases.
		segmentName.setSpeed(speed = new Speed(attrMap.getSpeedTypeByCountry(getCountry().getISO2Code(), SC)));
		segmentName.setRoadType(this.roadType = new RoadType(attrMap.getProxyRoadType(getCountry().getISO2Code(), priority, roadType, roadSubType)));
		
		//<<<ANGLE
		TonValue ttFloatBANGLE = sg.getFirstValue("BANGLE");
		if(null != ttFloatBANGLE) angles.setBeginAngle(CommHelper.getDouble(ttFloatBANGLE));
		
		TonValue ttFloatEANGLE = sg.getFirstValue("EANGLE");
		if(null != ttFloatEANGLE) angles.setEndAngle(CommHelper.getDouble(ttFloatEANGLE));
		
		//<<<LEN[Mandatory] Needed.
		TonValue ttFloatLEN = sg.getFirstValue("LEN");
		if (null == ttFloatLEN) throw new Exception("LEN[Mandatory] Needed.");
		// LEN overwrites any distance added earlier through accumulateRawDistance.
		distance = CommHelper.getDouble(ttFloatLEN);
		
		//<<<RDOOR[Mandatory] Needed.
		TonValue ttFloatRDOOR = sg.getFirstValue("RDOOR");
		if (null == ttFloatRDOOR) throw new Exception("RDOOR[Mandatory] Needed.");
		doorNumber.setRightDoorNumber(CommHelper.getInt(ttFloatRDOOR));
		// Either door value being non-zero marks the name as having an address range, which blocks
		// the limited-access upgrade.
		if(doorNumber.getRightDoorNumber() != 0) segmentName.setHasAddressRange(true);

		//<<<LDOOR[Mandatory] Needed.
		TonValue ttFloatLDOOR = sg.getFirstValue("LDOOR");
		if (null == ttFloatLDOOR) throw new Exception("LDOOR[Mandatory] Needed.");
		doorNumber.setLeftDoorNumber(CommHelper.getInt(ttFloatLDOOR));
		if(doorNumber.getLeftDoorNumber() != 0) segmentName.setHasAddressRange(true);
		
		
		//SIGN2

		TonVarArray ttvArrSIGN2 = (TonVarArray)sg.getFirstValue("SIGN2");
		if(null !=  ttvArrSIGN2){

			// Replaces the sign list, so signs from an earlier parse are dropped; each sign's SN
			// names are joined with a backslash below.
			signage.setNumSigns (ttvArrSIGN2.getCount());
			idxSigns = 0;
			for (int si=0; si < ttvArrSIGN2.getCount(); si++) {
				TonObject sign = (TonObject)ttvArrSIGN2.at(si);
				
				TonVarArray sn = (TonVarArray)sign.getFirstValue("SN");
				String sValue = new String();
				for(int sj = 0; sj < sn.getCount(); sj++) {
					TonObject sobj = (TonObject )sn.at(sj);
					if(sValue.length() != 0) sValue += "\\";
					sValue += CommHelper.getString(sobj.getFirstValue("RAW")); 
				}

				signage.setSignage (sValue, sn.getCount());
			}
		}

		TonVarArray ttvArrSHAPE = (TonVarArray)sg.getFirstValue("SHAPE");
		if (null != ttvArrSHAPE){
			parseVRs(ttvArrSHAPE, false);
		}
		
		// Passes the segment's own RoadClass object, so the class that preprocSegmentName later
		// writes is also what getRoadClass here returns.
		segmentName.setRoadClass(roadClass);
	}
	
	public Vector getShapePts() { return vShapePoints;}
	/**
	 * Divides LAT and LON by the scale factor, e.g. LAT 4071234 becomes 40.71234. An empty array
	 * leaves the earlier points and end points untouched; otherwise start and end are the first
	 * and last points.
	 */
	public void parseVRs(TonVarArray ttvArrVR, boolean bEncry) throws NumberFormatException {
		int count = ttvArrVR.getCount();
		if(count > 0){
			vShapePoints = new Vector();

			for( int i = 0; i < count; i++){
				TonObject vrObj = (TonObject)ttvArrVR.at(i);
				double lat = CommHelper.getDouble(vrObj.getFirstValue("LAT"))/DDS_SCALE_FACTOR;
				double lon = CommHelper.getDouble(vrObj.getFirstValue("LON"))/DDS_SCALE_FACTOR;
				vShapePoints.add(new LatLonPoint(lat, lon));
			}
			startingPt = (LatLonPoint)vShapePoints.firstElement();
			endPt = (LatLonPoint)vShapePoints.lastElement();
		}
	}

	public LatLonPoint getStartingPt() {
		return startingPt;
	}
	public LatLonPoint getEndPt(){
		return endPt;
	}
	
	/**
	 * Replaces only the stored end point; the last element of the shape vector stays as it was.
	 */
	public void setEndPt(LatLonPoint endPt){
		this.endPt = endPt;
		
	}
	
	/**
	 * startingPt and endPt are dereferenced, so the segment must have had SHAPE points.
	 */
	public String toString(){
		StringBuffer tmpName = new StringBuffer();

		tmpName.append("\n RouteSegment.toString()");
	
		tmpName.append("\n   attr   "+attr +" & "+s1+ " Typ " +roadType.getRoadType()+ " & "+segmentName.getRawSegmentName());
		tmpName.append("\n   angleB "+angles.getBeginAngle()+" E "+angles.getEndAngle()+" X "+angles.getAngleExtend()+" Dist "+distance);
		tmpName.append("\n   door R "+doorNumber.getRightDoorNumber() + " L "+doorNumber.getLeftDoorNumber() );
		tmpName.append("\n   CombineFlag "+ combineFlag);
		tmpName.append("\n   nSign="+signage.getNumSigns());
		
		for(int i =0; i<signage.getNumSigns();i++){
			tmpName.append("\n   *** SIGN2: "+ signage.getSign(i));
		}
		
		tmpName.append("\n   Prev " + " ");
		tmpName.append(segmentCrossStreet.getNumPrev());
		tmpName.append("\n");

		for(int i = 0; i < segmentCrossStreet.getNumPrev(); i++){
			tmpName.append("    -----"+ getXStreetPrev(i)+", \n");
		}
		tmpName.append("\n   Next "+ " ");
		tmpName.append( segmentCrossStreet.getNumNext());
		tmpName.append("\n");

        for(int i = 0; i < segmentCrossStreet.getNumNext(); i++){
    		tmpName.append("    -----"+ getXStreetNext(i)+",\n");
    	}
		tmpName.append("   Start Pt="+startingPt.getLatString() + "," + startingPt.getLonString() + "\n" );
		tmpName.append("   End Pt="+endPt.getLatString() + "," + endPt.getLonString() );
		tmpName.append ("\n");
		return new String(tmpName);
	}
}
