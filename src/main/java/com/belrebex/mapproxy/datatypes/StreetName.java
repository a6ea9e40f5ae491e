package com.belrebex.mapproxy.datatypes;

import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.util.EncodingUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * Street name and its related info.
 * 
 **/
public class StreetName implements Externalizable{
	private static final long serialVersionUID = -7649943023845505680L;
	
	// A special name for routers that require a ramp street
	public static final String SPECIAL_RAMP_NAME = "Ramp RTS";
	
	public static final String REPLACE_RAMP_NAME = "The Ramp";
	
	// the raw input street naem
	private String strRawStreetName;
	
	// public street name: vStreetNames[0]
	private Vector vStreetNames;
	
	// street alias
	private String strStateHighwayAlias;
	private String strExpresswayAlias;
	private String strCountyRoadAlias;
	
	// Road Class - see definition below
	private int nRoadClass;
	
	// Road Type - see the definition file
	private RoadType roadType;
	
	// Speed limit
	private Speed speedLimit;
	
	// The calculated speed for routing.
	private double dTravelSpeed;
	
	// Priority of the street name.
	private int nPriority; 
	
	// true if the street name has address range
	private boolean bHasAddressRange;
	
	// knows which side is the even and odd door number on
	// startEdge goes to endEdge direction	
	private int nRightSideDoorNumber;
	private int nLeftSideDoorNumber;
	
	// value for ROAD_CLASS
	public static final int ROAD_CLASS_STATE_HIGHWAY = 1;
	public static final int ROAD_CLASS_EXPRESSWAY = 2;
	public static final int ROAD_CLASS_COUNTY_ROAD = 3;
	public static final int ROAD_CLASS_NOT_SPECIAL = -1;
	
	// value for getRightDoorNumber() or getLeftDoorNumber()
	public static final int DOOR_NUMBER_IS_EVEN = 1;
	public static final int DOOR_NUMBER_IS_ODD = -1;
	public static final int DOOR_NUMBER_IS_UNKNOWN = 0;
	
	// Marks a street intersection
	public static final String STR_STREET_INTERSECTION = "INTERSECTION";
	
	// Marks a round about.
	public static final String STR_ROUND_ABOUT = "ROUND-ABOUT";
	
	public static final String STR_RAMP = "RAMP";
	
	// possible directions
	private static Hashtable htDirection = new Hashtable();
	static {
		htDirection.put("N", "N");
		htDirection.put("S", "S");
		htDirection.put("W", "W");
		htDirection.put("E", "E");
		htDirection.put("NE", "NE");
		htDirection.put("SE", "SE");
		htDirection.put("NW", "NW");
		htDirection.put("SW", "SW");
	}

	/**
	 * Raw name stays null and the name vector empty until a raw name is set; getStreetName()
	 * returns "" meanwhile.
	 */
	public StreetName() {
		speedLimit = new Speed();
		dTravelSpeed = 0;
		roadType = RoadType.NOT_INITIALIZED;
		init();
	}

	/**
	 * Constructor
	 * @param speedLimit
	 * @param roadType
	 */
	public StreetName(Speed speedLimit, RoadType roadType) {
		this.speedLimit = speedLimit;
		this.roadType = roadType;
		init();
	}

	/**
	 * Copy the street name.
	 * @param name
	 */
	public StreetName(StreetName name) {
		// Speed and road type are shared by reference; the name vector is copied, so later
		// changes to the vector do not show in the other object. Road class, aliases and door
		// numbers are not carried over and keep their defaults.
		this.speedLimit = name.getSpeedLimit();
		this.dTravelSpeed = name.getTravelSpeed();
		this.roadType = name.getRoadType();
		this.strRawStreetName = name.getRawStreetName();

		this.nPriority = name.getPriority();
		this.bHasAddressRange = name.bHasAddressRange;

		this.vStreetNames = (null == name.vStreetNames) ? null : new Vector(name.vStreetNames);
	}

	private void init() {
		bHasAddressRange = false;
		vStreetNames = new Vector();
	}

	/**
	 * Compare two street names
	 * @param strStreet
	 * @param strOtherStreet
	 * @return
	 */
	public static boolean isEquivalentStreet(String strStreet,
			String strOtherStreet) {
		// Slashes count as spaces, then either name containing the other matches. E.g. "Main St"
		// and "Main St/Elm" gives "Main St Elm", which contains "Main St", so true. An empty name
		// matches any name.
		String str1 = strStreet.replace('/', ' ');
		String str2 = strOtherStreet.replace('/', ' ');

		if (str1.indexOf(str2) != -1 || str2.indexOf(str1) != -1)
			return true;
		return false;
	}

	/**
	 * Compare two street names.
	 * @param vStreet
	 * @param vOtherStreet
	 * @return
	 */
	public static boolean isEquivalentStreet(Vector vStreet, Vector vOtherStreet) {
		// True as soon as any pair of names matches; an empty vector on either side gives false.
		boolean bIsEquivalent = false;
		for (int i = 0; i < vStreet.size(); i++) {
			String street = (String) vStreet.elementAt(i);
			for (int j = 0; j < vOtherStreet.size(); j++) {
				String otherStreet = (String) vOtherStreet.elementAt(j);
				if (isEquivalentStreet(street, otherStreet)) {
					bIsEquivalent = true;
					break;
				}
			}

			if (bIsEquivalent)
				break;
		}

		return bIsEquivalent;
	}

	/**
	 * Reset the street name
	 * @param strRawStreetName
	 */
	public void setRawStreetName(String strRawStreetName) {
		// Null is stored as "" so the parse below always leaves at least one entry.
		this.strRawStreetName = (null == strRawStreetName) ? "": strRawStreetName;
		
		// update the vector
		parseRawStreet();
	}

	/**
	 * Reset the street name
	 * @param strRawStreetName
	 */
	public void resetRawStreetName(String strRawStreetName) {
		// init() also clears bHasAddressRange and puts in a fresh vector, so a vector handed out
		// earlier keeps the old names.
		init();

		this.strRawStreetName = strRawStreetName;
		
		// update the vector
		parseRawStreet();
	}

	/**
	 * Return the raw street name, decoded when CN geocoding is enabled.
	 * @param region
	 * @return
	 */
	public String getRawStreetNameRegion(int region) {
		String strStreetName = strRawStreetName;
		
		// The setting is read again on every call, so a config change takes effect without
		// rebuilding the object.
		String cngeocoding = MapProxyConfig.getDefaultInstance().getDefaultServerSet().getServerSetSetting("cngeocoding");
		if ("true".equals(cngeocoding) == true) {
			// Needs to decode CN street from ascii two hex value to UNICODE
			strStreetName = EncodingUtil.DecodeHex2UNICODE(strStreetName);
		}
		
		return strStreetName;
	}
	
	/**
	 * Return the "raw name" with no parsing.  May return a field separated
	 * street name (e.g. Street1\Street2).
	 * @return Street name.
	 */
	public String getRawStreetName() {
		return strRawStreetName;
	}

	/**
	 * Set the street name
	 * @param strStreetName
	 */
	public void setStreetName(String strStreetName) {
		// Only slot 0, the public name, is replaced; aliases after it are kept.
		if(vStreetNames.size() > 0) {
			vStreetNames.set(0, strStreetName);
		} else {
			vStreetNames.add(strStreetName);
		}
	}

	/**
	 * Return street name with no parsing.
	 */
	public String getStreetName() {
		// The name vector can be null after setStreetNameVector(null) or readExternal.
		if(null == vStreetNames || 0 == vStreetNames.size()) {
			return "";
		}
		
		return (String)vStreetNames.firstElement();
	}

	/**
	 * Return the public street name, decoded when CN geocoding is enabled.
	 * @param region
	 * @return
	 */
	public String getStreetNameRegion(int region) {
		String strStreetName = getStreetName();
		
		String cngeocoding = MapProxyConfig.getDefaultInstance().getDefaultServerSet().getServerSetSetting("cngeocoding");
		if ("true".equals(cngeocoding) == true) {
			// Needs to decode CN street from ascii two hex value to UNICODE
			strStreetName = EncodingUtil.DecodeHex2UNICODE(strStreetName);
		}
		
		return strStreetName;
	}

	/**
	 * Set all street names 
	 * Note: the public street name should be streetNames[0]
	 * @param vStreetNames
	 */
	public void setStreetNameVector(Vector vStreetNames) {
		// The caller's vector is kept by reference, not copied; index 0 is taken as the public
		// name.
		this.vStreetNames = vStreetNames;
	}

	/**
	 * Set street name alias.
	 * vStreetNames[0]: public name
	 * @param vAliasName
	 */
	public void setStreetNameAlias(Vector vAliasName) {
		// fill up the vector with default name
		// to avoid that we don't have a public street name in vStreetNames
		while (vStreetNames.size() < 1)
			vStreetNames.add("");
		
		// add aliases
		vStreetNames.addAll(vAliasName);
	}

	/**
	 * Return all street names
	 * Note: the public street name should be streetNames[0]
	 * @return
	 */
	public Vector getStreetNameVector() {
		return vStreetNames;
	}

	/**
	 * Extract street names from raw input
	 * 
	 * Output: split according to format 'name1\name2\name3...'
	 */
	public void processStreetInfo() {

		// separate into vStreetNames
		parseRawStreet();

	}

	/**
	 * Split the raw name and build the name vector.
	 */
	private void parseRawStreet() {
		// Splits on backslash. StringTokenizer drops empty tokens, so "A\\B" gives two names, and
		// a raw name of only backslashes leaves the vector empty. Example: "Main St\SH-21" gives
		// ["Main St", "SH-21"].
		vStreetNames.clear();
		if(null != strRawStreetName && 0 != strRawStreetName.length()) {
			// separate into vector
			StringTokenizer st = new StringTokenizer(strRawStreetName, "\\");
			while (st.hasMoreTokens()) {
				String str = st.nextToken();
				addStreetName(str);
			}
		} else {
			// A null or empty raw name becomes one "" entry, keeping index 0 present.
			strRawStreetName = "";
			addStreetName("");
		}
		// The road class follows from the names, tested in the order SegmentName uses.
		nRoadClass = isStateHighway(vStreetNames, strRawStreetName) ? ROAD_CLASS_STATE_HIGHWAY
				: isExpressway(vStreetNames) ? ROAD_CLASS_EXPRESSWAY
				: isCountyRoad(vStreetNames) ? ROAD_CLASS_COUNTY_ROAD : ROAD_CLASS_NOT_SPECIAL;
	}

	/**
	 * Add an alias.
	 * @param strStreet
	 */
	public void addStreetName(String strStreet) {
		// Add street element to vector
		vStreetNames.addElement(strStreet);
	}

	// it returns the raw speed value
	public Speed getSpeedLimit() {
		return speedLimit;
	}

	public double getTravelSpeed() {
		return dTravelSpeed;
	}

	public void setTravelSpeed(double dTravelSpeed) {
		this.dTravelSpeed = dTravelSpeed;
	}

	public void setSpeedLimit(Speed speedLimit) {
		this.speedLimit = speedLimit;
	}

	public int getPriority() {
		return nPriority;
	}

	public void setPriority(int nPriority) {
		this.nPriority = nPriority;
	}

	public int getRoadClass() {
		return nRoadClass;
	}

	/**
	 * 
	 * @param roadType
	 */
	public void setRoadType(RoadType roadType) {
		this.roadType = roadType;
	}

	/**
	 * 
	 * @return
	 */
	public RoadType getRoadType() {
		return roadType;
	}

	/**
	 * Set the door number on right side. Even number is on this side
	 * 
	 * @param nRightSideDoorNumber
	 */
	public void setRightDoorNumber(int nRightSideDoorNumber) {
		this.nRightSideDoorNumber = nRightSideDoorNumber;
		
		// Any nonzero value sets the flag; zero never clears it.
		if(0 != this.nRightSideDoorNumber) {
			bHasAddressRange = true;
		}
	}

	public int getRightDoorNumber() {
		return nRightSideDoorNumber;
	}

	/**
	 * Call this method after setting the right even number 
	 * @param nLeftSideDoorNumber
	 */
	public void setLeftDoorNumber(int nLeftSideDoorNumber) {
		this.nLeftSideDoorNumber = nLeftSideDoorNumber;
		
		// Any nonzero value sets the flag; zero never clears it.
		if(0 != this.nLeftSideDoorNumber) {
			bHasAddressRange = true;
		}
	}

	public int getLeftDoorNumber() {
		return nLeftSideDoorNumber;
	}

	/**
	 * Decide if the road is a limited access or not.
	 * 1. If the road is identified as a highway at data load, we do not check again.
	 * 2. If the road does not have address range, road class is 1, road type is arterial,
	 *    speed is higher than 45mph, priority is greater than 2, mark it as an highway.
	 */
	private void decideLimitedAccess() {
		
		// Limited access, once set, is never undone. Otherwise all five tests must hold: state
		// highway class, arterial type, priority 3 or more, above 45 mph and no address range.
		if (roadType.equals(RoadType.ROAD_LIMITED_ACCESS)
				|| (nRoadClass == ROAD_CLASS_STATE_HIGHWAY
						&& roadType.equals(RoadType.ROAD_ARTERIAL)
						&& nPriority >= 3
						&& speedLimit.valueOf() > Speed.SPEED_45_MPH_IN_KPH && false == bHasAddressRange)
		) {
			roadType = RoadType.ROAD_LIMITED_ACCESS;
		} 
	}

	/**
	 * Return true if the road is a limited access road.
	 * @return
	 */
	public boolean isLimitedAccess() {
		
		// This call can change roadType as a side effect, and the new type is kept and written out
		// by writeExternal.
		if(false == roadType.equals(RoadType.ROAD_LIMITED_ACCESS)) {
			// Decide if this road is limited access
			decideLimitedAccess();
		}
		
		return roadType.equals(RoadType.ROAD_LIMITED_ACCESS);
	}

	/**
	 * 
	 * @param streetNames
	 * @param strKeyword
	 * @return
	 */
	public Vector getAliasWithKeyword(Vector streetNames, String strKeyword) {
		// Case-sensitive substring match; an empty keyword matches every name.
		Vector aliases = new Vector();

		for (int i = 0; i < streetNames.size(); i++) {
			// search for keyword in every name
			String strName = (String) streetNames.elementAt(i);
			if (strName.indexOf(strKeyword) >= 0) {
				aliases.addElement(strName);
			}
		}

		return aliases;
	}

	/**
	 * Decide if it is a state highway.
	 */
	public boolean isStateHighway(Vector streetNames, String strMainStreet) {
		boolean bIsStateHighway = false; // default, assume this is not a state
											// highway
		strStateHighwayAlias = "";

		// A null main street is treated as empty, so only the alias scan decides.
		strMainStreet = (null == strMainStreet) ? new String() : strMainStreet;
		
		// US-26, CR-555, Rt49, US Highway10 might not have alias names
		if (strMainStreet.indexOf("US-") >= 0
				|| strMainStreet.indexOf("CR-") >= 0) {
			// A main name with "US-" or "CR-" wins over any state highway alias in the list.
			strStateHighwayAlias = "";
			return false;
		}
		

		for (int i = 0; i < streetNames.size(); i++) {
			String strName = (String) streetNames.elementAt(i);

			// search for '-' at index 2; eg. 'SH-21'
			if (isStateHighway(strName)) {
				bIsStateHighway = true; // found a state highway
				// The field was just set to the literal "", so this reference test holds until the
				// first match. Several matches are joined with backslashes, e.g. "SH-21\SR-9".
				if (strStateHighwayAlias == "")
					strStateHighwayAlias = strName;
				else
					strStateHighwayAlias = strStateHighwayAlias + "\\"
							+ strName;
			}
		}

		return bIsStateHighway;
	}

	/**
	 * Return true the given name is a state highway.
	 * @param strName
	 * @return
	 */
	private boolean isStateHighway(String strName) {
		// '-' must be exactly at index 2 after trimming: "SH-21" matches, "US-26", "CR-5" and
		// "I-5" do not.
		strName = strName.trim();
		if (strName.indexOf('-') == 2 && strName.startsWith("CR") != true
				&& strName.startsWith("US") != true)
			return true;
		return false;
	}

	/**
	 * Decide if it is an expressway.
	 */
	public boolean isExpressway(Vector streetNames) {
		boolean bIsExpressWay = false; // default, assume not an expressway
		strExpresswayAlias = "";

		for (int i = 0; i < streetNames.size(); i++) {
			String strName = (String) streetNames.elementAt(i);
			// search for substring 'EXPY' or 'EXPWY'
			if (isExpressway(strName) == true) {
				// Only the first matching name is kept as the alias.
				strExpresswayAlias = strName;
				bIsExpressWay = true; // found it
				break;
			}
		}
		return bIsExpressWay;
	}

	/**
	 * Return true the given name is an expressway.
	 * @param strName
	 * @return
	 */
	private boolean isExpressway(String strName) {
		// Case-sensitive: "Expy" does not match.
		if (strName.indexOf("EXPY") >= 0 || strName.indexOf("EXPWY") >= 0)
			return true;

		return false;
	}

	/**
	 * Decide if it is a countyroad.
	 */
	public boolean isCountyRoad(Vector streetNames) {
		boolean bIsCountyRoad = false; // default, assume not a county road
		strCountyRoadAlias = "";

		for (int i = 0; i < streetNames.size(); i++) {
			String strName = (String) streetNames.elementAt(i);

			// search for substring 'CR-' in every name
			if (isCountyRoad(strName) == true) {
				strCountyRoadAlias = strName;
				// found a countroad
				bIsCountyRoad = true;
				break;
			}
		}

		return bIsCountyRoad;
	}

	/**
	 * Return true the given name is an county road.
	 * @param strName
	 * @return
	 */
	private boolean isCountyRoad(String strName) {
		// "CR-" anywhere in the name matches, e.g. "OLD CR-12".
		if (strName.indexOf("CR-") >= 0)
			return true;

		return false;
	}

	/**
	 * Return true if the public street names are equal, ignoring case.
	 */
	public boolean isSame(StreetName otherStreetName) {
		// Compares only the public names (index 0), ignoring case.
		return (null == getStreetName() || null == otherStreetName.getStreetName()) ? 
				false : 
					getStreetName().equalsIgnoreCase(otherStreetName.getStreetName());
	}

	/**
	 * Return true if this road is a small street.
	 * @return
	 */
	public boolean isSmallStreet() {
		// All three must hold; 40.233675 km/h is 25 mph.
		return nPriority <= 2 
			&& speedLimit.valueOf() <= 40.233675000000005 /* 25 mph in km/h */
			&& roadType.intVal() >= RoadType.ROAD_LOCAL_STREET.intVal();
	}

	/**
	 * Used only for debugging purpose
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\n");
		buf.append("   StreetName.toString()");
		buf.append("\n");
		buf.append("      Raw= " + strRawStreetName);
		buf.append("\n");
		buf.append("      Type= " + roadType);
		buf.append("\n");
		buf.append("      Speed= " + speedLimit.get());
		buf.append("\n");
		buf.append("      Priority= " + nPriority);
		buf.append("\n");
		buf.append("      bHasAddressRange?" + bHasAddressRange);

		return new String(buf);
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		// Fields must be read in exactly the order writeExternal writes them; reordering either
		// side breaks data already written.
		strRawStreetName = (String)input.readObject();
		vStreetNames = (Vector)input.readObject();
		strStateHighwayAlias = (String)input.readObject();
		strExpresswayAlias = (String)input.readObject();
		strCountyRoadAlias = (String)input.readObject();
		nRoadClass = input.readInt();
		roadType = (RoadType)input.readObject();
		speedLimit = (Speed)input.readObject();
		dTravelSpeed = input.readDouble();
		nPriority = input.readInt();
		bHasAddressRange = input.readBoolean();
		nRightSideDoorNumber = input.readInt();
		nLeftSideDoorNumber = input.readInt();
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput output) throws IOException {
		// Keep this order in step with readExternal.
		output.writeObject(strRawStreetName);
		output.writeObject(vStreetNames);
		output.writeObject(strStateHighwayAlias);
		output.writeObject(strExpresswayAlias);
		output.writeObject(strCountyRoadAlias);
		output.writeInt(nRoadClass);
		output.writeObject(roadType);
		output.writeObject(speedLimit);
		output.writeDouble(dTravelSpeed);
		output.writeInt(nPriority);
		output.writeBoolean(bHasAddressRange);
		output.writeInt(nRightSideDoorNumber);
		output.writeInt(nLeftSideDoorNumber);
	}

}
