/*
 * Extends the street name record with the geometry and signage of one map segment: direction of
 * travel, begin, end and exit headings, accumulated length, a list of sign strings, and computed
 * turn and exit angles. The angle helpers subtract a heading from a GPS heading and fold the
 * result once into [0, 360). Predicates classify the segment as ramp, intersection, roundabout,
 * tunnel or surface road from its name and road type. compareTo orders segments by priority, then
 * by speed limit. Externalization writes the superclass state first and then this class's fields
 * in one fixed order, which readExternal reads back in the same order.
 */
package com.belrebex.mapproxy.datatypes;

import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

/**
 * Data structure to hold all segment features, includes: name, signs,
 * headings, ect.
 */
public class SegmentFeature extends StreetName implements Externalizable {
	
	public static final long serialVersionUID = 3472323934958754081L;

	/**
	 * Values for nDimension; a new segment starts as SEGMENT_1D.
	 */
	public static final int SEGMENT_1D = 1;
	
	public static final int SEGMENT_2D = 2;
	
	/**
	 * Codes for n2DType, turned into text by get2DTypeString; a new segment starts as UNKNOWN.
	 */
	public static final int BUILDING	= 1;
	public static final int INTERIOR	= 2;
	public static final int WATER		= 3;
	public static final int CAMPUS		= 4;
	public static final int PARK		= 5;
	public static final int GEOPOLITICAL= 6;
	public static final int UNKNOWN		= 7;
	
    /**
     * isTwoWay tests against DIRECTIONALITY_TWO_WAY, and nDirectionality defaults to 0, so a
     * segment counts as two-way until setDirectionality is called.
     */
    public static final int DIRECTIONALITY_TWO_WAY = 0, 
    						DIRECTIONALITY_ONE_WAY_POS = 1,
    						DIRECTIONALITY_ONE_WAY_NEG = -1;
    
    private int nDimension = SegmentFeature.SEGMENT_1D;
    
    private int n2DType = UNKNOWN;
    
    private int nDirectionality; // STREET ONE WAY (+1 or -1) or two way (0)
    
    private double dHeadingBegin;
    
    private double dHeadingEnd;
    private double dHeadingExt;
    
    /**
     * Starts at 0; it grows through accumulateRawDistance or is replaced by setLength.
     */
    private double dLength;
    
    private int nRightDoorNumber;
    private int nLeftDoorNumber;

    // a street sign with all names for the roads stored here in a
    // single string
    private Vector vectSign = new Vector();
    
    /**
     * dTurnAngle is set only from outside through setTurnAngle, while dExitAngle is filled by
     * calcExitAngle, which uses -1 when the segment has no exit heading.
     */
    private double dTurnAngle;
    private double dExitAngle;
    
    public SegmentFeature() { }

    /**
     * Copies every field, but vectSign is assigned by reference, so a sign added to the copy also
     * appears in the original, and the other way round.
     */
    public SegmentFeature(SegmentFeature feature) {
	    super(feature); 	    
	    nDimension = feature.nDimension;
	    n2DType = feature.n2DType;
	    nDirectionality = feature.nDirectionality;
	    dHeadingBegin = feature.dHeadingBegin;
	    dHeadingEnd = feature.dHeadingEnd;
	    dHeadingExt = feature.dHeadingExt;
	    dLength = feature.dLength;
	    nRightDoorNumber = feature.nRightDoorNumber;
	    nLeftDoorNumber = feature.nLeftDoorNumber;
	    vectSign = feature.vectSign;
	    dTurnAngle = feature.dTurnAngle;
	    dExitAngle = feature.dExitAngle;
    }
    
    /**
     * Only the superclass part is taken over; all segment fields keep their defaults: 1D, UNKNOWN
     * type, two-way, zero headings and length, and no signs.
     */
    public SegmentFeature (StreetName name) {
		super (name);
    }

    public int getDirectionality() {
    	return nDirectionality;
    }

    /**
     * Returns this so calls can be chained.
     */
    public SegmentFeature setDirectionality(int nDirectionality) {
    	this.nDirectionality = nDirectionality;
    	return this;
    }
    
    public void setHeadingBegin(double dHeadingBegin) {
    	this.dHeadingBegin = dHeadingBegin;
    }
    
    public double getHeadingBegin() {
    	return dHeadingBegin;
    }

    public void setHeadingEnd(double dHeadingEnd) {
    	this.dHeadingEnd = dHeadingEnd;
    }
    
    public double getHeadingEnd() {
    	return dHeadingEnd;
    }

    public void setHeadingExt(double dHeadingExt) {
    	this.dHeadingExt =  dHeadingExt;
    }
    
    public double getHeadingExt() {
    	return dHeadingExt;
    }
    
    public void setLength(double dLength) {
    	this.dLength = dLength;
    }
    
	public void set2DType(int n2DType) {
		this.n2DType = n2DType;
	}

	public int get2DType() {
		return n2DType;
	}
	
	/**
	 * Any code outside BUILDING through GEOPOLITICAL, including UNKNOWN and 0, matches no case and
	 * keeps the "UNKNOWN" default.
	 */
	static public String get2DTypeString(int n2DType) {
		String str = "UNKNOWN";

		switch (n2DType) {
			case BUILDING:
				str = "BUILDING";
				break;
			case INTERIOR:
				str = "INTERIOR";
				break;
			case WATER:
				str = "WATER";
				break;
			case CAMPUS:
				str = "CAMPUS";
				break;
			case PARK:
				str = "PARK";
				break;
			case GEOPOLITICAL:
				str = "GEOPOLITICAL";
				break;
		}
		return str;
	}
	
    public void setDimension(int nDimension) {
    	this.nDimension = nDimension;
    }
    
    public int getDimension() {
    	return nDimension;
    }
 
    public double getLength() {
    	return dLength;
    }
    
    public void addSign(String strName) {
    	vectSign.addElement(strName);
    }
    
    /**
     * A sign is added only if the object has an ID, has an SN array, and every entry of that array
     * has a RAW value. A missing value at any step returns before anything is added, so a partly
     * built name is dropped. The RAW values are joined with a single backslash: "MAIN ST" and
     * "US-1" become "MAIN ST\US-1".
     */
    public void addSign(TonObject nameParts) {
    	
    	// a segment must have an id
    	// a segment can still be named if its name is 0-length -- e.g., unnamed CROSS-ROAD.
    	TonString id = (TonString)nameParts.getFirstValue("ID");
    	if (null == id)
    		return;
    	
    	// a segment must have a Sign.
    	// a sign must have a name or names.
    	TonVarArray signArr = (TonVarArray)nameParts.getFirstValue("SN");
    	if (null == signArr) 
    		return;
    	
    	// The separator is inserted only once name is non-empty, so an empty first RAW value adds
    	// no leading backslash ("" then "A" gives "A"). An SN array with no entries adds an empty
    	// sign.
    	String name = new String();
    	for (int i=0; i < signArr.getCount(); i++) {
    		// all signs must have at least one name
    		// name must be a string
    		// ...raw name is the first name given
    		TonObject sign = (TonObject)signArr.at(i);
    		TonString rawName = (TonString)sign.getFirstValue("RAW");
    		if (null == rawName) 
    			return;

    		// name length can be zero-length
    		if (0 != name.length()) 
    			name += "\\";
    		name += rawName.getString();
    	}
    	
    	addSign(name);
    }
    
    /**
     * Appends every element of the given Vector in order; duplicates are kept.
     */
    public void addSigns (Vector signs) {
    	vectSign.addAll(signs);
    }
    
    public Vector getSigns() {
    	return vectSign;
    }
    public int getNumSigns() {
    	return vectSign.size();
    }
    
    // S0 - Calculate the turn angle when driver makes a turn
    public double calcTurnAngle(double dGPSHeading) {
    	
    	// The heading difference gets one 360 correction. For example, a GPS heading of 10 and an
    	// end heading of 350 give -340, then 20. The result lies in [0, 360) whenever the raw
    	// difference lies in [-360, 720), which holds for any two headings already in [0, 360).
    	double dAhead = dGPSHeading - dHeadingEnd;
                
        if (dAhead < 0)
        	dAhead = dAhead + 360; 
        else if (dAhead >= 360)
        	dAhead = dAhead - 360;
        
        return dAhead;
    }
    /**
     * Uses the same single fold as calcTurnAngle for any two angles; calcChangeAngle(30, 90) gives
     * -60 + 360 = 300.
     */
    public static double calcChangeAngle(double dFirstAngle, double dSecondAngle) {
    	
    	double dAhead = dFirstAngle - dSecondAngle;
                
        if (dAhead < 0)
        	dAhead = dAhead + 360; 
        else if (dAhead >= 360)
        	dAhead = dAhead - 360;
        
        return dAhead;
    }
    
    public double getTurnAngle(){
    	return dTurnAngle;
    }
    
    public void setTurnAngle(double dTurnAngle){
    	this.dTurnAngle = dTurnAngle;
    }
    
    // S0 - Calculate the angle steered when driver is going to exit the highway
    public void calcExitAngle(double dGPSHeading) {
    	
    	// A negative exit heading means there is none; dExitAngle is then set to -1 instead of
    	// being computed.
    	if (dHeadingExt < 0) {
    		dExitAngle = -1;
    		return;
    	}
    	
    	// For example, a GPS heading of 90 and an exit heading of 270 give -180, stored as 180.
    	double dAhead = dGPSHeading - dHeadingExt;
                
        if (dAhead < 0)
        	dExitAngle = dAhead + 360; 
        else if (dAhead >= 360)
        	dExitAngle = dAhead - 360;
        else
        	dExitAngle = dAhead;
    }
    
    public void setExitAngle(double dExitAngle){
    	this.dExitAngle = dExitAngle;
    }
    
    public double getExitAngle(){
    	return dExitAngle;
    }
    
    /**
     * True only for the arterial and local street road types.
     */
    public boolean isSurfaceRoad() {
    	
		boolean isSurfaceRoad = false;
        if (getRoadType().equals(RoadType.ROAD_ARTERIAL) || 
        		getRoadType().equals(RoadType.ROAD_LOCAL_STREET))
        	isSurfaceRoad = true;
        
        return isSurfaceRoad;
    }
    
    /**
     * Matches either the ROAD_RAMP road type or "RAMP" anywhere in the street name, so a name such
     * as "NORTH RAMP" counts even with another road type.
     */
    public boolean isRamp() {
		boolean isRamp = false;
        if (  (getStreetName().indexOf("RAMP") >= 0)
        	||(getRoadType().equals(RoadType.ROAD_RAMP)))
        	isRamp = true;
    	return isRamp;
    }
    
    static public boolean isIntersection(String streetName){
		if("INTERSECTION".equals(streetName))
			return true;
		else
			return false;
    }
    
    /**
     * Matches the exact name "INTERSECTION" in either the processed or the raw street name, or the
     * intersection road type. The static overload checks only the string it is given.
     */
    public boolean isIntersection(){
    	boolean isIntersection = false;
    	
    	if("INTERSECTION".equals(getStreetName()) || "INTERSECTION".equals(getRawStreetName()) ||
    	   RoadType.ROAD_INTERSECTION.equals(getRoadType())){
    		isIntersection= true;
    	}
    	return isIntersection;    	
    }
    
    /**
     * Unlike isIntersection, this ignores road type and also accepts the exact name "STREET
     * INTERSECTION".
     */
    public boolean isIntersectionByName(){
    	boolean isIntersection = false;
    	
    	if("INTERSECTION".equals(getStreetName()) || "INTERSECTION".equals(getRawStreetName()) ||
    			getStreetName().equals("STREET INTERSECTION")|| getRawStreetName().equals("STREET INTERSECTION")){
    		isIntersection= true;
    	}
    	return isIntersection;    	
    }
    /**
     * Exact, case-sensitive match on the processed street name only.
     */
    public boolean isRoundAbout() {
    	return "ROUND-ABOUT".equals(getStreetName());
    }
    
    public boolean isTunnel() {
		return getRoadType().equals(RoadType.ROAD_TUNNEL);
    }
    
    /**
     * Adds to dLength; on a new segment, 120.5 then 30 gives 150.5.
     */
    public void accumulateRawDistance(double dRawDistance) {
    	this.dLength += dRawDistance;
    }

    
    /**
     * Needs at least one sign, since Vector.elementAt(0) throws on an empty vector. Only the first
     * sign is tested, and only for containment, not equality: the signage "MAIN ST\US-1" matches a
     * first sign of "US-1".
     */
    public boolean isSignageEquals(String signage) {
		return signage.indexOf((String)vectSign.elementAt(0)) >= 0;
    }
  
    /**
     * A ramp or intersection on either side counts as continuing the same street, so isSame
     * decides only when both segments are normal.
     */
    public boolean isOnSameStreet (SegmentFeature segFt) {
    	return isSame(segFt) ||segFt.isRamp()||segFt.isIntersection() ||this.isRamp()
		|| this.isIntersection();
    }
    
    public boolean isNormal() {
    	return !isRamp() && !isIntersection(); 
    }
    
    public boolean isTwoWay() {
    	return nDirectionality == DIRECTIONALITY_TWO_WAY;
    }

    /**
     * Higher priority sorts after lower. On equal priority the higher speed limit sorts after, so
     * equal priorities with speeds 88.5 and 56.3 return 1. Equal on both, or an argument that is
     * not a SegmentFeature, returns 0.
     */
    public int compareTo(Object o){
		if (o instanceof SegmentFeature) {
		   SegmentFeature sec1 = (SegmentFeature)(o);
		   if (getPriority() > sec1.getPriority()) {
			  return(1);
		   }
		   else if (getPriority() < sec1.getPriority()) {
			  return(-1);
		   }
		   else {
			  if (getSpeedLimit().get() > sec1.getSpeedLimit().get()) {
				 return(1);
			  }
			  else if (getSpeedLimit().get() < sec1.getSpeedLimit().get()) {
				 return(-1);
			  }
		   }
		}
		
		return(0);
    }
    
    /**
     * Reads the exact sequence writeExternal writes, after the superclass part. Reordering, adding
     * or removing a field in one method but not the other shifts every later value, and streams
     * written in the old order would then be misread.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

    	super.readExternal(in);
    	
    	nDirectionality= in.readInt();

    	dHeadingBegin = in.readDouble();
    	dHeadingEnd = in.readDouble();
    	dHeadingExt = in.readDouble();
    	
    	dLength= in.readDouble();

    	nRightDoorNumber= in.readInt();
    	nLeftDoorNumber= in.readInt();
    	
    	vectSign = (Vector)in.readObject();
    	
    	dTurnAngle = in.readDouble();
    	dExitAngle = in.readDouble();
    	
    	nDimension = in.readInt();
    	n2DType = in.readInt();
    }
    
    /** Save the state of this object.
     * 
     */
    public void writeExternal(ObjectOutput out) throws IOException {

    	super.writeExternal(out);
    	
    	out.writeInt(nDirectionality);

    	out.writeDouble(dHeadingBegin);
    	out.writeDouble(dHeadingEnd);
    	out.writeDouble(dHeadingExt);

    	out.writeDouble(dLength);
    	
    	out.writeInt(nRightDoorNumber);
    	out.writeInt(nLeftDoorNumber);
    	
    	// The sign Vector goes out as a single object, so every element in it must itself be
    	// serializable; the Strings added by addSign are.
    	out.writeObject(vectSign);
    	
    	out.writeDouble(dTurnAngle);
    	out.writeDouble(dExitAngle);

    	out.writeInt(nDimension);
    	out.writeInt(n2DType);
    }

    
}
