package com.belrebex.mapproxy.datatypes;

import com.belrebex.mapproxy.ViaPointInfo;
import com.belrebex.mapproxy.protocol.ton.TonKVP;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.StandardStreet;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serialized field by field: writeExternal and readExternal must keep the same order and count,
 * and any new field goes at the same position in both.
 */
public class MapProxyEdge implements Externalizable
{
	private static final long serialVersionUID = -2995824335550537207L;

    // This is the flag to indicate the direction in which traffic can go along this edge
    public static class EdgeDirection implements Serializable
    {
		private static final long serialVersionUID = 3497510659723934457L;

		public static final EdgeDirection NOT_INITIALIZED = new EdgeDirection(0, "NOT_INITIALIZED");
        public static final EdgeDirection FORWARD         = new EdgeDirection(1, "FORWARD");
        public static final EdgeDirection BACKWARD        = new EdgeDirection(2, "BACKWARD");
        public static final EdgeDirection BOTH            = new EdgeDirection(3, "BOTH");

        private String sVal;
        private int nVal;

        private EdgeDirection(int nValIn, String sValIn)
        {
            nVal = nValIn;
            sVal = sValIn;
        }
        public String toString() { return sVal; }
        public int intVal() { return nVal; }
        public boolean equals(EdgeDirection dir)
        {
            // This overloads rather than overrides equals(Object), comparing by int value.
            // Deserialized constants are new instances, so compare with this method or intVal(),
            // not ==. A null argument throws NullPointerException.
            return (intVal()==dir.intVal());
        }
    }

    public Integer id = MapConstants.NULL_ID;
    public MapProxyNode headNode;
    public MapProxyNode tailNode;
    public Integer headNodeID = MapConstants.NULL_ID;
    public Integer tailNodeID = MapConstants.NULL_ID;
    public EdgeDirection navDirection = EdgeDirection.NOT_INITIALIZED;
    public boolean pointsForward;
	public SegmentFeature street;
	/**
	 * readExternal always replaces this default, since readUTF never returns null.
	 */
	public TrafficEdgeID mfid = new TrafficEdgeID("105+05570::23705945");
	public Vector trafficAlerts = new Vector();
	public Vector trafficFlows = new Vector();

    // The sampled-down points of the edge
    public Vector points;
    // The decimated points of the edge
    public Vector decimatedPoints;

    // The cross streets that intersect this segment
    public Vector xStreets;
    public Country country;
    public String state;
    
    // Fan angles and fan segments of the junctions
    public FanAngleWrapper fanAngles;
    public Vector fanSegments;

	//standard street/sign names. Default is null
	private Vector vStandardStreets;
	private Hashtable htStandardSigns;

    // Computed properties
    public double dBeginHeading;
    public double dEndHeading;
    public double dEdgeLen;
    public int nBeginFork;
    public int nEndFork;

	public ViaPointInfo vp = null;

	public ViaPointInfo getViaPoint(){
		return vp;
	}
	
	public void setViaPoint(ViaPointInfo input){
		vp = input;
	}
	
	/*
	 * get Standard street name list 
	 */
	public Vector getStdStreetNames(){
		return vStandardStreets;
	}
	
	/*
	 * get Standard  sign names 
	 */
	public Hashtable getStdSignNames(){
		return htStandardSigns;
	}

	/*
	 * get standard street name from preset on given index position
	 */
	public StandardStreet getStdStreetNameAt(int i)
	{
		// Returns null only when no list is set; an index outside the list still throws
		// ArrayIndexOutOfBoundsException.
		if(vStandardStreets != null)
    		return (StandardStreet)vStandardStreets.elementAt(i);
    	else
    		return null;
	}
	/*
	 * get standard road sign name from preset on give index position
	 */
	public RoadEdgeSign getStdSignNameAt(int i)
	{
    	// Returns null both when no table is set and when no sign is stored at that index.
    	if(htStandardSigns != null)
    		return (RoadEdgeSign)htStandardSigns.get(new Integer(i));
    	else
    		return null;
	}
	
	/*
	 * set standard street name at index
	 */
	public void setStdStreetNameAt(int index, StandardStreet streetname)
	{
		// only replace an existing position
		if(vStandardStreets != null && vStandardStreets.size()>index)
			vStandardStreets.setElementAt(streetname, index);
	}

	/*
	 * set standard sign name at index
	 */
	public void setStdSignNameAt(int index, RoadEdgeSign signname)
	{
		// create the sign table on demand
		if(htStandardSigns == null)
			htStandardSigns = new Hashtable();	

		htStandardSigns.put(new Integer(index), signname);
	}

	/*
	 * set a Vector of Standard Streets
	 */
	public void setStdStreetNameList(Vector vStreets)
	{
		vStandardStreets = vStreets;
	}

	/*
	 * set a Vector of Standard Signs
	 */
	public void setStdSignNameTable(Hashtable htSigns)
	{
		htStandardSigns = htSigns;
	}
	
	/*
	 * add standard street name with a input string
	 */
	public void addStreetName(String streetname)
	{
		// A null name throws NullPointerException here. Blank names are dropped.
		streetname = streetname.trim();
		if( streetname.length() == 0 )
			return;
		
		// add any valid street name 
		if(vStandardStreets == null)
			vStandardStreets = new Vector();	

		StandardStreet aStreet = new StandardStreet(streetname);
		vStandardStreets.add(aStreet);
	}
	
	/*
	 * add standard street name with a TonObject
	 */
	public void addStreetName(TonObject streetname)
	{
		// Reset so the check sees the first pair; an object with no pairs adds nothing.
		streetname.reset();
		TonKVP aKVP = streetname.nextKVP();
		if( null == aKVP) 
			return;
	
		
		// add any valid street name 
		if(vStandardStreets == null)
			vStandardStreets = new Vector();	

		StandardStreet aStreet = new StandardStreet(streetname);
		vStandardStreets.add(aStreet);
	}
	
	/*
	 * add standard sign name with a simple street name object
	 */
	public void addSignName(int index, String streetname)
	{
		if(streetname == null)
			return;
		
		streetname = streetname.trim();
		if( streetname.length() == 0 )
			return;
		
		// create the sign table on demand
		if(htStandardSigns == null)
			htStandardSigns = new Hashtable();	

		Integer key  = new Integer (index);
		
		// An existing sign keeps its structured street list; only its simple name is overwritten.
		if(htStandardSigns.containsKey(key))
		{
			RoadEdgeSign aSign = (RoadEdgeSign) htStandardSigns.get(key);
			aSign.strSignName = streetname;
		}
		else
		{
			RoadEdgeSign aSign = new RoadEdgeSign();
        	aSign.strSignName = streetname;
			htStandardSigns.put(key, aSign);		
		}
	}

	/*
	 * add standard sign name with a TonObject street name object
	 */
	public void addStdSignName(int index, TonObject  tonStreetname)
	{
		if(null == tonStreetname)
			return;
		
		// create the sign table on demand
		if(htStandardSigns == null)
			htStandardSigns = new Hashtable();	

		Integer key  = new Integer (index);
		StandardStreet aStreet = new StandardStreet(tonStreetname);
		if(htStandardSigns.containsKey(key))
		{
			RoadEdgeSign aSign = (RoadEdgeSign) htStandardSigns.get(key);
			// Repeated calls for one index accumulate streets on the same sign.
			aSign.vStandardStreet.add(aStreet);
		}
		else
		{
			RoadEdgeSign aSign = new RoadEdgeSign();
        	aSign.vStandardStreet.add(aStreet);
			htStandardSigns.put(key, aSign);		
		}
	}
    
    /*
     * add the sign of a segment by a string list
     */
    public void addSignName(int index, TonObject tonSigns)
    {
		// get the sign name list
		TonVarArray tonSign_names = (TonVarArray) tonSigns.getFirstValue("SN");		
		if ( null == tonSign_names)
		{
			return;
		}
		// load street signs
		String strSigns = new String();		// for Simple sign name string
		TonString tonRaw;
		// Builds one backslash-joined simple name, e.g. RAW values "A" and "B" give "A\B".
		for(int i=0; i<tonSign_names.getCount(); i++)
		{
			TonObject street = (TonObject)tonSign_names.at(i);
			tonRaw = (TonString) street.getFirstValue("RAW");
			// An entry without RAW ends the call: earlier entries are already in the structured
			// list, but the joined simple name is never stored.
			if( null == tonRaw)
				return;
				
			if (strSigns.length() != 0)
				strSigns += "\\";
			strSigns += tonRaw.getString();
			
			addStdSignName(index, street);
		}
		
		addSignName(index, strSigns);		
    }
    
	/*
	 * add only one sign for a segment
	 */
	public void addOneSign(int index, String sign_name)
	{
		// A null name throws NullPointerException. Unlike addSignName, this appends to the
		// structured list and leaves the simple name untouched.
		sign_name = sign_name.trim();
		if( sign_name.length() == 0 )
			return;
		
		// create the sign table on demand
		if(htStandardSigns == null)
			htStandardSigns = new Hashtable();	

		Integer key  = new Integer (index);
		StandardStreet aStreet = new StandardStreet(sign_name);
		if(htStandardSigns.containsKey(key))
		{
			RoadEdgeSign aSign = (RoadEdgeSign) htStandardSigns.get(key);
			aSign.vStandardStreet.add(aStreet);
		}
		else
		{
			RoadEdgeSign aSign = new RoadEdgeSign();
        	aSign.vStandardStreet.add(aStreet);
			htStandardSigns.put(key, aSign);		
		}		
	}
	
	/*
	 * add a list of Street names 
	 */
	public void addStreetNames(Vector streets)
	{
		// Every element must be a String, or a ClassCastException is thrown; blank entries are
		// skipped.
		Enumeration iter = streets.elements();
		
		while(iter.hasMoreElements()){
			String streetname = (String) iter.nextElement();
			addStreetName(streetname);
		}		
	}
    
    public Country getCountry()
    {
        return country;
    }

    public String getState()
    {
        return state;
    }


    public int hashCode()
    {
        // Equal edges have the same point count, but their endpoints only lie within
        // MapProxyNode.MIN_EQUAL_DIST of each other, so the point count alone is hashed.
        if ((points==null) || (points.size()==0)) return 0;

        return points.size();
    }

    public boolean equals(Object obj)
    {
        // Shortcut out of here if the objects are identical
        if (this==obj)
        {
            return true;
        }

        // Nothing equals null
        if (obj==null)
        {
            return false;
        }

        // obj must be a MapProxyEdge; any other type throws ClassCastException.
        MapProxyEdge edge = (MapProxyEdge) obj;

        // Check to be sure the street is there in both
        if (((street==null) && (edge.street!=null)) ||
            ((street!=null) && (edge.street==null)))
        {
            return false;
        }

        // Check to be sure the points are there in both
        if (((points==null) && (edge.points!=null)) ||
            ((points!=null) && (edge.points==null)))
        {
            return false;
        }

        // Check all the street characteristics, with the exception of the street names
        // for ramps
        if ((street != null) && ((street.getRoadType() != edge.street.getRoadType()) ||
            ((RoadType.ROAD_RAMP.intVal()!=street.getRoadType().intVal()) &&
             (!street.getStreetName().equals(edge.street.getStreetName())))))
        {
            return false;
        }

        // Neither has points, so there is nothing more to compare
        if (points == null) return true;

        // Check to be sure both have the same number of points
        if (points.size() != edge.points.size())
        {
            return false;
        }

        // Check the first and last points of the edges
        if (!(LatLonPoint.distance((LatLonPoint) points.firstElement(),
                (LatLonPoint) edge.points.firstElement()) < MapProxyNode.MIN_EQUAL_DIST))
        {
            return false;
        }

        return LatLonPoint.distance((LatLonPoint) points.lastElement(),
                (LatLonPoint) edge.points.lastElement()) < MapProxyNode.MIN_EQUAL_DIST;
    }


	/**
	 * Order: id, head id, tail id, direction, pointsForward, street, xStreets, fanAngles, mfid,
	 * points, decimatedPoints, standard streets, signs, via point.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// write out the 'id' (primary key)
		out.writeInt(id);

		// write out the proxy IDs
		int headID = null!=headNode?headNode.id.intValue():MapConstants.NULL_ID.intValue();
		// The ids come from the attached node objects, not from headNodeID/tailNodeID. An edge
		// read back and written again without its nodes attached writes NULL_ID for both.
		int tailID = null!=tailNode?tailNode.id.intValue():MapConstants.NULL_ID.intValue();
		out.writeInt(headID);
		out.writeInt(tailID);

		// write out the navigable direction of the edge
		out.writeObject(navDirection);

		// write out whether or not the points are forward or reversed
		out.writeBoolean(pointsForward);

		// write out the street
		out.writeObject(street);

        // write out any cross streets represented by this edge
        out.writeObject(xStreets);

        // write out the fan angles
        out.writeObject(fanAngles);
        
        // write the mfid
        out.writeUTF(mfid.getIDString());

        // write out the list of points
        serializeLLPoints(out, points);
        // A null or empty list writes a count of 0 and reads back as null.
        serializeLLPoints(out, decimatedPoints);

        // Written as a count followed by objects, to match the loop in readExternal; an empty list
        // reads back as null.
        serializeVector(out, vStandardStreets);
        // write out the sign names
        out.writeObject(htStandardSigns);
        
        //write the viapoint info object into it;
        out.writeObject(vp);
	}
    
    /*
     * serialize a vector std street/sign to serial stream
     */
    private void serializeVector(ObjectOutput out, Vector vec)
    	throws IOException {
    	
        // write out the count of elements then
        // loop out the elements
        if (null != vec && 0 != vec.size()) {
            out.writeInt(vec.size());
            
            Enumeration iter = vec.elements();
            while (iter.hasMoreElements()) {
            	out.writeObject(iter.nextElement());
            } 	
        } else	// write out 0
        	out.writeInt(0);	
    }  
    
    /*
     *  Serialization helper for the vectors of LatLonPoints.
     */
    private void serializeLLPoints(ObjectOutput out, Vector llPts)
        throws IOException
    {
        // write out the count of elements then
        // loop out the elements
        if (null != llPts && 0 != llPts.size()) {
	        out.writeInt(llPts.size());
	        
	        Enumeration iter = llPts.elements();
	        while(iter.hasMoreElements()){
	            LatLonPoint llPt = (LatLonPoint)iter.nextElement();
	            
	            // Stored as integer millionths of a degree, truncated toward zero. For example,
	            // 37.1234567 becomes 37123456 and reads back as 37.123456. A value of ±180 (1.8e8)
	            // fits in an int.
	            int nLat = convertDoubleToInt(llPt.m_dLat);
	            int nLon = convertDoubleToInt(llPt.m_dLon);
	            
	            out.writeInt(nLat);
	            out.writeInt(nLon);            
	        }
        } else {
        	out.writeInt(0);
        }
    }
    
    /*
     * convert double to integer  
     */
    private int convertDoubleToInt(double value){
    	// precise up-to 6 decimal digits
    	return (int)(value * dDoubleToDM6);
    }
    
    // method to convert the serialized int values back to points
    private Vector deserializeLLPoints(ObjectInput in)
    	throws IOException
    {
    	Vector result = null;
    	int length = in.readInt();

    	// A zero count yields null, not an empty Vector.
    	if(length > 0)
    	{
    		result = new Vector();
    		for(int i=0; i<length; i++)
			{
				int lat = in.readInt();
				int lon = in.readInt();
				
				result.add(createPoint(convertIntToDouble(lat), convertIntToDouble(lon)));
			}
    	}
    	return result;
    }
    
    /**
     * convenience method
     **/
    protected LatLonPoint createPoint(double lat, double lon){
        // Protected so subclasses can build their own point type while deserializing.
        return new LatLonPoint(lat, lon);
    }    

    /*
     * convert integer to double  
     */
    private double convertIntToDouble(int value){
    	// precise up-to 6 decimal digits
    	return value/dDoubleToDM6;
    }    	  
    
    private static final double dDoubleToDM6 = 1e6;


	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// read out the 'id' (primary key)
		id = new Integer(in.readInt());
		
		// read in the nodeIDs
		headNodeID = new Integer(in.readInt());
		tailNodeID = new Integer(in.readInt());
		
		// read in the direction
		navDirection = (EdgeDirection)in.readObject();

		// read in the direction of the points
		pointsForward = in.readBoolean();
		
		// read in the street information for this segment
		street = (SegmentFeature)in.readObject();

        // read in any cross streets represented by this edge
        xStreets = (Vector)in.readObject();

        // read in the fan angles vector
        fanAngles = (FanAngleWrapper)in.readObject();
        
        // read in the mfid 
        String mfidString = in.readUTF();
        // readUTF does not return null, so this branch always runs.
        if(null != mfidString)
        {
			mfid = new TrafficEdgeID(mfidString);
        }
        
        // read in the point information associated with the segment
		points = deserializeLLPoints(in);
		decimatedPoints = deserializeLLPoints(in);

		//deserialize std street & sign
		int length = in.readInt();	//the street count
		if(0 == length)
		{
			// A zero count restores null rather than an empty list, mirroring serializeVector.
			vStandardStreets = null;
		}
		else
		{
			vStandardStreets = new Vector();
			for(int i=0; i<length; i++)
			{
				StandardStreet aStd = (StandardStreet)in.readObject();
				
				vStandardStreets.add(aStd);
			}
		}	

		
		// read in the sign names in Hashtable structure
		htStandardSigns = (Hashtable)in.readObject();
		
		// read viapoint info object from serial
		vp = (ViaPointInfo)in.readObject();
	}

}
